/*
 * Static entry point of the ad SDK. The first initAd call installs one shared play callback on
 * each channel and starts a background load of ad data when none is held. Show looks up the
 * configuration for a position and applies the play limit, the display rate and the channel
 * fallback. It then hands a PushAdConfig to AdController as an interstitial, video or banner. Show
 * steps, data loads and the loading dialog all run through one Handler on the main looper, whose
 * messages move the dialog from loading to closable to timed out and hidden.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.inf.impl.AdPlayCallbackImpl;
import com.games.gp.sdks.ad.log.BaseLog;
import com.games.gp.sdks.ad.log.LogApi;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.ltad.core.UnityAdListener;
import com.unity3d.player.UnityPlayer;

import java.util.Random;

public class AdSDKApi
{
    /**
     * Values are in milliseconds. The closable dialog appears 20 seconds after ShowLoading and
     * times out 10 seconds later, so an unanswered load is dropped after about 30 seconds.
     */
    public static final int	TIME_WAITDIALOG_AUTO_CLOSE       = 10000;
    public static final int	TIME_WAITDIALOG_CANCELABLE       = 20000;
    private static final int  MSG_SHOW_LOADING = 1;
    private static final int  MSG_HIDE_LOADING = 2;
    private static final int  MSG_SET_CAN_CLOSE = 3;
    private static final int  MSG_LOAD_DATA = 4;
    private static final int  MSG_TIME_OUT = 5;

    public static boolean test = false;
    public static boolean needSendShellShowLog = false;

    /**
     * Owner activity for every ProgressDialog; each initAd call replaces it.
     */
    private static Activity mContext = null;
    private static String labLoading = "";
    private static String labClose = "";

    public static Activity GetContext(){
    	 return mContext;
    }

    public static void initAd( Activity context)
    {
        // Only the first call starts the SDK; a later call (from a recreated activity) only makes
        // that activity mContext, so dialogs and banners go to the activity on screen.
        mContext = context;
        if( isInitialized )return;

        isInitialized = true;

        Logger.i("initAd");
        
        labLoading = "Loading...";
        labClose = "close";

        // Posted rather than run inline, so channel setup runs on the main thread whatever thread
        // called initAd.
        GetHandler().postDelayed(run_Init, 1);
    }

    /**
     * Each channel except Null receives the same AdPlayCallbackImpl instance, so play results from
     * every channel arrive in one place.
     */
    private static Runnable run_Init = new Runnable() {
        @Override
        public void run()
        {
            // 向Channel设置回调
            ChannelType[] arr = ChannelType.values();
            AdPlayCallbackImpl callback = new AdPlayCallbackImpl();
            for(int i=0; i<arr.length; ++i){
                ChannelType type = arr[i];
                if( type == ChannelType.Null )continue;
                ChannelManager.GetChannel(type).SetCallback(callback);
            }

            if( !AdController.getInstance().HasData(ShowData.PushType.Null ) )
            {   // 如果没有广告数据，去拉取广告数据
            	// Sent as a message so that LoadData is started from the handler, which then
            	// spawns the worker thread.
            	GetHandler().sendEmptyMessage(MSG_LOAD_DATA);
            }
        }
    };

    /**
     * First clears any queued MSG_LOAD_DATA, so a load already requested through the handler does
     * not start a second download. It then runs loadNetData on a new thread, keeping network work
     * off the caller's thread.
     */
    public static void LoadData(){
    	GetHandler().removeMessages(MSG_LOAD_DATA);
        //运行在线程中
        new Thread(new Runnable(){
            @Override
            public void run() {
                AdController.getInstance().loadNetData();
            }
        }).start();


    }

    /**
     * Sets the type and logs the request at once on the caller's thread, then posts the show to
     * the main-looper handler. ShowVideo and the callback-taking ShowBanner follow the same steps.
     */
    private static void ShowAd(PushAdConfig config){
        config.type= ShowData.PushType.AD;
        sendRequestCountData(config);
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showAd(config);
            }
        },1);

    }

    /**
     * Maps the chosen channel to the name sent in the request log. Sprinkle is reported as lt, and
     * any other channel, Null included, is sent with an empty name. The ad type field is always
     * full, whatever config.type holds.
     */
    private static void sendRequestCountData(PushAdConfig config) {
        String ChannelName="";
        if(config.signChannel== ChannelType.admob){
            ChannelName="admob";
        }
        if(config.signChannel== ChannelType.facebook){
            ChannelName="facebook";
        }
        if(config.signChannel==ChannelType.unity){
            ChannelName="unity";
        }
        if(config.signChannel==ChannelType.sprinkle){
            ChannelName="lt";
        }
        if(config.signChannel==ChannelType.vungle){
            ChannelName="vungle";
        }

        BaseLog baseLog=new BaseLog();
        baseLog.setSendType(BaseLog.REQ_LOG);
        baseLog.setAdName(ChannelName);
        baseLog.setAdType("full");
        baseLog.setPosition(""+config.position);
        LogApi.sendLog(baseLog);
    }

    private static void ShowVideo(PushAdConfig config){
        config.type= ShowData.PushType.Video;
        sendRequestCountData(config);
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showVideo(config);
            }
        },1);
    }




    /**
     * Wraps a Unity object name into a callback. Each result is forwarded with
     * UnityPlayer.UnitySendMessage to the method of the same name on that object, with the ad type
     * as a decimal string.
     */
    private static AdResultCallback CreateNewAdResultCallback(String callbackName) {
        //该参与回调是unity对于回调函数的封装
        return new AdResultCallback(){

            @Override
            public void OnSuccess(int adType) {
                UnityPlayer.UnitySendMessage(callbackName, "OnSuccess",adType+"");
            }

            @Override
            public void OnVIPSkip(int adType) {
                UnityPlayer.UnitySendMessage(callbackName, "OnVIPSkip", adType+"");
            }

            @Override
            public void OnFail(int adType) {
                UnityPlayer.UnitySendMessage(callbackName, "OnFail", adType+"");
            }

            @Override
            public void OnNoData(int adType) {
                UnityPlayer.UnitySendMessage(callbackName, "OnNoData", adType+"");
            }

            @Override
            public void OnPlaying(int adType) {
                UnityPlayer.UnitySendMessage(callbackName, "OnPlaying", adType+"");
            }

            @Override
            public void OnLimit(int adType) {
                UnityPlayer.UnitySendMessage(callbackName, "OnLimit", adType+"");
            }

            @Override
            public void OnCD(float cdRemain, int adType) {
                // Packs both values into one string; for example, adType 2 with cdRemain 1.5 gives
                // 2_1.5.
                UnityPlayer.UnitySendMessage(callbackName, "OnCD", adType + "_" + cdRemain);
            }
        };
    }

    /**
     * Returns without showing when the limit or rate check fails, reporting OnLimit or OnFail.
     * Otherwise the config is dispatched by the position's push type, and any type other than AD
     * or Video becomes a banner.
     */
    public static void Show(int position, AdResultCallback callback){
        ReverseItem data = AdController.getInstance().CheckTypeOfPosition(position);
        Log.i("Hentai","adsdkapi show data isnt null");
        PushAdConfig config = new PushAdConfig();
        config.callback = callback;
        config.position = position;
        config.isConvertFromVideo = false;
        config.signChannel = ChannelType.Null;
        if( data == null ){ // 如果没有配置到任何相关数据，负数位置默认播放激励式视频
             // A non-negative position with no configuration fails with the AD type value. A
             // negative one is played as a video on the Null channel.
             if(position >=0){
                 Logger.e(String.format("位置%d的广告不能显示(服务器控制)", position));
                 if(callback != null)callback.OnFail(ShowData.PushType.AD.value);
             } else {
                 ShowVideo(config);
             }
        }
        else {
            Log.i("Hentai","adsdkapi show data isnt null");
            // A maxPlayTime of zero or less means no limit. For example, maxPlayTime 3 with 3
            // plays already counted for the position gives OnLimit.
            if( data.maxPlayTime > 0 ) {
                int curTime = AdController.getInstance().getPositionTimes(position);
                if(curTime >= data.maxPlayTime) {
                    if(callback != null)callback.OnLimit(data.mPushType.value);
                    return;
                }
            }
            // An interstitial configured for a negative position, the range that otherwise
            // defaults to video, is marked as converted from video.
            if(data.mPushType == ShowData.PushType.AD && data.position < 0 )
                config.isConvertFromVideo = true;

            if(data.mPushType == ShowData.PushType.AD)// 如果选择展示视频，无须考虑播放Inter的概率问题
            {
                // nextInt(1000) gives 0 to 999, so mPushRate works as a rate per thousand. A rate
                // of 300 shows about 30 percent of the time, 1000 or more always shows, and 0 or
                // less never does.
                Random rand = new Random();
                int pRate = rand.nextInt(1000);
                if( pRate >= data.mPushRate ){
                    if(callback != null) {
                        Logger.d("概率控制不显示");
                        callback.OnFail(data.mPushType.value);
                    }
                    return;
                }
            }
            // The configured channel is kept only if it has this ad type and is not over its error
            // count; otherwise it is reset to Null.
            config.signChannel = data.signChannel;
            if( config.signChannel != ChannelType.Null ) {
                if( ! ChannelManager.GetChannel(config.signChannel).HasAdType(data.mPushType))   {
                    Logger.d(config.signChannel + " 没有 " + data.mPushType + " 广告");
                    config.signChannel = ChannelType.Null;
                }
                else if( ChannelManager.GetChannel(config.signChannel).IsErrorMax(data.mPushType) ) {
                    Logger.d(config.signChannel + " 的 " + data.mPushType + " 广告播放失败次数太多，切换为默认广告");
                    config.signChannel = ChannelType.Null;
                }
            }

            if(data.mPushType == ShowData.PushType.AD) {
                ShowAd(config);
            }else if(data.mPushType== ShowData.PushType.Video){
                ShowVideo(config);
            }
            else{
            	// The banner path builds its own config, so the signChannel chosen above is not
            	// carried over.
            	ShowBanner(position, callback);
            }
        }
    }

	public static void ShowBanner( int position, String callbackName){
        ShowBanner(position, CreateNewAdResultCallback(callbackName));
    }

	private static UnityAdListener mUnityAdListener = null;
    public static void setUnityAdListener(UnityAdListener unityAdListener) {
    	mUnityAdListener = unityAdListener;
    }

	public static void ShowBanner( int position, AdResultCallback callback){

        PushAdConfig config = new PushAdConfig();
        config.callback = callback;
        config.position = position;
        config.isConvertFromVideo = false;
        config.signChannel = ChannelType.Null;
        config.type= ShowData.PushType.Banner;
        sendRequestCountData(config);

        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showBanner(config);
            }
        },1);
    }

	/**
	 * These banner calls act on BaseChannel.mCurrentBannerChannel and do nothing while it is null.
	 */
	public static void HideBanner(){
        if( BaseChannel.mCurrentBannerChannel != null )
            BaseChannel.mCurrentBannerChannel.HideBanner();
    }

    public static void DestroyBanner(){
        if( BaseChannel.mCurrentBannerChannel != null )
            BaseChannel.mCurrentBannerChannel.DestroyBanner();
    }

    public static void ResumeBanner(){
        if( BaseChannel.mCurrentBannerChannel != null )
            BaseChannel.mCurrentBannerChannel.ResumeBanner();
    }

    public static boolean HasBannerShow(){
        return BaseChannel.mCurrentBannerChannel != null && BaseChannel.mCurrentBannerChannel.HasBannerShow();
    }

    private static ProgressDialog mDialog = null;
    private static Handler mHander = null;
    private static boolean isInitialized = false;
    /**
     * Channel and type the loading dialog waits for. It is null until the first ShowLoading and is
     * reset to Null once the dialog is hidden.
     */
    private static ChannelType mCurLoadingChannel = null;
    private static ShowData.PushType mCurLoadPushType = ShowData.PushType.Video;

    /**
     * Records which channel and type the dialog waits for, so MSG_TIME_OUT can notify that
     * channel, then asks the handler to show the dialog.
     */
    public static void ShowLoading( ChannelType _channel, ShowData.PushType _type){
        mCurLoadingChannel = _channel;
        mCurLoadPushType = _type;
    	GetHandler().sendEmptyMessage(MSG_SHOW_LOADING);
    }

    public static void HideLoading( ChannelType _channel, ShowData.PushType _type){
        // Hides when the channel matches or the type differs. With a load for admob Video,
        // HideLoading(unity, Video) does nothing, while HideLoading(unity, AD) hides the dialog.
        // Removing MSG_TIME_OUT keeps the channel from getting a timeout after it has finished.
        if( mCurLoadingChannel == _channel || mCurLoadPushType != _type){
            GetHandler().removeMessages(MSG_TIME_OUT);
            GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
            mCurLoadPushType = ShowData.PushType.Null;
            mCurLoadingChannel = ChannelType.Null;
        }
    }

    /**
     * Created lazily on the main looper, so messages and posted show runnables run on the UI
     * thread whichever thread calls in.
     */
    private static Handler GetHandler(){
        if( mHander == null ) {
            mHander = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        case MSG_SHOW_LOADING: {
                            // A loading dialog still on screen is closed first, and its queued
                            // close button and timeout are dropped.
                            if(mDialog!=null){
                                // Clearing the listener stops the old dialog's dismiss from
                                // removing queued hide messages.
                                mDialog.setOnDismissListener(null);
                                mDialog.dismiss();
                            }
                            GetHandler().removeMessages(MSG_SET_CAN_CLOSE);
                            GetHandler().removeMessages(MSG_TIME_OUT);
                            // Stays true until a hide, or the dismissal of the closable dialog,
                            // clears it.
                            DataCenter.isPlaying = true;
                            mDialog = new ProgressDialog(mContext);
                            mDialog.setMessage(labLoading);
                            mDialog.setCancelable(false);
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                            GetHandler().sendEmptyMessageDelayed(MSG_SET_CAN_CLOSE, TIME_WAITDIALOG_CANCELABLE);
                            break;
                        }
                        case MSG_HIDE_LOADING: {
                            if(mDialog!=null){
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            DataCenter.isPlaying = false;
                            GetHandler().removeMessages(MSG_SET_CAN_CLOSE);
                            GetHandler().removeMessages(MSG_HIDE_LOADING);
                            break;
                        }
                        case MSG_SET_CAN_CLOSE: {
                            if(mDialog!=null){
                                mDialog.dismiss();
                            }
                            // The replacement still ignores back and outside taps, so only its
                            // close button, the timeout or a hide closes it.
                            mDialog = new ProgressDialog(mContext);
                            mDialog.setMessage(labLoading);
                            mDialog.setCancelable(false);
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.setButton(DialogInterface.BUTTON_POSITIVE, labClose, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dismissing triggers the listener below; MSG_TIME_OUT then
                                    // tells the channel the load timed out and hides the dialog.
                                    mDialog.dismiss();
                                    GetHandler().sendEmptyMessage(MSG_TIME_OUT);
                                    mDialog = null;
                                }
                            });
                            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    GetHandler().removeMessages(MSG_HIDE_LOADING);
                                    DataCenter.isPlaying = false;
                                }
                            });
                            mDialog.show();
                            GetHandler().sendEmptyMessageDelayed(MSG_TIME_OUT, TIME_WAITDIALOG_AUTO_CLOSE);
                            break;
                        }
                        case MSG_TIME_OUT: {
                            // Tells the channel recorded by ShowLoading that its load of that type
                            // timed out, then hides the dialog through the normal path.
                            ChannelManager.GetChannel(mCurLoadingChannel).TimeOut(mCurLoadPushType);
                            GetHandler().sendEmptyMessage(MSG_HIDE_LOADING);
                            break;
                        }

                        case MSG_LOAD_DATA: {
                            LoadData();
                            break;
                        }

                        default:break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return mHander;
    }

}
