/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.apptimize;


class NodeOwner {
}
