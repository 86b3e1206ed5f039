/*
 * Public class declaring no fields, constructors or methods of its own.
 */
package com.apptimize;


public class ApptimizeInstantUpdateOrWinnerInfo {
}
