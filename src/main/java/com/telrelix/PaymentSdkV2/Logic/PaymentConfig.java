package com.telrelix.PaymentSdkV2.Logic;

import android.content.Context;

import com.telrelix.PaymentSdkV2.util.PropertyUtil;

import java.util.Properties;

/** The payment config shipped in assets/joy_sdk.chg. */
public class PaymentConfig {
	private static PaymentConfig ins = null;
	private PaymentCfgData data = new PaymentCfgData();

	public static PaymentConfig getInstance() {
		if (ins == null) {
			ins = new PaymentConfig();
		}
		return ins;
	}

	/** Reads the charge points, chargePoint.&lt;point&gt;=&lt;productId&gt;. */
	public void load(Context ctx) {
		Properties p = PropertyUtil.getPropertiesFromAssets(ctx, "joy_sdk.chg");
		// A fresh object on each load, so points dropped from the file do not linger.
		data = new PaymentCfgData();
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith("chargePoint.")) {
				// 12 is the length of "chargePoint.": chargePoint.3=x maps point 3 to x; a
				// non-numeric suffix throws and stops the load.
				data.chargePoints.put(Integer.valueOf(key.substring(12)), new PaymentCfgData.ChargePoint(p.getProperty(key)));
			}
		}
	}

	/** The charge point, or null when joy_sdk.chg has none of that number. */
	public PaymentCfgData.ChargePoint getChargePoint(int point) {
		return data.chargePoints.get(point);
	}
}
