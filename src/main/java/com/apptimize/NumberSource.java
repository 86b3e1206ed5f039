package com.apptimize;


class NumberSource extends ValueSource {
    NumberSource(String value) {
    }
}
