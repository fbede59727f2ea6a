package com.games.gp.sdks.ad.channel.sprinkle;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.sprinkle.ads.AdListener;
import com.games.gp.sdks.ad.channel.sprinkle.ads.BannerView;
import com.games.gp.sdks.ad.channel.sprinkle.ads.InterstitialAd;
import com.games.gp.sdks.ad.models.ShowData;

/**
 * Sprinkle ad channel. Only the banner is wired up here; interstitial and video calls go straight
 * to the base class.
 */
public class SprinkleManager extends BaseChannel{
    private static SprinkleManager Manager = null;
    private BannerView adViewBanner = null;
    private InterstitialAd interstitialAd;
    private SprinkleManager() {}
    public static SprinkleManager getInstance() {
        // Created lazily without synchronisation, so this assumes it is first called from a single
        // thread.
        if(Manager == null){
            Manager = new SprinkleManager();
        }
        return Manager;
    }
    @Override
    public void InitBanner() {
        super.InitBanner();
        // Every call builds and loads a new BannerView and replaces the earlier reference.
        adViewBanner = new BannerView(AdSDKApi.GetContext());
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A successful load counts as both completed and shown.
                OnCompletion(ShowData.PushType.Banner);
                hasShowAd(ShowData.PushType.Banner);
            }

            @Override
            public void onClick() {
                onClicked(ShowData.PushType.Banner);
            }

            @Override
            public void onAdFailedToLoad(String s) {
                OnError(ShowData.PushType.Banner,s);
            }
        });
        adViewBanner.load();
    }

    @Override
    public void InitAd() {
        super.InitAd();
    }

    @Override
    public void InitVideo() {
        super.InitVideo();
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.sprinkle;
    }

    @Override
    public void ShowAd(int pos) {
        super.ShowAd(pos);
    }

    @Override
    public void ShowBanner(int pos) {
        super.ShowBanner(pos);
    }

    @Override
    public void ShowVideo(int pos) {
        super.ShowVideo(pos);
    }

    @Override
    public boolean HasAdType(ShowData.PushType type) {
        boolean flag = true;
        switch (type){
            case AD:
            case Banner:
                break;
            case Video:
                flag = false;
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    @Override
    public boolean CanPlay(ShowData.PushType _type) {
        // AD and Banner always report playable, whatever their error counts. Only Video is limited
        // by IsErrorMax.
        boolean flag = true;
        switch(_type) {
            case AD:
            case Banner:
                flag = true;
                break;
            case Video: {
                flag = !IsErrorMax(_type);
                break;
            }
            default: flag = false; break;
        }
        return flag;
    }
}
