/*
 * Parses a string into a value of type T and may throw JSONException.
 */
package com.apptimize;

public interface StringParser<T>
{
    T parse(String pullResult) throws org.json.JSONException;
}
