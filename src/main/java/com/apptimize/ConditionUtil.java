package com.apptimize;

import java.io.File;
import java.util.Map;
import org.json.JSONException;

class ConditionUtil {
    static String getDeviceId() { return null; }
    static String exceptionToString(Throwable error) { return null; }
    static long remainingNanos(long startNanos, long nowNanos) { return 0L; }
    static long now() { return 0L; }
    static boolean sameValue(Object a, Object b) { return false; }
    static String platformInfo() { return null; }
    static <T> Map<String,T> toTypedMap(Map<String,Object> map, Class<T> type) throws JSONException { return null; }
    static boolean areEqual(Object a, Object b) { return false; }
    static boolean equal(Object a, Object b) { return false; }
    static String readFile(File file) { return null; }
}
