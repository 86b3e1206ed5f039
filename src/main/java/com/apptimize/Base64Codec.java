package com.apptimize;


class Base64Codec {
    static String encode(byte[] bytes) { return null; }
    static byte[] decode(String text) { return null; }
}
