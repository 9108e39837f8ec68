/*
 * Shows a titleless dialog about turning off ads and reports the user's choice back to the
 * activity that started it for a result. Tapping the send-SMS button returns RESULT_OK with a
 * "sendSMS" extra set to true. Any other click closes the dialog without setting a result.
 */
package com.sytatro.monetize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sytatro.smile.R;

public class DisableAdActivity extends Activity {
	/**
	 * Public request-code constant; nothing in this class reads it.
	 */
	public static int DISABLE_AD_ACTIVITY = 11;
	protected TextView bodyDescription=null;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.disablead_dialog);
	    bodyDescription =  (TextView) findViewById(R.id.bodyDescription);
		bodyDescription.setText(Html.fromHtml(getResources().getString(R.string.disableAdDialog_description)));
	}
	/**
	 * Every click that reaches this method finishes the activity. Only buttonSendSMS sets a result
	 * first, so other views leave Android's default cancelled result.
	 */
	public void onClick(View clickedView){
		switch (clickedView.getId()){
		case R.id.buttonSendSMS:
			// The action is null and the data URI is fixed; the caller reads the boolean "sendSMS"
			// extra.
			Intent resultIntentSendSMS = new Intent(null, Uri.parse("content://jokes/")); 
			resultIntentSendSMS.putExtra("sendSMS", true);
			setResult(RESULT_OK, resultIntentSendSMS);
			break;
		}
		finish();
	}
}
