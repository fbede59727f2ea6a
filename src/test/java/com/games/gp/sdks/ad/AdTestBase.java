/*
 * Gives each test a fresh ad SDK inside one Robolectric process, where static fields stay set
 * between tests. reset starts the local server with its file answers, builds a new demo activity
 * and, through reflection, clears or rebuilds each static the SDK reads, singletons included. The
 * helpers then drive the main looper with settle and waitFor, init the SDK as Unity would, and
 * read back logged show results and saved ad logs.
 */
package com.games.gp.sdks.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.games.gp.sdk.MainActivity;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;
import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.log.LogBiz;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Fresh ad SDK for each test: the SDK's static state outlives a test in the Robolectric sandbox. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
	/**
	 * Request paths on the local server for the ad config and for posted ad logs.
	 */
	protected static final String CONFIG = "/api/Advert/ios_ad_config", LOGS = "/Api/Advert/ad_switch_stat";
	protected LocalServer server;
	protected Activity activity;

	@Before
	public void reset() throws Exception {
		// Answers come from the files under src/test/resources/server unless a test overrides a
		// path with answer.
		server = LocalServer.start().reset().answerFiles(new File("src/test/resources/server"));
		UnityPlayer.messages.clear();
		// The SDK's context is pointed at this test's activity.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		set(AdSDKApi.class, null, "mContext", activity);
		set(AdSDKApi.class, null, "isInitialized", false);
		DataCenter.isPlaying = false;
		set(DataCenter.class, null, "mConfig", null);
		// The banner owner and shown flag are cleared so no banner from an earlier test counts as
		// shown.
		BaseChannel.hasViewShown = false;
		BaseChannel.mCurrentBannerChannel = null;
		set(BaseChannel.class, null, "layout", null);
		// Clearing the instance makes the log code build a new one against the new activity.
		LogBiz.instance = null;
		set(AdPlayCallbackImpl.class, null, "mShow", null);
		set(AdPlayCallbackImpl.class, null, "mPlayTimes", new HashMap<>());
		set(AdController.class, null, "_instance", create(AdController.class));
		set(AdMobManager.class, null, "_instance", create(AdMobManager.class));
		set(FacebookManager.class, null, "_instance", create(FacebookManager.class));
		set(UnityManager.class, null, "Manager", create(UnityManager.class));
		set(UnityManager.class, null, "appId", "");
		set(VungleManager.class, null, "Instance", create(VungleManager.class));
		set(SprinkleManager.class, null, "Manager", null);
	}

	/**
	 * Builds an instance through a possibly private no-argument constructor, for replacing
	 * singletons.
	 */
	static Object create(Class<?> type) throws Exception {
		Constructor<?> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/**
	 * A null on reads a static field.
	 */
	static Object get(Class<?> type, Object on, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(on);
	}

	/**
	 * A null on writes a static field.
	 */
	static void set(Class<?> type, Object on, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(on, value);
	}

	/** Runs the main looper (ms of its clock) while the SDK's threads (config, log posts) finish. */
	protected static void settle(long ms) throws InterruptedException {
		// Each step advances the looper clock 100 ms but sleeps only 20 ms, so settle(2000) is 20
		// steps and about 0.4 s of real time.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until done holds (at most 10 s of real time for the SDK's threads). */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round is settle(100) plus 30 ms, about 50 ms of real time, so 200 rounds give 10 s;
		// on timeout it returns quietly and the caller's assertion fails instead.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			settle(100);
			Thread.sleep(30);
		}
	}

	/** Adunion4Unity.init as Unity calls it, once the config server answers config. */
	protected void init(String config) throws Exception {
		// With null, the config comes from the server's files.
		if (config != null) server.answer(CONFIG, config);
		com.ltad.core.Adunion4Unity.init(activity);
		waitFor(() -> AdController.getInstance().HasData(PushType.Null));
		settle(2000);
	}

	/** The results Adunion4Unity.showAd logged, e.g. "8: OnSuccess adType=1". */
	protected static List<String> results() {
		List<String> list = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Hentai")) {
			// "showAd " is seven characters, so "showAd 8: OnSuccess adType=1" becomes "8:
			// OnSuccess adType=1".
			if (item.msg.startsWith("showAd ")) list.add(item.msg.substring(7));
		}
		return list;
	}

	/** The ad logs saved in preferences, not yet accepted by the log server. */
	protected String savedLogs() {
		// Empty string when no logs are saved.
		return activity.getSharedPreferences("log_file", Context.MODE_PRIVATE).getString("log_key", "");
	}
}
