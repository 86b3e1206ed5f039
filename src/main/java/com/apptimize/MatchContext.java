package com.apptimize;

/**
 * What a path step may consult about the live view while it is matched.
 */
public interface MatchContext {
}
