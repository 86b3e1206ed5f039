package com.apptimize;


class AttributeRequest {
    String attributeName;
}
