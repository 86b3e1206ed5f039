package com.apptimize;


public interface ConnectionCallback {
}
