package com.sytatro.smile.rateus;

import static com.sytatro.smile.ServerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sytatro.smile.Application;
import com.sytatro.smile.JokeListActivity;
import com.sytatro.smile.R;
import com.sytatro.smile.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest extends ServerTest {

    private final RateUsSettings settings = new RateUsSettings(RuntimeEnvironment.getApplication());

    private static RateUsActivity click(int button) {
        RateUsActivity rate = Robolectric.setupActivity(RateUsActivity.class);
        rate.findViewById(button).performClick();
        assertTrue(rate.isFinishing());
        return rate;
    }

    @Test
    public void theTwentiethPageLoadOpensThePromptAndRateOpensTheMarketForGood() throws Exception {
        Application.getInstance().setLanguage("en");
        settings.saveShowCount(20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeListActivity.class);
        Robolectric.buildActivity(JokeListActivity.class, intent).setup();
        waitFor(() -> started(RateUsActivity.class.getName()) != null);

        click(R.id.rateUsRateButton);
        assertEquals("market://details?id=com.sytatro.smile", started(Intent.ACTION_VIEW).getDataString());
        settings.saveShowCount(20);
        assertFalse(settings.checkForShowDialog());
    }

    @Test
    public void laterOnlyClosesAndNeverStopsThePrompt() {
        click(R.id.rateUsLaterButton);
        assertNull(started(Intent.ACTION_VIEW));
        settings.saveShowCount(20);
        assertTrue(settings.checkForShowDialog());
        click(R.id.rateUsNeverButton);
        settings.saveShowCount(20);
        assertFalse(settings.checkForShowDialog());
    }

    @Test
    public void thePromptComesOnTheTwentiethCheckThenTheCountStartsAgain() {
        for (int i = 1; i < 20; i++) {
            assertFalse(settings.checkForShowDialog());
        }
        assertTrue(settings.checkForShowDialog());
        assertFalse(settings.checkForShowDialog());
    }
}
