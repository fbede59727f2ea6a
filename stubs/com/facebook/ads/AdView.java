package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network's banner view: a view that turns a solid colour once
 * loaded; a load is answered on the main looper with loaded then impression.
 */
public class AdView extends View implements Ad {
	private final String placementId;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Always loads, unlike the real banner, which can fail with onError.
	 */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					setBackgroundColor(Color.rgb(59, 89, 152));
					listener.onAdLoaded(AdView.this);
					listener.onLoggingImpression(AdView.this);
				}
			}
		});
	}

	/** A destroyed banner shows and reports nothing more. */
	public void destroy() {
		listener = null;
		setBackgroundColor(Color.TRANSPARENT);
	}
}
