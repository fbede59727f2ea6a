package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;

/**
 * One show request: what to show at which position, the channel asked for (Null: any) and where
 * the result goes.
 */
public class PushAdConfig {
	/**
	 * Must equal the type the channel reports, or no result callback is sent.
	 */
	public ShowData.PushType type = ShowData.PushType.Null;
	public AdResultCallback callback;
	public int position;
	/** An interstitial shown at a video (negative) position: its success is reported as Video. */
	public boolean isConvertFromVideo = false;
	public ChannelType signChannel = ChannelType.Null;
}
