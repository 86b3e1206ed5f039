package com.apptimize;


public class ServerSettings {
}
