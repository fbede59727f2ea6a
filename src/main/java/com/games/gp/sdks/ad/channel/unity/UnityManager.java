/*
 * Connects the Unity Ads SDK to the shared channel base as a video-only ad source, kept as one
 * eagerly created instance. InitVideo reads the app and placement IDs from the config. It then
 * registers a listener that turns SDK callbacks into the base-class events for start, loaded,
 * skip, error, completion and close. ShowVideo plays the configured placement when it is ready, or
 * otherwise asks the base to wait. CanPlay depends on an app ID having been loaded and on the base
 * error limit.
 */
package com.games.gp.sdks.ad.channel.unity;

import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityManager extends BaseChannel {

    /**
     * Both IDs are static and read by the listener. An empty appId means initialization has not
     * yet got an ID, and both InitVideo and CanPlay test for that.
     */
    static String placementId = "";
    static String appId = "";
    private static UnityManager Manager = new UnityManager();

    private UnityManager() {
    }

    public static UnityManager getInstance() {
        return Manager;
    }

    @Override
    public void InitVideo() {
        super.InitVideo();
        // Once an app ID is set, later calls skip initialization entirely. If no ID is configured,
        // appId stays empty, so each later call reads the config again and reports failure again.
        if ("".equals(appId)) {
            placementId = DataCenter.GetStringFromConfig("unityPlacementId", "");
            appId = DataCenter.GetStringFromConfig("unityId", "");
            // "unityIdG" is read only as a fallback when "unityId" is empty.
            if ("".equals(appId)) {
                appId = DataCenter.GetStringFromConfig("unityIdG", "");
            }
            Log.i("Hentai", "app id " + appId);
            Log.i("Hentai", "placement id " + placementId);
            Logger.e("Unity Intialize : " + appId);
            if ("".equals(appId)) {
                Logger.d("[InitAd]Unity 视频没有配置cha.chg");
                // Reports video init failure to the base and returns before SDK initialization, so
                // no listener is registered.
                OnInitlized(ShowData.PushType.Video, false);
                return;
            }


            UnityAds.initialize(AdSDKApi.GetContext(), appId, new IUnityAdsListener() {

                @Override
                public void onUnityAdsStart(String rawdata) {
                    Logger.i("Unity onUnityAdsStart=" + rawdata);
                    OnStart(ShowData.PushType.Video);
                    hasShowAd(ShowData.PushType.Video);
                }

                @Override
                public void onUnityAdsReady(String rawdata) {
                    Logger.i("Unity onUnityAdsReady=" + rawdata);
                    // Readiness may be reported for any placement; only the configured placementId
                    // marks this channel as loaded.
                    if (placementId.equals(rawdata))
                        OnLoaded(ShowData.PushType.Video);
                }

                @Override
                public void onUnityAdsFinish(String rawdata, UnityAds.FinishState fs) {
                    Logger.i("Unity onUnityAdsFinish=" + fs);
                    // Finish states not listed here get no specific event, only the close below.
                    switch (fs) {
                        case SKIPPED:
                            OnSkip();
                            break;
                        case ERROR:
                            OnError(ShowData.PushType.Video, fs.name());
                            break;
                        case COMPLETED:
                            OnVideoComplete(ShowData.PushType.Video);
                            OnCompletion(ShowData.PushType.Video);
                            break;
                    }
                    // Runs after every finish state, including ERROR, so a failed playback reports
                    // both the error and a close.
                    OnClose(ShowData.PushType.Video);
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError err, String rawdata) {
                    Logger.i("Unity onUnityAdsError=" + rawdata);
                    // Errors raised outside playback report an error with the SDK's error name but
                    // no close.
                    OnError(ShowData.PushType.Video, err.name());
                }
            });
        }
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.unity;
    }

    @Override
    public void ShowVideo(int _position) {
        super.ShowVideo(_position);
        // The configured placement is the one checked for readiness and the one shown.
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(AdSDKApi.GetContext(), placementId);
        } else {
            this.WaitFor(ShowData.PushType.Video);
        }
    }

    @Override
    public boolean HasAdType(ShowData.PushType _type) {
        // Only Video is supported; every other type gives false.
        boolean rs = false;
        switch (_type) {
            case Video:
                rs = true;
                break;
            default:
                break;
        }
        return rs;
    }

    @Override
    public boolean CanPlay(ShowData.PushType _type) {
        boolean rs = false;
        switch (_type) {
            case Video:
                // Video is playable only after an app ID has been loaded and while the base has
                // not hit its error limit for this type.
                if (!"".equals(appId) && !IsErrorMax(_type)) {
                    rs = true;
                }
                break;
            default:
                break;
        }
        return rs;
    }
}
