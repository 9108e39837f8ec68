/*
 * Stand-in for the AdMob SDK (no network): a full-screen ad that is received as soon as it is
 * asked for and shown as AdActivity.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

	protected Activity activity;
	protected AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public void show() {
		if (listener != null)
			listener.onPresentScreen(this);
		activity.startActivity(new Intent(activity, AdActivity.class));
	}
}
