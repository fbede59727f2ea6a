package com.telrelix.PaymentSdkV2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.telrelix.PaymentSdkV2.CheckOut.GpPay.GpPayActivity;

import java.util.function.Consumer;

import org.robolectric.Robolectric;

/** Plays Unity's part with the payment SDK on a running activity. */
public class PaymentExample implements Consumer<Activity> {
	@Override
	public void accept(Activity act) {
		// An empty or null handler name throws NullPointerException.
		PaymentJoyUnity.setPaymentresultHandleName("PayHandler");
		PaymentJoyUnity.setGoodsDataResultHandleName("GoodsHandler");
		PaymentJoyUnity.setQueryPaymentHandleName("QueryHandler");
		PaymentJoyUnity.onCreate(act);
		shadowOf(Looper.getMainLooper()).idle(); // billing setup ends
		PaymentJoyUnity.getGoods(act);
		Log.i("PaymentExample", "getSingleGoods(1) = " + PaymentJoyUnity.getSingleGoods(act, 1));
		PaymentJoyUnity.doCharge(act, 1);
		// Android's part: start the purchase activity the SDK asked for
		Intent pay = shadowOf(act).getNextStartedActivity();
		// Null when no purchase activity was started, as before billing setup ends; doCharge has
		// then answered Unity itself.
		if (pay != null) {
			Robolectric.buildActivity(GpPayActivity.class, pay).setup();
		}
		PaymentJoyUnity.queryPay(act);
	}
}
