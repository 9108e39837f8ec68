/*
 * Hosts a WebView with JavaScript enabled that shows a bundled HTML ad page, and sizes both the
 * view and this container to the chosen ad format, converting the sizes from dp to pixels.
 */
package com.sytatro.webad;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.sytatro.smile.Application;

public class WebAd  extends LinearLayout{

	protected WebView webView;
	/**
	 * Any adSize other than 0 gets the 300x250 page.
	 */
	public static int AD_SIZE_320X50 = 0;
	public static int AD_SIZE_300X250 = 1;
	
	protected LayoutParams lp;
	
	
	public WebAd(Context context, int adSize) {
		super(context);
		
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		this.addView(webView);
		
        if (adSize == AD_SIZE_320X50){
        	lp = new LayoutParams(Application.convertDpToPixel(320, context), Application.convertDpToPixel(50, context));
        	webView.loadUrl("file:///android_asset/webAd320x50.html");
        }else{
        	lp = new LayoutParams(Application.convertDpToPixel(300, context), Application.convertDpToPixel(250, context));
        	webView.loadUrl("file:///android_asset/webAd300x250.html");
        }
        
        lp.setMargins(0, 0, 0, 0);
        // The same params object gives both the web view and the container the ad's size, with all
        // margins zeroed.
        webView.setLayoutParams(lp);
        this.setLayoutParams(lp);
	}	
}
