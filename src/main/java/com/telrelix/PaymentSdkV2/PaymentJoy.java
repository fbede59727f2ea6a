/*
 * Static entry for the game's payment calls. onCreate loads joy_sdk.chg, creates the Google Play
 * channel and initialises it with a PaymentLogic callback and the file's publicKey entry.
 * getInstance hands the game's callback to PaymentLogic, and the instance methods forward to the
 * channel. onCreate has to run first, because payImp stays null until then.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentPayImp;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.PaymentGpPay;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.telrelix.PaymentSdkV2.Logic.PaymentLogic;
import com.telrelix.PaymentSdkV2.util.PropertyUtil;

/** The payment SDK's entry: sets up the pay channel (Google Play) and passes the game's calls to it. */
public class PaymentJoy {
	private static PaymentJoy ins = null;
	private static PaymentPayImp payImp = null;

	public static void onCreate(Activity act) {
		Log.i("PaymentJoy", "onCreate");
		PaymentConfig.getInstance().load(act);
		payImp = new PaymentGpPay();
		payImp.initPay(act, new PaymentLogic(), PropertyUtil.getPropertyFromAssets(act, "publicKey", "", "joy_sdk.chg"));
	}

	public static PaymentJoy getInstance(PaymentCb cb) {
		if (ins == null) {
			ins = new PaymentJoy();
		}
		// Runs on every call, so the callback passed last receives the goods and query results.
		PaymentLogic.setPaymentCb(cb);
		return ins;
	}

	public void getGoods(Activity act) {
		payImp.getGoods(act);
	}

	public void queryPay(Activity act) {
		payImp.queryPay(act);
	}

	public String getSingleGoods(Activity act, PaymentParam param) {
		return payImp.getSingleGoods(act, param.point);
	}

	public void startCharge(Activity act, PaymentParam param) {
		// The product id is the chargePoint.<point> value that onCreate loaded.
		payImp.Pay(act, param.point, PaymentConfig.getInstance().getChargePoint(param.point).productId);
	}

	public void preExitGame(Activity act) {
		payImp.destroyData(act);
	}

	public void Login(Activity act) {
		payImp.Login(act);
	}

	public void Logout(int type, Activity act) {
		payImp.Logout(type, act);
	}
}
