/*
 * Builds the main screen: a button for each entry of the categories array, each tagged with its
 * index as the category id, plus the language and disable-ads buttons, the OurApps view and a web
 * ad. With no saved language it opens SelectLanguageActivity and calls onLanguageSelected only
 * after the result; otherwise it calls it at once. Buying the ads off runs from the
 * DisableAdActivity result to an SMS to PAYMENT_NUMBER, whose send status comes back through
 * smsSentReceiver and whose reply from that number reaches onMessageReceived through
 * smsReceivedReceiver. Both receivers are registered in onCreate and unregistered in onDestroy,
 * and a push url in the starting or a new intent is opened.
 */
package com.sytatro.smile;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sytatro.monetize.DisableAdActivity;
import com.sytatro.ourapps.OurApps;
import com.sytatro.webad.WebAd;

/**
 * Main screen: one button per joke category, the language and disable-ads buttons, one of the
 * maker's other apps and the ads. Paying to turn the ads off is an SMS to PAYMENT_NUMBER, whose
 * reply comes back from the same number.
 */
public class BestJokesActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Also the sender whose replies count; smsReceivedReceiver ignores messages from any other
     * address.
     */
    public static final String PAYMENT_NUMBER = "10722";
    public static final String PAYMENT_TEXT = "SMILE";
    public static final String ACTION_SMS_SENT = "com.sytatro.smile.SMS_SENT";

    protected View pageContent;
    protected LinearLayout categoriesLayout;
    protected Button disableAdButton;
    protected OurApps ourApps;

    /**
     * Reached through the PendingIntent built in onActivityResult; getResultCode is RESULT_OK when
     * the message left, otherwise an SmsManager error code, which goes into the error text.
     */
    protected BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResultCode() == RESULT_OK) {
                onMessageSent();
            } else {
                onPaymentError("SMS not sent: " + getResultCode());
            }
        }
    };

    protected BroadcastReceiver smsReceivedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One broadcast may hold several messages, such as the parts of a long reply; each one
            // from the payment number is passed on separately.
            for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                if (PAYMENT_NUMBER.equals(sms.getOriginatingAddress())) {
                    onMessageReceived(sms.getMessageBody());
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hands the layout and the ad view id to the base class's onCreate before any view is
        // looked up.
        super.onCreate(R.layout.best_jokes_activity, R.id.adMob, savedInstanceState);
        getGaTracker().trackPageView("/bestJokesActivity");
        Application app = Application.getInstance();

        pageContent = findViewById(R.id.pageContent);
        categoriesLayout = (LinearLayout) findViewById(R.id.categoriesLayout);
        String[] categories = getResources().getStringArray(R.array.categories);
        for (int i = 0; i < categories.length; i++) {
            Button button = (Button) getLayoutInflater().inflate(R.layout.category_button_styled, categoriesLayout, false);
            button.setText(categories[i]);
            // The tag is the category's index in the array, the id read back in onClick and by
            // getCategoryNameById.
            button.setTag(i);
            button.setOnClickListener(this);
            // Added at index i, so the buttons keep the array's order ahead of the layout's other
            // children.
            categoriesLayout.addView(button, i);
        }
        findViewById(R.id.buttonLanguage).setOnClickListener(this);
        disableAdButton = (Button) findViewById(R.id.buttonDisableAD);
        disableAdButton.setOnClickListener(this);
        // Hidden when ads were already turned off in an earlier run.
        if (app.adDisabled()) {
            disableAdButton.setVisibility(View.GONE);
        }

        ourApps = new OurApps(this, app.getUrlLoader());
        categoriesLayout.addView(ourApps);
        webAd = new WebAd(this, WebAd.AD_SIZE_320X50);
        categoriesLayout.addView(webAd);
        updateAdUI();

        // Each registration here is undone in onDestroy; without that pairing the activity would
        // leak its receivers.
        registerReceiver(smsSentReceiver, new IntentFilter(ACTION_SMS_SENT));
        registerReceiver(smsReceivedReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

        // With no saved language, the server calls in onLanguageSelected wait for the result of
        // SelectLanguageActivity.
        if (app.getLanguage() == null) {
            selectLanguage();
        } else {
            onLanguageSelected();
        }
        if (!app.adDisabled()) {
            loadFullScreenAd();
        }
        openPushUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that first
        // created this activity.
        setIntent(intent);
        openPushUrl(intent);
    }

    /** A push notification brings the url of what it tells of; reminders bring none. */
    protected void openPushUrl(Intent intent) {
        String url = intent.getStringExtra(GCMIntentService.PUSH_NOTIFICATION_URL_FIELD);
        // An empty url, as a reminder push carries, is skipped like a missing one.
        if (url != null && url.length() > 0) {
            Application.getInstance().openLink(url);
        }
    }

    protected void selectLanguage() {
        startActivityForResult(new Intent(this, SelectLanguageActivity.class), SelectLanguageActivity.SELECT_LANGUAGE_ACTIVITY);
    }

    /** What asks the server in the chosen language starts once there is one. */
    protected void onLanguageSelected() {
        ourApps.showAppInfo();
        GCMManager.getInstance().checkRegistration(this);
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.buttonLanguage:
                selectLanguage();
                break;
            case R.id.buttonDisableAD:
                startActivityForResult(new Intent(this, DisableAdActivity.class), DisableAdActivity.DISABLE_AD_ACTIVITY);
                break;
            default:
                Intent intent = new Intent(this, JokeListActivity.class);
                // Any view other than the two buttons above is taken to be a category button,
                // whose Integer tag becomes the category id.
                intent.putExtra(JokeListActivity.CATEGORY_ID, (Integer) clickedView.getTag());
                startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectLanguageActivity.SELECT_LANGUAGE_ACTIVITY && resultCode == RESULT_OK) {
            // Saved before onLanguageSelected, so the server calls it starts already use the new
            // language id.
            Application.getInstance().setLanguage(data.getStringExtra("language"));
            onLanguageSelected();
        } else if (requestCode == DisableAdActivity.DISABLE_AD_ACTIVITY) {
            // Only an OK result with sendSMS true sends the message; any other result counts as
            // cancelled.
            if (resultCode == RESULT_OK && data.getBooleanExtra("sendSMS", false)) {
                // Wraps ACTION_SMS_SENT, so the send result comes back to smsSentReceiver.
                PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_SMS_SENT), 0);
                // No delivery report is asked for; success is learned only from the reply SMS.
                SmsManager.getDefault().sendTextMessage(PAYMENT_NUMBER, null, PAYMENT_TEXT, sentIntent, null);
            } else {
                onPaymentCanceled();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the two registrations made in onCreate, before super.onDestroy.
        unregisterReceiver(smsSentReceiver);
        unregisterReceiver(smsReceivedReceiver);
        super.onDestroy();
    }

    @Override
    public void updateLayoutHeight() {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pageContent.getLayoutParams();
        // Only the bottom margin changes, to the base class's getContentBottomMargin; the other
        // three are kept.
        mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, getContentBottomMargin());
        // Needed because changing the params object in place does not by itself trigger a new
        // layout.
        pageContent.requestLayout();
    }
}
