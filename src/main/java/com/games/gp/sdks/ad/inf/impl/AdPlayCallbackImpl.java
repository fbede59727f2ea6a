package com.games.gp.sdks.ad.inf.impl;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdPlayCallback;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import java.util.HashMap;

/**
 * Shared by every channel: turns the events of the channel playing the show in progress into that
 * show's result (once), and counts the completed plays per position.
 */
public class AdPlayCallbackImpl implements AdPlayCallback {

	/**
	 * Only one show is tracked: a SetShow before the result replaces the unfinished one.
	 */
	private static PushAdConfig mShow = null;
	private static ChannelType mShowChannel = ChannelType.Null;
	/**
	 * Completed plays per position, in memory only: they start from zero in each process.
	 */
	private static HashMap<Integer, Integer> mPlayTimes = new HashMap<Integer, Integer>();

	/** The show in progress and the channel that plays it (AdController sets it). */
	public static void SetShow(PushAdConfig config, ChannelType channel) {
		mShow = config;
		mShowChannel = channel;
	}

	public static int GetPlayTimes(int position) {
		Integer times = mPlayTimes.get(position);
		return times == null ? 0 : times;
	}

	/** The show in progress when the event is about it, else null. */
	private static PushAdConfig GetShow(ChannelType channel, PushType type) {
		if (mShow != null && mShowChannel == channel && mShow.type == type) {
			return mShow;
		}
		return null;
	}

	@Override
	public void onStart(ChannelType channel, PushType type) {
		Logger.d("[Play]" + channel.GetName() + " " + type.name() + " start");
	}

	@Override
	public void onCompletion(ChannelType channel, PushType type, int position) {
		PushAdConfig show = GetShow(channel, type);
		if (show == null) {
			return;
		}
		// Cleared first, so a second completion or error event for the same show gives no second
		// result.
		mShow = null;
		// Counted at the recorded show's position, not at the one the channel reports.
		mPlayTimes.put(show.position, GetPlayTimes(show.position) + 1);
		if (show.callback != null) {
			// A converted interstitial reports Video, the type the caller asked for.
			show.callback.OnSuccess(show.isConvertFromVideo ? PushType.Video.value : type.value);
		}
	}

	@Override
	public void onError(ChannelType channel, PushType type, String message, int position) {
		PushAdConfig show = GetShow(channel, type);
		if (show == null) {
			return;
		}
		mShow = null;
		if (show.callback != null) {
			// Reported as the played type, even for a converted video.
			show.callback.OnFail(type.value);
		}
	}

	@Override
	public void onClose(ChannelType channel, PushType type) {
		Logger.d("[Play]" + channel.GetName() + " " + type.name() + " close");
	}
}
