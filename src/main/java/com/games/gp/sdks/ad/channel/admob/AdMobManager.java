/*
 * Connects the host ad framework to Google Mobile Ads for three formats: rewarded video,
 * interstitial and banner. Each Init method reads an ad unit id from DataCenter config. InitVideo
 * and InitAd report an empty id through OnInitlized, while InitBanner just returns. Otherwise it
 * builds the SDK object with a listener that forwards SDK events to the BaseChannel callbacks,
 * then queues a load. Loads and banner view creation go through one main-looper Handler keyed by
 * the MSG_ constants, so they run on the UI thread. The singleton holds the ids, the SDK objects
 * and _curAdType, shared between show calls and listener callbacks.
 */
package com.games.gp.sdks.ad.channel.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobManager extends BaseChannel {
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_VIDEO = 2;
    private static final int MSG_LOAD_BANNER = 3;
    private static final int MSG_DO_INIT_BANNER = 4;
    private RewardedVideoAd mVideo;
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance hands out
     * only this object.
     */
    private static AdMobManager _instance =new AdMobManager() ;

    private AdMobManager() {}

    public static AdMobManager getInstance() {
        return _instance ;
    }
    /**
     * Static, so the static RequestNewInterstitial can reach it; it stays null until InitAd gets
     * past both config checks.
     */
    private static InterstitialAd mInterstitialAd ;

    /**
     * An empty id means not configured: CanPlay returns false for that type, and the Init methods
     * use it to decide whether setup still has to run.
     */
    private String videoId = "" ;
    private String interstitialId = "" ;
    private String bannerId = "" ;
    private String admobId = "" ;
    /**
     * The interstitial listener reports every event under this type; ShowAd sets it to AD just
     * before showing.
     */
    private ShowData.PushType _curAdType = ShowData.PushType.AD ;
    boolean showmylog = true ;
    @Override
    public void InitVideo() {
        super.InitVideo();
        // Setup runs only while videoId is empty, so a second call after a successful setup does
        // nothing, and a call after an empty config reads the config again.
        if("".equals(videoId)){
            videoId = DataCenter.GetStringFromConfig("admobVideo","") ;
            if("".equals(videoId)){
                Logger.d("[InitAd]AdMob 视频没有配置cha.chg");
                OnInitlized(ShowData.PushType.Video,false);
                return ;
            }
            Logger.d("AdMob 视频开始初始化 :"+videoId);
            mVideo = MobileAds.getRewardedVideoAdInstance(AdSDKApi.GetContext());
            mVideo.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Logger.d("AdMobVideo onRewardedVideoAdLoaded");
                    OnLoaded(ShowData.PushType.Video);
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Logger.d("AdMobVideo onRewardedVideoAdOpened");
                    OnStart(ShowData.PushType.Video);
                }

                @Override
                public void onRewardedVideoStarted() {
                    Logger.d("AdMobVideo onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Logger.d("AdMobVideo onRewardedVideoAdClosed");
                    OnClose(ShowData.PushType.Video);
                    // Queues the next load right after closing, so a fresh video can be ready for
                    // the next ShowVideo.
                    GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Logger.d("AdMobVideo onRewarded :"+rewardItem.getType()+" , "+rewardItem.getAmount());
                    // The reward callback is what reports completion and marks the video as shown;
                    // a close without a reward reports only OnClose.
                    OnCompletion(ShowData.PushType.Video);
                    OnVideoComplete(ShowData.PushType.Video);
                    hasShowAd(ShowData.PushType.Video) ;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Logger.d("AdMobVideo onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    Logger.d("AdMobVideo onRewardedVideoAdFailedToLoad : "+i);
                    // No-fill is reported through its own callback; any other error code is passed
                    // to OnError as its decimal string.
                    if (i == AdRequest.ERROR_CODE_NO_FILL) {
                        OnNoFill(ShowData.PushType.Video);
                    } else {
                        OnError(ShowData.PushType.Video,  "" +i);
                    }
                }
            });
            // The listener is attached above, before this first load is queued, so load results
            // are delivered to it.
            GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
        }
    }

    @Override
    public void InitAd() {
        super.InitAd();

        // Setup is keyed on admobId; once it is set, later calls skip everything below, including
        // the interstitial config read.
        if("".equals(admobId)){
            admobId = DataCenter.GetStringFromConfig("admobId","") ;
            if("".equals(admobId))
            {
                Logger.d("[InitAd]AdMob 插屏没有配置cha.chg");
                OnInitlized(ShowData.PushType.AD,false);
                return ;
            }
            // The SDK is initialized with the app id before any interstitial object is created.
            MobileAds.initialize(AdSDKApi.GetContext(),admobId);

            interstitialId = DataCenter.GetStringFromConfig("admobAd","") ;
            Logger.d("AdMob 插屏开始初始化 :"+interstitialId);
            if("".equals(interstitialId)){
                Logger.d("[InitAd]AdMob 插屏没有配置cha.chg");
                OnInitlized(ShowData.PushType.AD,false);
                return ;
            }
            mInterstitialAd = new InterstitialAd(AdSDKApi.GetContext());
            mInterstitialAd.setAdUnitId(interstitialId);
            // The message is only queued here. When InitAd runs on the main thread, the load
            // happens after this method returns, so the listener set below is already attached.
            GetHandler().sendEmptyMessage(MSG_LOAD_AD);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Logger.d(GetChannel().GetName()+" : onAdClosed");
                    // Queues a reload on close, then reports completion and close for the current
                    // type.
                    GetHandler().sendEmptyMessage(MSG_LOAD_AD);
                    OnCompletion(_curAdType);
                    OnClose(_curAdType);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Logger.d(GetChannel().GetName()+" : onAdFailedToLoad : "+i) ;
                    super.onAdFailedToLoad(i);
                    OnError(_curAdType,"" + i);
                }

                @Override
                public void onAdLeftApplication() {
                    Logger.d(GetChannel().GetName()+" : onAdLeftApplication");
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    Logger.d(GetChannel().GetName()+" : onAdLoaded");
                    super.onAdLoaded();
                    OnLoaded(_curAdType);
                }

                @Override
                public void onAdOpened() {
                    Logger.d(GetChannel().GetName()+" : onAdOpened");
                    super.onAdOpened();
                    OnStart(_curAdType);
                    hasShowAd(_curAdType) ;
                }

                @Override
                public void onAdClicked() {
                    onClicked(_curAdType);
                }
            });
        }
    }

    @Override
    public void InitBanner() {
        super.InitBanner();
        // Unlike video and interstitial, the banner id is read from config on every call.
        bannerId = DataCenter.GetStringFromConfig("admobBanner","") ;
        Logger.d("AdMob 横幅开始初始化 :"+bannerId);
        if(showmylog){
            Log.e("Hentai","AdMob 横幅开始初始化 :"+bannerId);
        }
        // An empty banner id returns without calling OnInitlized, so CanPlay simply stays false
        // for Banner.
        if("".equals(bannerId)){
            return ;
        }
        // View creation is deferred to the main-thread handler because Android views must be built
        // on the UI thread.
        GetHandler().sendEmptyMessage(MSG_DO_INIT_BANNER);
    }
    private void DoInitBanner(){
        // Runs only from the handler. It builds the AdView and its listener, sizes it and adds it
        // to the banner container; the load itself comes later from MSG_LOAD_BANNER.
        bannerView = new AdView(AdSDKApi.GetContext());
        bannerView.setAdUnitId(bannerId);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Logger.d(GetChannel().GetName()+" Banner onAdClosed");
                if(showmylog){
                    Log.e("Hentai",GetChannel().GetName()+" Banner onAdClosed") ;
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if(showmylog){
                    Log.e("Hentai",GetChannel().GetName()+" Banner onAdFailedToLoad : "+i) ;
                }

                Logger.d(GetChannel().GetName()+" Banner onAdFailedToLoad : "+i);
                OnError(ShowData.PushType.Banner,  "" +i);
            }

            @Override
            public void onAdLeftApplication() {
                if(showmylog){
                    Log.e("Hentai",GetChannel().GetName()+" Banner onAdLeftApplication") ;
                }
                Logger.d(GetChannel().GetName()+" Banner onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                if(showmylog){
                    Log.e("Hentai",GetChannel().GetName()+" Banner onAdOpened") ;
                }
                Logger.d(GetChannel().GetName()+" Banner onAdOpened");
                // An open is counted both as a shown ad and as a click.
                hasShowAd(ShowData.PushType.Banner) ;
                onClicked(ShowData.PushType.Banner);
            }

            @Override
            public void onAdLoaded() {
                if(showmylog){
                    Log.e("Hentai",GetChannel().GetName()+" Banner onAdLoaded") ;
                }
                Logger.d(GetChannel().GetName()+" Banner onAdLoaded");
                // A loaded banner is already on screen, so load and completion are reported
                // together.
                OnLoaded(ShowData.PushType.Banner);
                OnCompletion(ShowData.PushType.Banner);
            }
            @Override
            public void onAdClicked() {
                if(showmylog){
                    Log.e("Hentai",GetChannel().GetName()+" Banner onAdClicked") ;
                }
                Logger.d(GetChannel().GetName()+" Banner onAdClicked");
                onClicked(ShowData.PushType.Banner);
            }

            @Override
            public void onAdImpression() {
                if(showmylog){
                    Log.e("Hentai",GetChannel().GetName()+" Banner onAdImpression") ;
                }
                Logger.d(GetChannel().GetName()+" Banner onAdImpression");
            }
        });
        Activity act = AdSDKApi.GetContext() ;
        float density = act.getResources().getDisplayMetrics().density;
        // 320x50 dp converted to pixels; at density 2.0 this gives 640x100 px.
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams((int)(320*density), (int)(50*density)) ;
        // bannerPos defaults to "9" and is mapped to a gravity by getBannerGravity; a non-numeric
        // config value makes parseInt throw NumberFormatException.
        int pos = Integer.parseInt(DataCenter.GetStringFromConfig("bannerPos","9")) ;
        bannerLayoutParams.gravity = getBannerGravity(pos);
        bannerView.setAdSize(AdSize.BANNER);
        GetBannerContainer().addView(bannerView, bannerLayoutParams) ;
    }
    /**
     * Divides px by xdpi/160; for example, with xdpi 320, 100 px gives round(100/2.0) = 50.
     */
    public int px2dp(int px){
        DisplayMetrics displayMetrics = AdSDKApi.GetContext().getResources().getDisplayMetrics();
        return Math.round( px/( displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
    /**
     * Loads into the shared mInterstitialAd, so InitAd must have created it before MSG_LOAD_AD is
     * handled.
     */
    private static void RequestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0B27845CF656EEB826B61A0B56B07FBA")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private AdView bannerView = null ;
    private void RequestNewVideo() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("0B27845CF656EEB826B61A0B56B07FBA")
                .build();
        // Uses the videoId stored by InitVideo; results arrive through the listener set there.
        mVideo.loadAd(videoId, adRequest);
    }

    @Override
    public void ShowVideo(int position) {
        super.ShowVideo(position);
        // Shows immediately if a video is loaded; otherwise WaitFor records that a video was
        // requested.
        if (mVideo.isLoaded()) {
            mVideo.show();
        } else {
            WaitFor(ShowData.PushType.Video);
            Logger.d("admob视频还没有加载成功");
        }
    }
    @Override
    public void ShowAd(int position) {
        super.ShowAd(position);
        // Set before show so the listener's open, close and click events are reported as AD.
        _curAdType = ShowData.PushType.AD ;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Nothing is queued here; the next load comes from the listener's onAdClosed.
            Logger.d("admob插屏还没有加载成功");
        }
    }
    @Override
    public void ShowBanner(int position) {
        super.ShowBanner(position);
        // A view creation still queued (from an earlier InitBanner) is not queued a second time.
        if(bannerView == null && !GetHandler().hasMessages(MSG_DO_INIT_BANNER)){
            InitBanner() ;
        }
        // The 10 ms delay puts this load after any MSG_DO_INIT_BANNER just queued, so the view
        // normally exists by the time RequestNewBanner runs.
        GetHandler().sendEmptyMessageDelayed(MSG_LOAD_BANNER,10);
    }

    @Override
    public void OnDestroyBanner() {
        super.OnDestroyBanner();
        // Clearing the field lets the next ShowBanner build a new view through InitBanner.
        if(bannerView != null){
            bannerView.destroy();
            bannerView = null ;
        }
    }
    private void RequestNewBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The view is null when the banner id is empty, when creation is still queued, or after
        // OnDestroyBanner; in those cases the load is skipped.
        if(bannerView != null){
            bannerView.loadAd(adRequest);
        }
    }
    @Override
    public ChannelType GetChannel() {
        return ChannelType.admob ;
    }

    @Override
    public boolean HasAdType(ShowData.PushType type) {
        // All three formats are supported; any other PushType gives false.
        switch (type){
            case Video:
            case AD:
            case Banner:
                return true ;
        }
        return false;
    }

    @Override
    public boolean CanPlay(ShowData.PushType _type) {
        boolean ret = false ;
        switch (_type){
            case Video:
                ret = !"".equals(videoId) && !IsErrorMax(_type);
                break ;
            case AD:
                ret = !"".equals(interstitialId) && !IsErrorMax(_type);
                break ;
            case Banner:
                ret = !"".equals(bannerId) && !IsErrorMax(_type);
                break ;
        }
        return ret ;
    }

    private Handler mHandler ;
    /**
     * Created lazily on first use and bound to the main looper, so each queued load and view
     * creation runs on the UI thread in the order it was sent.
     */
    private Handler GetHandler(){
        if(mHandler == null){
            mHandler = new Handler(Looper.getMainLooper()){
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what){
                        case MSG_LOAD_AD:
                            RequestNewInterstitial();
                            break;
                        case MSG_LOAD_VIDEO:
                            RequestNewVideo();
                            break;
                        case MSG_LOAD_BANNER:
                            RequestNewBanner();
                            break ;
                        case MSG_DO_INIT_BANNER:
                            DoInitBanner();
                            break ;
                    }
                    super.dispatchMessage(msg);
                }
            } ;
        }
        return mHandler ;
    }
}
