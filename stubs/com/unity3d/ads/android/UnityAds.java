package com.unity3d.ads.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the old Unity Ads SDK (the ad service is not rebuilt): init fetches a placeholder
 * video (reported on the main looper); show opens a dialog standing for the video, and closing it
 * completes the video.
 */
public class UnityAds {
	private static Activity activity;
	private static IUnityAdsListener listener;
	private static boolean fetched;
	private static Dialog video;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAds.activity = activity;
		UnityAds.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				fetched = true;
				UnityAds.listener.onFetchCompleted();
			}
		});
	}

	public static boolean canShow() {
		return fetched && (video == null || !video.isShowing());
	}

	public static void show() {
		video = new AlertDialog.Builder(activity).setMessage("Unity Ads video")
				.setPositiveButton("Close", null).show();
		video.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onVideoCompleted("", false);
				listener.onHide();
			}
		});
		listener.onShow();
		listener.onVideoStarted();
	}
}
