package com.telrelix.PaymentSdkV2;

/** The game's callback: pay results, the goods list and the results of a purchase query. */
public interface PaymentCb {
	void PaymentResult(int result, String[] param);

	void GoodsDataResult(String content);

	/**
	 * Reached through PaymentLogic.InnerQueryResult with the channel's values unchanged.
	 */
	void QueryPayment(int result, int point);
}
