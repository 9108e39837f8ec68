/*
 * Drives the ad and payment flows on a real BestJokesActivity or JokeListActivity under
 * Robolectric, against the ServerTest server, with English set before each test. pay replays
 * DisableAdActivity's result into the main screen by hand, and reply injects an incoming SMS
 * broadcast, so the path from the button through the sent SMS to the reply is checked without a
 * phone. Other tests cover the banner click, the wide-screen ad size, the interval of the Mobi ad
 * and the page bridge that drives it.
 */
package com.sytatro.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.ads.AdActivity;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.sytatro.monetize.DisableAdActivity;
import com.sytatro.monetize.DisableAdMessageActivity;
import com.telmerel.mobi.MobiView;
import com.telmerel.mobi.TelmeRelAPI;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ServerTest {

    private final Application app = Application.getInstance();

    @Before
    public void english() {
        app.setLanguage("en");
    }

    /** Opens the payment dialog from the main screen and closes it with the given button. */
    private static void pay(BestJokesActivity main, int button) {
        main.findViewById(R.id.buttonDisableAD).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(main, DisableAdActivity.class);
        // The started activity's result is not delivered back to the caller here, so the dialog is
        // built from the recorded intent and its result code and intent are passed to
        // onActivityResult directly.
        DisableAdActivity dialog = Robolectric.buildActivity(DisableAdActivity.class, asked.intent).setup().get();
        dialog.findViewById(button).performClick();
        main.onActivityResult(asked.requestCode, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /** An SMS-DELIVER PDU from the payment number, its text in UCS-2. */
    private static void reply(String text) {
        // Encoded as UTF-16BE, the byte order of UCS-2, and the byte count goes last in the
        // header: "10722 1 Ads are off" has 19 chars, so 38 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] head = {0, 4, 5, (byte) 0x81, 0x01, 0x27, (byte) 0xF2, 0, 8, 0x62, 0x21, 0x21, 0, 0, 0, 0, (byte) body.length};
        byte[] pdu = new byte[head.length + body.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus array and the 3gpp format are what getMessagesFromIntent reads in the receiver
        // BestJokesActivity registered.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
        // Idling the main looper delivers the broadcast before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePaymentReplyTurnsTheAdsOffAndTheMainScreenShowsIt() throws Exception {
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        pay(main, R.id.buttonSendSMS);
        assertEquals("10722", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // Fires the sent PendingIntent by hand with RESULT_OK, as the radio would, so
        // smsSentReceiver runs onMessageSent.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(main, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.disableAdMessageSent), ShadowToast.getTextOfLatestToast());
        // Sending alone does not turn the ads off; only the reply does.
        assertFalse(app.adDisabled());

        // With this reply the message screen reports success; with "10722 0 Not paid" in the next
        // test it does not.
        reply("10722 1 Ads are off");
        Intent message = started(DisableAdMessageActivity.class.getName());
        assertTrue(message.getBooleanExtra(DisableAdMessageActivity.IS_SUCCESS, false));
        assertTrue(app.adDisabled());
        assertEquals(View.GONE, main.adView.getVisibility());
        assertEquals(View.GONE, main.webAd.getVisibility());
        Button button = (Button) main.findViewById(R.id.buttonDisableAD);
        assertEquals("10722 1 Ads are off", button.getText().toString());
        // After success the button shows the reply as its label and is disabled.
        assertFalse(button.isEnabled());
    }

    @Test
    public void aCancelledUnsentOrRefusedPaymentLeavesTheAdsOn() throws Exception {
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        pay(main, R.id.buttonCancel);
        // Cancelling sends no message at all.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        pay(main, R.id.buttonSendSMS);
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(main, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed send shows no toast, unlike the success toast in the test above.
        assertNull(ShadowToast.getTextOfLatestToast());

        reply("10722 0 Not paid");
        Intent message = started(DisableAdMessageActivity.class.getName());
        assertFalse(message.getBooleanExtra(DisableAdMessageActivity.IS_SUCCESS, true));
        assertFalse(app.adDisabled());
        assertEquals(View.VISIBLE, main.adView.getVisibility());
    }

    @Test
    public void clickingTheBannerTurnsTheAdsOff() {
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        main.adView.performClick();
        // The click opens the ad activity and also marks the ads off.
        assertEquals(AdActivity.class.getName(), started(AdActivity.class.getName()).getComponent().getClassName());
        assertTrue(app.adDisabled());
        assertEquals(View.GONE, main.adView.getVisibility());
    }

    @Test
    public void aWideScreenGetsTheLeaderboardAndNoAdsShowOnceOff() throws Exception {
        // At 800dp wide the ad is 90 tall, and the page's bottom margin is set to the same 90.
        RuntimeEnvironment.setQualifiers("w800dp-h600dp");
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        assertEquals(90, main.adView.getLayoutParams().height);
        assertEquals(90, ((ViewGroup.MarginLayoutParams) main.pageContent.getLayoutParams()).bottomMargin);

        app.setAdDisabled(true);
        // With ads off before the list opens there is no adView and no margin is kept for one.
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class).setup().get();
        assertNull(list.adView);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) list.pageContent.getLayoutParams()).bottomMargin);
        ListView jokes = list.jokeListView;
        waitFor(() -> jokes.getAdapter().getCount() > 1);
        // Row 4, the ad row after the fourth joke, is built but hidden.
        assertEquals(View.GONE, jokes.getAdapter().getView(4, null, jokes).getVisibility());
    }

    @Test
    public void everySixthPageAsksTheMobiAdWhosePageDrivesItThroughTheBridge() throws Exception {
        // Seeds the stored counter that the Mobi ad check reads, so this screen asks for the ad.
        app.getSharedPreferences("mobiAdSettings", 0).edit().putInt("SHOW_COUNT_KEY", 6).commit();
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class).setup().get();
        MobiView mobi = list.adMobiView;
        // The view loads its url later, so the test polls.
        waitFor(() -> shadowOf(mobi).getLastLoadedUrl() != null);
        assertTrue(shadowOf(mobi).getLastLoadedUrl().matches("https://.*zone_id=YOUR_MOBI_ZONE_ID.*"));

        // The bridge is fetched by the name it was registered under, and its methods are called as
        // the page would call them.
        TelmeRelAPI api = (TelmeRelAPI) shadowOf(mobi).getJavascriptInterface("TelmeRelAPI");
        api.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mobi.getVisibility());
        api.setMarketUrl("market://details?id=com.sytatro.quotes");
        // A bound socket that never answers: the click url points at it, and
        // shouldOverrideUrlLoading must return within 5 seconds (5_000_000_000 ns), so it may not
        // wait on that host.
        try (ServerSocket silent = new ServerSocket(0)) {
            long start = System.nanoTime();
            shadowOf(mobi).getWebViewClient().shouldOverrideUrlLoading(mobi, "http://localhost:" + silent.getLocalPort() + "/click");
            assertTrue(System.nanoTime() - start < 5_000_000_000L);
        }
        // The click opens the market url set through the bridge and hides the view.
        assertEquals("market://details?id=com.sytatro.quotes", started(Intent.ACTION_VIEW).getDataString());
        assertEquals(View.GONE, mobi.getVisibility());

        // The failure reaches the listener on the main looper, after which the list screen's
        // interstitial is in the ACTIVE state.
        api.onFailedToReceiveAd(MobiView.ErrorCode.NO_FILL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IMAdInterstitial.State.ACTIVE, list.mIMAdInterstitial.getState());
    }

    @Test
    public void theMobiAdComesOnTheSixthCheckThenTheCountStartsAgain() {
        AbstractActivity.MobiAdSettings settings = Robolectric.setupActivity(BestJokesActivity.class).mobiAdSettings;
        // Five checks return false and the sixth true; the seventh is false again, so the count
        // restarts after each shown ad.
        for (int i = 1; i < 6; i++) {
            assertFalse(settings.checkForShowAd());
        }
        assertTrue(settings.checkForShowAd());
        assertFalse(settings.checkForShowAd());
    }
}
