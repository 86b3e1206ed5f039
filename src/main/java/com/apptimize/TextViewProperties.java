/*
 * Holds only a log tag equal to this class's simple name.
 */
package com.apptimize;

class TextViewProperties {
    static final String TAG = TextViewProperties.class.getSimpleName();
}
