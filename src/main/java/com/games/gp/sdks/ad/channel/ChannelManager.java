package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.channel.admob.AdMobManager;
import com.games.gp.sdks.ad.channel.fb.FacebookManager;
import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.unity.UnityManager;
import com.games.gp.sdks.ad.channel.vungle.VungleManager;
import com.games.gp.sdks.ad.models.ShowData.PushType;

public class ChannelManager {

	/** The channel's single instance; null for Null. */
	public static BaseChannel GetChannel(ChannelType type) {
		// type must not be null: switching on a null enum throws NullPointerException.
		switch (type) {
		case admob:
			return AdMobManager.getInstance();
		case facebook:
			return FacebookManager.getInstance();
		case unity:
			return UnityManager.getInstance();
		case vungle:
			return VungleManager.getInstance();
		case sprinkle:
			return SprinkleManager.getInstance();
		default:
			return null;
		}
	}

	/**
	 * Initialises the first channel, in ChannelType order, that has this ad type and has not been
	 * initialised yet; when it finishes, BaseChannel.OnInitlized calls this again for the next one.
	 */
	public static void InitNext(PushType type) {
		for (ChannelType channelType : ChannelType.values()) {
			BaseChannel channel = GetChannel(channelType);
			// Null has no channel and is skipped, as are channels without this type or already
			// initialised.
			if (channel == null || !channel.HasAdType(type) || !channel.NeedInitialize(type)) {
				continue;
			}
			switch (type) {
			case AD:
				channel.InitAd();
				break;
			case Video:
				channel.InitVideo();
				break;
			case Banner:
				channel.InitBanner();
				break;
			default:
				break;
			}
			// At most one channel starts per call; when none needs it, nothing happens.
			return;
		}
	}
}
