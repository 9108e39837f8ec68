package com.sytatro.smile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

    @Test
    public void mainScreenOpensACategoryPageFromTheServer() throws Exception {
        Application.getInstance().setLanguage("en");
        BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        Button family = (Button) ((android.view.ViewGroup) main.findViewById(R.id.categoriesLayout)).getChildAt(1);
        assertEquals("Family", family.getText().toString());

        family.performClick();
        Intent opened;
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(JokeListActivity.class.getName()));
        final JokeListActivity list = Robolectric.buildActivity(JokeListActivity.class, opened).setup().get();
        assertEquals("Family", ((TextView) list.findViewById(R.id.pageTitle)).getText().toString());
        final ListView jokes = (ListView) list.findViewById(R.id.scrollContent);
        waitFor(() -> jokes.getAdapter().getCount() > 1);
        assertEquals(3 + 1, jokes.getAdapter().getCount());
    }
}
