/*
 * Class whose only method, apply, takes nothing and does nothing.
 */
package com.apptimize;


class AdapterViewNode {
    void apply() {}
}
