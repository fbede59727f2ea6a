/*
 * Runs the Facebook Audience Network interstitial and banner as one ad channel, mapping each SDK
 * listener callback onto the BaseChannel events (loaded, start, completion, close, click, error,
 * no-fill). The single instance is built at class load, and its constructor records whether the
 * Facebook app package is installed, which gates the interstitial. Every SDK step (loading the
 * interstitial, building the banner view, loading the banner) is sent as a message to one lazily
 * created main-looper Handler, whose dispatchMessage routes the message code to the matching
 * private method. Interstitial callbacks carry the type in _curAdType, and dismissing an
 * interstitial queues the next load.
 */
package com.games.gp.sdks.ad.channel.fb;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.ArrayList;

public class FacebookManager extends BaseChannel{

	/**
	 * Message codes read by GetHandler's dispatchMessage; each runs one SDK step on the main
	 * thread.
	 */
	private static final int MSG_LOAD_AD = 1;
	private static final int MSG_LOAD_BANNER = 2;
	private static final int MSG_DO_INIT_BANNER = 3;
	/**
	 * Built eagerly at class load, so AdSDKApi.GetContext() must already return a context the
	 * first time this class is touched.
	 */
	private static FacebookManager _instance = new FacebookManager();
	private AdView bannerView;
	/**
	 * True only if the com.facebook.katana package was installed when the instance was built; it
	 * gates interstitial setup and HasAdType(AD).
	 */
	private boolean hasFB = false;
	private Handler mHandler = null;
	private FacebookManager(){
		hasFB = Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");
	}
	private InterstitialAd interstitialAd;
	public static FacebookManager getInstance() { return _instance; }
	/**
	 * Stays empty until InitAd reads a non-empty config value; while empty, CanPlay(AD) is false
	 * and InitAd tries again on each call.
	 */
	String placementId = "";
	/**
	 * Type reported with every interstitial callback; ShowAd sets it to AD before showing.
	 */
	private ShowData.PushType _curAdType = ShowData.PushType.AD;
	private String bannerId = "";
	@Override
	public void InitAd() {
		super.InitAd();
		// Once a placement id has been read, later InitAd calls do nothing; an early return leaves
		// it empty, so a later call retries.
		if("".equals(placementId)){
			if(!hasFB){
				Logger.d("[InitAd]Facebook 没有安装客户端");
				OnInitlized(ShowData.PushType.AD,false);
				return;
			}
			placementId = DataCenter.GetStringFromConfig("fbPlacementId","");
			Logger.d("Facebook 开始初始化:" + placementId);
			if("".equals(placementId)){
				Logger.d("[InitAd]Facebook 插屏没有配置cha.chg");
				OnInitlized(ShowData.PushType.AD,false);
				return;
			}
			// An empty list registers no test devices.
			ArrayList<String> deviceIdsList = new ArrayList<> ();
			AdSettings.addTestDevices(deviceIdsList);
			interstitialAd = new InterstitialAd(AdSDKApi.GetContext(), placementId);
			interstitialAd.setAdListener(new InterstitialAdListener() {
					@Override
					public void onInterstitialDisplayed(Ad ad) {
						Logger.d("onInterstitialDisplayed:"+ad.getPlacementId());
						// Display counts both as the start and as the shown event.
						OnStart(_curAdType);
						hasShowAd(_curAdType);
					}
					@Override
					public void onInterstitialDismissed(Ad ad) {
						Logger.d("onInterstitialDismissed:"+ad.getPlacementId());
						OnCompletion(_curAdType);
						OnClose(_curAdType);
						// Queues the next load right after close so an ad can be ready for the
						// next ShowAd.
						GetHandler().sendEmptyMessage(MSG_LOAD_AD);
					}

					@Override
					public void onError(Ad ad, AdError adError) {
						Logger.d("onError:"+ad.getPlacementId()+" , "+adError.getErrorCode()+" , "+adError.getErrorMessage());
						// NO_FILL goes to OnNoFill; any other error goes to OnError with its
						// numeric code as a string.
						if(AdError.NO_FILL.getErrorCode() == adError.getErrorCode()){
							OnNoFill(_curAdType);
						}else{
							OnError(_curAdType,""+adError.getErrorCode());
						}
					}

					@Override
					public void onAdLoaded(Ad ad) {
						Logger.d("onAdLoaded:"+ad.getPlacementId());
						OnLoaded(_curAdType);
					}

					@Override
					public void onAdClicked(Ad ad) {
						Logger.d("onAdClicked:"+ad.getPlacementId());
						onClicked(_curAdType);
					}

					@Override
					public void onLoggingImpression(Ad ad) {
						Logger.d("onLoggingImpression:"+ad.getPlacementId());
					}
				});
			// The first load goes through the handler, so it runs on the main thread.
			GetHandler().sendEmptyMessage(MSG_LOAD_AD);
		}
	}

	@Override
	public void InitBanner() {
		super.InitBanner();
		// Runs while there is no banner view (none yet, or destroyed), so ShowBanner can rebuild it.
		// Creating the view is posted to the main thread.
		if(bannerView == null){
			// The id is read again on each init while no view exists; an empty id reports a failed
			// banner init and queues nothing.
			bannerId = DataCenter.GetStringFromConfig("facebookBanner","");
			Logger.d("Facebook 横幅开始初始化 :" + bannerId);
			if("".equals(bannerId)){
				Logger.d("[InitAd]Facebook 插屏没有配置cha.chg");
				OnInitlized(ShowData.PushType.Banner,false);
				return;
			}
			GetHandler().sendEmptyMessage(MSG_DO_INIT_BANNER);
		}
	}

	/**
	 * Divides by xdpi / 160: for example, xdpi 320 gives 2, so 100 px returns 50.
	 */
	public int px2dp(int pxValue) {  
		DisplayMetrics displayMetrics = AdSDKApi.GetContext().getResources().getDisplayMetrics();
		float density = displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT;
		return Math.round(pxValue / density);
	}  

	/**
	 * Runs on the main thread through MSG_DO_INIT_BANNER; it builds and places the view but does
	 * not load it.
	 */
	private void DoInitBanner(){
		Activity act = AdSDKApi.GetContext();
		float density = act.getResources().getDisplayMetrics().density;
		// A 320×50 dp box in pixels: at density 2 it is 640×100.
		FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams((int)(320 * density), (int)(50 * density));
		// Defaults to "9"; a config value that is not an integer makes parseInt throw.
		int pos = Integer.parseInt(DataCenter.GetStringFromConfig("bannerPos","9"));
		adLayoutParams.gravity = getBannerGravity(pos);
		bannerView = new AdView(AdSDKApi.GetContext(), bannerId, AdSize.BANNER_HEIGHT_50);
		bannerView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
				Logger.d(GetChannel().GetName() + " Banner onLoggingImpression : "+ad.getPlacementId()+" , "+adError.getErrorCode()+" , "+adError.getErrorMessage());
				OnError(ShowData.PushType.Banner,adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				Logger.d(GetChannel().GetName() + " Banner onLoggingImpression : "+ad.getPlacementId());
				// A banner load is reported as loaded, shown and completed at once.
				OnLoaded(ShowData.PushType.Banner);
				hasShowAd(ShowData.PushType.Banner);
				OnCompletion(ShowData.PushType.Banner);
			}

			@Override
			public void onAdClicked(Ad ad) {
				onClicked(ShowData.PushType.Banner);
				Logger.d(GetChannel().GetName() + " Banner onLoggingImpression : "+ad.getPlacementId());
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Logger.d(GetChannel().GetName() + " Banner onLoggingImpression : "+ad.getPlacementId());
			}
		});
		// The view goes into the shared banner container; loading it waits for MSG_LOAD_BANNER.
		GetBannerContainer().addView(bannerView, adLayoutParams);
	}

	@Override
	public void ShowAd(int pos) {
		super.ShowAd(pos);
		_curAdType = ShowData.PushType.AD;
		// A ready ad is shown; otherwise a load is queued and nothing is shown on this call.
		if(interstitialAd.isAdLoaded()){
			interstitialAd.show();
		}else{
			GetHandler().sendEmptyMessage(MSG_LOAD_AD);
		}
	}
	@Override
	public void ShowBanner(int pos) {
		super.ShowBanner(pos);
		// A view creation still queued (from an earlier InitBanner) is not queued a second time.
		if(bannerView == null && !GetHandler().hasMessages(MSG_DO_INIT_BANNER))
			InitBanner();
		// The 10 ms delay lets a MSG_DO_INIT_BANNER queued just before it run first. If the view
		// is still null, RequestBanner catches the exception and reports the banner failed.
		GetHandler().sendEmptyMessageDelayed(MSG_LOAD_BANNER,10);
	}
	@Override
	public void OnDestroyBanner() {
		super.OnDestroyBanner();
		// Destroying the view and nulling the field makes the next ShowBanner build a new view
		// through InitBanner.
		if(bannerView != null){
			bannerView.destroy();
			bannerView = null;
		}
	}
	private void RequestInterstitial(){
		// Null when InitAd returned early, so a queued load then does nothing.
		if(interstitialAd!=null){
			interstitialAd.loadAd();
		}
	}
	private void RequestBanner(){
		// Catches the exception thrown when no view was built yet and reports it as a banner error
		// with its text.
		try{
			bannerView.loadAd();
		}catch (Exception e){
			e.printStackTrace();
			OnError(ShowData.PushType.Banner, e.toString());
		}
	}
	private Handler GetHandler(){
		// Created on first use and bound to the main looper, so every queued SDK call runs on the
		// UI thread whatever thread queued it.
		if(mHandler==null){
			mHandler = new Handler(Looper.getMainLooper()){
				@Override
				public void dispatchMessage(Message msg) {
					switch(msg.what){
						case MSG_LOAD_AD:
							RequestInterstitial();
							break;
						case MSG_LOAD_BANNER:
							RequestBanner();
							break;
						case MSG_DO_INIT_BANNER:
							DoInitBanner();
							break;
					}
					// After routing, the message still goes through the base dispatch.
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}

	@Override
	public ChannelType GetChannel() {
		return ChannelType.facebook;
	}

	@Override
	public boolean HasAdType(ShowData.PushType type) {
		// AD only when the Facebook app is installed; Banner always; other types false.
		boolean flag = false ;
		switch (type){
			case AD:
				if (hasFB)
					flag = true;
				break;
			case Banner:
				flag = true;
				break;
		}
		return flag;
	}

	@Override
	public boolean CanPlay(ShowData.PushType _type) {
		boolean flag = false;
		switch(_type){
			case AD:
				// AD and Banner each need their configured id and the base error limit not
				// reached; Video and other types never play.
				flag = !"".equals(placementId) && !IsErrorMax(_type);
				break;
			case Video:
				flag = false;
				break;
			case Banner:
				flag = !"".equals(bannerId) && !IsErrorMax(_type);
				break;
			default:
				flag = false;
				break;
		}
		return flag;
	}
}
