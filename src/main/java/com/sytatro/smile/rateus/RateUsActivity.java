/*
 * Shows a full-screen, untitled rating prompt and handles its three buttons. Rating opens a market
 * page and, like declining, stores the never-show flag through RateUsSettings, while postponing
 * only logs an analytics event; each click then closes the activity.
 */
package com.sytatro.smile.rateus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sytatro.smile.Application;
import com.sytatro.smile.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class RateUsActivity extends Activity{
	
	/**
	 * Created in onCreate, so it is null before then; onClick relies on it for saveNeverShow.
	 */
	protected RateUsSettings settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.rate_us);
		settings = new RateUsSettings(this);
	}	
	
	public void onClick(View clickedView) {
		
		switch(clickedView.getId()){
		
			case R.id.rateUsRateButton:
				String marketLink = "";
				// The link resource is picked by comparing Application.FOR_MARKET with the two
				// market constants; if it matches neither, marketLink keeps its initial value.
				if (Application.FOR_MARKET.equals(Application.MARKET_GOOGLEPLAY)){
					marketLink = this.getResources().getString(R.string.BESTJOKES_APPMARKET_LINK);
				}			
				if (Application.FOR_MARKET.equals(Application.MARKET_SAMSUNG)){
					marketLink = this.getResources().getString(R.string.BESTJOKES_SAMSUNGAPPMARKET_LINK);
				}	
				
				Intent intent = new Intent(Intent.ACTION_VIEW,
	                    Uri.parse(marketLink));
	                startActivity(intent);
				
	            // Rating counts as done, so the prompt is switched off for good, just as with the
	            // never button.
	            settings.saveNeverShow();
	            
	            GoogleAnalyticsTracker.getInstance().trackEvent("rating", "rateUsRateButton", "", 1);
				break;
				
			case R.id.rateUsLaterButton:
				// Later changes no setting, so the show counter in RateUsSettings decides when the
				// prompt comes back.
				GoogleAnalyticsTracker.getInstance().trackEvent("rating", "rateUsLaterButton", "", 1);
				break;
				
			case R.id.rateUsNeverButton:
				settings.saveNeverShow();
				GoogleAnalyticsTracker.getInstance().trackEvent("rating", "rateUsNeverButton", "", 1);
				break;
		}
		// Reached after every case and for any other id, so each click dismisses the prompt.
		this.finish();
	}
}
