/*
 * Connects the Vungle publisher SDK to the shared channel base as a video-only ad source, kept as
 * one eagerly created instance. InitVideo reads the Vungle ID from the config, initializes the
 * SDK, enables sound and registers a listener that maps SDK events onto base-class events.
 * ShowVideo plays an ad if one is playable, or otherwise asks the base to wait. CanPlay depends on
 * a configured ID and on the base error limit.
 */
package com.games.gp.sdks.ad.channel.vungle;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleManager extends BaseChannel {
    /**
     * Assigned on the first InitVideo call even when the ID turns out to be missing. ShowVideo
     * checks it for null to cover calls made before any init.
     */
    private VunglePub vunglePub =  null;
    private static VungleManager Instance = new VungleManager();
    private VungleManager(){}
    public static VungleManager getInstance(){
        return Instance;
    }
    private String vungleId = "";
    @Override
    public void InitVideo(){
        super.InitVideo();
        // An empty vungleId means no ID has been loaded yet. Once it is set, later calls return
        // without touching the SDK.
        if("".equals(vungleId)){
            vunglePub =  VunglePub.getInstance();
            vungleId = DataCenter.GetStringFromConfig("vungleId", "");
            Logger.e("Vungle-vungleId : " + vungleId);
            if("".equals(vungleId)){
                Logger.d("[InitAd]Vungle 插屏没有配置cha.chg");
                OnInitlized(ShowData.PushType.Video, false);
                return;
            }
            // The init result is only logged. A false return neither reports failure nor stops
            // listener registration.
            boolean init = vunglePub.init(AdSDKApi.GetContext(), vungleId);
            Logger.e("Vungle 初始化 : " + init);
            AdConfig ac = vunglePub.getGlobalAdConfig();
            // The global config may be null, and sound is enabled only when it exists.
            if(ac != null)
                ac.setSoundEnabled(true);
            vunglePub.setEventListeners(new EventListener() {
                @Override
                public void onAdUnavailable(String arg0) {
                    Logger.i( "Vungle onAdUnavailable" + " => arg0 = " + arg0);
                    // Unavailability is reported as a video error carrying the SDK's message.
                    OnError(ShowData.PushType.Video, arg0);
                }

                @Override
                public void onAdStart() {
                    hasShowAd(ShowData.PushType.Video);
                    Logger.i( "Vungle onAdStart");
                    OnStart(ShowData.PushType.Video);
                }

                @Override
                public void onAdPlayableChanged(boolean arg0) {
                    Logger.i( "Vungle onAdPlayableChanged" + " => arg0 = " + arg0);
                    // Only a change to playable reports loaded; a change to not playable is just
                    // logged.
                    if(arg0){
                        OnLoaded(ShowData.PushType.Video);
                    }
                }

                @Deprecated
                @Override
                public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
                {
                    Logger.i( "Vungle onVideoView");
                }

                @Override
                public void onAdEnd(boolean arg0, boolean arg1) {
                    Logger.i( "Vungle onAdEnd" + " => arg0 = " + arg0 + " arg1 = " + arg1);
                    // A true first flag reports completion and a false one reports a skip; OnClose
                    // follows in both cases.
                    if(arg0){
                        OnCompletion(ShowData.PushType.Video);
                    }
                    else
                    {
                        OnSkip();
                    }
                    OnClose(ShowData.PushType.Video);
                }
            });
        }
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.vungle;
    }

    @Override
    public void ShowVideo(int _position) {
        super.ShowVideo(_position);
        // Plays only when the SDK object exists and reports a playable ad; otherwise the base
        // waits for a load.
        if (vunglePub != null && vunglePub.isAdPlayable()) {
            vunglePub.playAd();
        }else{
            this.WaitFor(ShowData.PushType.Video);
        }
    }

    @Override
    public boolean HasAdType(ShowData.PushType _type) {
        boolean rs = false;
        switch (_type){
            case Video:
                rs=true;
                break;
            default:
                break;
        }
        return rs;
    }

    @Override
    public boolean CanPlay(ShowData.PushType _type) {
        boolean rs =false;
        switch (_type){
            case Video:
                // Playable only once a Vungle ID has been loaded and while the base has not hit
                // its error limit for video.
                if(!"".equals(vungleId) && !IsErrorMax(_type))
                    rs=true;
                break;
            default:
                break;
        }
        return rs;
    }
}
