package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

/**
 * Stand-in for Unity Ads (2.x API, com.unity3d.ads): initialize makes the game's placements
 * ready, reported on the main looper; show plays the given placement to the end: start, then
 * finish COMPLETED. Placements stay ready after a show.
 */
public class UnityAds {
	public enum FinishState {
		ERROR, SKIPPED, COMPLETED
	}

	/** The stand-in never raises an error. */
	public enum UnityAdsError {
	}

	/** The placements of the game, as set up in the Unity Ads dashboard. */
	static final String[] PLACEMENTS = { "video", "rewardedVideo" };

	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				for (String placement : PLACEMENTS) {
					listener.onUnityAdsReady(placement);
				}
			}
		});
	}

	public static boolean isReady(String placementId) {
		return ready && Arrays.asList(PLACEMENTS).contains(placementId);
	}

	public static void show(Activity activity, final String placementId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUnityAdsStart(placementId);
				listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			}
		});
	}
}
