package com.apptimize;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.json.JSONException;

/**
 * Small helpers: device facts, equality, timing and file reading.
 */
class ConditionUtil {
    @SuppressWarnings("deprecation")
    static String getDeviceId() {
        // Build.SERIAL is deprecated; on recent Android versions it reads as a placeholder rather
        // than the serial.
        return Build.SERIAL;
    }

    static String platformInfo() {
        // For example "13 33": the release name, a space, then the API level.
        return Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
    }

    static String exceptionToString(Throwable error) {
        return Log.getStackTraceString(error);
    }

    // nanoseconds gone by since startNanos; ExperimentRequestQueue keeps merging requests while this is short
    static long elapsedNanos(long startNanos, long nowNanos) {
        // Subtraction, not comparison, keeps the result correct even if the nanosecond counter
        // wraps.
        return nowNanos - startNanos;
    }

    // null-safe equality; arrays are compared by their elements
    static boolean areEqual(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    // the map with every value of the given type; a value of another type is a JSONException
    static <T> Map<String,T> toTypedMap(Map<String,Object> map, Class<T> type) throws JSONException {
        Map<String, T> typed = new HashMap<String, T>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Null values pass through as null; the exception's message is the key of the mistyped
            // value.
            if (entry.getValue() != null && !type.isInstance(entry.getValue())) {
                throw new JSONException(entry.getKey());
            }
            typed.put(entry.getKey(), type.cast(entry.getValue()));
        }
        return typed;
    }

    // the file's text in UTF-8, or null when it cannot be read
    static String readFile(File file) {
        // The stream is closed on every path. A missing file also gives null, since
        // FileNotFoundException is an IOException.
        try (InputStream in = new FileInputStream(file)) {
            return new String(CryptoUtils.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
