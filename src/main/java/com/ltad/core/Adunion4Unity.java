package com.ltad.core;

import android.app.Activity;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.log.LogApi;

/**
 * The ad SDK's entry points for Unity (and the demo screen).
 */
public class Adunion4Unity {

	/** Starts the ad SDK and sends the ad logs left from earlier runs. */
	public static void init(Activity activity) {
		// The log side gets the application context, which outlives the activity.
		AdSDKApi.initAd(activity);
		LogApi.initLog(activity.getApplicationContext());
	}

	/** Shows the ad configured for position (a number) and logs its result. */
	public static void showAd(Activity activity, String position) {
		// final so the anonymous callback can log it.
		final int pos;
		try {
			// parseInt takes no spaces or decimals: " 3" and "3.0" are rejected, "-2" is read as
			// -2.
			pos = Integer.parseInt(position);
		} catch (NumberFormatException e) {
			Logger.e("showAd: position \"" + position + "\" is not a number");
			return;
		}
		// Every result is only logged; nothing goes back to Unity here.
		AdSDKApi.Show(pos, new AdResultCallback() {
			@Override
			public void OnSuccess(int adType) {
				log("OnSuccess", adType);
			}

			@Override
			public void OnVIPSkip(int adType) {
				log("OnVIPSkip", adType);
			}

			@Override
			public void OnFail(int adType) {
				log("OnFail", adType);
			}

			@Override
			public void OnNoData(int adType) {
				log("OnNoData", adType);
			}

			@Override
			public void OnPlaying(int adType) {
				log("OnPlaying", adType);
			}

			@Override
			public void OnLimit(int adType) {
				log("OnLimit", adType);
			}

			@Override
			public void OnCD(float cdRemain, int adType) {
				log("OnCD " + cdRemain, adType);
			}

			private void log(String result, int adType) {
				Logger.d("showAd " + pos + ": " + result + " adType=" + adType);
			}
		});
	}
}
