package com.d.flurryanalytics;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Flurry helper library (Flurry is not rebuilt): init only logs. */
public class FlurryHelper {
	public static void flurryInit(Activity activity) {
		Log.i("FlurryHelper", "flurryInit " + activity.getPackageName());
	}
}
