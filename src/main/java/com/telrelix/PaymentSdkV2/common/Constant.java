package com.telrelix.PaymentSdkV2.common;

public class Constant {
	/** Logs the offer-wall request parameters. */
	public static boolean isDebug = false;
}
