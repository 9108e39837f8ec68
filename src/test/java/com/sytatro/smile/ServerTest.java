package com.sytatro.smile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URI;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import jokesserver.JokesServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the jokes server replacement once, at the APP_DOMAIN the app was given. */
public abstract class ServerTest {

    protected static JokesServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = JokesServer.start(URI.create(Application.APP_DOMAIN).getPort(), Paths.get("stubs/server"));
        }
    }

    @After
    public void destroyImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    /** The last activity the given one started for a result of the class, dropping those after it. */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<?> started) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (!next.intent.getComponent().getClassName().equals(started.getName()));
        return next;
    }

    /** The last activity started of the class or action, dropping those after it; null if none. */
    public static Intent started(String classOrAction) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !classOrAction.equals(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
        return next;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = false;
        for (int i = 0; i < 1000 && !(met = condition.call()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(met);
    }
}
