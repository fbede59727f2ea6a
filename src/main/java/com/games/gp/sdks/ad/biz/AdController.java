package com.games.gp.sdks.ad.biz;

import android.os.Handler;
import android.os.Looper;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Holds the server's ad config (one ReverseItem per position) and sends each show to a channel.
 */
public class AdController {

	/**
	 * Created at class load, so getInstance never returns null.
	 */
	private static AdController _instance = new AdController();
	/**
	 * volatile, and replaced whole by loadNetData, so other threads see the old or the new config,
	 * never a half-filled map.
	 */
	private volatile HashMap<Integer, ReverseItem> mItems = new HashMap<Integer, ReverseItem>();

	private AdController() {}

	public static AdController getInstance() {
		return _instance;
	}

	/**
	 * Fetches the config, a JSON array of {"position", "type" (PushType value), "rate" (per
	 * thousand), "maxTimes" (0: no limit), "channel" (ChannelType name, "" for any)}, then starts
	 * initialising the channels of every ad type.
	 */
	public void loadNetData() {
		String json = new ADNet(AdSDKApi.GetContext()).LoadServerAdConfig();
		try {
			JSONArray array = new JSONArray(json);
			HashMap<Integer, ReverseItem> items = new HashMap<Integer, ReverseItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ReverseItem item = new ReverseItem();
				item.position = obj.getInt("position");
				// An unknown type value becomes PushType.Null, so that position only counts for
				// HasData(Null).
				item.mPushType = PushType.Parse(obj.getInt("type"));
				// optInt: a missing rate or maxTimes reads as 0.
				item.mPushRate = obj.optInt("rate");
				item.maxPlayTime = obj.optInt("maxTimes");
				// No match, a missing or empty channel included, leaves signChannel at Null: any
				// channel.
				for (ChannelType type : ChannelType.values()) {
					if (type.GetName().equals(obj.optString("channel"))) {
						item.signChannel = type;
					}
				}
				// A repeated position keeps its last entry.
				items.put(item.position, item);
			}
			// Swapped in only after every entry parsed: a missing position or type makes getInt
			// throw and keeps the previous config whole.
			mItems = items;
			Logger.d("ad config: " + items.size() + " positions");
		} catch (Exception ex) {
			Logger.e("ad config not read: " + ex);
		}
		// Runs even when the config was not read; on the main thread, each InitNext starts at most
		// one channel of its type.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ChannelManager.InitNext(PushType.AD);
				ChannelManager.InitNext(PushType.Video);
				ChannelManager.InitNext(PushType.Banner);
			}
		});
	}

	/** Whether the config has a position of this type; Null: any position. */
	public boolean HasData(PushType type) {
		for (ReverseItem item : mItems.values()) {
			if (type == PushType.Null || item.mPushType == type) {
				return true;
			}
		}
		return false;
	}

	/** The config of this position, or null. */
	public ReverseItem CheckTypeOfPosition(int position) {
		return mItems.get(position);
	}

	/**
	 * Completed plays only, counted in memory since the process started.
	 */
	public int getPositionTimes(int position) {
		return AdPlayCallbackImpl.GetPlayTimes(position);
	}

	public void showAd(PushAdConfig config) {
		Show(config, PushType.AD);
	}

	public void showVideo(PushAdConfig config) {
		Show(config, PushType.Video);
	}

	public void showBanner(PushAdConfig config) {
		Show(config, PushType.Banner);
	}

	/** Plays the show on the config's channel when it can, else on the first channel that can. */
	private void Show(PushAdConfig config, PushType type) {
		// A show in progress, whether the loading dialog or a channel's view, turns a new one away
		// with OnPlaying; nothing is queued.
		if (DataCenter.isPlaying || BaseChannel.hasViewShown) {
			if (config.callback != null) config.callback.OnPlaying(type.value);
			return;
		}
		BaseChannel channel = ChannelManager.GetChannel(config.signChannel);
		// The asked-for channel is used only if it can play now; Null maps to no channel and falls
		// through to the search.
		if (channel == null || !channel.CanPlay(type)) {
			channel = null;
			// Searched in ChannelType order, so earlier channels win; Null is skipped as it has no
			// channel.
			for (ChannelType channelType : ChannelType.values()) {
				BaseChannel c = ChannelManager.GetChannel(channelType);
				if (c != null && c.HasAdType(type) && c.CanPlay(type)) {
					channel = c;
					break;
				}
			}
		}
		if (channel == null) {
			SendLog(config.signChannel, config.position, "no channel can play " + type.name());
			if (config.callback != null) config.callback.OnNoData(type.value);
			return;
		}
		// Recorded before the show starts, so the channel's events can be matched to this request.
		AdPlayCallbackImpl.SetShow(config, channel.GetChannel());
		switch (type) {
		case AD:
			channel.ShowAd(config.position);
			break;
		case Video:
			channel.ShowVideo(config.position);
			// The channel waits for its video to load: keep the player waiting with the dialog.
			if (channel.GetStatus(PushType.Video).isWaitForShow) {
				AdSDKApi.ShowLoading(channel.GetChannel(), PushType.Video);
			}
			break;
		// Of the three show methods, only showBanner reaches here.
		default:
			channel.ShowBanner(config.position);
			break;
		}
	}

	public void SendLog(ChannelType channel, int position, String message) {
		Logger.d("[AdLog]" + channel.GetName() + " position " + position + ": " + message);
	}
}
