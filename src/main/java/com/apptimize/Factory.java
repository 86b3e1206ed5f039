package com.apptimize;


public interface Factory {
}
