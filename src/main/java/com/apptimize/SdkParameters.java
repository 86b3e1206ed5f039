package com.apptimize;


public class SdkParameters {
}
