/*
 * Registers a receiver for the close-system-dialogs broadcast and maps its "reason" extra to
 * listener calls. "homekey" calls onHomePressed, "recentapps" calls onHomeLongPressed, and any
 * other reason is ignored.
 */
package com.games.gp.sdks.ad.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when Home is pressed (or held, for the recent apps), as the system's
 * close-system-dialogs broadcast reports it.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private Context mContext;
	private OnHomePressedListener mListener = null;

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	/**
	 * Each call registers another receiver, so calling it twice reports every press twice.
	 */
	public void startWatch() {
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				// The listener may be set after startWatch; until then, and for broadcasts without
				// a reason, nothing is reported.
				if (mListener == null || reason == null) {
					return;
				}
				if (reason.equals("homekey")) {
					mListener.onHomePressed();
				} else if (reason.equals("recentapps")) {
					mListener.onHomeLongPressed();
				}
			}
		}, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}
