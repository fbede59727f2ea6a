package com.fb.sdk;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the Facebook SDK wrapper (Facebook is not rebuilt): init only logs. */
public class FbSdkApi {
	public static void init(Activity activity) {
		Log.i("FbSdkApi", "init " + activity.getPackageName());
	}
}
