package com.telrelix.PaymentSdkV2.CheckOut.GpPay.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the billing helper's inventory: the owned purchases by SKU. */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	public void erasePurchase(String sku) {
		purchases.remove(sku);
	}
}
