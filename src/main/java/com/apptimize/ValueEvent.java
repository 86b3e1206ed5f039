package com.apptimize;


public abstract class ValueEvent {
}
