/*
 * Holds the one Application instance that other classes reach through getInstance; it is set in
 * onCreate, so getInstance returns null until the platform has created the app. Saved settings
 * live in the private "settings" preferences, which the language pair and the ads-off pair both
 * read and write. setAdDisabled with a text also broadcasts the change so open screens can react.
 * onCreate also builds the shared UrlLoader and image display options, initialises the image
 * loader and creates a Share with the analytics tracker, and the class keeps one progress dialog
 * and a list view that screens may park here across a rotation.
 */
package com.sytatro.smile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Toast;

import com.sytatro.share.Share;
import com.sytatro.smile.rateus.RateUsActivity;
import com.sytatro.smile.rateus.RateUsSettings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's singleton: server paths, saved settings (language, ads off), shared helpers and the
 * list kept over a rotation.
 */
public class Application extends android.app.Application {

    /** The jokes server; the JVM property APP_DOMAIN points runs and tests at another one. */
    public static final String APP_DOMAIN = System.getProperty("APP_DOMAIN", "http://api.jokesite.example/");
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Fill with String.format as language id, paging offset and category id, in that order:
     * English id 2, offset 20 and category 0 give APP_DOMAIN +
     * "jokes/?language_id=2&offset=20&category_id=0".
     */
    public static final String PATH_GETJOKES = APP_DOMAIN + "jokes/?language_id=%d&offset=%d&category_id=%d";
    /**
     * The device id and the language code fill the two %s slots in that order.
     */
    public static final String PATH_PUSH_REGISTERDEVICE = APP_DOMAIN + "push/register/?device_id=%s&language=%s";
    public static final String PATH_PUSH_UNREGISTERDEVICE = APP_DOMAIN + "push/unregister/?device_id=%s";

    /** The ads-off broadcast: FIELD_VISIBLE holds whether ads are off, FIELD_VISIBLE_TEXT the reply. */
    public static final String BROADCASTNAME_AD_VISIBLE = "com.sytatro.smile.AD_VISIBLE";
    /**
     * Shares its key string with SETTING_AD_DISABLED, but this one names an intent extra, not a
     * preference.
     */
    public static final String FIELD_VISIBLE = "adDisabled";
    public static final String FIELD_VISIBLE_TEXT = "adDisabledText";

    public static final String MARKET_GOOGLEPLAY = "googleplay";
    public static final String MARKET_SAMSUNG = "samsung";
    public static final String FOR_MARKET = MARKET_GOOGLEPLAY;

    protected static final String SETTING_LANGUAGE = "language";
    protected static final String SETTING_AD_DISABLED = "adDisabled";

    /**
     * Written only in onCreate; static so code holding no Context can still reach the app.
     */
    private static Application singleton = null;

    protected SharedPreferences settings;
    protected UrlLoader urlLoader;
    protected DisplayImageOptions options;
    protected ProgressDialog progressDialog;
    protected ListView jokeListView;

    public static Application getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the rest of onCreate and every later caller of getInstance see this
        // instance.
        singleton = this;
        // Every setting getter and setter below goes through this object, so they work only after
        // onCreate has run.
        settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        urlLoader = new UrlLoader();
        // One options object, caching images both in memory and on disk, handed to every caller of
        // getOptions.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The image loader must be initialised once before use; its default configuration is built
        // from this context.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new Share(getTracker(this));
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Scales by the screen density and truncates toward zero: 50 dp at density 1.5 gives 75
        // px, and 3 dp at 1.5 gives 4, since 4.5 is cut down.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /** The saved language, "ru" or "en"; null until the user has chosen one. */
    public String getLanguage() {
        return settings.getString(SETTING_LANGUAGE, null);
    }

    public void setLanguage(String language) {
        // commit writes synchronously, so the value is stored when this returns.
        settings.edit().putString(SETTING_LANGUAGE, language).commit();
    }

    /** The server's id of the language: 1 for Russian, 2 for English. */
    public int getLanguageId() {
        // Any value other than "ru", including null before a choice, maps to 2, so English is the
        // default id.
        return "ru".equals(getLanguage()) ? 1 : 2;
    }

    public void openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The Application context is not an Activity, and the platform rejects starting an
        // activity from it without NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public GoogleAnalyticsTracker getTracker(Context context) {
        return GoogleAnalyticsTracker.getInstance();
    }

    public boolean adDisabled() {
        // Defaults to false, so ads show until the flag has been saved as true.
        return settings.getBoolean(SETTING_AD_DISABLED, false);
    }

    public void setAdDisabled(boolean adDisabled) {
        settings.edit().putBoolean(SETTING_AD_DISABLED, adDisabled).commit();
    }

    /** Saves the flag and tells the open screens, which show the text on the disable-ads button. */
    public void setAdDisabled(boolean adDisabled, String text) {
        // Saved before broadcasting, so a receiver that reads adDisabled while handling the
        // broadcast already gets the new value.
        setAdDisabled(adDisabled);
        Intent intent = new Intent(BROADCASTNAME_AD_VISIBLE);
        intent.putExtra(FIELD_VISIBLE, adDisabled);
        intent.putExtra(FIELD_VISIBLE_TEXT, text);
        sendBroadcast(intent);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public UrlLoader getUrlLoader() {
        return urlLoader;
    }

    /** Category ids are the indexes of the categories array. */
    public String getCategoryNameById(int id) {
        // Throws ArrayIndexOutOfBoundsException for an id outside 0 to length minus 1 of the
        // array.
        return getResources().getStringArray(R.array.categories)[id];
    }

    public void showProgressDialog(Activity activity) {
        // Dismisses any dialog already showing, so at most one is held and none is left open
        // without a reference.
        hideProgressDialog();
        // Indeterminate, with no title and no message, and tied to the given activity's window.
        progressDialog = ProgressDialog.show(activity, null, null, true);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Cleared so that a second call does nothing.
            progressDialog = null;
        }
    }

    public void showRateDialog(Activity activity) {
        // RateUsSettings decides from the activity whether the rating screen is due; only then is
        // it started.
        if (new RateUsSettings(activity).checkForShowDialog()) {
            activity.startActivity(new Intent(activity, RateUsActivity.class));
        }
    }

    public ListView getJokeListView() {
        return jokeListView;
    }

    public void setJokeListView(ListView listView) {
        // Held on the Application, which outlives any one activity, so a recreated screen can take
        // the same list back.
        jokeListView = listView;
    }

    public void clearJokeListView() {
        jokeListView = null;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }
}
