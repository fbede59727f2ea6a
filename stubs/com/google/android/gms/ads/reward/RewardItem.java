package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' reward: what a watched rewarded video grants. */
public interface RewardItem {
	String getType();

	int getAmount();
}
