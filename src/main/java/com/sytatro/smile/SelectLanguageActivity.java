package com.sytatro.smile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class SelectLanguageActivity extends Activity {

    /**
     * Request code callers can use to tell this activity's result apart.
     */
    public static final int SELECT_LANGUAGE_ACTIVITY = 10;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_language_activity);
    }

    /**
     * Falls back to English for any other view.
     */
    public void onClick(View clickedView) {
        String language = "en";
        switch (clickedView.getId()) {
            case R.id.buttonLanguageRU:
                language = "ru";
                break;
            case R.id.buttonLanguageEN:
                language = "en";
                break;
        }

        // The chosen language travels in the result extra "language".
        Intent intent = new Intent(null, Uri.parse("content://jokes/"));
        intent.putExtra("language", language);
        setResult(RESULT_OK, intent);

        finish();
    }
}
