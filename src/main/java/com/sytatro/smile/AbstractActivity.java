/*
 * Wraps each subclass screen with a width-sized banner ad, an occasional full-screen ad, fallback
 * interstitials and analytics events, and keeps these ad views in step with an app-wide "ads
 * disabled" flag. Subclasses call the three-argument onCreate, which sets their layout, adds and
 * loads the banner unless ads are disabled, and wires the ad listeners. showMobiAd asks a
 * persisted counter whether it is time to request a MobiView ad, and if that request fails an
 * InMobi interstitial is loaded and shown once ready. A broadcast receiver, registered only
 * between onResume and onPause, and the message callbacks at the end switch ads off, and
 * updateAdUI hides the views and lets the subclass resize its layout.
 */
package com.sytatro.smile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telmerel.mobi.AdRequestListener;
import com.telmerel.mobi.MobiView;
import com.sytatro.monetize.DisableAdMessageActivity;
import com.sytatro.webad.WebAd;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

abstract public class AbstractActivity extends Activity implements AdListener {

	protected LinearLayout adMobLayout;
	protected WebAd webAd;
	protected AdView adView;
	protected GoogleAnalyticsTracker gaTracker;
	/**
	 * Replaced with a new receiver on each onResume and unregistered in onPause.
	 */
	protected ADBroadcastReceiver adBR;
	protected MobiView adMobiView;
	protected InterstitialAd interstitial;
	protected MobiAdSettings mobiAdSettings;
	protected IMAdInterstitial mIMAdInterstitial;
	
	/**
	 * Called at the end of every updateAdUI, so the subclass can resize its content after the ad
	 * views appear or disappear, for example with getContentBottomMargin.
	 */
	abstract public void updateLayoutHeight();

	/**
	 * Receives Application.BROADCASTNAME_AD_VISIBLE broadcasts while the activity is resumed.
	 */
	public class ADBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without this extra counts as ads enabled.
			Boolean adDisabled = intent.getBooleanExtra(Application.FIELD_VISIBLE, false);
			String adDisableText =intent.getStringExtra(Application.FIELD_VISIBLE_TEXT); 
			updateAdUI(adDisabled);
			// The instanceof test also rejects null, so layouts without this button are skipped;
			// where it exists it is shown with the broadcast text and disabled.
			Button bt = (Button)findViewById(R.id.buttonDisableAD);
			if (bt instanceof Button)
			{
				bt.setVisibility(View.VISIBLE);
				bt.setText(adDisableText);
				bt.setEnabled(false);
			}
		}
	}

	protected int getWindowWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Returns the height of the banner that onCreate picks for this width, so content is not
	 * hidden behind it. For example, a width of 600 gives 60 because of IAB_BANNER. It returns 0
	 * when ads are disabled.
	 */
	protected int getContentBottomMargin() {
		int windowWidth = getWindowWidth();
		int marginBottom = 0;
		if (!Application.getInstance().adDisabled())
			if (windowWidth < 468)
				marginBottom = 50;
			else if (windowWidth < 728)
				marginBottom = 60;
			else
				marginBottom = 90;
		return marginBottom;
	}
		

	/**
	 * This is not the framework's onCreate(Bundle); subclasses call it with their layout and
	 * banner container IDs. requestWindowFeature has to run before setContentView, or Android
	 * throws.
	 */
	public void onCreate(int contentViewId, int admobLayoutId, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentViewId);

		mobiAdSettings = new MobiAdSettings(this);

		// The layout must contain this view, because the listener is attached below with no null
		// check.
		adMobiView = (MobiView) findViewById(R.id.adMobiView);
		
		// The banner is created only if ads are enabled at creation time; otherwise adView stays
		// null, which updateAdUI and onDestroy allow for.
		if (!Application.getInstance().adDisabled()) {
			int windowWidth = getWindowWidth();
			// The thresholds 468 and 728 match those in getContentBottomMargin, so the margin
			// equals the banner height.
			if (windowWidth < 468) {
				adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_BANNER_ID");
			} else if (windowWidth < 728) {
				adView = new AdView(this, AdSize.IAB_BANNER, "YOUR_ADMOB_IAB_BANNER_ID");
			} else {
				adView = new AdView(this, AdSize.IAB_LEADERBOARD, "YOUR_ADMOB_LEADERBOARD_ID");
			}

			// This local shadows the field of the same name, and admobLayoutId must name a
			// LinearLayout.
			LinearLayout adMobLayout = (LinearLayout) findViewById(admobLayoutId);
			adMobLayout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
		
		gaTracker = Application.getInstance().getTracker(this);

		adMobiView.setAdListener(new AdRequestListener() {
			
			// Invoked when user clicks the ad. Redirection to the landing page
			// begins.
			public void onAdClick(String clickUrl) {
				GoogleAnalyticsTracker.getInstance().trackEvent("mobiAd", "clicked", clickUrl, 1);
			}

			// Invoked when Ad dismisses full screen content and returns to
			// application
			public void onCloseAd(int closeCode) {
				GoogleAnalyticsTracker.getInstance().trackEvent("mobiAd", "error", String.valueOf(closeCode), 1);
			}

			// Ad successfully displays full screen content
			public void onDisplayAd() {
				GoogleAnalyticsTracker.getInstance().trackEvent("mobiAd", "adDisplayed", "", 1);
			}

			// Handler to receive notification on errors, provides corresponding
			// error code
			public void onFailedToReceiveAd(MobiView.ErrorCode errorCode) {
				// Show inMobi Interstitial instead MobiAd
				loadInMobiInterstitial();
				GoogleAnalyticsTracker.getInstance().trackEvent("mobiAd", "error", String.valueOf(errorCode.code), 1);
			}
		});
		
		// Loading and showing InMobi Interstitial
		mIMAdInterstitial = new IMAdInterstitial(this,	"YOUR_INMOBI_APP_ID");
		// A load is started only from the MobiView failure callback; when it succeeds,
		// onAdRequestLoaded shows the interstitial right away.
		mIMAdInterstitial.setIMAdInterstitialListener(new IMAdInterstitialListener() {
			
			@Override
			public void onShowAdScreen(IMAdInterstitial adInterstitial) {
				GoogleAnalyticsTracker.getInstance().trackEvent("inMobi", "onShowAdScreen", "", 1);
				}
			
			@Override
			public void onLeaveApplication(IMAdInterstitial adInterstitial) {
				GoogleAnalyticsTracker.getInstance().trackEvent("inMobi", "onLeaveApplication", "", 1);
			}
			
			@Override
			public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
				GoogleAnalyticsTracker.getInstance().trackEvent("inMobi", "onDismissAdScreen", "", 1);
			}
			
			 // Ad Request is loaded with ads
			@Override
			public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
				showInMobiInterstitial();
				GoogleAnalyticsTracker.getInstance().trackEvent("inMobi", "onAdRequestLoaded", "", 1);
			}
			
			@Override
			public void onAdRequestFailed(IMAdInterstitial adInterstitial,IMAdRequest.ErrorCode errorCode) {
				GoogleAnalyticsTracker.getInstance().trackEvent("inMobi", "onAdRequestFailed", String.valueOf(errorCode), 1);
			}
					
		});		
		
	}
	/**
	 * Requests a live, non-test InMobi ad; the result arrives through the listener set in
	 * onCreate.
	 */
	protected void loadInMobiInterstitial()
	{
		IMAdRequest mAdRequest = new IMAdRequest();
		mAdRequest.setTestMode(false);
		mIMAdInterstitial.loadNewAd(mAdRequest);
	}
		
	protected void showInMobiInterstitial()
	{
		// Showing interstitial if it in ready state.
		if (mIMAdInterstitial.getState() == IMAdInterstitial.State.READY)
			mIMAdInterstitial.show();
	}
	
	/**
	 * The AdMob interstitial is created once and reused on later calls. The activity is its
	 * listener, so onReceiveAd shows it as soon as it loads.
	 */
	protected void loadFullScreenAd()
	{
		if (interstitial == null)
		{
			// Create the interstitial
			interstitial = new InterstitialAd(this, getResources().getString(R.string.adMobId));
			interstitial.setAdListener(this);
		}
		// Init Interstitial Ad Activity
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
	}
	
	public void showMobiAd() {
		showMobiAd(false);
	}
	/**
	 * Because of short-circuit evaluation, the counter advances only when ads are enabled and
	 * showAnyway is false, so forced shows do not count.
	 */
	public void showMobiAd(Boolean showAnyway) {
		if (!Application.getInstance().adDisabled() && (showAnyway || mobiAdSettings.checkForShowAd())){
			adMobiView.requestAd();
			GoogleAnalyticsTracker.getInstance().trackEvent("mobiAd", "startOpen", "", 1);
		}
	}
	

	public GoogleAnalyticsTracker getGaTracker() {
		return gaTracker;
	}

	/**
	 * Ad clicks open activities through this method. A web ad URL containing "googleads" after its
	 * first character, or a launch of AdActivity, turns ads off, hides the view and logs the
	 * event. The intent is then started either way.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		String url = intent.getDataString();
		if ((url != null) && (url.indexOf("googleads") > 0)) {
			Application.getInstance().setAdDisabled(true);
			webAd.setVisibility(View.GONE);
			getGaTracker().trackEvent("ad", "disabled", "", 1);
		}
		else{
			ComponentName componentName = intent.getComponent();
			if ((componentName !=null) && (componentName.toString().contains("com.google.ads.AdActivity"))){
				Application.getInstance().setAdDisabled(true);
				adView.setVisibility(View.GONE);
				getGaTracker().trackEvent("ad", "disabled", "", 1);
			}				
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onResume() {
		// The receiver is live only while the activity is resumed, so broadcasts sent while it is
		// paused are not seen.
		registerAdReceiver();
		super.onResume();
	}

	@Override
	public void onPause() {
		unregisterAdReceiver();
		super.onPause();
	}	
	public void updateAdUI() {
		updateAdUI(Application.getInstance().adDisabled());
	}
	/**
	 * adDisabled is unboxed, so it must not be null.
	 */
	public void updateAdUI(Boolean adDisabled) {
		if (adDisabled) {
			if (adView != null)
				adView.setVisibility(View.GONE);
			if (webAd != null)
				webAd.setVisibility(View.GONE);
		} else {
			if (adView != null)
				adView.setVisibility(View.VISIBLE);
			if (webAd != null)
				webAd.setVisibility(View.VISIBLE);
		}
		updateLayoutHeight();
	}	

	/**
	 * Must be paired with unregisterAdReceiver; onResume and onPause keep exactly one registration
	 * at a time.
	 */
	protected void registerAdReceiver(){
		IntentFilter filter = new IntentFilter(Application.BROADCASTNAME_AD_VISIBLE);
		adBR = new ADBroadcastReceiver();
		registerReceiver(adBR , filter);
	}
	protected  void unregisterAdReceiver(){
		unregisterReceiver(adBR);
	}	

	/**
	 * The show counter lives in private shared preferences, so its count carries over between
	 * activity instances and app restarts.
	 */
	public class MobiAdSettings 
	{
		protected String SHOW_COUNT_KEY = "SHOW_COUNT_KEY";
		protected int MAX_SHOW_COUNT = 6;
		SharedPreferences sharedSettings;
		
		public MobiAdSettings(Context ctx)
		{
			sharedSettings = ctx.getSharedPreferences("mobiAdSettings", Context.MODE_PRIVATE);
		}
		
		public Boolean checkForShowAd()
		{
			// On a fresh install the missing key reads as 1. Calls then store 2 through 6 and
			// return false, and the sixth call reads 6, stores 0 and returns true. After that the
			// count runs 0 to 6, so every seventh call returns true.
			int currentShowCount = sharedSettings.getInt(SHOW_COUNT_KEY, 1);
			Boolean shouldShow;
			if (currentShowCount >= MAX_SHOW_COUNT) // Time show
			{
				saveShowCount(0);
				shouldShow = true;
			}else
			{
				saveShowCount(currentShowCount + 1);
				shouldShow = false;
			}
			return shouldShow;
		}
		
		/**
		 * commit writes synchronously, so the next checkForShowAd call sees the new value.
		 */
		public void saveShowCount(int currentShowCount)
		{
			SharedPreferences.Editor editor = sharedSettings.edit();
			editor.putInt(SHOW_COUNT_KEY, currentShowCount);
			editor.commit();
		}
	} 
	
	/**
	 * The activity is set as listener only on the interstitial, so the ad received is the one
	 * loadFullScreenAd requested, and it is shown at once.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		interstitial.show();
		GoogleAnalyticsTracker.getInstance().trackEvent("adInterstitial", "onReceiveAd", "", 1);
	}
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		GoogleAnalyticsTracker.getInstance().trackEvent("adInterstitial", "onFailedToReceiveAd", error.toString(), 1);
	}		
	@Override
	public void onPresentScreen(Ad ad) {
		GoogleAnalyticsTracker.getInstance().trackEvent("adInterstitial", "onPresentScreen", "", 1);
	}	
	
	@Override
	public void onDismissScreen(Ad ad) {
		GoogleAnalyticsTracker.getInstance().trackEvent("adInterstitial", "onDismissScreen", "", 1);
	}
	
	@Override
	public void onLeaveApplication(Ad ad) {
		GoogleAnalyticsTracker.getInstance().trackEvent("adInterstitial", "onLeaveApplication", "", 1);
	}
	
	@Override
	public void onDestroy() {
		// adView is null when ads were disabled at creation.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * The payment callbacks only print and log analytics events.
	 */
	public void onPaymentError(String error) {
		System.out.print(error);
		getGaTracker().trackEvent("adBuy", "error", error, 1);
	}	
	public void onPaymentCanceled() {
		System.out.print("canceled");
		getGaTracker().trackEvent("adBuy", "canceled", "", 1);
	}	
	/**
	 * Only messages that start with the fixed prefix count as a successful purchase: ads are
	 * disabled with the message stored and a success screen opens. Any other message opens the
	 * same screen as a failure. message must not be null.
	 */
	public void onMessageReceived(String message) {
		if (message.startsWith("10722 1"))
		{
			Application.getInstance().setAdDisabled(true, message);
			openDisableAdMessageActivity(true, message);
			getGaTracker().trackEvent("adBuy", "successMessageRecived", message, 1);
		}
		else
		{
			openDisableAdMessageActivity(false, message);
			getGaTracker().trackEvent("adBuy", "errorMessageRecived", message, 1);
		}	
	}
	
	/**
	 * These extras are read by DisableAdMessageActivity under its own key constants.
	 */
	public void openDisableAdMessageActivity(Boolean isSuccess, String message)
	{
		Intent intent = new Intent(this, DisableAdMessageActivity.class);
		intent.putExtra(DisableAdMessageActivity.IS_SUCCESS, isSuccess);
		intent.putExtra(DisableAdMessageActivity.ADDITIONAL_MESSAGE, message);
		startActivity(intent);
	}
	
	/**
	 * Confirms with a toast that the disable-ads message was sent, and logs it.
	 */
	public void onMessageSent() {
		Application.getInstance().showToast(getResources().getString(R.string.disableAdMessageSent));
		getGaTracker().trackEvent("adBuy", "messageSent", "", 1);
	}


}
