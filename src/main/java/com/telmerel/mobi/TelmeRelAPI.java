package com.telmerel.mobi;

import android.webkit.JavascriptInterface;

/**
 * The bridge the ad page calls as window.TelmeRelAPI to show, hide or close its MobiView.
 */
public class TelmeRelAPI {

	protected MobiView mView;

	public TelmeRelAPI(MobiView view) {
		mView = view;
	}

	@JavascriptInterface
	public void showBanner() {
		mView.showBanner();
	}

	@JavascriptInterface
	public void hide() {
		mView.hide();
	}

	@JavascriptInterface
	public void setMarketUrl(String url) {
		mView.setMarketUrl(url);
	}

	// The page calls from its own thread; the listener is told on the UI thread.
	@JavascriptInterface
	public void onFailedToReceiveAd(final int code) {
		mView.hide();
		mView.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mView.mAdListener != null)
					mView.mAdListener.onFailedToReceiveAd(new MobiView.ErrorCode(code));
			}
		});
	}

	@JavascriptInterface
	public void onCloseAd(final int code) {
		mView.hide();
		mView.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mView.mAdListener != null)
					mView.mAdListener.onCloseAd(code);
			}
		});
	}
}
