/*
 * An empty class whose nested Builder has no members either.
 */
package com.apptimize;


class ChangeData {
    static class Builder {
    }
}
