package com.telrelix.PaymentSdkV2.Adapter;

import java.util.ArrayList;

/** What a pay channel reports back to the SDK. */
public interface PaymentInnerCb {
	void InnerResult(int result, int type, ArrayList<String> data);

	/**
	 * goods is passed unchanged to PaymentCb.GoodsDataResult.
	 */
	void InnerGoods(String goods);

	void InnerQueryResult(int result, int point);
}
