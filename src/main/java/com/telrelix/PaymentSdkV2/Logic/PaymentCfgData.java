/*
 * Charge points keyed by point number, each holding the store product id that PaymentConfig.load
 * read for it.
 */
package com.telrelix.PaymentSdkV2.Logic;

import java.util.HashMap;

/** The charge points of joy_sdk.chg. */
public class PaymentCfgData {
	public HashMap<Integer, ChargePoint> chargePoints = new HashMap<Integer, ChargePoint>();

	public static class ChargePoint {
		public String productId;

		public ChargePoint(String productId) {
			this.productId = productId;
		}
	}
}
