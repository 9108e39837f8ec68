/*
 * Shows web ads from a remote server in a WebView that can fill the screen. The zone id comes from
 * a "zone_id" XML attribute. requestAd builds a URL from that id, the screen size, device brand
 * and model, and operator name, then loads it when a network is connected. Pages get a JavaScript
 * interface named TelmeRelAPI. showBanner sizes the view to the screen and shows it, while hide
 * hides it. Any link the page opens is sent to an external ACTION_VIEW intent, optionally
 * redirected to a market URL, and the view then hides itself.
 */
package com.telmerel.mobi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MobiView extends WebView
{
	protected static String TAG = "TelmeRelAPI:";
	/**
	 * A static flag shared by all instances. It is set by a successful requestAd and never cleared
	 * here, so showBanner works once any instance has started a load.
	 */
	protected static boolean webViewLoad ;

    private String mOperatorName;
    /**
     * Placeholders in order: zone id, width, height, brand, model, operator, library version.
     */
    private static final String mUrlMask = "https://show.telmerel.mobi/mob2/?zone_id=%1$s&locale=RU&res=%2$sx%3$s&devicebrand=%4$s&devicemodel=%5$s&operator=%6$s&libver=%7$s";
    private String mZoneId;
    private static final int VERSION_CODE = 1;
	private String mMarketUrl; 
	protected Activity mActivity;
	protected AdRequestListener mAdListener;

	public MobiView(Context cnt,AttributeSet attributes) {
        super(cnt, attributes);

        // The context must be an Activity; any other context makes this cast throw.
        mActivity = (Activity) cnt;

        // The first attribute named zone_id, compared case-insensitively, wins. Without one,
        // mZoneId stays null and requestAd loads nothing.
        for(int i=0;i<attributes.getAttributeCount();i++)
        {
        	if("zone_id".equalsIgnoreCase(attributes.getAttributeName(i)))
        	{
        		mZoneId = attributes.getAttributeValue(i);
        		break;
        	}
        }

        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);

        getSettings().setJavaScriptEnabled(true);

        // Depends on JavaScript being enabled above.
        addJavascriptInterface(new TelmeRelAPI(this), "TelmeRelAPI"); 

        //Remove scroll
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		TelephonyManager tel = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);

		mOperatorName = tel.getNetworkOperatorName();
		// Keeps the URL encoding in requestAd from receiving null.
		mOperatorName = mOperatorName != null ? mOperatorName : "";

		setWebViewClient(new WebViewClient() {
			
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d(TAG, errorCode  +" , " + description);
			}
			
			// Returning true keeps the WebView from loading the link, and the link is opened by an
			// external app instead. When a market URL is set, the clicked URL is only POSTed in
			// the background and the market URL is opened. If anything throws, false lets the
			// WebView load the link itself.
			public boolean shouldOverrideUrlLoading(WebView  view, String url) {
				boolean res =true;

				try
				{
					if( mMarketUrl!=null )
					{
						Log.d(TAG, "Override market url : "+url+" , "+mMarketUrl);
						final String clickUrl = url;
						// The network call runs on its own thread because this callback runs on
						// the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								emptyCallUrl(clickUrl);
							}
						}).start();
						url = mMarketUrl;
					}
					Intent i = new Intent(android.content.Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					mActivity.startActivity(i);
					
					if( mAdListener != null )
						mAdListener.onAdClick( url );
					
					setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					res = false;
				}
				return res;
			}

			// Sends a POST with 10-second connect and read timeouts and closes the body unread;
			// failures are only logged.
			private void emptyCallUrl(String url) {
				try
				{
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpParams httpParameters = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);

					HttpPost httppost = new HttpPost(url);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream iStream = entity.getContent();
					iStream.close();
					httpclient.getConnectionManager().shutdown();
				}catch(Exception e){
					Log.d(TAG, "Click not tracked: "+e);
				}
			}
			
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished: "+url);
			}
		});

	}
	
	public void setAdListener(AdRequestListener ad)
	{
		Log.d(TAG, "setAdListener");
		mAdListener = ad;
	}

	/**
	 * Returns false and loads nothing when there is no zone id or no connected network. It clears
	 * any earlier market URL, so setMarketUrl has to be called afterwards for a redirect to apply.
	 */
	public boolean requestAd()
	{
		boolean res = false;
	   	
	    if( mZoneId != null && isOnline() )
	    {
	    	res = true;
	    	mMarketUrl = null;
	    	webViewLoad = true;
	    	
	    	int w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
	    	int h = mActivity.getWindowManager().getDefaultDisplay().getHeight();
	    	
	    	// For example, a 480 by 800 pixel display gives res=480x800. Brand, model and operator
	    	// are URL-encoded with the platform default charset.
	    	String url = String.format(mUrlMask, mZoneId, w, h, URLEncoder.encode(android.os.Build.MANUFACTURER), URLEncoder.encode(android.os.Build.MODEL), URLEncoder.encode(mOperatorName), VERSION_CODE);
	    	Log.d(TAG ,"process url: "+url);
	    	// loadUrl returns before the page loads, so true only means a request was started.
	    	super.loadUrl(url);//feature - render load not sync if need - use synchronized http request
		}
		return res;
	}

	/**
	 * Does nothing unless some requestAd has started a load. The work is posted to the UI thread,
	 * so callers may be on any thread.
	 */
	public void showBanner(){
		if(webViewLoad){
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
					int h = mActivity.getWindowManager().getDefaultDisplay().getHeight();

					Log.d(TAG, "Show Banner: "+ w +"x"+h);

					FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(w, h);
					layoutParameters.leftMargin = 0;
					layoutParameters.rightMargin = 0;
					setLayoutParams(layoutParameters);
					setVisibility(View.VISIBLE);
					requestFocus();
					if( mAdListener != null )
						mAdListener.onDisplayAd();
				}
			});
		
		}
	}
    
    public void hide()
    {
    	mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		});
    }
    
	private boolean isOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // Online only when an active network exists and reports itself connected.
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}

    /**
     * Holds an error code and its two constants; nothing in this class creates one.
     */
    public static class ErrorCode
	{
		/**
		 * No ads currently available.
		*/
		public static final int NO_FILL = 1;
				
		/**
		 * There was a problem retrieving the ad.
		*/
		public static final int NETWORK_ERROR = 2;

		
		public int code; 
		
		public ErrorCode(int c){
			code = c;
		}
		
	}
    
	/**
	 * requestAd clears this value, so it must be set afterwards. While set, every link click opens
	 * this URL instead of the clicked one.
	 */
	public void setMarketUrl(String marketUrl)
	{
		mMarketUrl = marketUrl;
	}
}
