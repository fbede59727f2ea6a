package com.games.gp.sdks.ad.channel.sprinkle.ads;

/**
 * This class is for receiving notification when application-specific events
 * occur in an ad.
 * 
 */
public interface AdListener {

	/**
	 * Called when an ad is clicked and going to start a new Activity that will
	 * leave the application (e.g. breaking out to the Browser or Market).
	 */
	abstract public void onClick();

	/**
	 * Called when an ad failed to load.
	 * 
	 * @param cause
	 *           the cause of the load failed
	 */
	abstract public void onAdFailedToLoad(String cause);

	/**
	 * Called when an ad is loaded.
	 */
	abstract public void onAdLoaded();
}
