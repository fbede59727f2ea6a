package com.doodlemobile.gamecenter.billing;

/** Stand-in for the DoodleMobile store's goods: one SKU and what to do once it is paid. */
public abstract class Goods {
	final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess();
}
