package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for the Flurry analytics agent (Flurry is not rebuilt): logs sessions and events. */
public class FlurryAgent {
	public static void onStartSession(Context context) {
		Log.i("FlurryAgent", "session start");
	}

	public static void onEndSession(Context context) {
		Log.i("FlurryAgent", "session end");
	}

	public static void logEvent(String event) {
		Log.i("FlurryAgent", "event " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		Log.i("FlurryAgent", "event " + event + " " + params);
	}
}
