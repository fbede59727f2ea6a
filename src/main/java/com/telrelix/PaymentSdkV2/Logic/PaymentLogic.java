package com.telrelix.PaymentSdkV2.Logic;

import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.PaymentCb;

import java.util.ArrayList;

/** The channels' inner callback: goods and query results go on to the game's callback. */
public class PaymentLogic implements PaymentInnerCb {
	/**
	 * Static: the last PaymentJoy.getInstance(cb) sets it for every caller.
	 */
	private static PaymentCb paymentCb = null;

	public static PaymentCb getPaymentCb() {
		return paymentCb;
	}

	public static void setPaymentCb(PaymentCb cb) {
		paymentCb = cb;
	}

	/** The channel has already given the pay result to the game's callback. */
	@Override
	public void InnerResult(int result, int type, ArrayList<String> data) {
		Log.i("PaymentLogic", "InnerResult " + result + " type " + type + " " + data);
	}

	@Override
	public void InnerGoods(String goods) {
		// Needs a PaymentCb set through PaymentJoy.getInstance first.
		paymentCb.GoodsDataResult(goods);
	}

	@Override
	public void InnerQueryResult(int result, int point) {
		paymentCb.QueryPayment(result, point);
	}
}
