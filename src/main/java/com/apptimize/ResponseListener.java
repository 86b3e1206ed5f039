package com.apptimize;

import java.net.HttpURLConnection;

public interface ResponseListener<T> {
    void onSkipped() ;
    void onNotModified() ;
    void onSuccess(T result, HttpURLConnection connection) ;
    void onFailure(HttpURLConnection connection) ;
}
