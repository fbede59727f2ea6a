/*
 * Runs each ad channel and the sprinkle ads end to end inside Robolectric. setUp gives the local
 * server a six-position config and two small PNGs, clears the SDK's statics, installs the Facebook
 * app package, calls Adunion4Unity.init and then swaps every channel singleton for a new instance.
 * Tests show positions through AdSDKApi.Show with a proxy callback that records each result as its
 * method name plus ad type, and they drive the main looper with await. Market taps are checked
 * through started intents and posts to the stats path.
 */
package com.games.gp.sdks.ad.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.games.gp.sdk.MainActivity;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.sprinkle.ads.AdActivity;
import com.games.gp.sdks.ad.channel.sprinkle.ads.BannerView;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.log.LogBiz;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.Adunion4Unity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The ad channels and the sprinkle ads, each run from Adunion4Unity.init. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
	/**
	 * Path where the sprinkle ads post their view and click statistics.
	 */
	static final String STATS = "/adsdk/sprinkle_stats";
	/**
	 * Single-quoted JSON; %s and %1$s both take the first argument, so String.format(SPRINKLE,
	 * "com.example.game") puts that package in all three packname fields.
	 */
	static final String SPRINKLE = "{'status':1,'version':'1','fullad_type':'fullscreen','banner_type':'banner',"
			+ "'fullscreen':{'landscape':{'pic':'http://pic.example/f.png','packname':'%s'},"
			+ "'portrait':{'pic':'http://pic.example/f.png','packname':'%1$s'}},"
			+ "'banner':{'pic':'http://pic.example/b.png','packname':'%1$s'}}";

	LocalServer server;
	Activity activity;
	/**
	 * A copy-on-write list, so await can read it while a callback adds a result.
	 */
	final List<String> results = new CopyOnWriteArrayList<String>();

	/** Static state lives on across tests: a fresh SDK, fresh channels, this test's activity. */
	@Before
	public void setUp() throws Exception {
		server = LocalServer.start().reset();
		// Positions 1 to 6: admob and facebook AD, unity, vungle and admob video, then sprinkle
		// AD, each at rate 1000.
		server.answer("/api/Advert/ios_ad_config", "[" + item(1, 1, "admob") + item(2, 1, "facebook") + item(3, 2, "unity")
				+ item(4, 2, "vungle") + item(5, 2, "admob") + item(6, 1, "sprinkle") + "]");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 32x8 PNG served as both the fullscreen and the banner picture.
		ImageIO.write(new BufferedImage(32, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		server.answer("/f.png", png.toByteArray()).answer("/b.png", png.toByteArray()).answer(STATS, "ok");
		set(AdSDKApi.class, "isInitialized", false);
		set(BaseChannel.class, "layout", null);
		set(DataCenter.class, "mConfig", null);
		BaseChannel.hasViewShown = false;
		BaseChannel.mCurrentBannerChannel = null;
		LogBiz.instance = null;
		set(UnityManager.class, "appId", "");
		// Installed so the Facebook channel finds its app.
		PackageInfo fb = new PackageInfo(); // Facebook interstitials need the Facebook app
		fb.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Adunion4Unity.init(activity);
		// Singletons are swapped only after init, so the channels the tests read are new instances
		// rather than ones left by an earlier test.
		fresh(AdController.class, "_instance");
		fresh(AdMobManager.class, "_instance");
		fresh(FacebookManager.class, "_instance");
		fresh(UnityManager.class, "Manager");
		fresh(VungleManager.class, "Instance");
		fresh(SprinkleManager.class, "Manager");
	}

	/**
	 * mConfig is cleared after each test as well, so a config changed by a test is not read by the
	 * next one.
	 */
	@After
	public void tearDown() throws Exception {
		set(DataCenter.class, "mConfig", null);
	}

	@Test
	public void channelsInitOneAfterAnotherAndReportThroughTheSharedCallback() throws Exception {
		// The config load inits the first video channel (admob); vungle comes after unity, by InitNext.
		await(() -> VungleManager.getInstance().GetStatus(PushType.Video).isInitializedSuccess);
		// Indexed by position minus one; the first two are AD channels and the rest video.
		ChannelType[] channels = { ChannelType.admob, ChannelType.facebook, ChannelType.unity, ChannelType.vungle, ChannelType.admob };
		for (int i = 0; i < channels.length; i++) {
			BaseChannel channel = ChannelManager.GetChannel(channels[i]);
			assertTrue(channels[i] + " loaded", channel.GetStatus(i < 2 ? PushType.AD : PushType.Video).isInitializedSuccess);
			// A final copy of the count for the lambda below.
			int n = i + 1;
			AdSDKApi.Show(n, callback());
			await(() -> results.size() == n);
			// The channel records the position it showed.
			assertEquals(n, channel.mPosition);
			// Every ad must be closed before the next show, or hasViewShown stays set.
			assertFalse(channels[i] + " closed", BaseChannel.hasViewShown);
		}
		// The number is the callback's last argument: 1 for AD and 2 for video.
		assertEquals("[OnSuccess1, OnSuccess1, OnSuccess2, OnSuccess2, OnSuccess2]", results.toString());
		assertTrue(ShadowLog.getLogsForTag("Hentai").stream().anyMatch(l -> l.msg.equals("Unity onUnityAdsStart=rewardedVideo")));
	}

	@Test
	public void sprinkleInterstitialAndBannerShowTheServedAdAndOpenTheMarketOnTap() throws Exception {
		server.answer("/ads/sprinkle", String.format(SPRINKLE, "com.example.game"));
		await(() -> AdController.getInstance().HasData(PushType.Null));
		AdSDKApi.Show(6, callback());
		await(() -> results.size() == 1);
		assertEquals("[OnSuccess1]", results.toString());
		// The sprinkle interstitial opens as an AdActivity, which is then built from that same
		// intent.
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
		Activity ad = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
		// The ad picture is the ImageButton that has a drawable.
		find(ad, v -> v instanceof ImageButton && ((ImageButton) v).getDrawable() != null).performClick();
		assertMarketOpened(ad, "fullscreen");

		showSprinkleBanner();
		await(() -> results.size() == 2);
		// Banner results carry type 3.
		assertEquals("[OnSuccess1, OnSuccess3]", results.toString());
		View banner = find(activity, v -> v instanceof BannerView);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertTrue(banner.isShown());
		banner.performClick();
		assertMarketOpened(activity, "banner");
	}

	@Test
	public void sprinkleStatus0AndAllInstalledAreFailedLoads() throws Exception {
		// A status-0 answer is a failed load, so the show fails.
		server.answer("/ads/sprinkle", "{'status':0}");
		await(() -> AdController.getInstance().HasData(PushType.Null));
		AdSDKApi.Show(6, callback());
		await(() -> results.size() == 1);
		assertEquals("[OnFail1]", results.toString());

		// Clearing the stored server config makes the banner load read the new answer.
		activity.getSharedPreferences("com.sprinkle.ads.srvconf", Context.MODE_PRIVATE).edit().clear().commit();
		// Every served packname is the demo's own package, already installed, so the banner load
		// fails and counts one failure.
		server.answer("/ads/sprinkle", String.format(SPRINKLE, activity.getPackageName()));
		showSprinkleBanner();
		await(() -> results.size() == 2);
		assertEquals("[OnFail1, OnFail3]", results.toString());
		assertEquals(1, SprinkleManager.getInstance().GetStatus(PushType.Banner).loadFailTimes);
	}

	@Test
	public void aChannelWithoutIdInChaChgFailsItsInitAndTheNextOneInits() throws Exception {
		// This read loads cha.chg into mConfig, so unityId can be removed before unity inits.
		DataCenter.GetStringFromConfig("", ""); // reads cha.chg, then unityId is taken out
		((Properties) get(DataCenter.class, "mConfig")).remove("unityId");
		await(() -> VungleManager.getInstance().GetStatus(PushType.Video).mHasInited);
		// Unity has run its init but failed it, cannot play, and vungle still inits after it.
		BaseChannel.ChannelStatus unity = UnityManager.getInstance().GetStatus(PushType.Video);
		assertTrue(unity.mHasInited);
		assertFalse(unity.isInitializedSuccess);
		assertFalse(UnityManager.getInstance().CanPlay(PushType.Video));
		assertTrue(VungleManager.getInstance().GetStatus(PushType.Video).isInitializedSuccess);
	}

	/**
	 * A banner config for position 7 on sprinkle, given straight to the controller.
	 */
	void showSprinkleBanner() {
		PushAdConfig config = new PushAdConfig();
		config.type = PushType.Banner;
		config.position = 7;
		config.signChannel = ChannelType.sprinkle;
		config.callback = callback();
		AdController.getInstance().showBanner(config);
	}

	void assertMarketOpened(Activity from, String viewType) throws Exception {
		// The tap must start a market intent for the served package, aimed at the Play Store app,
		// and post a click stat for the view type.
		Intent market = shadowOf(from).getNextStartedActivity();
		assertEquals("market://details?id=com.example.game", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());
		await(() -> server.received(STATS).stream().anyMatch(r -> r.body.startsWith("action=click&viewType=" + viewType)));
	}

	/**
	 * Breadth-first over the whole window tree; get throws when nothing matches.
	 */
	static View find(Activity screen, Predicate<View> match) {
		List<View> views = new ArrayList<View>();
		views.add(screen.getWindow().getDecorView());
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) views.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					views.add(group.getChildAt(j));
				}
			}
		}
		return views.stream().filter(match).findFirst().get();
	}

	static String item(int position, int type, String channel) {
		// A comma goes before every position above 1, so items must start at 1 and be joined in
		// order; item(1, 1, "admob") gives
		// "{'position':1,'type':1,'rate':1000,'channel':'admob'}".
		return (position > 1 ? "," : "") + "{'position':" + position + ",'type':" + type + ",'rate':1000,'channel':'" + channel + "'}";
	}

	/**
	 * Every callback method records its name plus its last argument, e.g. OnSuccess with 2 gives
	 * "OnSuccess2", and returns null.
	 */
	AdResultCallback callback() {
		return (AdResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AdResultCallback.class },
				(p, m, a) -> results.add(m.getName() + a[a.length - 1]) ? null : null);
	}

	/** Runs the main looper while background threads work, until done or 10 s have passed. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// 500 rounds of 20 ms sleep is 10 s of real time, each advancing the looper 10 ms; the
		// extra idle afterwards runs what the last background step posted.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/**
	 * Replaces a static singleton field with a new instance from the no-argument constructor.
	 */
	static void fresh(Class<?> type, String field) throws Exception {
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		set(type, field, constructor.newInstance());
	}

	/**
	 * Static fields only: the target is always null.
	 */
	static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object get(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}
}
