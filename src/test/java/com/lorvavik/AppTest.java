/*
 * Static helpers shared by the Robolectric tests: they hand out the backend that AppTestRunner
 * started, drive the main looper until a condition holds or a fixed time has passed, set up
 * Firebase's init provider and grant storage permissions as the device would, and log in through
 * the real login screen. login builds on start and waitFor, and waitTimed builds on waitFor, so
 * every wait goes through the same ten-second loop that idles the main looper between checks.
 */
package com.lorvavik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import backend.Backend;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lorvavik.activity.activity_login;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the device does and Robolectric leaves undone, for tests that run the app against the backend
 * stand-in: the manifest's Firebase provider, the user's answer to a permission request, and waiting
 * for the network's answers on the main thread.
 */
public final class AppTest {

    private AppTest() {
    }

    public static Backend backend() {
        // This is the one server shared by every test class in this JVM, set by AppTestRunner's
        // constructor.
        return AppTestRunner.backend;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs every task already posted, so a condition met by those tasks
            // returns at once without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a fresh check of the condition, so a condition
            // met right at the limit still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // The sleep gives the network's background threads real time to post their answers
                // to the main looper before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits as waitFor does, with the clock running: Picasso hands its pictures over after a delay on that clock. */
    public static void waitTimed(BooleanSupplier condition) {
        waitFor(() -> {
            // Each round moves the paused looper clock on by 100 ms, so ten real seconds can push
            // it far ahead and release the delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Lets the answers already on their way arrive (for checks that something did not happen). */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        // There is no condition here: the loop always spends about 1.5 seconds idling, whatever
        // happens meanwhile.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the manifest's Firebase init provider, as the device does before the app runs. */
    public static void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lorvavik.firebaseinitprovider");
    }

    /** Grants the storage permission, as a user tapping Allow. */
    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Logs in through the login screen as a user does, and waits for the stored session. */
    public static void login(String user, String password) {
        activity_login login = start(Robolectric.buildActivity(activity_login.class));
        ((EditText) login.findViewById(R.id.useredittext)).setText(user);
        ((EditText) login.findViewById(R.id.passedittext)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // The IsLogin flag stored in G.login is taken as the sign that the network login finished.
        waitFor(() -> G.login.getBoolean("IsLogin", false));
    }

    /** Starts an activity through its whole start-up. */
    public static <T extends Activity> T start(ActivityController<T> controller) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // its views built and its start-up work begun.
        return controller.setup().get();
    }
}
