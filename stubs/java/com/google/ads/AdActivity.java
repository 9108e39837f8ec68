/*
 * Stand-in for the AdMob SDK (no network): the screen an ad opens; it closes at once.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
