package com.vungle.publisher;

/** Stand-in for Vungle's event listener. */
public interface EventListener {
	void onAdUnavailable(String reason);

	void onAdStart();

	void onAdPlayableChanged(boolean isAdPlayable);

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);
}
