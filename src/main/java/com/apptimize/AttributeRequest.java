package com.apptimize;

// The app's request for the value of one user attribute.
class AttributeRequest {
    /**
     * Fixed at construction; a request names exactly one attribute.
     */
    final String attributeName;

    AttributeRequest(String attributeName) {
        this.attributeName = attributeName;
    }
}
