package com.apptimize;


class StringSource extends ValueSource {
    StringSource(String value) {
    }
}
