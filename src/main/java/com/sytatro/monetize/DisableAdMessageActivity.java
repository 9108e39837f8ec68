/*
 * Shows the outcome of an ad-disabling attempt in a titleless dialog whose text comes from the
 * launching intent. IS_SUCCESS chooses the success or error string resource. ADDITIONAL_MESSAGE is
 * appended after two HTML line breaks, and the whole text is rendered as HTML. Any click closes
 * the dialog.
 */
package com.sytatro.monetize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sytatro.smile.R;

public class DisableAdMessageActivity extends Activity {

	/**
	 * Extra keys that the launching intent must use.
	 */
	public static String IS_SUCCESS = "isSuccess", ADDITIONAL_MESSAGE = "additionalMessage";
	protected TextView bodyDescription=null;

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.disablead_dialog_message);
	    bodyDescription =  (TextView) findViewById(R.id.bodyDescription);

	    Intent launchIntent = getIntent(); 
	    // A missing IS_SUCCESS extra counts as failure. If ADDITIONAL_MESSAGE is absent,
	    // getStringExtra gives null and the concatenation appends the literal text "null".
	    if (launchIntent.getBooleanExtra(IS_SUCCESS, false)){
	    	bodyDescription.setText(Html.fromHtml(getResources().getString(R.string.disableAdDialog_messageDescriptionSuccess) + "<br/><br/>" + launchIntent.getStringExtra(ADDITIONAL_MESSAGE)));
	    } else {
	    	bodyDescription.setText(Html.fromHtml(getResources().getString(R.string.disableAdDialog_messageDescriptionError) + "<br/><br/>" + launchIntent.getStringExtra(ADDITIONAL_MESSAGE)));
	    }
		
	}

	public void onClick(View clickedView){
		finish();
	}
}
