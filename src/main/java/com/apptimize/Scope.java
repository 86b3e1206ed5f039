package com.apptimize;


enum Scope {
    NUMERIC, BOOLEAN;
}
