/*
 * Shows one category's jokes as a paged list, with an ad row after every four jokes of a page and
 * a next-page button as the last row. onCreate sets up the views and either loads the first page
 * or restores saved jokes. loadJokesPage requests one page from the server, and on an ok status
 * updateUI appends it through the adapter and moves pageOffset on by PAGE_LIMIT. Across
 * recreation, onSaveInstanceState keeps the list view in Application and restoreState moves its
 * jokes to the new adapter. Leaving the screen clears that stored list.
 */
package com.sytatro.smile;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytatro.smile.view.JokeLayout;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class JokeListActivity extends AbstractActivity implements View.OnClickListener {

    public static final String FIELD_PAGE_OFFSET = "pageOffset";
    public static final String FIELD_LAST_POSITION = "lastVisiblePosition";
    public static final String FIELD_JOKES = "jsonJokes";

    /**
     * The next-page button gets id 0 when it is created, so onClick can tell it apart from the
     * back button.
     */
    public static final int BUTTON_NEXTPAGE_ID = 0;
    public static final String CATEGORY_ID = "categoryid";

    /**
     * Page size. pageOffset grows by this after each loaded page, and the next-page button shows
     * only while the joke count is a whole multiple of it.
     */
    public static final int PAGE_LIMIT = 10;
    
    /**
     * Offset of the next page to request, sent in PATH_GETJOKES. It starts at 0 and can be
     * restored from the saved state.
     */
    protected int pageOffset = 0;
    /**
     * Category taken from the CATEGORY_ID intent extra, or 0 when the extra is missing.
     */
    protected int categoryid = 0;

    protected TextView pageTitle;
    protected ImageButton backButton;
    protected ListView jokeListView;
    protected Button nextPageButton;
    protected LinearLayout pageContent;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(R.layout.joke_list_activity, R.id.adMob2, savedInstanceState);
        getGaTracker().trackPageView("/jokeListActivity");
        System.gc();

        categoryid = getIntent().getIntExtra(CATEGORY_ID, 0);
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        jokeListView = (ListView) findViewById(R.id.scrollContent);
        jokeListView.setAdapter(new JokeListAdapter());

        pageContent = (LinearLayout) findViewById(R.id.pageContent);

        pageTitle.setText(Application.getInstance().getCategoryNameById(categoryid));
        
        getGaTracker().trackEvent("category", (String)pageTitle.getText(), "", 1 );
        
        if (Application.getInstance().adDisabled()) {
            updateAdUI();
            updateLayoutHeight();
        }

        
        // A fresh start loads the first page; after recreation the jokes of the list kept in
        // Application are reused instead.
        if (savedInstanceState == null) {
            loadJokesPage();
        } else {
            restoreState(savedInstanceState);
        }
        updateLayoutHeight();
    }
    
    public void restoreState(Bundle savedInstanceState) { 
        int lastPosition = savedInstanceState.getInt(FIELD_LAST_POSITION);
        // This local shadows the field and is copied in only when positive, so a saved 0 leaves
        // the field at its initial 0.
        int pageOffset = savedInstanceState.getInt(FIELD_PAGE_OFFSET);
        // Reads the list saved in onSaveInstanceState; if it is null the new empty adapter stays
        // and no page is loaded. Its jokes move to this activity's adapter, whose rows and button
        // belong to this activity, and the old list is let go.
        ListView lv = Application.getInstance().getJokeListView();
      
        if (lv != null) {
            
            JokeListAdapter adapter = (JokeListAdapter) jokeListView.getAdapter();
            JokeListAdapter saved = (JokeListAdapter) lv.getAdapter();
            // Both the array and jokesLength must be copied: jokesLength counts jokes without ad
            // rows and decides whether the next-page button shows.
            adapter.setItems(saved.getJokes());
            adapter.jokesLength = saved.jokesLength;
            Application.getInstance().clearJokeListView();
            
            // Position 0 needs no scroll.
            if (lastPosition > 0) {
                jokeListView.smoothScrollToPosition(lastPosition);
            }
            
            if (pageOffset > 0) {
                this.pageOffset = pageOffset;
            }
        }
    }

    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case BUTTON_NEXTPAGE_ID:
                loadJokesPage();
                break;
            case R.id.backButton:
                // Back clears the list stored in Application before the activity finishes.
                Application.getInstance().clearJokeListView();
                finish();
                break;
        }
    }

    /**
     * Shows the progress dialog, then requests the page at pageOffset for the app's language id
     * and this category. Every path hides the dialog: an error, a non-ok status or an exception
     * hide it here, and the ok path hides it through updateUI.
     */
    protected void loadJokesPage() {

        Application app = Application.getInstance();
        app.showProgressDialog(this);

        System.gc();
        
        // Each load is tracked with the title and offset, for example "Title 10" for the second
        // page.
        getGaTracker().trackEvent("pageOffset", pageTitle.getText() + " " + String.valueOf(pageOffset), "", 1 );

        Application.getInstance()
                .getUrlLoader()
                .getJSONUrl(
                        String.format(Application.PATH_GETJOKES, app.getLanguageId(),
                                pageOffset, categoryid),
                        new UrlLoader.OnUrlLoadJsonListener() {

                            @Override
                            public void onError(String description) {
                                System.out.print(description);
                                Application.getInstance().hideProgressDialog();
                            }

                            @Override
                            public void onComplete(JSONObject content) {
                            	try {
                            	    if (content.getString("status").equals("ok")) {
                            	        updateUI(content.getJSONArray("data"));
                            	        showMobiAd();
                            	    } else {
                            	        Application.getInstance().hideProgressDialog();
                            	    }
                            	    
                            	} catch (Exception error) {
                            	    Application.getInstance().hideProgressDialog();
                            	}

                            }

                        });
    }

    /**
     * Appends the page with its ad rows, then moves the offset on, so a page loaded at offset 0
     * makes the next request use 10. The offset grows by PAGE_LIMIT even when the page is shorter.
     * A rate dialog is offered after each page.
     */
    protected void updateUI(JSONArray page) {

        ((JokeListAdapter) jokeListView.getAdapter()).addItems(page);
      
        pageOffset += PAGE_LIMIT;

        Application app = Application.getInstance();
        app.hideProgressDialog();
        app.showRateDialog(this);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {

        // This is a list position, so it counts ad rows too, and restoreState scrolls back to it.
        int lastPosition = jokeListView.getLastVisiblePosition();
        saveInstanceState.putInt(FIELD_LAST_POSITION, lastPosition);
        saveInstanceState.putInt(FIELD_PAGE_OFFSET, pageOffset);
        // The list view is kept in Application so restoreState can reuse its jokes after
        // recreation.
        Application.getInstance().setJokeListView(jokeListView);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Leaving by the system back key also drops the saved list, as the on-screen back button does.
    	if (isFinishing()) {
    	    Application.getInstance().clearJokeListView();
    	}
    }
    
    @Override
    public void updateLayoutHeight() {
         // Only the bottom margin changes, to getContentBottomMargin(); the other three margins
         // are kept.
         ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pageContent.getLayoutParams();
         mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, getContentBottomMargin());
         pageContent.requestLayout();
    }

    /**
     * Backs the list with one JSONArray that holds jokes and ad markers, plus one extra trailing
     * row for the next-page button. jokesLength counts only the jokes.
     */
    protected class JokeListAdapter extends BaseAdapter implements Serializable {

        protected JSONArray jokes = new JSONArray();
        protected int jokesLength = 0;
        protected LayoutInflater inflater;

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_BUTTON = 1;
        private static final int TYPE_AD = 2;

        private static final int TYPE_MAX_COUNT = 3;

        /**
         * Key that marks an array entry as an ad row instead of a joke.
         */
        protected static final String AD_OBJ = "adObj";
        
        public JokeListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public JSONArray getJokes() {
            return jokes;
        }

        @Override
        public int getItemViewType(int position) {
            
            // An entry with the AD_OBJ key is an ad. The position just past the array, which is
            // the extra row from getCount, makes getJSONObject throw; that is caught and the row
            // becomes the button. Any other entry is a joke.
            try {
                if (jokes.getJSONObject(position).has(AD_OBJ)) {
                    return TYPE_AD;
                }
            } catch (Exception error) {
                
            }
            
            return (position == jokes.length() ? TYPE_BUTTON : TYPE_ITEM);
        }

        @Override
        public int getViewTypeCount() {
            // Three view types let the ListView recycle a convertView only into a row of the same
            // type, which the casts in getView rely on.
            return TYPE_MAX_COUNT;
        }

        /**
         * Stores the given array itself, without refreshing the view or changing jokesLength;
         * restoreState sets jokesLength on its own.
         */
        public void setItems(JSONArray array) {
            this.jokes = array;
        }

        public void addItems(JSONArray array) {
            addItems(array, false);
        }

        /**
         * Appends each joke and, unless disableAd is set, one ad marker after every fourth joke of
         * this call. The counter restarts with each call, so a page of 10 gives 4 jokes, ad, 4
         * jokes, ad, 2 jokes: 12 entries, with jokesLength up by 10. Every marker is the same
         * adJsonObj instance. An exception stops the loop, but the jokes already added stay and
         * the view is still refreshed.
         */
        public void addItems(JSONArray array, Boolean disableAd) {
            try {
                int currentPosition = 0;
                JSONObject adJsonObj = new JSONObject();
                adJsonObj.put(AD_OBJ, true);
                
                for (int i = 0; i < array.length(); i++) {
                    currentPosition++;
                    this.jokes.put(array.getJSONObject(i));
                    
                    if (!disableAd) {
                        if (currentPosition == 4) {
                            this.jokes.put(adJsonObj);
                            currentPosition = 0;
                        }
                    }
                    this.jokesLength++;
                }
            } catch (Exception error) {

            }
            notifyDataSetChanged();

        }

        /**
         * Adds one entry with no ad marker and counts it as a joke.
         */
        public void addItem(JSONObject item) {
            this.jokes.put(item);
            this.jokesLength++;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                // One more than the array length, for the button row, so an empty array still
                // shows the button.
                count = jokes.length() + 1;
            } catch (Exception error) {

            }
            return count;
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null for the button row, where the index is past the array.
            JSONObject object = null;
            try {
                object = jokes.getJSONObject(position);
            } catch (Exception error) {

            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int type = getItemViewType(position);

            System.out.println("getView " + position + " " + convertView);

            // jObj is null for the button row; only the joke branch reads it.
            JSONObject jObj = getItem(position);

            // New views are built per type. The button row gets id BUTTON_NEXTPAGE_ID and this
            // activity as its listener, and each ad row gets its own AdView with a fresh request.
            if (convertView == null) {

                switch (type) {
                    case TYPE_ITEM:
                        view = new JokeLayout(JokeListActivity.this);
                        break;

                    case TYPE_BUTTON:
                        view = new LinearLayout(JokeListActivity.this);
                        inflater.inflate(R.layout.category_button_styled,
                                (ViewGroup) view);
                        Button btn = (Button) view.findViewById(R.id.button1);
                        btn.setId(BUTTON_NEXTPAGE_ID);
                        btn.setOnClickListener(JokeListActivity.this);
                        btn.setText(R.string.nextPageText);
                        btn.setGravity(Gravity.CENTER);
                        break;

                    case TYPE_AD:

                        view = new LinearLayout(JokeListActivity.this);
                        view.setPadding(0, 5, 0, 5);
                        ((LinearLayout)view).setGravity(Gravity.CENTER_HORIZONTAL);
                        // Create the AdView
                        AdView adViewRect = new AdView(JokeListActivity.this, AdSize.IAB_MRECT, getResources().getString(R.string.adMobId));
                        ((LinearLayout) view).addView(adViewRect);
                        ((LinearLayout) view).setGravity(Gravity.CENTER);

                        // Initiate a generic request to load it with an ad
                        AdRequest adRequest = new AdRequest();
                        adViewRect.loadAd(adRequest);
                        break;
                }
            } else {
                // A recycled joke row has its old image cleared before the new data is set.
                if (type == TYPE_ITEM) {
                    ((JokeLayout) view).clearImg();
                }
            }

            if (type == TYPE_ITEM) {
                // The setters run in order, and the first missing field stops the ones after it.
                try {
                    ((JokeLayout) view).setJokeId(jObj.getInt("id"));
                    ((JokeLayout) view).setJokeText(jObj.getString("description"));
                    ((JokeLayout) view).setMedia(jObj.getJSONObject("media"));
                } catch (Exception error) {

                }
            } else if (type == TYPE_BUTTON) {
                // jokesLength / PAGE_LIMIT is integer division before Math.ceil, so divider is the
                // remainder. With 23 jokes it is 23 - 20 = 3 and the button is hidden; with 20 it
                // is 0 and the button shows. A short last page therefore hides it.
                int divider = this.jokesLength - (int) (Math.ceil(this.jokesLength / PAGE_LIMIT) * PAGE_LIMIT);
                if (divider > 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }  else if (type == TYPE_AD) {
                // Ad rows stay in the array when ads are off and are hidden instead, both the
                // AdView and its wrapper.
                if (Application.getInstance().adDisabled()) {
                    ((LinearLayout)view).getChildAt(0).setVisibility(View.GONE); 
                    view.setVisibility(View.GONE);
                } else {
                    ((LinearLayout)view).getChildAt(0).setVisibility(View.VISIBLE); 
                    view.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }
    }

    public static class ViewHolder {
        public TextView textView;
    }
}
