package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad event listener (old API): each event does nothing unless overridden. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClicked() {
	}

	public void onAdImpression() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
