package com.games.gp.sdks.ad.inf;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData.PushType;

/**
 * What a channel reports of the ads it plays.
 */
public interface AdPlayCallback {
	void onStart(ChannelType channel, PushType type);

	/**
	 * AdPlayCallbackImpl matches events to the show by channel and type, not by position.
	 */
	void onCompletion(ChannelType channel, PushType type, int position);

	void onError(ChannelType channel, PushType type, String message, int position);

	void onClose(ChannelType channel, PushType type);
}
