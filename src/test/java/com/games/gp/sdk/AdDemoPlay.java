package com.games.gp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.games.gp.sdks.ad.AdSDKApi;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * Plays the demo for the start (-Dplay=com.games.gp.sdk.AdDemoPlay): taps "初始化", then "展示广告"
 * (position 8) and "展示广告2" (position 17), then shows a banner as Unity would.
 */
public class AdDemoPlay implements Consumer<Activity> {

	@Override
	public void accept(Activity demo) {
		ViewGroup screen = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		// Child 0 of the screen is the text field, so children 1 to 3 are the three buttons. Init
		// gets 3 s so its config fetch can finish.
		for (int button = 1; button <= 3; button++) {
			screen.getChildAt(button).performClick();
			run(button == 1 ? 3000 : 1000);
		}
		AdSDKApi.ShowBanner(20, "BannerCallback");
		run(1000);
	}

	/**
	 * Moves the main looper on in 100 ms steps and sleeps as long in real time, so the SDK's own
	 * threads keep pace; 1000 ms is ten steps.
	 */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
