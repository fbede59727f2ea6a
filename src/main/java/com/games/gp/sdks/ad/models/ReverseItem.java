package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

/**
 * The server's ad config for one position.
 */
public class ReverseItem {
	public int position;
	public ShowData.PushType mPushType = ShowData.PushType.Null;
	/** Chance to show an interstitial, per thousand. */
	public int mPushRate;
	/** Most plays at this position; 0 or less: no limit. */
	public int maxPlayTime;
	/**
	 * Null: any channel, also when the config names an unknown one.
	 */
	public ChannelType signChannel = ChannelType.Null;
}
