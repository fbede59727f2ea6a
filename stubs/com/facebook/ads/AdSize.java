package com.facebook.ads;

/** Stand-in for Facebook Audience Network's banner sizes (the channel lays the view out itself). */
public final class AdSize {
	public static final AdSize BANNER_HEIGHT_50 = new AdSize();

	private AdSize() {
	}
}
