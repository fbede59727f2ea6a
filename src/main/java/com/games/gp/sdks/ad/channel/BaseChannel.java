/*
 * Base class for ad channels that keeps per-ad-type status and turns ad SDK events into logs,
 * callbacks and the next step of initialization. A Show call starts the matching Init when that
 * type is neither initializing nor initialized, and the Init call arms a 30-second timeout that
 * OnInitlized cancels. Subclasses report SDK events through OnLoaded, OnError, OnNoFill, OnStart,
 * OnClose and the other On methods. Those update ChannelStatus, send LogApi and AdController logs,
 * forward to the AdPlayCallback and hand over to ChannelManager.InitNext. Banner state is static
 * and so shared by every channel: one FrameLayout container and one owning channel.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.inf.AdPlayCallback;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import java.util.HashMap;

/**
 * 广告渠道基类，其他渠道继承此类
 */
public abstract class BaseChannel {
	
	/**
	 * Shared by all channels: OnStart sets it to true and OnClose sets it back to false.
	 */
	public static boolean hasViewShown = false;

	/**
	 * Message codes handled by GetHandler. The three init timeouts carry the PushType value in
	 * arg1.
	 */
	private static final int MSG_INTI_VIDEO_TIME_OUT = 1;
	private static final int MSG_HIDE_BANNER = 2;
	private static final int MSG_SHOW_BANNER = 3;
	private static final int MSG_DESTROY_BANNER = 4;
	private static final int MSG_AD_LOAD_TIMEOUT = 5;
	private static final int MSG_VIDEO_LOAD_TIMEOUT = 6;
	private static final int MSG_INTI_AD_TIME_OUT = 8;
	private static final int MSG_INTI_BANNER_TIME_OUT = 9;
	/** 渠道加载失败最大次数 */
	protected final static int MAX_FAIL_TIME_ALLOW = 3;
	protected int mPosition;
	/**
	 * State for one PushType of one channel, created lazily by GetStatus. loadFailTimes goes up on
	 * OnError, back to 0 on OnLoaded, and to 100 on OnNoFill. isWaitForShow is set by WaitFor and
	 * cleared by StopWait.
	 */
	public class ChannelStatus {
		public boolean isWaitForShow = false;
		public int loadFailTimes = 0;
		public boolean isInitializedSuccess = false;
		public boolean isIntializedTimeout = false;
		public boolean mHasInited = false;
		public boolean mIsIntializing = false;
	}

	/**
	 * Per-instance map, so each channel keeps its own status for each ad type.
	 */
	private HashMap<PushType, ChannelStatus> mStatusMap = new HashMap<PushType, ChannelStatus>();
	private static FrameLayout layout = null;

	private AdPlayCallback mCallback;
	private Handler mHandler = null;

	/** 广告渠道类型 */
	public abstract ChannelType GetChannel();
	
	/**
	 * Channel that owns the shared banner container. ShowBanner sets it and DestroyBanner clears
	 * it.
	 */
	public static BaseChannel mCurrentBannerChannel = null;

	/** 是否有该广告类型 */
	public abstract boolean HasAdType(PushType _type);

	/** 是否可以播放 */
	public abstract boolean CanPlay(PushType _type);

	/**
	 * Positions 1 to 9 map to a 3x3 grid read row by row, from top-left (1) to bottom-right (9).
	 * Any other value falls back to bottom center, so 0 or 10 place the banner the same as 8.
	 */
	protected int getBannerGravity(int pos) {
		int gravity;
		switch (pos) {
		case 1:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 2:
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case 3:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 4:
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		case 5:
			gravity = Gravity.CENTER;
			break;
		case 6:
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		case 7:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case 8:
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case 9:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		}
		return gravity;
	}

	private static ChannelType curLoadingForChannel = ChannelType.Null;

	/**
	 * 获取容纳banner的界面层
	 */
	protected static FrameLayout GetBannerContainer() {

		// The container is created once per process and shared by all channels through the static
		// field. It is attached over the whole content of the activity that AdSDKApi returns, and
		// moved with its banners to a new one (such as the activity recreated on rotation).
		Activity act = AdSDKApi.GetContext();
		// On first use the container is added over the whole content view, with a transparent
		// background, so it shows only the banner views placed in it.
		if (layout == null) {
			layout = new FrameLayout(act.getApplicationContext());
			layout.setBackgroundColor(Color.TRANSPARENT);
			act.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if (layout.getRootView() != act.getWindow().getDecorView()) {
			((ViewGroup) layout.getParent()).removeView(layout);
			act.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Runs on every call, so fetching the container also undoes an earlier hide or destroy
		// that set it to GONE.
		layout.setVisibility(View.VISIBLE);

		return layout;
	}

	public void SetCallback(AdPlayCallback callback) {
		mCallback = callback;
	}

	/** 是否需要初始化 */
	public boolean NeedInitialize(PushType _type) {
		// GetStatus creates an entry for a type not seen before, so a new type reports true here.
		ChannelStatus status = GetStatus(_type);
		return !status.mIsIntializing && !status.mHasInited;
	}

	/** 初始化视频广告 */
	public void InitVideo() {
		// Marks the type as initializing so NeedInitialize turns false, then arms the 30000 ms
		// timeout. If OnInitlized has not cancelled it when it fires, the handler sets
		// isIntializedTimeout and reports a failed init.
		ChannelStatus status = GetStatus(PushType.Video);
		status.mIsIntializing = true;
		Message msg = new Message();
		msg.what = MSG_INTI_VIDEO_TIME_OUT;
		msg.arg1 = PushType.Video.value;
		GetHandler().sendMessageDelayed(msg, 30 * 1000);
		Logger.d(GetChannel().GetName() + " InitVideo");
	}

	public void InitAd() {
		Logger.d(GetChannel().GetName() + " InitAd");
		GetStatus(PushType.AD).mIsIntializing = true;
		Message msg = new Message();
		msg.what = MSG_INTI_AD_TIME_OUT;
		msg.arg1 = PushType.AD.value;
		GetHandler().sendMessageDelayed(msg, 30 * 1000);
	}

	public void InitBanner() {
		Logger.d(GetChannel().GetName() + " InitBanner");
		GetStatus(PushType.Banner).mIsIntializing = true;
		Message msg = new Message();
		msg.what = MSG_INTI_BANNER_TIME_OUT;
		msg.arg1 = PushType.Banner.value;
		GetHandler().sendMessageDelayed(msg, 30 * 1000);
	}

	/** 播放插屏 */
	public void ShowAd(int position) {
		// The stored position is used by every later log and callback until the next Show call
		// replaces it.
		mPosition = position;
		Logger.d(GetChannel().GetName() + " ShowAd-" + position);
		if(NeedInitialize(PushType.AD)){
			InitAd();
		}
	}

	/** 播放视频广告 */
	public void ShowVideo(int position) {
		curLoadingForChannel = GetChannel();
		mPosition = position;
		Logger.d(GetChannel().GetName() + " ShowVideo-" + position);
		if(NeedInitialize(PushType.Video)){
			InitVideo();
		}
	}
	/**
	 * Per-instance flag: set by OnLoaded(Banner) and cleared by OnDestroyBanner. HasBannerShow
	 * reads it.
	 */
	private boolean isBannerLoaded = false;

	/** 播放banner */
	public void ShowBanner(int position) {
		mPosition = position;
		Logger.d(GetChannel().GetName() + " ShowBanner-" + position);
		if (layout != null) {
			// Brings the container over to the activity now on screen.
			GetBannerContainer();
		}
		// If this channel already owns the banner, the container is just made visible again.
		// Otherwise the previous owner's DestroyBanner clears ownership and posts its destroy
		// message, and this channel takes ownership at once. On the main thread that message runs
		// after the takeover, so the container's views are kept and only the old channel's loaded
		// flag is reset.
		if (mCurrentBannerChannel != null) {
			if (mCurrentBannerChannel == this) {
				ResumeBanner();		
				return;

			} else {
				mCurrentBannerChannel.DestroyBanner();
			}
		}
		mCurrentBannerChannel = this;

	}

	/**
	 * Posted to the main looper so the visibility change runs on the UI thread. It hides the whole
	 * shared container, whichever channel filled it.
	 */
	public void HideBanner() {
		GetHandler().sendEmptyMessage(MSG_HIDE_BANNER);
	}

	/**
	 * Ownership is cleared at once, but the view removal runs later when the handler processes the
	 * message.
	 */
	public void DestroyBanner() {
		GetHandler().sendEmptyMessage(MSG_DESTROY_BANNER);
		mCurrentBannerChannel = null;
	}

	public void OnDestroyBanner() {
		isBannerLoaded = false;
	}

	public void ResumeBanner() {
		GetHandler().sendEmptyMessage(MSG_SHOW_BANNER);
	}

	public boolean HasBannerShow() {
		// True only when this channel has loaded a banner and the shared container is currently
		// VISIBLE.
		return isBannerLoaded && (layout != null && layout.getVisibility() == View.VISIBLE);
	}

	/**
	 * Never returns null: a missing entry is created, stored and returned.
	 */
	public ChannelStatus GetStatus(PushType _type) {
		ChannelStatus status;
		if (mStatusMap.containsKey(_type)) {
			status = mStatusMap.get(_type);
		} else {
			status = new ChannelStatus();
			mStatusMap.put(_type, status);
		}
		return status;
	}

	protected void hasShowAd(PushType _type){}

	/**
	 * Only the first call for a type takes effect. It records the result, cancels that type's init
	 * timeout and calls ChannelManager.InitNext once. For example, if the 30 s timeout fires
	 * first, OnInitlized(false) sets mHasInited. An OnLoaded at 35 s then calls OnInitlized(true),
	 * which is ignored, so isInitializedSuccess stays false.
	 */
	protected void OnInitlized(PushType _type, boolean _isSuccess) {
		ChannelStatus status = GetStatus(_type);
		Logger.d("[InitAd]" + GetChannel().GetName() + " > " + _type.name() + " 初始化 " + (_isSuccess ? "成功" : "失败"));
		if (!status.mHasInited) {
			status.mHasInited = true;
			status.mIsIntializing = false;
			status.isInitializedSuccess = _isSuccess;
			switch (_type) {
			case AD:
				GetHandler().removeMessages(MSG_INTI_AD_TIME_OUT);
				break;
			case Banner:
				GetHandler().removeMessages(MSG_INTI_BANNER_TIME_OUT);
				break;
			case Video:
				GetHandler().removeMessages(MSG_INTI_VIDEO_TIME_OUT);
				break;
			default:
				break;
			}
			ChannelManager.InitNext(_type);
		}

	}

	/**
	 * Counts the failure, sends a LOAD_FAILED log, notifies the callback and AdController, and
	 * clears the waiting flag. It then ends initialization as failed, which does nothing if the
	 * type was already initialized. Three errors with no OnLoaded in between make IsErrorMax true.
	 */
	protected void OnError(PushType _type, String message) {

		ChannelStatus status = GetStatus(_type);
		status.loadFailTimes++;

		// Channel types other than the five tested here leave the name empty. Types other than
		// Banner, Video and AD leave adType empty.
		String ChannelName = "";
		String adType = "";
		ChannelType channel_type = GetChannel();
		if (channel_type == ChannelType.admob) {
			ChannelName = "admob";
		}
		if (channel_type == ChannelType.facebook) {
			ChannelName = "facebook";
		}
		if (channel_type == ChannelType.unity) {
			ChannelName = "unity";
		}
		if (channel_type == ChannelType.sprinkle) {
			ChannelName = "lt";
		}
		if (channel_type == ChannelType.vungle) {
			ChannelName = "vungle";
		}
		if (_type == PushType.Banner) {
			adType = "banner";
		}
		if (_type == PushType.Video) {
			adType = "video";
		}
		if (_type == PushType.AD) {
			adType = "full";
		}
		BaseLog log = new BaseLog();
		log.setSendType(BaseLog.LOAD_FAILED);
		log.setAdName(ChannelName);
		log.setAdType(adType);
		log.setPosition(mPosition+"");
		LogApi.sendLog(log);
		
		if (mCallback != null) {
			mCallback.onError(GetChannel(), _type, message, mPosition);
		}
		AdController.getInstance().SendLog(GetChannel(), mPosition, GetChannel().GetName() + "_" + _type.name() + "_"
				+ message);
		StopWait(_type);
		OnInitlized(_type, false);

	}

	/**
	 * Only sends the VIDEO_FINISH log. Callback notification and clearing the wait flag happen in
	 * OnCompletion.
	 */
	protected void OnVideoComplete(PushType _type) {
		String ChannelName = "";
		String adType = "";
		ChannelType channel_type = GetChannel();
		if (channel_type == ChannelType.admob) {
			ChannelName = "admob";
		}
		if (channel_type == ChannelType.facebook) {
			ChannelName = "facebook";
		}
		if (channel_type == ChannelType.unity) {
			ChannelName = "unity";
		}
		if (channel_type == ChannelType.sprinkle) {
			ChannelName = "lt";
		}
		if (channel_type == ChannelType.vungle) {
			ChannelName = "vungle";
		}
		if (_type == PushType.Banner) {
			adType = "banner";
		}
		if (_type == PushType.Video) {
			adType = "video";
		}
		if (_type == PushType.AD) {
			adType = "full";
		}
		BaseLog log = new BaseLog();
		log.setSendType(BaseLog.VIDEO_FINISH);
		log.setAdName(ChannelName);
		log.setAdType(adType);
		log.setPosition(mPosition+"");
		LogApi.sendLog(log);
		
	}

	protected void OnCompletion(PushType _type) {
		if (mCallback != null) {
			mCallback.onCompletion(GetChannel(), _type, mPosition);
		}
		StopWait(_type);
		
	}
	/**
	 * Sends a CLICK_AD log with the same name and type mapping as the other log methods.
	 */
	protected void onClicked(PushType _type){
		String ChannelName = "";
		String adType = "";
		ChannelType channel_type = GetChannel();
		if (channel_type == ChannelType.admob) {
			ChannelName = "admob";
		}
		if (channel_type == ChannelType.facebook) {
			ChannelName = "facebook";
		}
		if (channel_type == ChannelType.unity) {
			ChannelName = "unity";
		}
		if (channel_type == ChannelType.sprinkle) {
			ChannelName = "lt";
		}
		if (channel_type == ChannelType.vungle) {
			ChannelName = "vungle";
		}
		if (_type == PushType.Banner) {
			adType = "banner";
		}
		if (_type == PushType.Video) {
			adType = "video";
		}
		if (_type == PushType.AD) {
			adType = "full";
		}
		BaseLog log = new BaseLog();
		log.setSendType(BaseLog.CLICK_AD);
		log.setAdName(ChannelName);
		log.setAdType(adType);
		log.setPosition(mPosition+"");
		LogApi.sendLog(log);
		
	}
	/**
	 * A skipped video reaches the callback as an onError with the message "skip" and gets its own
	 * AdController log.
	 */
	protected void OnSkip() {
		if (mCallback != null) {
			mCallback.onError(GetChannel(), PushType.Video, "skip", mPosition);
		}
		AdController.getInstance().SendLog(GetChannel(), mPosition, GetChannel().GetName() + "_Video_skip");
		StopWait(PushType.Video);
	}

	/**
	 * Cancels the load timeout that TimeOut posted for AD or Video, so a started ad is not
	 * reported as load-time-out afterwards.
	 */
	protected void OnStart(PushType _type) {
		hasViewShown = true;
		if (mCallback != null) {
			mCallback.onStart(GetChannel(), _type);
		}
		switch (_type) {
		case AD:
			GetHandler().removeMessages(MSG_AD_LOAD_TIMEOUT);
			break;
		case Video:
			GetHandler().removeMessages(MSG_VIDEO_LOAD_TIMEOUT);
			break;
		default:
			break;
		}
		StopWait(_type);
	}

	/**
	 * Order matters here. The fail count is reset and initialization is marked successful first,
	 * so NeedInitialize is false when ShowAd or ShowVideo runs again below. The wait flag is read
	 * before the final StopWait clears it.
	 */
	protected void OnLoaded(PushType _type) {
		if (_type == PushType.Banner) {
			isBannerLoaded = true;
		}
		AdSDKApi.HideLoading(GetChannel(),_type);
		ChannelStatus status = GetStatus(_type);
		status.loadFailTimes = 0;
		
		String ChannelName = "";
		String adType = "";
		ChannelType channel_type = GetChannel();
		if (channel_type == ChannelType.admob) {
			ChannelName = "admob";
		}
		if (channel_type == ChannelType.facebook) {
			ChannelName = "facebook";
		}
		if (channel_type == ChannelType.unity) {
			ChannelName = "unity";
		}
		if (channel_type == ChannelType.sprinkle) {
			ChannelName = "lt";
		}
		if (channel_type == ChannelType.vungle) {
			ChannelName = "vungle";
		}
		if (_type == PushType.Banner) {
			adType = "banner";
		}
		if (_type == PushType.Video) {
			adType = "video";
		}
		if (_type == PushType.AD) {
			adType = "full";
		}
		BaseLog log = new BaseLog();
		log.setSendType(BaseLog.LOAD_SUCCESS);
		log.setAdName(ChannelName);
		log.setAdType(adType);
		log.setPosition(mPosition+"");
		LogApi.sendLog(log);
		
		OnInitlized(_type, true);
		// When a show was waiting on this load, the Show method is called again with the stored
		// position so the pending play goes ahead.
		boolean isWaitForType = IsWait(_type);
		switch (_type) {
		case AD:
			GetHandler().removeMessages(MSG_AD_LOAD_TIMEOUT);
			if (isWaitForType) {
				ShowAd(mPosition);
			}
			break;
		case Banner:
			break;
		case Video:
			GetHandler().removeMessages(MSG_VIDEO_LOAD_TIMEOUT);
			if (isWaitForType) {
				ShowVideo(mPosition);
			}
			break;
		default:
			break;
		}
		StopWait(_type);
	}

	protected void OnNoFill(PushType _type) {
		ChannelStatus status = GetStatus(_type);
		// 100 is far above MAX_FAIL_TIME_ALLOW (3), so IsErrorMax is true at once until a later
		// OnLoaded resets the count.
		status.loadFailTimes = 100;
		StopWait(_type);
		OnInitlized(_type, false);
	}

	/**
	 * Marks that a show is pending. OnLoaded then calls ShowAd or ShowVideo again for this type.
	 */
	protected void WaitFor(PushType _type) {
		ChannelStatus status = GetStatus(_type);
		status.isWaitForShow = true;
	}

	private boolean IsWait(PushType _type) {
		ChannelStatus status = GetStatus(_type);
		return status.isWaitForShow;
	}

	private void StopWait(PushType _type) {
		ChannelStatus status = GetStatus(_type);
		status.isWaitForShow = false;
	}

	/**
	 * Example: a count of 2 returns false, and a count of 3 or the no-fill value of 100 returns
	 * true.
	 */
	public boolean IsErrorMax(PushType _type) {
		ChannelStatus status = GetStatus(_type);
		return status.loadFailTimes >= MAX_FAIL_TIME_ALLOW;
	}

	/**
	 * Clears the shared shown flag before notifying the callback.
	 */
	protected void OnClose(PushType _type) {
		hasViewShown = false;
		if (mCallback != null) {
			mCallback.onClose(GetChannel(), _type);
		}
	}

	/**
	 * Sends the timeout message right away, not delayed. The handler turns it into OnError with
	 * "load-time-out". Banner and other types are ignored.
	 */
	public void TimeOut(PushType _type) {
		switch (_type) {
		case AD:
			GetHandler().sendEmptyMessage(MSG_AD_LOAD_TIMEOUT);
			break;
		case Video:
			GetHandler().sendEmptyMessage(MSG_VIDEO_LOAD_TIMEOUT);
			break;
		default:
			break;
		}
	}

	private Handler GetHandler() {
		if (mHandler == null) {
			// Bound to the main looper, so status updates, callbacks and banner view changes
			// triggered by messages all run on the UI thread.
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_INTI_VIDEO_TIME_OUT: {
						// arg1 holds the PushType value set by InitVideo, and Parse turns it back
						// into the type.
						PushType video_type = PushType.Parse(msg.arg1);
						GetStatus(video_type).isIntializedTimeout = true;
						Logger.d("[InitAd]" + GetChannel().GetName() + " > " + video_type.name() + " 初始化超时");
						OnInitlized(video_type, false);
						AdController.getInstance().SendLog(GetChannel(), mPosition,
								video_type.name() + " Init Timeout(30s)");
						break;
					}
					case MSG_INTI_AD_TIME_OUT: {
						PushType ad_type = PushType.Parse(msg.arg1);
						GetStatus(ad_type).isIntializedTimeout = true;
						Logger.d("[InitAd]" + GetChannel().GetName() + " > " + ad_type.name() + " 初始化超时");
						OnInitlized(ad_type, false);
						AdController.getInstance().SendLog(GetChannel(), mPosition,
								ad_type.name() + " Init Timeout(30s)");
						break;
					}
					case MSG_INTI_BANNER_TIME_OUT: {
						PushType banner_type = PushType.Parse(msg.arg1);
						GetStatus(banner_type).isIntializedTimeout = true;
						Logger.d("[InitAd]" + GetChannel().GetName() + " > " + banner_type.name() + " 初始化超时");
						OnInitlized(banner_type, false);
						AdController.getInstance().SendLog(GetChannel(), mPosition,
								banner_type.name() + " Init Timeout(30s)");
						break;
					}
					// OnError already clears the wait flag, so the StopWait after it only repeats
					// that step.
					case MSG_AD_LOAD_TIMEOUT:
						OnError(PushType.AD, "load-time-out");
						StopWait(PushType.AD);
						break;
					case MSG_VIDEO_LOAD_TIMEOUT:
						OnError(PushType.Video, "load-time-out");
						StopWait(PushType.Video);
						break;
					case MSG_HIDE_BANNER:
						if (layout != null) {
							layout.setVisibility(FrameLayout.GONE);
						}
						break;
					case MSG_SHOW_BANNER:
						if (layout != null) {
							layout.setVisibility(FrameLayout.VISIBLE);
						}
						break;
					case MSG_DESTROY_BANNER:
						if (layout != null && mCurrentBannerChannel == null) {
							// Banner views are removed from the shared container no matter which
							// channel added them, unless another channel has taken it over since.
							layout.removeAllViews();
							layout.setVisibility(FrameLayout.GONE);
						}
						// Runs even when the views were kept, so this channel's loaded flag is
						// always reset on destroy.
						OnDestroyBanner();
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return mHandler;
	}

}
