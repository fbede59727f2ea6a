package com.games.gp.sdks.ad.channel;

/**
 * The ad channels, in the order the default channel is picked and channels are initialised.
 */
public enum ChannelType {
	/**
	 * Reordering changes which channel plays when none is asked for, and the order of
	 * initialisation.
	 */
	Null, admob, facebook, unity, vungle, sprinkle;

	public String GetName() {
		return name();
	}
}
