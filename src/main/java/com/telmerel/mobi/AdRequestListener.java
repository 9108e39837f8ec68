package com.telmerel.mobi;

/**
 * Tells the app what happened to the ad a MobiView asked for.
 */
public interface AdRequestListener {

	void onAdClick(String clickUrl);

	void onCloseAd(int closeCode);

	void onDisplayAd();

	void onFailedToReceiveAd(MobiView.ErrorCode errorCode);
}
