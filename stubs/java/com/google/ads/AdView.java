/*
 * Stand-in for the AdMob SDK (no network): a banner that shows the word "Ad" at its size once
 * loaded; a click opens AdActivity through the activity's startActivityForResult, as the SDK does.
 */
package com.google.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	public AdView(final Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
		setTextColor(Color.WHITE);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivityForResult(new Intent(activity, AdActivity.class), 0);
			}
		});
	}

	public void loadAd(AdRequest request) {
		setText("Ad");
	}

	public void destroy() {
		setOnClickListener(null);
	}
}
