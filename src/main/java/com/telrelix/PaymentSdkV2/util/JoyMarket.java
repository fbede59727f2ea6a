package com.telrelix.PaymentSdkV2.util;

import android.content.Context;

public class JoyMarket {

	/** The gift data's version, JOY_MARKET_VERSION in the "joy_sdk" preferences (0 when none). */
	public static int getJoyMarketVersion(Context context) {
		// The same "joy_sdk" preferences as PreferenceUtil.
		return context.getSharedPreferences("joy_sdk", Context.MODE_PRIVATE).getInt("JOY_MARKET_VERSION", 0);
	}
}
