/*
 * Abstract pay channel that PaymentJoy drives. initPay receives the PaymentInnerCb that the
 * channel reports results to, and the other methods carry the game's calls. destroyData is an
 * optional hook that does nothing unless overridden.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.Activity;

/** A pay channel. */
public abstract class PaymentPayImp {
	public abstract boolean initPay(Activity act, PaymentInnerCb result, Object... objField);

	public abstract void Pay(Activity act, Object... objField);

	public abstract void Final();

	public abstract void doStart();

	public abstract void doStop();

	public abstract void doDestroy();

	public abstract void getGoods(Activity act);

	public abstract void queryPay(Activity act);

	public abstract void Login(Activity act);

	public abstract void Logout(int type, Activity act);

	public abstract String getSingleGoods(Activity activity, Object... objField);

	/** Releases what the channel holds when the game exits. */
	public void destroyData(Activity act) {
	}
}
