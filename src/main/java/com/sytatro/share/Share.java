/*
 * Holds process-wide sharing helpers: the most recently constructed Share becomes the instance
 * returned by getInstance, along with an optional analytics tracker. It lazily opens the app's
 * private preferences file and forwards events to the tracker when one is set. It also starts
 * ShareDialog with a ShareItem.
 */
package com.sytatro.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sytatro.smile.Application;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Share {
	private static Share singleton = null;
	public static String MPREFS_NAME = "mPrefsName";
	
	protected Facebook facebook=null;
	protected GoogleAnalyticsTracker gaTracker=null;
	protected SharedPreferences mPrefs=null;
	
	public Share(){
		create(null);
	}
	
	public Share(GoogleAnalyticsTracker tracker){
		create(tracker);
	}
	
	/**
	 * Overwrites the static singleton each time, so the latest construction wins. getInstance
	 * returns null until one exists.
	 */
	public void create(GoogleAnalyticsTracker tracker){
		singleton = this;
		gaTracker = tracker;
	}
	
	public static Share getInstance(){
		return singleton;
	}
	
	public SharedPreferences getSharedPrefs(){
		if (mPrefs == null){
			mPrefs = Application.getInstance().getSharedPreferences(Share.MPREFS_NAME, Context.MODE_PRIVATE);
		}
		return mPrefs;
	}
	
	/**
	 * With no tracker set, events are silently dropped.
	 */
	public void trackEvent(String category, String action, String label, int value){
	    if (gaTracker != null){
	    	gaTracker.trackEvent(category, action, label, value);
	    }
	}
	
	/**
	 * The ShareItem travels as a Serializable intent extra. If starting the dialog throws, the
	 * message is printed, the exception is swallowed and no event is tracked.
	 */
	public void openShareDialog(Context ctx, ShareItem shareItem){
		try{
			Intent shareIntent = new Intent(ctx, ShareDialog.class);
		    shareIntent.putExtra(ShareDialog.EXTRA_SHAREITEM_NAME, shareItem);
		    ctx.startActivity(shareIntent);
		    trackEvent("share", "openDialog", "", 1);
		} catch (Exception e){
			System.out.print(e.getMessage());
		}
	}
	
	
}
