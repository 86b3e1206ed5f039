package com.apptimize;

import java.security.cert.X509Certificate;

class CertificateEvent {
    CertificateEvent(X509Certificate certificate) {
    }
}
