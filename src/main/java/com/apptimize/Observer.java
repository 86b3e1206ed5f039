package com.apptimize;


public interface Observer {
}
