/*
 * Runs the sprinkle package's own banner and interstitial as an ad channel, turning their listener
 * callbacks into BaseChannel events. The single instance is created on the first getInstance call.
 * Each InitBanner builds and loads a new banner view, and ShowBanner reloads the current one or
 * builds one if there is none. A loaded banner is put into the shared container only while this
 * channel owns the banner slot. InitAd creates and wires the interstitial, and ShowAd calls show
 * on it directly.
 */
package com.games.gp.sdks.ad.channel.sprinkle;

import android.view.View;
import android.widget.FrameLayout;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.sprinkle.ads.AdListener;
import com.games.gp.sdks.ad.channel.sprinkle.ads.BannerView;
import com.games.gp.sdks.ad.channel.sprinkle.ads.InterstitialAd;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;

/**
 * Sprinkle ad channel: the sprinkle banner and interstitial; video calls go straight to the base
 * class.
 */
public class SprinkleManager extends BaseChannel{
    /**
     * Created on the first getInstance call.
     */
    private static SprinkleManager Manager = null;
    /**
     * The current banner; it is null before InitBanner and after OnDestroyBanner, and listeners
     * compare against it to drop loads from old views.
     */
    private BannerView adViewBanner = null;
    private InterstitialAd interstitialAd;
    private SprinkleManager() {}
    public static SprinkleManager getInstance() {
        if(Manager == null){
            Manager = new SprinkleManager();
        }
        return Manager;
    }
    @Override
    public void InitBanner() {
        super.InitBanner();
        // The final local lets each listener know its own view after the field has moved on to a
        // newer one.
        final BannerView banner = adViewBanner = new BannerView(AdSDKApi.GetContext());
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A banner destroyed or replaced before it loaded is dropped; the loaded one goes
                // into the shared container (unless there already) while this channel owns it,
                // placed by bannerPos.
                if (banner != adViewBanner) return;
                // The parent check stops a reloaded banner from being added a second time, which
                // addView would reject with an exception.
                if (banner.getParent() == null && mCurrentBannerChannel == SprinkleManager.this) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // WRAP_CONTENT lets the view take its own size; position comes from bannerPos,
                    // defaulting to "9".
                    params.gravity = getBannerGravity(Integer.parseInt(DataCenter.GetStringFromConfig("bannerPos","9")));
                    GetBannerContainer().addView(banner, params);
                }
                // Reported even when the view was not added, for example while another channel
                // holds the banner slot.
                OnLoaded(ShowData.PushType.Banner);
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
        // Each call replaces the interstitial; nothing is loaded here.
        interstitialAd = new InterstitialAd(AdSDKApi.GetContext());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Loaded means shown: it counts as loaded, completed and shown.
                OnLoaded(ShowData.PushType.AD);
                OnCompletion(ShowData.PushType.AD);
                hasShowAd(ShowData.PushType.AD);
            }

            @Override
            public void onClick() {
                onClicked(ShowData.PushType.AD);
            }

            @Override
            public void onAdFailedToLoad(String s) {
                OnError(ShowData.PushType.AD,s);
            }
        });
    }

    /**
     * Only the base init runs; this channel creates no video object.
     */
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
        // Depends on InitAd having run, since the field is set only there.
        interstitialAd.show();
    }

    @Override
    public void ShowBanner(int pos) {
        super.ShowBanner(pos);
        // Each show loads the banner again, as the other channels do.
        if(adViewBanner == null)
            InitBanner();
        else
            adViewBanner.load();
    }

    @Override
    public void OnDestroyBanner() {
        super.OnDestroyBanner();
        // A destroyed banner shows nothing more, as the networks' destroyed banners do.
        if(adViewBanner != null)
            adViewBanner.setVisibility(View.GONE);
        // After this, a late onAdLoaded from the old view returns early, and the next ShowBanner
        // builds a fresh view.
        adViewBanner = null;
    }

    @Override
    public void ShowVideo(int pos) {
        super.ShowVideo(pos);
    }

    @Override
    public boolean HasAdType(ShowData.PushType type) {
        // AD and Banner are supported; Video and any other type are not.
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
        // AD and Banner are always playable with no error-limit check; Video follows the base
        // error limit, though HasAdType reports it unsupported.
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
