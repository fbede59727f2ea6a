package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player (Unity is not rebuilt): it knows the running activity
 * and records, in order, every message the Java side sends to a Unity object, logging each one.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	/** Each message as {object, method, message}, oldest first. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + "(" + message + ")");
		messages.add(new String[] { object, method, message });
	}
}
