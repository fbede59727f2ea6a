package com.telrelix.PaymentSdkV2;

/** What the game asks about or charges: a charge point of joy_sdk.chg. */
public class PaymentParam {
	/**
	 * For startCharge, must be a chargePoint.<n> number of joy_sdk.chg.
	 */
	public int point;

	public PaymentParam(int point) {
		this.point = point;
	}
}
