/*
 * Declares two callbacks: a no-argument update notice and one receiving an Activity.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
	void onUpdate();
	void onActivity(Activity activity);
}
