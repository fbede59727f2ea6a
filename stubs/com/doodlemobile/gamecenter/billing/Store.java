package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the DoodleMobile store's Play billing (the store is not rebuilt). Message what i
 * on the billing handler buys goods i while billing is started; the purchase answers unpaid
 * unless a test put that SKU in paid (used up by the purchase), then that goods'
 * onPurchaseSuccess runs.
 */
public class Store {
	/** SKUs a test has set paid; nothing else adds to it. */
	public static final Set<String> paid = new HashSet<String>();

	private final Goods[] goods;
	private Activity activity;
	private final Handler billingHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			buy(goods[msg.what]);
		}
	};

	public Store(String key, Goods... goods) {
		this.goods = goods;
	}

	public void onCreate(Activity activity) {
		this.activity = activity;
	}

	public void onDestroy() {
		activity = null;
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	/** The stand-in starts no purchase activity, so it claims no result. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void buy(Goods item) {
		if (activity == null) {
			Log.i("Store", "billing not started: " + item.sku);
		} else if (paid.remove(item.sku)) {
			item.onPurchaseSuccess();
		} else {
			Log.i("Store", "not paid: " + item.sku);
		}
	}
}
