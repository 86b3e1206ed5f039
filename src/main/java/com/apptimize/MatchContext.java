package com.apptimize;


public interface MatchContext {
}
