/*
 * An empty class with no fields, constructors or methods declared.
 */
package com.apptimize;


class SlotEntry {
}
