/*
 * Tests drive PaymentJoyUnity as Unity would, while the IabHelper stub decides billing outcomes
 * through its static flags and UnityPlayer.messages records every reply the SDK sends back. setUp
 * resets that shared state and the three handler names before each test, and create() calls
 * onCreate and then runs the main looper so the stub's posted setup answer arrives. Most
 * assertions compare sent(), a flattened copy of the messages. Robolectric does not launch the
 * purchase activity that doCharge requests, so charge() builds it from the recorded intent.
 */
package com.telrelix.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.telrelix.PaymentSdkV2.CheckOut.GpPay.GpPayActivity;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.IabHelper;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.Inventory;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.Purchase;
import com.telrelix.PaymentSdkV2.server.BaseRequestServer;
import com.telrelix.PaymentSdkV2.server.count.CountRequestServer;
import com.telrelix.PaymentSdkV2.server.diamond.DiamondRequestServer;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The payment SDK as Unity calls it. PaymentJoy, GpPayActivity and the billing stand-in keep static state: each test sets it up. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJoyUnityTest {
	private Activity act;

	@Before
	public void setUp() {
		// The stub reads these statics on each call, so each test starts with setup succeeding,
		// purchases unpaid and an empty inventory unless it changes them.
		IabHelper.setupFails = false;
		IabHelper.purchasesPaid = false;
		IabHelper.owned = new Inventory();
		// Cleared so that index 0 and sent() see only this test's messages.
		UnityPlayer.messages.clear();
		// These names become the first part of each message, e.g. "Pay" in
		// "Pay.handleResult(2:0)".
		PaymentJoyUnity.setPaymentresultHandleName("Pay");
		PaymentJoyUnity.setGoodsDataResultHandleName("Goods");
		PaymentJoyUnity.setQueryPaymentHandleName("Query");
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		// Runs the tasks already posted to the main looper, such as the stub's setup, query and
		// consume answers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void create() {
		PaymentJoyUnity.onCreate(act);
		idle();
	}

	private static List<String> sent() {
		List<String> list = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages) {
			// A message {"Pay", "handleResult", "2:0"} becomes "Pay.handleResult(2:0)".
			list.add(m[0] + "." + m[1] + "(" + m[2] + ")");
		}
		return list;
	}

	/** Charges point; when the SDK started the purchase activity, runs it as Android would. */
	private GpPayActivity charge(int point) {
		PaymentJoyUnity.doCharge(act, point);
		Intent pay = shadowOf(act).getNextStartedActivity();
		// create() runs only onCreate, so a test can still see whether the activity finished
		// itself during onCreate.
		return pay == null ? null : Robolectric.buildActivity(GpPayActivity.class, pay).create().get();
	}

	private void assertNotSupported() {
		// Expects exactly one reply, with result 2:0, plus the toast.
		assertEquals(Arrays.asList("Pay.handleResult(2:0)"), sent());
		assertEquals("Payment is not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyHandlerNamesAreRefused() {
		// Each empty or null name throws, and the getGoods reply below still goes to "Goods" from
		// setUp, so a refused name leaves the earlier one in place.
		for (String bad : new String[] { "", null }) {
			assertThrows(NullPointerException.class, () -> PaymentJoyUnity.setPaymentresultHandleName(bad));
			assertThrows(NullPointerException.class, () -> PaymentJoyUnity.setGoodsDataResultHandleName(bad));
			assertThrows(NullPointerException.class, () -> PaymentJoyUnity.setQueryPaymentHandleName(bad));
		}
		create();
		PaymentJoyUnity.getGoods(act);
		assertEquals("Goods", UnityPlayer.messages.get(0)[0]);
	}

	@Test
	public void chargeWaitsForBillingSetup() {
		// No idle() yet, so the setup answer is still queued and the first charge is refused
		// without starting an activity.
		PaymentJoyUnity.onCreate(act);
		assertNull(charge(1));
		assertNotSupported();
		idle();
		// After setup, charging point 2 starts GpPayActivity with the int extra "point" equal to 1
		// and the string extra "productId" equal to "2".
		PaymentJoyUnity.doCharge(act, 2);
		Intent pay = shadowOf(act).getNextStartedActivity();
		assertEquals(GpPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("point", -1));
		assertEquals("2", pay.getStringExtra("productId"));
	}

	@Test
	public void getGoodsSendsShippedGoods() throws Exception {
		create();
		PaymentJoyUnity.getGoods(act);
		String[] m = UnityPlayer.messages.get(0);
		assertEquals("handleGoodsResult", m[1]);
		// The goods arrive as a JSON array of three objects; the third has productId "3".
		JSONArray goods = new JSONArray(m[2]);
		assertEquals(3, goods.length());
		assertEquals("3", goods.getJSONObject(2).getString("productId"));
	}

	@Test
	public void getSingleGoodsOfKnownAndUnknownPoint() throws Exception {
		create();
		assertEquals("2", new JSONObject(PaymentJoyUnity.getSingleGoods(act, 2)).getString("productId"));
		// A point with no goods gives null rather than a reply message.
		assertNull(PaymentJoyUnity.getSingleGoods(act, 9));
	}

	@Test
	public void unpaidAndPaidPurchase() {
		create();
		// An unpaid purchase ends the activity during onCreate and reports 2:0.
		assertTrue(charge(1).isFinishing());
		assertEquals(Arrays.asList("Pay.handleResult(2:0)"), sent());
		UnityPlayer.messages.clear();
		IabHelper.purchasesPaid = true;
		GpPayActivity paid = charge(3);
		assertEquals(Arrays.asList("Pay.handleResult(1:2)"), sent());
		// The paid purchase reports 1:2 at once, but the activity stays open until the consume
		// posted on the main looper has run.
		assertFalse(paid.isFinishing());
		idle(); // consumed
		assertTrue(paid.isFinishing());
	}

	@Test
	public void queryBeforeSetupEndsConsumesOwnedPurchases() throws Exception {
		IabHelper.owned.addPurchase(new Purchase("2", ""));
		IabHelper.owned.addPurchase(new Purchase("3", ""));
		PaymentJoyUnity.onCreate(act);
		PaymentJoyUnity.queryPay(act); // retried on the work thread until setup ends
		// Polls up to 200 times with 10 ms sleeps, about two seconds in all, and stops as soon as
		// both replies have arrived.
		for (int i = 0; i < 200 && UnityPlayer.messages.size() < 2; i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList("Query.handleQueryResult(1:2)", "Query.handleQueryResult(1:3)"), sent());
		// Each consume erases its SKU from the stub's owned inventory, so the inventory ends up
		// empty.
		assertTrue(IabHelper.owned.getAllOwnedSkus().isEmpty());
	}

	@Test
	public void queryWithFailedSetup() {
		IabHelper.setupFails = true;
		create();
		PaymentJoyUnity.queryPay(act);
		// With setup failed, the query sends a single 2:1 reply.
		assertEquals(Arrays.asList("Query.handleQueryResult(2:1)"), sent());
	}

	@Test
	public void preExitGameReleasesBilling() {
		create();
		// login and logout run between setup and exit; a charge after preExitGame is then refused
		// exactly as one made before setup.
		PaymentJoyUnity.login(act);
		PaymentJoyUnity.logout(0, act);
		PaymentJoyUnity.preExitGame(act);
		assertNull(charge(1));
		assertNotSupported();
	}

	@Test
	public void offerWallStatsRefusedWithoutChannelIds() {
		LocalServer server = LocalServer.start();
		for (BaseRequestServer s : new BaseRequestServer[] { DiamondRequestServer.getInstance(act), CountRequestServer.getInstance(act) }) {
			// Both servers throw before sending, so the local server below records no request on
			// either path.
			assertEquals("no cgids!!!", assertThrows(RuntimeException.class, s::sendPostToServer).getMessage());
		}
		assertTrue(server.received("/wall/diamond").isEmpty());
		assertTrue(server.received("/wall/data").isEmpty());
	}
}
