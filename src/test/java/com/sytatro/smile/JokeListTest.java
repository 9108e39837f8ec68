/*
 * Opens JokeListActivity for a category against the ServerTest server and checks paging, rotation,
 * ad rows, error reporting and a joke card's save and share buttons. nextPage clicks the load-more
 * button in the list's last row and waits for the row count to reach the expected total. Each full
 * page of ten jokes adds two ad rows, and one more row holds the button, so the first page gives
 * 13 rows.
 */
package com.sytatro.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytatro.share.ShareDialog;
import com.sytatro.share.ShareItem;
import com.sytatro.smile.view.JokeLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JokeListTest extends ServerTest {

    @Before
    public void english() {
        Application.getInstance().setLanguage("en");
    }

    private static ActivityController<JokeListActivity> open(int categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JokeListActivity.class);
        return Robolectric.buildActivity(JokeListActivity.class, intent.putExtra(JokeListActivity.CATEGORY_ID, categoryId)).setup();
    }

    private static void nextPage(ListView list, int rows) throws Exception {
        // The load-more row is the last one, and its button is that row's first child.
        int button = list.getAdapter().getCount() - 1;
        ((ViewGroup) list.getAdapter().getView(button, null, list)).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void pagesLoadUntilAShortOneAndTheListOutlivesARotationUntilBack() throws Exception {
        ActivityController<JokeListActivity> controller = open(0);
        ListView list = controller.get().jokeListView;
        // Ten jokes, two ad rows and the button row.
        waitFor(() -> list.getAdapter().getCount() == 10 + 2 + 1);
        assertEquals("Best jokes", controller.get().pageTitle.getText().toString());
        JSONArray jokes = ((JokeListActivity.JokeListAdapter) list.getAdapter()).getJokes();

        // recreate runs the same destroy and create a rotation does; the new activity must take
        // back the same adapter data from the Application.
        controller.recreate();
        ListView kept = controller.get().jokeListView;
        assertSame(jokes, ((JokeListActivity.JokeListAdapter) kept.getAdapter()).getJokes());
        // The second page gives 20 jokes, 4 ad rows and the button, and pageOffset becomes 20.
        nextPage(kept, 20 + 4 + 1);
        assertEquals(20, controller.get().pageOffset);
        // The third page has only 3 jokes, which adds no ad row, and the button row at index 27 is
        // hidden.
        nextPage(kept, 23 + 4 + 1);
        assertEquals(View.GONE, kept.getAdapter().getView(27, null, kept).getVisibility());
        controller.get().findViewById(R.id.backButton).performClick();
        assertTrue(controller.get().isFinishing());
        // Leaving by the back button clears the list kept on the Application.
        assertNull(Application.getInstance().getJokeListView());
    }

    @Test
    public void aPageThatFailsToLoadIsReportedOnceOnTheMainThreadAndFreesTheScreen() throws Exception {
        // With the server stopped, every load fails.
        server.stop();
        server = null;
        open(0);
        List<String> calls = new ArrayList<>();
        // Called directly with the domain root so one listener's calls can be recorded.
        Application.getInstance().getUrlLoader().getJSONUrl(Application.APP_DOMAIN, new UrlLoader.OnUrlLoadJsonListener() {
            public void onComplete(JSONObject content) {
                calls.add("complete");
            }

            public void onError(String description) {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "background");
            }
        });
        // Waits until the error has arrived and the progress dialog has been hidden.
        waitFor(() -> !calls.isEmpty() && Application.getInstance().progressDialog == null);
        // Exactly one call, onError, made on the main thread.
        assertEquals(Arrays.asList("main"), calls);
    }

    @Test
    public void adRowsFollowEachFourthJokeOfAPageAndTheButtonHidesAfterAShortPage() throws Exception {
        ListView list = open(3).get().jokeListView;
        // A fresh adapter, made through the activity as an inner class, so the server's pages do
        // not affect its rows.
        JokeListActivity.JokeListAdapter adapter = ((JokeListActivity) list.getContext()).new JokeListAdapter();
        JSONArray page = new JSONArray();
        for (int i = 0; i < 10; i++) {
            page.put(new JSONObject().put("id", i));
        }
        adapter.addItems(page);
        // Ad rows have view type 2: with ten jokes they sit at positions 4 and 9, after the fourth
        // and eighth joke, and position 10 holds a joke again.
        assertEquals(2, adapter.getItemViewType(4));
        assertEquals(2, adapter.getItemViewType(9));
        assertEquals(0, adapter.getItemViewType(10));
        // Row 12, the button after a full page, is visible.
        assertEquals(View.VISIBLE, adapter.getView(12, null, list).getVisibility());
        // Adding one joke with the extra true flag, as after a short page, gives 13 rows plus the
        // button, and the button row is hidden.
        adapter.addItems(new JSONArray().put(new JSONObject().put("id", 10)), true);
        assertEquals(13 + 1, adapter.getCount());
        assertEquals(View.GONE, adapter.getView(13, null, list).getVisibility());
    }

    @Test
    public void aJokeCardShowsItsTextAndPhotoSavesThePhotoAndShares() throws Exception {
        // Saving needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = open(0).get().jokeListView;
        waitFor(() -> list.getAdapter().getCount() > 1);
        JokeLayout card = (JokeLayout) list.getAdapter().getView(2, null, list);
        assertEquals("My phone battery lasts longer than my plans for the weekend.", ((TextView) card.findViewById(R.id.jokeText)).getText().toString());
        ImageView photo = (ImageView) ((ViewGroup) card.findViewById(R.id.listImages)).getChildAt(0);
        waitFor(() -> photo.getDrawable() != null);
        // Gives the card a real size before saving; a view never laid out has zero width and
        // height.
        card.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        card.layout(0, 0, 320, card.getMeasuredHeight());

        card.findViewById(JokeLayout.BUTTON__ID_SAVE).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "TimeToSmile").listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // The file begins with the JPEG start-of-image marker FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(list.getResources().getString(R.string.jokeSaveOK), ShadowToast.getTextOfLatestToast());

        card.findViewById(JokeLayout.BUTTON__ID_SHARE).performClick();
        // The share button passes a ShareItem to ShareDialog as a serializable extra.
        ShareItem item = (ShareItem) started(ShareDialog.class.getName()).getSerializableExtra(ShareDialog.EXTRA_SHAREITEM_NAME);
        assertEquals("http://www.jokesite.example/en/joke/3?redirect=false", item.link);
        assertEquals(Application.APP_DOMAIN + "photos/photo1.png", item.imgUrl);
    }
}
