package com.games.gp.sdks.ad.inf;

/**
 * The result of one show request; adType is a ShowData.PushType value.
 */
public interface AdResultCallback {
	void OnSuccess(int adType);

	void OnVIPSkip(int adType);

	void OnFail(int adType);

	void OnNoData(int adType);

	void OnPlaying(int adType);

	void OnLimit(int adType);

	/**
	 * cdRemain: the cooldown left before this show is allowed.
	 */
	void OnCD(float cdRemain, int adType);
}
