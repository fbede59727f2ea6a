package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Vungle's publisher SDK: init makes an ad playable, reported on the main looper;
 * playAd plays it to the end (start, view, end as a successful view). The next ad is playable
 * at once.
 */
public class VunglePub {
	private static final VunglePub instance = new VunglePub();

	private final AdConfig globalAdConfig = new AdConfig();
	private EventListener[] listeners = new EventListener[0];
	private boolean playable;

	public static VunglePub getInstance() {
		return instance;
	}

	public boolean init(Context context, String appId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				playable = true;
				for (EventListener l : listeners) {
					l.onAdPlayableChanged(true);
				}
			}
		});
		return true;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void setEventListeners(EventListener... eventListeners) {
		listeners = eventListeners;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventListener l : listeners) {
					l.onAdStart();
					l.onVideoView(true, 15000, 15000);
					l.onAdEnd(true, false);
				}
			}
		});
	}
}
