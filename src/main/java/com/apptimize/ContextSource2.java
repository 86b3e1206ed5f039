package com.apptimize;


class ContextSource2 extends ValueSource {
    ContextSource2(String contextPath, ApptimizeSettings settings) {
    }
}
