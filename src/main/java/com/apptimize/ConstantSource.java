package com.apptimize;


class ConstantSource extends ValueSource {
    ConstantSource(String constant) {
    }
}
