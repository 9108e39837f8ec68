/*
 * Builds a small promo view that shows one app picked at random from a JSON list fetched for the
 * current language. On the first showAppInfo call nothing is cached, so getAPPList starts an
 * asynchronous load and returns null, which hides the view. When the load succeeds with status
 * "ok", the list is cached in appList and showAppInfo runs again. That second run shows a random
 * entry and makes the whole view open that entry's link and log a tracker event on click.
 */
package com.sytatro.ourapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytatro.smile.Application;
import com.sytatro.smile.R;
import com.sytatro.smile.UrlLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class OurApps extends LinearLayout {
	public static String APP_ID = "3";
	/**
	 * The %d is filled with the application's language id in getAPPList.
	 */
	public static String PATH_GETAPPLIST = Application.APP_DOMAIN + "applications/our/?language_id=%d&appmulti_id="+APP_ID+"&platform_id=1";
	
	protected LayoutInflater inflater;
	protected UrlLoader urlLoader;
	protected JSONArray appList;
	
	protected ImageView ourAppImg;
	protected TextView ourAppAppTitle;
	
	public OurApps(Context context, UrlLoader loader) {
		super(context);
		this.urlLoader = loader;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.our_app, this);
		
		ourAppImg = (ImageView) findViewById(R.id.ourAppImg);
		ourAppAppTitle = (TextView) findViewById(R.id.ourAppAppTitle);
	}

	/**
	 * Returns the cached list, or null while it is not loaded. Each call made while the list is
	 * missing starts another fetch until one succeeds.
	 */
	protected JSONArray getAPPList(){
		JSONArray array = null;
		if (appList == null){
			urlLoader.getJSONUrl(String.format(PATH_GETAPPLIST, Application.getInstance().getLanguageId()),
					
					new UrlLoader.OnUrlLoadJsonListener() {
						
						@Override
						public void onError(String message) {
							System.out.print(message);
						}
						
						@Override
						public void onComplete(JSONObject obj) {
							try { 
								// Any other status, or a response that fails to parse, leaves
								// appList null, so the view stays hidden.
								if (obj.getString("status").equals("ok")){
									appList = obj.getJSONArray("data");
									showAppInfo();
								}
								
							} catch (Exception e){
								
							}
						}
					});
		} else {
			array = appList;
		}
		return array;
	}
	
	public void showAppInfo(){
		JSONArray array = getAPPList();
		if (array == null || array.length()==0){
			setVisibility(GONE);
		} else{
			setVisibility(VISIBLE);
			try{
				// Math.random() lies in [0,1), so the index runs from 0 to length-1. For example,
				// with 4 apps a draw of 0.8 gives index 3.
				int randId = (int) (Math.random() * array.length()); 
				JSONObject app = array.getJSONObject(randId);
				ImageLoader.getInstance().displayImage(app.getString("img_link"), ourAppImg);
				
				ourAppAppTitle.setText(app.getString("title"));
				final String appLink = app.getString("app_link");
				
				// Replaces any earlier listener, so a click opens the link of the app currently
				// shown.
				this.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Application app = Application.getInstance();
						app.openLink(appLink);
						app.getTracker(getContext()).trackEvent("openOurApp", appLink, "", 1);
					}
				});
			} catch (Exception e){
				System.out.print(e.getMessage());
			}
		}
	}
}
