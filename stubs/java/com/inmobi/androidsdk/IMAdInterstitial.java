/*
 * Stand-in for the InMobi SDK (no network): a full-screen ad that is ready as soon as it is asked
 * for; showing it only tells the listener.
 */
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMAdInterstitial {

	public enum State {
		INIT, READY, ACTIVE
	}

	protected State state = State.INIT;
	protected IMAdInterstitialListener listener;

	public IMAdInterstitial(Activity activity, String appId) {
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		state = State.READY;
		if (listener != null)
			listener.onAdRequestLoaded(this);
	}

	public State getState() {
		return state;
	}

	public void show() {
		state = State.ACTIVE;
		if (listener != null)
			listener.onShowAdScreen(this);
	}
}
