package com.apptimize;


class TextViewProperties {
    static String TAG;
}
