/*
 * Runs ShareDialog under Robolectric with one fixed ShareItem and checks each share route. The
 * Facebook button posts the link to the feed and shows the published toast. The VK button appears
 * only once an activity of that package is registered for ACTION_SEND, and its intent carries the
 * link. The Other button puts description and link into a chooser. Polling and finding started
 * activities use the helpers from ServerTest.
 */
package com.sytatro.share;

import static com.sytatro.smile.ServerTest.started;
import static com.sytatro.smile.ServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.facebook.Request;
import com.sytatro.smile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * Builds the item the dialog reads from EXTRA_SHAREITEM_NAME; setup runs create, start and
     * resume, so the views exist.
     */
    private static ShareDialog open() {
        ShareItem item = new ShareItem();
        item.title = "Time to Smile";
        item.description = "A joke";
        item.link = "http://www.jokesite.example/en/joke/3?redirect=false";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialog.class);
        return Robolectric.buildActivity(ShareDialog.class, intent.putExtra(ShareDialog.EXTRA_SHAREITEM_NAME, item)).setup().get();
    }

    @Test
    public void facebookAsksToPublishThenPostsTheJokeToTheFeed() throws Exception {
        ShareDialog dialog = open();
        dialog.findViewById(R.id.buttonFacebook).performClick();
        // Polls until the dialog calls finish, which marks the end of the publish round.
        waitFor(dialog::isFinishing);
        assertEquals(dialog.getString(R.string.shareFacebookPublished), ShadowToast.getTextOfLatestToast());
        // Reads the newest feed entry, so posts from earlier runs do not matter.
        assertEquals("http://www.jokesite.example/en/joke/3?redirect=false", Request.FEED.get(Request.FEED.size() - 1).getString("link"));
    }

    @Test
    public void vkShowsOnlyWithItsAppOtherOpensTheChooserCancelCloses() throws Exception {
        // A dialog opened before the package manager knows the app keeps the button hidden.
        assertEquals(View.GONE, open().findViewById(R.id.buttonVkontakte).getVisibility());
        ComponentName vkSend = new ComponentName("com.vkontakte.android", "com.vkontakte.android.SendActivity");
        // The activity is registered for ACTION_SEND both without a type and with text/plain, so a
        // query in either form finds it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(vkSend);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(vkSend, filter);
        filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(vkSend, filter);
        // Reopened, so the check runs against the package manager that now holds the app.
        ShareDialog dialog = open();
        View vk = dialog.findViewById(R.id.buttonVkontakte);
        assertEquals(View.VISIBLE, vk.getVisibility());
        vk.performClick();
        assertEquals("http://www.jokesite.example/en/joke/3?redirect=false",
                started("com.vkontakte.android.SendActivity").getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.buttonOther).performClick();
        Intent chooser = started(Intent.ACTION_CHOOSER);
        // The chooser's inner intent joins description and link with a newline, while the VK
        // intent above carries the link alone.
        assertEquals("A joke\nhttp://www.jokesite.example/en/joke/3?redirect=false",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.buttonCancel).performClick();
        assertTrue(dialog.isFinishing());
    }
}
