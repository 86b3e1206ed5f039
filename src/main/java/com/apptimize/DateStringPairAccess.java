/*
 * An empty class with no members of its own.
 */
package com.apptimize;


class DateStringPairAccess {
}
