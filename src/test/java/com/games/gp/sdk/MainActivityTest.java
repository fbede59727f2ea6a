/*
 * Drives the demo activity through the children of its root layout: child 0 is a text field and
 * children 1 to 3 are buttons. Each click waits until the ad controller has data for
 * PushType.Null, then runs two seconds of looper time. The tests then check what the clicks leave
 * behind: config requests, the controller's rule for a position, show results logged by the SDK,
 * and ad logs kept in preferences.
 */
package com.games.gp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.games.gp.sdks.ad.AdTestBase;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The demo screen: its start, and init and show by its buttons. */
public class MainActivityTest extends AdTestBase {

	/**
	 * The first child of the content frame; the tests reach the field and buttons by their index
	 * in it.
	 */
	private ViewGroup screen(MainActivity demo) {
		return (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The wait is for a loaded config, not for this click's own effect, so the 2 s settle
	 * afterwards gives show results and log posts time to finish.
	 */
	private void click(MainActivity demo, int button) throws Exception {
		screen(demo).getChildAt(button).performClick();
		waitFor(() -> AdController.getInstance().HasData(PushType.Null));
		settle(2000);
	}

	@Test
	public void demoStartShowsFieldAndButtonsAndLogsKeyHash() {
		// A one-entry signature gives the start-up code something to hash for its "Key Hash=" log
		// line.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
		ViewGroup screen = screen(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertTrue(screen.getChildAt(0) instanceof EditText);
		assertEquals("展示广告2", ((Button) screen.getChildAt(3)).getText().toString());
		assertTrue(ShadowLog.getLogsForTag("Hentai").stream().anyMatch(l -> l.msg.startsWith("Key Hash=")));
	}

	@Test
	public void initFetchesAdConfigAndSendsPendingLogs() throws Exception {
		// A pending log saved before init; the test expects init to post it and then remove it
		// from preferences.
		activity.getSharedPreferences("log_file", Context.MODE_PRIVATE).edit().putString("log_key", "[{\"send_type\":1}]").commit();
		click((MainActivity) activity, 1);
		assertTrue(server.received(CONFIG).get(0).query.contains("packageName=com.brilador.forestshooter"));
		ReverseItem item = AdController.getInstance().CheckTypeOfPosition(8);
		assertEquals(PushType.AD, item.mPushType);
		assertEquals(ChannelType.admob, item.signChannel);
		assertEquals(1000, item.mPushRate);
		// The log post runs off the main thread, so the removal is awaited before it is asserted.
		waitFor(() -> !savedLogs().contains("{\"send_type\":1}"));
		assertTrue(server.received(LOGS).get(0).body.contains("send_type"));
		assertFalse(savedLogs().contains("{\"send_type\":1}"));
	}

	@Test
	public void showButtonsPlayTheConfiguredAds() throws Exception {
		MainActivity demo = (MainActivity) activity;
		click(demo, 1);
		click(demo, 2);
		click(demo, 3);
		((EditText) screen(demo).getChildAt(0)).setText(" x ");
		// The field text " x " is logged without its spaces as not a number, and this click adds
		// no entry to the results.
		click(demo, 2);
		assertEquals(Arrays.asList("8: OnSuccess adType=1", "17: OnSuccess adType=2"), results());
		assertTrue(ShadowLog.getLogsForTag("Hentai").stream().anyMatch(l -> l.msg.contains("\"x\" is not a number")));
		assertTrue(savedLogs().contains("{\"send_type\":1,\"ad_company\":\"admob\",\"ad_type\":\"full\",\"ad_position\":\"8\"}"));
	}
}
