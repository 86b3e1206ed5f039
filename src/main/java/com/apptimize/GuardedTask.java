package com.apptimize;


interface GuardedTask {
    void run() ;
}
