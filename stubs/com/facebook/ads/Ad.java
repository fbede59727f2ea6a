package com.facebook.ads;

/** Stand-in for Facebook Audience Network's ad: the placement it was made for. */
public interface Ad {
	String getPlacementId();
}
