package com.sytatro.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void mainScreenShowsCategoriesOurAppAndAdsAndStartsPushRegistration() throws Exception {
        Application.getInstance().setLanguage("en");
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        assertEquals("Family", ((TextView) main.categoriesLayout.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        assertEquals(View.VISIBLE, main.webAd.getVisibility());
        assertNotNull(started(AdActivity.class.getName()));
        assertEquals(GCMIntentService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());

        waitFor(() -> main.ourApps.getVisibility() == View.VISIBLE);
        String title = ((TextView) main.findViewById(R.id.ourAppAppTitle)).getText().toString();
        main.ourApps.performClick();
        String link = started(Intent.ACTION_VIEW).getDataString();
        assertEquals(title.equals("Daily Quotes") ? "market://details?id=com.sytatro.quotes" : "market://details?id=com.sytatro.riddles", link);
    }

    @Test
    public void aCategoryOpensItsFirstPageOfJokesFromTheServer() throws Exception {
        Application.getInstance().setLanguage("en");
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        main.categoriesLayout.getChildAt(1).performClick();
        JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class, started(JokeListActivity.class.getName())).setup().get();
        assertEquals("Family", list.pageTitle.getText().toString());
        ListView jokes = list.jokeListView;
        waitFor(() -> jokes.getAdapter().getCount() == 3 + 1);
        assertEquals(24, ((JSONObject) jokes.getAdapter().getItem(0)).getInt("id"));
    }

    @Test
    public void firstStartAsksTheLanguageAndTheServerIsAskedInTheChosenOne() throws Exception {
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        ShadowActivity.IntentForResult asked = startedForResult(main, SelectLanguageActivity.class);
        SelectLanguageActivity select = Robolectric.buildActivity(SelectLanguageActivity.class, asked.intent).setup().get();
        select.findViewById(R.id.buttonLanguageRU).performClick();
        main.onActivityResult(asked.requestCode, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("ru", Application.getInstance().getLanguage());
        waitFor(() -> ((TextView) main.findViewById(R.id.ourAppAppTitle)).getText().toString().matches("Цитаты дня|Загадки для детей"));

        main.categoriesLayout.getChildAt(2).performClick();
        ListView jokes = Robolectric.buildActivity(JokeListActivity.class, started(JokeListActivity.class.getName())).setup().get().jokeListView;
        waitFor(() -> jokes.getAdapter().getCount() == 1 + 1);
        assertTrue(((JSONObject) jokes.getAdapter().getItem(0)).getString("description").startsWith("<p>Начальник"));

        main.findViewById(R.id.buttonLanguage).performClick();
        assertEquals(SelectLanguageActivity.SELECT_LANGUAGE_ACTIVITY, startedForResult(main, SelectLanguageActivity.class).requestCode);
    }
}
