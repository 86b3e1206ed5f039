/*
 * An empty class with no members and no state.
 */
package com.apptimize;


class ContextDefaults {
}
