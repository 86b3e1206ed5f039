package com.apptimize;

import java.security.cert.X509Certificate;

/**
 * Dispatched when a debuggable app's signing certificate does not match: the certificate found.
 */
class CertificateEvent {
    /**
     * The certificate that was found, not the expected one.
     */
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }
}
