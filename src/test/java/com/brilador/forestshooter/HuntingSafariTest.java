/*
 * Robolectric tests for the HuntingSafari activity. Each test builds and sets up an activity
 * through start and drains the main looper. It then calls the methods Unity would call, many of
 * them private and reached by reflection through call. Results are read from shadows (logs,
 * toasts, the latest alert dialog, started activities, alarms and notifications) and from the
 * static UnityPlayer.messages and Store.paid lists, which clear empties before each test.
 */
package com.brilador.forestshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** HuntingSafari driven as Robolectric and Unity drive it. */
@RunWith(RobolectricTestRunner.class)
public class HuntingSafariTest {
	/**
	 * Controller of the activity most recently built by start; tests use it to stop or destroy
	 * that activity.
	 */
	private ActivityController<HuntingSafari> controller;

	@Before
	public void clear() {
		// Both lists are static and shared by all tests, so entries left by one test would
		// otherwise count in the next.
		UnityPlayer.messages.clear();
		Store.paid.clear();
	}

	private HuntingSafari start() {
		// setup drives the activity through create, start, postCreate, resume and visible; idle
		// then runs the work it posted.
		controller = Robolectric.buildActivity(HuntingSafari.class).setup();
		idle();
		return controller.get();
	}

	private static void idle() {
		// Runs the tasks already queued on the main looper; posted UI work becomes visible to
		// assertions only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Unity's call of a (private) method. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		// Matches on name and parameter count only and takes the first hit, so overloads with the
		// same count cannot be told apart.
		for (Method m : HuntingSafari.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		// getDeclaredMethods skips inherited methods, so those also end here.
		throw new NoSuchMethodException(name);
	}

	private static boolean logged(String tag, String msg) {
		// True when any log line under tag has exactly this message.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) return true;
		}
		return false;
	}

	private static String lastMessage() {
		// Each message is an array of object, method and argument; for example {"GameManager",
		// "onPurcaseSuccess", "money_499"} formats as GameManager.onPurcaseSuccess(money_499).
		String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		return m[0] + "." + m[1] + "(" + m[2] + ")";
	}

	private static String dialogText() {
		// Reads only the newest alert dialog; earlier dialogs are not checked.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startLaysLoadingShowsDisclaimerAndOpensFlurry() {
		HuntingSafari a = start();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fake_loading).getVisibility());
		assertEquals("This game is provided as is.", dialogText());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(logged("FbSdkApi", "init com.brilador.forestshooter"));
		assertTrue(logged("FlurryHelper", "flurryInit com.brilador.forestshooter"));
		assertTrue(logged("FlurryAgent", "session start"));
		// Stopping the activity must end the Flurry session that starting it opened.
		controller.stop();
		assertTrue(logged("FlurryAgent", "session end"));
	}

	@Test
	public void hideFakeLoading() throws Exception {
		HuntingSafari a = start();
		// The loading view that start leaves visible must be GONE once the posted hide has run.
		call(a, "internalHideFakeLoading");
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.fake_loading).getVisibility());
	}

	@Test
	public void showTotal() throws Exception {
		call(start(), "internalShowTotal", "Level up");
		idle();
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void directToMarketAndMarketMissing() throws Exception {
		HuntingSafari a = start();
		call(a, "internalDirectToMarket");
		idle();
		assertEquals("market://details?id=com.brilador.forestshooter",
				shadowOf(a).getNextStartedActivity().getDataString());
		// With checkActivities(true), startActivity throws when no activity resolves the intent,
		// which stands for a device without a market app; the second call must then start nothing
		// and show the toast.
		shadowOf(a.getApplication()).checkActivities(true);
		call(a, "internalDirectToMarket");
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverTimeIgnoresZeroReply() throws Exception {
		HuntingSafari a = start();
		long time = a.getServerTime();
		// Expected value is local epoch seconds plus the time-zone offset; the 2-second slack
		// covers the time between the two reads.
		long expected = System.currentTimeMillis() / 1000 + HuntingSafari.GetTimeZoneOffsetSecond();
		assertTrue(time + " vs " + expected, Math.abs(time - expected) <= 2);
		// Fetches the listener that Platform keeps, by reflection, to feed it a reply of 0, which
		// must leave the time unchanged.
		Field f = Platform.class.getDeclaredField("serverTimeListener");
		f.setAccessible(true);
		((Resources.GetServerTimeListener) f.get(null)).onServerTimeRecived(0);
		assertEquals(time, a.getServerTime());
	}

	@Test
	public void purchasePaidAndUnpaid() throws Exception {
		HuntingSafari a = start();
		// money_499 is paid before billing starts, so that purchase must send nothing to Unity.
		Store.paid.add("money_499");
		a.purchase(1);
		idle();
		assertTrue(UnityPlayer.messages.isEmpty());
		// Once billing has started, purchase 1 sends exactly one success (money_499) while
		// purchase 2 sends nothing, and adFree is stored as 1 in the WildHunter preferences.
		call(a, "internalStartBilling");
		a.purchase(1);
		a.purchase(2);
		idle();
		assertEquals(1, UnityPlayer.messages.size());
		assertEquals("GameManager.onPurcaseSuccess(money_499)", lastMessage());
		assertEquals(1, a.getSharedPreferences("WildHunter", Context.MODE_PRIVATE).getInt("adFree", 0));
		// After destroy, purchase 2 must stay silent even once money_999 is paid: the message
		// count stays at 1.
		controller.destroy();
		Store.paid.add("money_999");
		a.purchase(2);
		idle();
		assertEquals(1, UnityPlayer.messages.size());
	}

	@Test
	public void adFreeKeptAcrossRestartNotSetByMoney199OrDiamond199() throws Exception {
		HuntingSafari a = start();
		call(a, "internalStartBilling");
		// Both purchases send a message, yet neither may set adFree, as the next start shows.
		Store.paid.addAll(Arrays.asList("money_199", "diamond_199"));
		a.purchase(0);
		a.purchase(6);
		idle();
		assertEquals(2, UnityPlayer.messages.size());
		// start builds a new activity and replaces controller, so the following calls go to the
		// new one; its isAdFree comes from what was stored.
		assertEquals(0, start().isAdFree);
		call(controller.get(), "internalStartBilling");
		Store.paid.add("elite_1499");
		controller.get().purchase(13);
		idle();
		// Purchase 13 with elite_1499 paid must set adFree, and a third activity must read it back
		// as 1.
		assertEquals(1, start().isAdFree);
	}

	private static ShadowAlarmManager alarms() {
		// Shadow of the application's AlarmManager, where alarms set from any activity land.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	/** Fires the next alarm and returns the notification with that id, or null. */
	private static Notification fire(int id) {
		ShadowAlarmManager am = alarms();
		// Fires the earliest scheduled alarm, whatever its id; idle lets the resulting work post
		// its notification.
		am.fireAlarm(am.peekNextScheduledAlarm());
		idle();
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
				.getNotification(id);
	}

	@Test
	public void notificationsFromAlarms() {
		HuntingSafari a = start();
		// Id 3, due after 60000 ms, must be an RTC_WAKEUP alarm. Its notification must carry the
		// given title and text, ticker "Title", the launcher icon, exactly the auto-cancel flag,
		// default sound, and a tap intent back to HuntingSafari with NotifyType 0.
		a.SetNotification(3, 60000, "Hunt", "Energy is full");
		assertEquals(AlarmManager.RTC_WAKEUP, alarms().peekNextScheduledAlarm().type);
		Notification n = fire(3);
		assertEquals("Hunt", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Energy is full", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Title", n.tickerText);
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HuntingSafari.class.getName(), tap.getComponent().getClassName());
		assertEquals(0, tap.getIntExtra(HuntingSafari.NotifyType, -1));

		// Overload with a target activity class and a Type value; the Type travels on the alarm
		// intent, and the tap intent targets that class with NotifyType 1.
		a.SetNotification(4, "com.unity3d.player.UnityPlayerActivity", 1000, "Shop", "weapon sale", "upgrade");
		assertEquals("upgrade", shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("Type"));
		tap = shadowOf(fire(4).contentIntent).getSavedIntent();
		assertEquals("com.unity3d.player.UnityPlayerActivity", tap.getComponent().getClassName());
		assertEquals(1, tap.getIntExtra(HuntingSafari.NotifyType, -1));
	}

	@Test
	public void notifyTypeMissingTitleAndCancel() {
		HuntingSafari a = start();
		a.SetNotification(5, 1000, "Hunt", "come back");
		// Id 5 through the short overload must give NotifyType 2, where id 3 gave 0.
		assertEquals(2, shadowOf(fire(5).contentIntent).getSavedIntent().getIntExtra(HuntingSafari.NotifyType, -1));
		// A null title must still schedule an alarm but post no notification.
		a.SetNotification(6, 1000, null, "come back");
		assertNull(fire(6));
		a.SetNotification(0, 1000, "a", "b");
		a.SetNotification(1, 2000, "a", "b");
		a.SetNotification(2, 3000, "a", "b");
		// After ids 0, 1 and 2 are set 1000, 2000 and 3000 ms out and id 2 is cancelled, exactly
		// one alarm must remain, due 3000 ms from now within 100 ms.
		a.CancelNotification(2);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(3000, alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 100);
	}

	@Test
	public void fullScreenFeatureViewMoreGamesUnityAdsFlurry() throws Exception {
		HuntingSafari a = start();
		// The small full screen must report ready at once and show after the posted work runs;
		// hiding it sends UICloseDialog.CloseScreen with argument "empty".
		assertTrue((Boolean) call(a, "internalIsFulScreenSmallReady"));
		call(a, "interalShowFullScreen");
		idle();
		assertTrue((Boolean) call(a, "internalIsFullScreenSmallShowing"));
		call(a, "internalHideFullScreenSmall");
		idle();
		assertFalse((Boolean) call(a, "internalIsFullScreenSmallShowing"));
		assertEquals("UICloseDialog.CloseScreen(empty)", lastMessage());
		// The exit variant shows the same small full screen plus an alert reading "Exit".
		call(a, "interalShowFullScreenExit");
		idle();
		assertTrue((Boolean) call(a, "internalIsFullScreenSmallShowing"));
		assertEquals("Exit", dialogText());

		ViewGroup content = a.findViewById(android.R.id.content);
		call(a, "internalShowFeatureView", 2);
		idle();
		// The feature view is expected as the last child added to the content frame.
		View feature = content.getChildAt(content.getChildCount() - 1);
		assertEquals("Featured game", ((TextView) feature).getText().toString());
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) feature.getLayoutParams();
		// For argument 2 the view must sit at left 0 and top 410, sized 400 by 70.
		assertEquals(Arrays.asList(0, 410, 400, 70), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
		call(a, "internalHideFeatureView");
		idle();
		// Hiding must detach the view from its parent rather than only hide it.
		assertNull(feature.getParent());

		call(a, "internalMoreGames");
		idle();
		assertEquals("More games", dialogText());
		call(a, "internalShowUnityAds");
		idle();
		assertEquals("Unity Ads video", dialogText());

		// Flurry events are checked through the log lines FlurryAgent writes; the map form logs as
		// {key=value}.
		call(a, "flurrySend", "level_1");
		call(a, "flurrySendMap", "shop", "item", "rifle");
		assertTrue(logged("FlurryAgent", "event level_1"));
		assertTrue(logged("FlurryAgent", "event shop {item=rifle}"));
	}

	@Test
	public void backKeyWithAndWithoutFullScreen() throws Exception {
		HuntingSafari a = start();
		call(a, "interalShowFullScreen");
		idle();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With the small full screen up, Back is consumed: onKeyDown returns true, leaves the key
		// untracked, closes the screen and sends CloseScreen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, down));
		idle();
		assertEquals(0, down.getFlags() & KeyEvent.FLAG_START_TRACKING);
		assertFalse((Boolean) call(a, "internalIsFullScreenSmallShowing"));
		assertEquals("UICloseDialog.CloseScreen(empty)", lastMessage());
		down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With nothing showing, the event must be marked FLAG_START_TRACKING, as Activity's
		// default Back handling does.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, down);
		assertTrue((down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0);
	}

	@Test
	public void deviceFacts() throws Exception {
		HuntingSafari a = start();
		assertEquals(Build.MODEL, a.getModel());
		// Exact equality holds because Robolectric's SystemClock does not advance on its own.
		assertEquals(SystemClock.elapsedRealtime(), a.getElapsedRealTime());
		// A real sleep: internalGetLeftTime must count at least the 200 ms slept and stay under
		// 5000, so it follows wall time rather than the fixed clock.
		Thread.sleep(200);
		float left = (Float) call(a, "internalGetLeftTime");
		assertTrue(left + " ms", left >= 200 && left < 5000);
	}
}
