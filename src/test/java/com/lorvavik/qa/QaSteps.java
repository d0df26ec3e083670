/*
 * Helper steps for the Q&A tests, run under Robolectric. They drive the app the way a user would:
 * log in through AppTest, start activity_main, switch tabs, swipe pages, scroll lists and tap
 * views. After each change they run the tasks queued on the main looper, so that views exist
 * before they are read. Waits go through AppTest.waitFor with a condition rather than a fixed
 * delay. post talks to the server directly, with the cookie and CSRF token the app saved in G at
 * login, so it only works after login.
 */
package com.lorvavik.qa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.screens.QaTabsFragment;

import com.lorvavik.AppTest;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_main;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The steps the question-and-answer tests share: what a user does on the screens, and the server's side of a setup. */
final class QaSteps {

    private QaSteps() {
    }

    /**
     * Runs every task queued on the main looper. Fragment transactions, pager changes and layout
     * passes posted by the previous step have then happened.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the user in on the login screen; waits for this user's session (another's may still be stored). */
    static void login(String user) {
        AppTest.login(user, user + "-pass");
        // The condition reads G.User's "User" key with an empty default, so a missing key never
        // matches a non-empty user name.
        AppTest.waitFor(() -> user.equals(G.User.getString("User", "")));
    }

    /** Logs the user in, starts the app and opens the Q&A tab (its newest page). */
    static QaTabsFragment openQa(String user) {
        AppTest.startFirebase();
        login(user);
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        // navigation is a static field of activity_main. Selecting the qa item replaces the
        // fragment in navigation_holder, and the idle() after it lets that transaction run before
        // findFragmentById looks.
        activity_main.navigation.setSelectedItemId(R.id.qa);
        idle();
        // The cast throws ClassCastException if another fragment holds the container.
        return (QaTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
    }

    /** Swipes the pager to a page of the Q&A tab and returns that page's view. */
    static android.view.View page(QaTabsFragment tabs, int index, Fragment fragment) {
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(index);
        idle();
        // The view comes from the fragment the caller passes, not from the pager. The caller must
        // pass the fragment that sits at index, or this returns another page's view (or null if
        // that one has no view).
        return fragment.getView();
    }

    /** The next start of a screen (class name) or action the test waits for; others (the login's start of the main screen) are passed over. */
    static Intent started(Activity activity, String what) {
        // A one-element array carries the match out, because the lambda may not assign a local
        // variable.
        Intent[] found = new Intent[1];
        AppTest.waitFor(() -> {
            // getNextStartedActivity removes each intent as it reads it, so intents that do not
            // match are consumed. Later polls go on from where the queue was left. An intent
            // matches by its action or by its component's class name, and the assignment inside
            // the comparison stores the match and returns true.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName()))
                    return (found[0] = i) != null;
            return false;
        });
        return found[0];
    }

    /** Scrolls the list to a row and returns it. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. That is why
        // the scroll and the idle() come first.
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the app's last toast. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Gives null when no toast was shown. Otherwise the text comes from the toast's own view,
        // by R.id.toast_txt, so this reads only toasts built with that layout.
        return toast == null ? null : text(toast.getView(), R.id.toast_txt);
    }

    /** Taps the view and waits for the toast that answers it; returns its text. */
    static String tapForToast(android.view.View view) {
        // The count is taken before the click so that a toast shown earlier cannot be taken as the
        // answer.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        AppTest.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Pulls the list down, as a user refreshing it. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout offers no public way to fire its listener, so reflection reads the
        // private mListener. setRefreshing(true) shows the spinner first, as the gesture would. If
        // no listener was set, the call on the null value throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** A setup step on the server as the logged-in user (for what a test does not run itself). */
    static JSONObject post(String resource, JSONObject body) throws Exception {
        // The request bypasses the app's networking and goes straight to portal.example. It
        // carries G.version and the source and hash query parameters.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://portal.example/android/" + resource
                + "?parameter[hash]=x&parameter[source]=android&parameter[version]=" + G.version).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Token and cookie come from preferences that login fills. Before login both are empty
        // strings, and the request goes without a session.
        connection.setRequestProperty("X-CSRF-Token", G.token.getString("token", ""));
        connection.setRequestProperty("Cookie", G.cookie.getString("cookie", ""));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The delimiter \A makes the whole response one token. An empty body makes next() throw,
        // and an HTTP error status makes getInputStream throw before any reading.
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(all.next());
        }
    }
}
