/*
 * Exercises the ad SDK through the calls Unity makes: Adunion4Unity.init and showAd, and the
 * static AdSDKApi banner and loading calls. Each test inits against the local config server,
 * drives the main looper with settle, then reads the outcome from Unity messages, the SDK's log
 * lines, dialogs, the banner container and saved ad logs. Channel choice is steered by setting a
 * channel status's loadFailTimes to 3 or by marking a video as not loaded.
 */
package com.games.gp.sdks.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.games.gp.sdk.MainActivity;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.ltad.core.Adunion4Unity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Banners, the loading dialog, the ad logs and the rules of AdSDKApi.Show, through the Unity-facing entry points. */
public class AdSDKApiTest extends AdTestBase {

	/**
	 * Position 1 has rate 0, positions 2 and -2 rate 1000, all type 1 on admob; any other position
	 * has no rule.
	 */
	private static final String RULES = "[{\"position\":1,\"type\":1,\"rate\":0,\"maxTimes\":0,\"channel\":\"admob\"},"
			+ "{\"position\":2,\"type\":1,\"rate\":1000,\"maxTimes\":0,\"channel\":\"admob\"},"
			+ "{\"position\":-2,\"type\":1,\"rate\":1000,\"maxTimes\":0,\"channel\":\"admob\"}]";

	/**
	 * The 500 ms between shows lets each result be logged before the next show starts, so
	 * results() keeps call order.
	 */
	private void show(String... positions) throws Exception {
		for (String position : positions) {
			Adunion4Unity.showAd(activity, position);
			settle(500);
		}
	}

	/**
	 * Exact match, unlike the substring checks in other tests.
	 */
	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("Hentai").stream().anyMatch(l -> l.msg.equals(message));
	}

	/**
	 * BaseChannel keeps one static container for banners; its first child is the banner view.
	 */
	private static ViewGroup container() throws Exception {
		return (ViewGroup) get(BaseChannel.class, null, "layout");
	}

	@Test
	public void bannerShowsPlacedByBannerPosAndHidesResumesDestroys() throws Exception {
		init(null);
		AdSDKApi.ShowBanner(20, "Banner");
		settle(500);
		// Unity gets the object name given to ShowBanner, "OnSuccess", and "3" as the banner's
		// type.
		assertArrayEquals(new String[] { "Banner", "OnSuccess", "3" }, UnityPlayer.messages.get(0));
		assertSame(AdMobManager.getInstance(), BaseChannel.mCurrentBannerChannel);
		assertTrue(AdSDKApi.HasBannerShow());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container().getChildAt(0).getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
		AdSDKApi.HideBanner();
		settle(100);
		assertFalse(AdSDKApi.HasBannerShow());
		AdSDKApi.ResumeBanner();
		settle(100);
		assertTrue(AdSDKApi.HasBannerShow());
		AdSDKApi.DestroyBanner();
		settle(100);
		assertFalse(AdSDKApi.HasBannerShow());
		assertEquals(0, container().getChildCount());
	}

	@Test
	public void oneBannerOwnerAtATime() throws Exception {
		init(null);
		AdSDKApi.ShowBanner(20, "Banner");
		settle(500);
		// Three load failures put the admob banner past its limit, so the next ShowBanner goes to
		// Facebook and the admob banner is no longer shown.
		AdMobManager.getInstance().GetStatus(PushType.Banner).loadFailTimes = 3;
		AdSDKApi.ShowBanner(20, "Banner");
		settle(500);
		assertSame(FacebookManager.getInstance(), BaseChannel.mCurrentBannerChannel);
		assertFalse(AdMobManager.getInstance().HasBannerShow());
		assertArrayEquals(new String[] { "Banner", "OnSuccess", "3" }, UnityPlayer.messages.get(1));
		assertTrue(AdSDKApi.HasBannerShow());
		AdSDKApi.DestroyBanner();
		settle(100);
		// After DestroyBanner the same Facebook channel is asked again and a third success message
		// is sent.
		AdSDKApi.ShowBanner(20, "Banner"); // a destroyed Facebook banner is built again
		settle(500);
		assertArrayEquals(new String[] { "Banner", "OnSuccess", "3" }, UnityPlayer.messages.get(2));
		assertTrue(FacebookManager.getInstance().HasBannerShow());
	}

	@Test
	public void bannerMovesToTheRecreatedActivity() throws Exception {
		init(null);
		AdSDKApi.ShowBanner(20, "Banner");
		settle(500);
		// A new activity replaces the old one; after init with it, the container must hang under
		// the new window's decor view.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Adunion4Unity.init(activity);
		AdSDKApi.ShowBanner(20, "Banner");
		settle(500);
		assertSame(activity.getWindow().getDecorView(), container().getRootView());
		assertTrue(container().getChildAt(0).isShown());
	}

	@Test
	public void videoNotLoadedShowsLoadingDialogThenTimesOut() throws Exception {
		init(null);
		set(RewardedVideoAd.class, get(AdMobManager.class, AdMobManager.getInstance(), "mVideo"), "loaded", false);
		// "-1" waits for the video; "8" is shown while it waits and reports OnPlaying, so it is
		// logged before "-1" fails.
		show("-1", "8");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// After 20 s the loading dialog is replaced by one with a close button, which closes
		// itself after 10 s more.
		settle(20000);
		ProgressDialog closable = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertNotEquals(loading, closable);
		assertEquals("close", closable.getButton(ProgressDialog.BUTTON_POSITIVE).getText().toString());
		settle(10000);
		assertFalse(closable.isShowing());
		assertEquals(asList("8: OnPlaying adType=1", "-1: OnFail adType=2"), results());
	}

	@Test
	public void loadingShownAgainClosesTheFirstAndRestartsItsTimers() throws Exception {
		init(null);
		AdSDKApi.ShowLoading(ChannelType.admob, PushType.Video);
		settle(5000);
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The second call comes at 5 s and restarts the timers.
		AdSDKApi.ShowLoading(ChannelType.admob, PushType.Video);
		settle(100);
		ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		// 5.1 s plus 16 s is past the first dialog's 20 s, yet only 16.1 s since the second, so no
		// close dialog has replaced it.
		settle(16000); // past the first one's 20 s: no close button yet
		assertSame(second, ShadowDialog.getLatestDialog());
		assertTrue(second.isShowing());
	}

	@Test
	public void adLogsPostedOnExitAndHomeAndClearedOnlyOnStatus1() throws Exception {
		init(null);
		// Status 0 leaves the logs in preferences, so the exit log with send_type 2 stays saved.
		server.answer(LOGS, "{\"status\":0}");
		LogApi.exitLog();
		waitFor(() -> server.received(LOGS).size() == 1);
		settle(500);
		assertTrue(savedLogs().contains("\"send_type\":2"));
		server.answer(LOGS, "{\"status\":1}");
		// The home-key broadcast posts again; with status 1 the saved logs are cleared.
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		waitFor(() -> savedLogs().isEmpty());
		assertEquals(2, server.received(LOGS).size());
		assertTrue(server.received(LOGS).get(1).body.contains("ad_company"));
	}

	@Test
	public void playLimitReportsOnLimit() throws Exception {
		init(null);
		// The first three shows at position 17 succeed; the fourth reports OnLimit.
		show("17", "17", "17", "17");
		assertEquals(asList("17: OnSuccess adType=2", "17: OnSuccess adType=2", "17: OnSuccess adType=2",
				"17: OnLimit adType=2"), results());
	}

	@Test
	public void pushRate0NeverShowsAnd1000AlwaysShows() throws Exception {
		init(RULES);
		show("1", "2");
		assertEquals(asList("1: OnFail adType=1", "2: OnSuccess adType=1"), results());
		// Rate 0 fails before admob is asked to show anything.
		assertFalse(logged("admob ShowAd-1"));
	}

	@Test
	public void unconfiguredPositionsAndAdAtVideoPosition() throws Exception {
		init(RULES);
		// "-5" has no rule and goes to admob video; "99" has no rule and fails as type 1; "-2" is
		// an AD rule, shown with ShowAd but reported with adType 2.
		show("-5", "99", "-2");
		assertEquals(asList("-5: OnSuccess adType=2", "99: OnFail adType=1", "-2: OnSuccess adType=2"), results());
		assertTrue(logged("admob ShowVideo--5"));
		assertTrue(logged("admob ShowAd--2"));
	}

	@Test
	public void channelAtErrorLimitFallsBackToFirstThatCanPlay() throws Exception {
		init(null);
		// Unity's video at its failure limit is skipped and admob plays position 17.
		UnityManager.getInstance().GetStatus(PushType.Video).loadFailTimes = 3;
		show("17");
		assertEquals(asList("17: OnSuccess adType=2"), results());
		assertTrue(logged("admob ShowVideo-17"));
		assertFalse(logged("unity ShowVideo-17"));
	}
}
