/*
 * Shared Robolectric test helpers. They start the real app, hook up the game's callback, point
 * requests at a MockWebServer, and drive the paused main looper while background work posts to it.
 */
package com.lanbero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.utils.HTLogUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

/** Test helpers: the app's start as a launcher makes it, the game's callback, the main looper. */
public final class TestApp {
    /** Starts the app as a launcher would: the manifest's application, then its launcher activity. */
    public static Activity start() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The launcher intent comes from the merged manifest, so the test starts whichever
        // activity the app declares instead of a named class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, leaving the activity in the
        // foreground.
        return org.robolectric.Robolectric.buildActivity(cls, launch).setup().get();
    }

    /** Starts the app with the game's callback collecting into the returned list. */
    public static List<Action> startAsGame() throws Exception {
        start();
        List<Action> caller = new ArrayList<>();
        // Replaces any callback left by earlier starts; each call returns its own empty list.
        AppSDK.getInstance().setActionCallback(caller::add);
        return caller;
    }

    /** Points the app's server setting at the test's own server. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // url("") ends with "/", which is stripped so that request paths starting with "/" are not
        // doubled.
        EasyConfig.getInstance().setServer(server.url("").toString().replaceAll("/$", ""));
        return server;
    }

    public static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due, so delayed
        // posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs what another thread posted to the main looper, waiting up to 5 s for it to arrive. */
    public static void awaitMain() throws InterruptedException {
        // Sleeps in 10 ms steps, at most 500 of them, while nothing is queued, and stops as soon
        // as something arrives.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs whatever has arrived; if nothing came within 5 s it returns without failing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idles after each sleep so the main-thread work the condition depends on gets to run.
            // It returns silently after about 5 s even if the condition is still false.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Robolectric clears the main looper between tests, which strands the app's log reporter. */
    public static void freshReporter() throws Exception {
        Field field = HTLogUtils.class.getDeclaredField("reporter");
        field.setAccessible(true);
        // Uses reflection to set the private static field to null, so the next getReporter call
        // builds a new reporter.
        field.set(null, null);
    }

    public static Action last(List<Action> actions, String name) {
        // Searches from the end so the most recent match wins, and returns null when nothing
        // matches.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (name.equals(actions.get(i).action)) {
                return actions.get(i);
            }
        }
        return null;
    }
}
