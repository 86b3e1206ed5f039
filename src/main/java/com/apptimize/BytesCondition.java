/*
 * A Condition subclass that adds no fields or methods of its own.
 */
package com.apptimize;

public class BytesCondition extends Condition {
}
