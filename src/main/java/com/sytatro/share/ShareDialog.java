/*
 * Presents share targets for the ShareItem passed in the launching intent and sends it to the
 * target the user taps. VKontakte gets an explicit ACTION_SEND to its send activity. Facebook
 * opens a session, asks for publish_actions if missing, and then posts asynchronously to me/feed.
 * "Other" goes through the system chooser as plain text. Each choice is logged through the shared
 * Share instance, which must already exist when this activity starts.
 */
package com.sytatro.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sytatro.smile.Application;
import com.sytatro.smile.R;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends  Activity {
	public static String EXTRA_SHAREITEM_NAME = "SHARE_ITEM";
	
	protected ShareItem shareItem = null;
	protected Share share = null;
	protected Button buttonVkontakte = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        
        // If no Share was ever constructed, this is null and the trackEvent call below throws.
        share = Share.getInstance();
        
        // The item put in by Share.openShareDialog.
        shareItem = (ShareItem) getIntent().getSerializableExtra(EXTRA_SHAREITEM_NAME);
	    
        share.trackEvent("viral", "openedShareDialog", "", 1);
        
        //Visible buttons
        buttonVkontakte = (Button) findViewById(R.id.buttonVkontakte);

        // Same target as shareToVK; used here only to show the button when the VKontakte send
        // activity can be resolved.
        Intent intentVKClass = new Intent(Intent.ACTION_SEND);
        intentVKClass.setClassName("com.vkontakte.android", "com.vkontakte.android.SendActivity");
        if (getPackageManager().resolveActivity(intentVKClass, PackageManager.MATCH_DEFAULT_ONLY) != null) {
        	buttonVkontakte.setVisibility(View.VISIBLE);
        } else {
        	buttonVkontakte.setVisibility(View.GONE);
        }
        
	}
	
	/**
	 * Cancel closes the dialog. The other buttons log a click and hand off; the Facebook path
	 * finishes the dialog only after a successful post.
	 */
	public void onClick(View view){
		switch (view.getId()){
			case R.id.buttonCancel:
				finish();
				break;
			case R.id.buttonFacebook:
				share.trackEvent("viral", "facebokClick", "", 1);
				openFacebook();
				break;
			case R.id.buttonVkontakte:
				share.trackEvent("viral", "vkontakteClick", "", 1);
				shareToVK();
				break;
			case R.id.buttonOther:
				share.trackEvent("viral", "otherClick", "", 1);
				openOtherIntents();
				break;
		}
	}
	

	/**
	 * The subject is the description, the text is the link, and the "photoUri" extra carries
	 * imgUrl as a java.net.URI. A malformed imgUrl makes the URI constructor throw, which the
	 * catch below swallows, so nothing is sent.
	 */
	protected void shareToVK() {
		try {
	        Intent intent = new Intent(Intent.ACTION_SEND);

	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_SUBJECT, shareItem.description);
	        intent.putExtra(Intent.EXTRA_TEXT, shareItem.link);
	        intent.putExtra("photoUri", new URI(shareItem.imgUrl));

	        intent.setClassName("com.vkontakte.android", "com.vkontakte.android.SendActivity");

	        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
	            startActivity(intent);
	        } else {
	            // На устройстве не установлена нужная нам версия приложения.
	            // Здесь можно предложить скачать официальное приложение В Контакте.
	        	System.out.print("Not installed");
	        }
		} catch (Exception e){
			System.out.print(e.getMessage());
		}

	}
	
	protected void openFacebook(){
		// Passing true lets the SDK show its login UI. The post is attempted whenever this
		// callback sees an opened session.
		Session.openActiveSession(this, true, new Session.StatusCallback() {
			  @Override
			  public void call(Session session, SessionState state, Exception exception) {
			    if (session.isOpened()) {
			      shareToFacebook();
			    }
			  }
			});
	}
	
	/**
	 * True when every element of subset is in superset; an empty subset gives true. For example,
	 * ["publish_actions"] against ["email"] gives false.
	 */
	protected boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	/**
	 * Does nothing without an active session. If publish_actions is missing, this call only
	 * requests it and returns, and no post is made until shareToFacebook runs again with the
	 * permission granted.
	 */
	protected void shareToFacebook(){
		Session session = Session.getActiveSession();
		if (session!=null){
		    // Check for publish permissions    
			List<String> PERMISSIONS = Arrays.asList("publish_actions");
		    List<String> permissions = session.getPermissions();
		    if (!isSubsetOf(PERMISSIONS, permissions)) {
		        Session.NewPermissionsRequest newPermissionsRequest = new Session
		                .NewPermissionsRequest(this, PERMISSIONS);
		        session.requestNewPublishPermissions(newPermissionsRequest);
		        return;
		    }
		
			Bundle postParams = new Bundle();
			postParams.putString("name", shareItem.title);
			postParams.putString("description", shareItem.description);
			postParams.putString("link", shareItem.link);
			postParams.putString("picture", shareItem.imgUrl);
			
			Request.Callback callback= new Request.Callback() {
			    public void onCompleted(Response response) {
			        // A failed request carries no graph object, only an error
			        if (response.getGraphObject() != null) {
			            JSONObject graphResponse = response
			                                       .getGraphObject()
			                                       .getInnerJSONObject();
			            try {
			                // A graph object without "id" lands in the catch and is reported as an
			                // error. On success the dialog closes.
			                String postId = graphResponse.getString("id");
			                Application.getInstance().showToast(getResources().getString(R.string.shareFacebookPublished));
			                share.trackEvent("viral", "facebokComplete", "Posted ID: "+ postId, 1);
			                finish();
			            } catch (JSONException e) {
			            	share.trackEvent("viral", "facebokError", e.getMessage(), 1);
			                Application.getInstance().showToast(getResources().getString(R.string.errorText) + ": "+e.getMessage());
			            }
			        }
			        // Checked separately from the graph object, so a response carrying both could
			        // report success and an error.
			        FacebookRequestError error = response.getError();
			        if (error != null) {
			        	share.trackEvent("viral", "facebokError", error.getErrorMessage(), 1);
			            Application.getInstance().showToast(getResources().getString(R.string.errorText) + ": "+error.getErrorMessage());
			         }
			    }
			};			
			// The callback above runs when the async task completes.
			Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	/**
	 * Forwards login and permission results to the active Facebook session so that it can update
	 * its state.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * Description and link are joined by a newline, and the chooser is titled with the app name.
	 * The "shareOther" event fires once the chooser starts, not after the user picks a target.
	 */
	protected void openOtherIntents(){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		try{
		    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareItem.description+"\n"+shareItem.link);
		    Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.app_name));
		    startActivity(chooser);
		    Share.getInstance().trackEvent("viral", "shareOther", "", 1);
		} catch (Exception e){
			Application.getInstance().showToast(getResources().getString(R.string.errorText) + " "+e.getMessage());
		}
	}
}
