package com.telrelix.PaymentSdkV2.CheckOut.GpPay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play in-app billing helper (billing is not rebuilt). Setup succeeds unless a
 * test sets setupFails; a purchase answers unpaid unless a test sets purchasesPaid; the inventory
 * holds only the purchases a test put in owned; a consume succeeds and takes the purchase out of it.
 * Setup, query and consume answer later on the main looper.
 */
public class IabHelper {
	public static boolean setupFails = false;
	public static boolean purchasesPaid = false;
	public static Inventory owned = new Inventory();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Key ignored; the real helper checks purchase signatures with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(() -> listener.onIabSetupFinished(setupFails ? new IabResult(3, "Billing service unavailable") : new IabResult(0, "Setup successful")));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Answers before returning; a real Play purchase answers later, through
		// handleActivityResult.
		if (purchasesPaid) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku, extraData));
		} else {
			listener.onIabPurchaseFinished(new IabResult(1, "User canceled"), null);
		}
	}

	/** No purchase waits for an activity result here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), owned));
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(() -> listener.onConsumeFinished(purchase, consume(purchase)));
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		handler.post(() -> {
			List<IabResult> results = new ArrayList<IabResult>();
			for (Purchase p : purchases) {
				results.add(consume(p));
			}
			listener.onConsumeMultiFinished(purchases, results);
		});
	}

	private IabResult consume(Purchase purchase) {
		owned.erasePurchase(purchase.getSku());
		return new IabResult(0, "Consumed " + purchase.getSku());
	}

	/** Nothing is bound, so nothing to release. */
	public void dispose() {
	}
}
