package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner sizes (the channel lays the view out itself). */
public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
