package com.sytatro.smile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command: the app's first start under Robolectric against the jokes server replacement.
 * The language asked for is the property "language" (en or ru); the main screen's texts are
 * printed and its picture saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        final BestJokesActivity main = Robolectric.setupActivity(BestJokesActivity.class);
        ShadowActivity.IntentForResult asked = startedForResult(main, SelectLanguageActivity.class);
        Activity select = Robolectric.buildActivity(SelectLanguageActivity.class, asked.intent).setup().get();
        System.out.println("First start asks: " + texts(select.getWindow().getDecorView()));
        int choice = "ru".equals(System.getProperty("language")) ? R.id.buttonLanguageRU : R.id.buttonLanguageEN;
        select.findViewById(choice).performClick();
        main.onActivityResult(asked.requestCode, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        // Robolectric starts no service by itself: the host hands GCM's registration to it here.
        Intent registration = shadowOf(main.getApplication()).getNextStartedService();
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        final ImageView ourAppImg = (ImageView) main.findViewById(R.id.ourAppImg);
        waitFor(() -> ourAppImg.getDrawable() instanceof BitmapDrawable && server.devices.size() > 0);
        System.out.println("GCM registration sent to the server: " + server.devices);

        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen: " + texts(screen));
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
