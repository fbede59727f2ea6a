/*
 * Hosts the Unity game on Android and connects it to native services: in-app billing, full-screen
 * and feature-view ads, Unity Ads video, Flurry events, market rating, toasts and alarm-based
 * local notifications. onCreate adds the overlay layout, loads the ad-free flag from preferences,
 * requests server time and starts the ad and analytics SDKs. Many actions come in pairs: a poster
 * that only sends a code to myHandler, and an underscore method that MyHandler runs on the looper
 * of the thread that built the activity. Purchases report back to the Unity GameManager object.
 * Scheduled alarms are turned into notifications by MyReceiver.
 */
package com.brilador.forestshooter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.d.flurryanalytics.FlurryHelper;
import com.dis.gpdisclaimer.ReliefActivity;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.fb.sdk.FbSdkApi;
import com.flurry.android.FlurryAgent;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Also acts as the Unity Ads listener, registered through UnityAds.init in onCreate.
 */
public class HuntingSafari extends UnityPlayerActivity implements IUnityAdsListener {
	private static final String UnityAdsId = "YOUR_UNITY_ADS_GAME_ID";
	private static final String GoogleAnalytics_ID = "YOUR_GOOGLE_ANALYTICS_ID";
	private static final String Admob_ID = "YOUR_ADMOB_AD_UNIT_ID";
	private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

	/**
	 * Preference key for the ad-free flag; isAdFree is read from it in collectData with a default
	 * of 0 and rewritten by the purchase callbacks.
	 */
	protected final String AD_FREE = "adFree";
	protected SharedPreferencesHelper sp;
	protected int isAdFree;

	private static final String ActivityName = "com.brilador.forestshooter.HuntingSafari";
	public static final String EnergyNotify = "energy_open";
	public static final String upgradeNotify = "upgrade_open";
	public static final String returnNotify = "return_open";
	
	public static final String NotifyType = "notifyType";
	public static final String OpenType = "OpenGameEvents";

	/**
	 * Fixed feature-view area, 400 wide and 70 tall, from left 0 and top 410; every feature-view
	 * show uses it.
	 */
	private static final Rect FEATRURE_VIEW_RECT_POS1 = new Rect(0, 410, 400,
			480);

	/**
	 * CancelNotification cancels alarm request codes from 0 up to this value minus one, so the
	 * initial -1 cancels nothing.
	 */
	private int cancelId = -1;
	private Rect featrueViewRect;

	private int mPos = 0;

	/**
	 * Stays -1 until the server-time listener gets a positive reply.
	 */
	private long serverTime = -1;

	private long startTime;

	private RelativeLayout fakeLoading;
	private View mainLayout;

	private String toastText;
	/**
	 * Goods i in the Store below is built from SKU_ID[i], so reordering this array changes which
	 * product reports which id.
	 */
	private static final String SKU_ID[] = { "money_199", "money_499",
			"money_999", "money_1999", "money_4999", "money_9999",
			"diamond_199", "diamond_499", "diamond_999", "diamond_1999",
			"diamond_4999", "diamond_9999", "newbie_499", "elite_1499", };

	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * Each Goods reports its SKU to GameManager.onPurcaseSuccess; twelve of the fourteen also set
	 * isAdFree to 1 first, and all but the first persist it. These callbacks use sp, which only
	 * collectData assigns, so they rely on onCreate having run.
	 */
	private Store store = new Store(base64EncodedPublicKey, new Goods(
			SKU_ID[0]) {

		@Override
		public void onPurchaseSuccess() {
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[0]);
		}
	}, new Goods(SKU_ID[1]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[1]);
		}
	}, new Goods(SKU_ID[2]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[2]);
		}
	}, new Goods(SKU_ID[3]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[3]);
		}
	}, new Goods(SKU_ID[4]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[4]);
		}
	}, new Goods(SKU_ID[5]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[5]);
		}
	}, new Goods(SKU_ID[6]) {

		@Override
		public void onPurchaseSuccess() {
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[6]);
		}
	}, new Goods(SKU_ID[7]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[7]);
		}
	}, new Goods(SKU_ID[8]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[8]);
		}
	}, new Goods(SKU_ID[9]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[9]);
		}
	}, new Goods(SKU_ID[10]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[10]);
		}
	}, new Goods(SKU_ID[11]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[11]);
		}
	}, new Goods(SKU_ID[12]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[12]);
		}
	}, new Goods(SKU_ID[13]) {

		@Override
		public void onPurchaseSuccess() {
			isAdFree = 1;
			sp.putInt(AD_FREE, isAdFree);
			UnityPlayer.UnitySendMessage("GameManager", "onPurcaseSuccess",
					SKU_ID[13]);
		}
	});
	protected void startBilling() {
		store.onCreate(this);
	}
	protected void endBilling() {
		store.onDestroy();
	}



	/**
	 * Field initializers run in textual order, so store must stay declared above this line or
	 * getBillingHandler would be called on null.
	 */
	public final Handler billHandler = store.getBillingHandler();

	/**
	 * msg is a code for the Store's billing handler, not one of the MyHandler codes below.
	 */
	protected void purchase(int msg) {
		billHandler.sendEmptyMessage(msg);
	}

	/**
	 * getRawOffset is in milliseconds and ignores daylight saving; for UTC+8 it is 28,800,000,
	 * giving 28800, and for UTC-5 it gives -18000.
	 */
	public static int GetTimeZoneOffsetSecond() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getRawOffset() / 1000;
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any value left from an earlier instance, so getServerTime returns -1 until a
		// fresh reply arrives.
		serverTime = -1;
		// Runs first so fakeLoading exists before any hide message can be handled.
		initLoading();
		Platform.onCreate(this, true);
		// Must come before any purchase callback, because it creates sp and loads isAdFree.
		collectData();

		Platform.getServerTime();
		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener() {

			@Override
			public void onServerTimeRecived(long servertime) {
				// A zero or negative reply is ignored, leaving the previous value, or -1 if none.
				if (servertime > 0) {
					// shift the server time by the local time zone offset
					HuntingSafari.this.serverTime = servertime
							+ GetTimeZoneOffsetSecond();
				}
			}
		});
		// Shows the disclaimer dialog, then starts the Facebook, Flurry and Unity Ads SDKs; Unity
		// Ads reports back through this activity's listener methods.
		ReliefActivity.showDialog(this);
		FbSdkApi.init(this);
		FlurryHelper.flurryInit(this);
		UnityAds.init(this, UnityAdsId, this);
	}
	
	/**
	 * Runs every queued UI or SDK action on the looper that created it; unknown codes fall through
	 * to default and do nothing.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_FAKE_LOADING_HIDE:
				_internalHideFakeloading();
				break;
			case HANDLER_FULL_SCREEN_SHOW:
				_internalShowFullScreenSmall();
				break;
			case HANDLER_FEATURE_VIEW_SHOW:
				_internalShowFeatureView();
				break;
			case HANDLER_FEATRUE_VIEW_HIDE:
				_internalHideFeatureView();
				break;
			case HANDLER_MOREGAMES:
				_internalMoreGames();
				break;
			case HANDLER_RATING:
				_internalDirectToMarket();
				break;
			case HANDLER_TOAST:
				_internalShowTotal();
				break;
			case HANDLER_BILLING_CREATE:
				startBilling();
				break;
			case HANDLER_FULL_SCREEN_SMALL_HIDE:
				_internalHideFullScreen();
				break;
			case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
				_internalShowFullScreenSmallExit();
				break;
			case HANDLER_CANCEL_NOTIFICATION:
				_cancelNotification();
				break;
			case HANDLER_REGISTER_NOTIFICATION:
				_setNotification();
				break;
			case HANDLER_UNITY_ADS_SHOW:
				_internalShowUnityAds();
				break;

			default:
				break;
			}
		}

	}
	/**
	 * These are constant variables, which is what lets them serve as case labels in MyHandler's
	 * switch.
	 */
	private final int HANDLER_FAKE_LOADING_HIDE = 0;
	private final int HANDLER_FULL_SCREEN_SHOW = 1;
	private final int HANDLER_FEATURE_VIEW_SHOW = 2;
	private final int HANDLER_FEATRUE_VIEW_HIDE = 3;
	private final int HANDLER_MOREGAMES = 4;
	private final int HANDLER_RATING = 5;
	private final int HANDLER_TOAST = 6;
	private final int HANDLER_BILLING_CREATE = 7;
	private final int HANDLER_FLURRY_SEND = 8;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 11;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 12;
	private final int HANDLER_CANCEL_NOTIFICATION = 13;
	private final int HANDLER_REGISTER_NOTIFICATION = 14;
	private final int HANDLER_UNITY_ADS_SHOW = 15;
	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, which
	 * is where every posted action runs.
	 */
	private MyHandler myHandler= new MyHandler();
	
	/**
	 * Fires a new request but returns the cached value at once, so the result reflects the last
	 * positive reply, or -1 before one arrives.
	 */
	public long getServerTime() {
		Platform.getServerTime();
		return serverTime;
	}

	public long getElapsedRealTime() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * addContentView places the inflated layout over the Unity view rather than replacing it;
	 * fake_loading is then looked up so it can be hidden later.
	 */
	public void initLoading() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mainLayout = this.getLayoutInflater().inflate(R.layout.main, null);
		this.addContentView(mainLayout, params);
		fakeLoading = findViewById(R.id.fake_loading);
	}


	/**
	 * startTime is the reference for internalGetLeftTime; preferences live in the file named
	 * WildHunter.
	 */
	public void collectData() {
		startTime = System.currentTimeMillis();
		sp = new SharedPreferencesHelper(this, "WildHunter");
		isAdFree = sp.getInt(AD_FREE, 0);
	}

	private void internalShowUnityAds() {
		myHandler.sendEmptyMessage(HANDLER_UNITY_ADS_SHOW);
	}

	/**
	 * Checks readiness on the handler thread at the moment of showing, so a request made too early
	 * is dropped, not retried.
	 */
	private void _internalShowUnityAds() {
		if (canShowUnityAds())
			UnityAds.show();
	}

	private boolean canShowUnityAds() {
		return UnityAds.canShow();
	}

	private void internalStartBilling() {
		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}

	private void _internalHideFakeloading() {
		fakeLoading.setVisibility(View.GONE);
	}

	private void interalShowFullScreen() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SHOW);
	}

	private void interalShowFullScreenExit() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
	}

	private void internalHideFakeLoading() {
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}

	private void _internalHideFullScreen() {
		Platform.hideFullScreenSmall();
	}

	private void internalHideFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}

	private boolean internalIsFullScreenSmallShowing() {
		return Platform.isFullScreenSmallShowing();
	}

	private boolean internalIsFulScreenSmallReady() {
		return Platform.isFullScreenSmallReady();
	}

	

	private void _internalShowFeatureView() {
		Platform.showFeatureView(this, featrueViewRect);
	}

	/**
	 * pos is only recorded in mPos; the rectangle is always FEATRURE_VIEW_RECT_POS1.
	 */
	private void internalShowFeatureView(int pos) {
		mPos = pos;
		featrueViewRect = FEATRURE_VIEW_RECT_POS1;
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}

	private void _internalHideFeatureView() {
		Platform.hideFeatureView();
	}

	/**
	 * The rectangle is cleared at once, while the platform hide runs later on the handler.
	 */
	private void internalHideFeatureView() {
		featrueViewRect = null;
		myHandler.sendEmptyMessage(HANDLER_FEATRUE_VIEW_HIDE);
	}

	private void _internalMoreGames() {
		Platform.showMoreGames(this);
	}

	private void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}

	private void _internalShowTotal() {
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * toastText is shared, so two calls before the handler runs both show the later string.
	 */
	private void internalShowTotal(String str) {
		toastText = str;
		myHandler.sendEmptyMessage(HANDLER_TOAST);
	}

	/**
	 * Opens the store listing for this package through a market URI; if no app handles it,
	 * startActivity throws and a long toast is shown.
	 */
	private void _internalDirectToMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "market://details?id=" + getPackageName();
		intent.setData(Uri.parse(url));
		try {
			startActivity(intent);
		} catch (Exception el) {
			Toast.makeText(this, "Market Not Work",
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void internalDirectToMarket() {
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}

	
	private void _internalShowFullScreenSmall() {
		Platform.showFullScreenSmall(this, new HuntingSafariCloseListener(this));
	}

	private void _internalShowFullScreenSmallExit() {
		Platform.showFullScreenSmallExit(this, new HuntingSafariCloseListener(this));
	}

	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * Milliseconds since collectData ran, as a float; for example 2500.0 two and a half seconds
	 * later.
	 */
	private float internalGetLeftTime() {

		return System.currentTimeMillis() - startTime;
	}

	private void flurrySend(String msg) {
		FlurryAgent.logEvent(msg);
	}
	/**
	 * Logs one event carrying a single name/value pair.
	 */
	private void flurrySendMap(String title, String name, String value) {
		Map<String, String> args = new HashMap<String, String>();
		args.put(name, value);
		FlurryAgent.logEvent(title, args);
	}

	/**
	 * Flurry sessions open on start and close on stop, so each visible period is one session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Back while the small full-screen ad is showing posts a hide and consumes the key; every
	 * other key, or back with no ad, goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean isCancled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (internalIsFullScreenSmallShowing()) {
				internalHideFullScreenSmall();
				isCancled = true;
			}
		}
		if (!isCancled) {

			return super.onKeyDown(keyCode, keyEvent);
		}
		return true;
	}

	
	/**
	 * For example, id 3 cancels request codes 0, 1 and 2, but not 3 itself.
	 */
	public void CancelNotification(int id) {
		cancelId = id;
		_cancelNotification();
	}

	/**
	 * Builds the same component and action that _setNotification uses, so the PendingIntents match
	 * apart from their request codes; extras do not affect matching.
	 */
	public void _cancelNotification() {
		Activity activity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) activity
				.getSystemService(activity.ALARM_SERVICE);
		Intent myIntent = new Intent(activity, MyReceiver.class)
				.setAction(MyReceiver.class.getName());

		// Request codes make PendingIntents distinct, so each code needs its own cancel call.
		for (int i = 0; i < cancelId; i++) {
			PendingIntent pi = PendingIntent.getBroadcast(activity, i, myIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pi);
		}
	}

	/**
	 * Uses this activity's class name as the tap target and the literal type "type".
	 */
	public void SetNotification(int id, long delay, String title, String message) {
		this.id = id;
		this.unityClass = ActivityName;
		this.delay = delay;
		this.title = title;
		this.message = message;
		this.type = "type";
		_setNotification();
	}
	/**
	 * Shared state written by both SetNotification overloads and read by _setNotification; a later
	 * call overwrites an earlier one.
	 */
	private String unityClass;
	private String type;
	private String title;
	private String message;
	private int id;
	private long delay;

	/**
	 * Reads the shared fields, so it must run after a SetNotification call has filled them.
	 */
	public void _setNotification() {

		Activity activity = UnityPlayer.currentActivity;
		AlarmManager am = (AlarmManager) activity
				.getSystemService(activity.ALARM_SERVICE);
		Intent myIntent = new Intent(activity, MyReceiver.class).setAction(MyReceiver.class.getName());
		myIntent.putExtra("title", title);
		myIntent.putExtra("message", message);
		myIntent.putExtra("id", id);
		myIntent.putExtra("unityClass", unityClass);
		myIntent.putExtra("Type", type);
		
		// The id is the request code, so scheduling the same id again updates that PendingIntent's
		// extras and replaces its earlier alarm.
		PendingIntent pi = PendingIntent.getBroadcast(activity, id, myIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// delay is added to wall-clock milliseconds; 3,600,000 fires one hour later and wakes the
		// device.
		am.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + delay, pi);
	}

	/**
	 * Same as the short overload but lets the caller choose the activity class MyReceiver opens
	 * and the type extra.
	 */
	public void SetNotification(int id, String unityClass, long delay,
			String title, String message, String type) {
		this.id = id;
		this.unityClass = unityClass;
		this.delay = delay;
		this.title = title;
		this.message = message;
		this.type = type;
		_setNotification();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		endBilling();
		Log.i("onDestroy", "onDestroy");
	}

	/**
	 * The Store gets first chance at the result; only results it does not claim reach the default
	 * handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!store.onActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unity Ads callbacks; none of them takes any action, so a completed video grants nothing
	 * here.
	 */
	public void onVideoCompleted(String rewardItem, boolean skipped) {
		
	}

	public void onVideoStarted() {
		
	}

	public void onFetchCompleted() {
		
	}

	public void onFetchFailed() {
		
	}

	public void onHide() {
		
	}

	public void onShow() {
		
	}
}
