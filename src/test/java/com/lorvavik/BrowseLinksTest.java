/*
 * Tests that a view link opened in activity_main is looked up and forwarded to the screen its node
 * type names. They also test that a message handed to MyFirebaseMessagingService posts a
 * notification whose tap opens the matching screen or link. follow drives a link and returns what
 * activity_main started once its waiting dialog closed. notify and tap do the same for
 * notifications: they read the posted notification from the shadow NotificationManager, and the
 * tap's intent from the one saved in its PendingIntent.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_ebook_detail;
import com.lorvavik.activity.activity_education_detail;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_product_kit_detail;
import com.lorvavik.activity.activity_question_detail;
import com.lorvavik.service.MyFirebaseMessagingService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7, jobs 7 and 8: content links into activity_main, and server notifications. */
@RunWith(AppTestRunner.class)
public class BrowseLinksTest {

    @Before
    public void startFirebase() {
        // This runs before every test because each test gets a fresh Robolectric application.
        AppTest.startFirebase();
    }

    /** Opens activity_main with the link and returns what it started once the look-up answered. */
    static Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class, view));
        // The latest dialog is taken right after start-up, so the wait ends when the dialog shown
        // during the look-up is dismissed.
        Dialog waiting = ShadowDialog.getLatestDialog();
        AppTest.waitFor(() -> !waiting.isShowing());
        // getNextStartedActivity pops started intents in order, so each call drops the intent it
        // returns.
        Intent next = shadowOf(main).getNextStartedActivity();
        // The start's own permission request is not the link's doing.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()))
            next = shadowOf(main).getNextStartedActivity();
        // This is null when nothing but the permission request was started, as for a node the
        // look-up cannot find.
        return next;
    }

    static void opens(String link, Class<?> screen, int nid) {
        Intent started = follow(link);
        // The link is the assertion message, so a failure names the link that went wrong.
        assertEquals(link, screen.getName(), started.getComponent().getClassName());
        // A missing extra reads as 0, so a screen started without an nid fails here.
        assertEquals(nid, started.getIntExtra("nid", 0));
    }

    @Test
    public void aNodeLinkOpensTheScreenOfItsType() {
        // Each node id comes back from the backend with a different type, so each detail screen is
        // reached once, with and without the www host prefix.
        opens("https://buildlearn.example/node/129", activity_college_detail.class, 129);
        opens("https://www.buildlearn.example/node/138", activity_education_detail.class, 138);
        opens("https://buildlearn.example/node/141", activity_product_kit_detail.class, 141);
        opens("https://buildlearn.example/node/104", activity_ebook_detail.class, 104);
        opens("https://buildlearn.example/node/301", activity_question_detail.class, 301);
    }

    @Test
    public void anUnknownTypeOpensTheWebPageAndAFailedLookUpOrALinkWithoutANodeIdOnlyTheMainScreen() {
        Intent web = follow("https://buildlearn.example/node/144");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web page is opened on the www host even when the followed link had no prefix.
        assertEquals("https://www.buildlearn.example/node/144", web.getDataString());
        // For a node the backend does not know, nothing besides the permission request is started.
        assertNull(follow("https://buildlearn.example/node/99999"));
        for (String link : new String[]{"https://buildlearn.example/node/", "https://buildlearn.example/node/about"}) {
            // These links carry no numeric node id; they are started directly rather than through
            // follow, and only the home tab's selection is checked.
            AppTest.start(Robolectric.buildActivity(activity_main.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
            assertEquals(link, R.id.homefragment, activity_main.navigation.getSelectedItemId());
        }
    }

    static Notification notify(String type, String nid, String image, String sound) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification's id is the time in milliseconds, which stands still in Robolectric.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        // setupService creates the service and runs its onCreate, and onMessageReceived is then
        // called directly, as Firebase would call it.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "عنوان " + type).addData("message", "پیام " + type).addData("image", image)
                .addData("timestamp", "1764913600").addData("type", type).addData("nid", nid).addData("playsound", sound)
                .build());
        // A one-element array lets the lambda record the match, since captured locals must be
        // effectively final.
        Notification[] shown = new Notification[1];
        AppTest.waitFor(() -> {
            // Every notification posted so far is scanned, and the title picks this call's
            // notification from those left by earlier calls in the same test.
            for (Notification n : shadowOf(manager).getAllNotifications())
                if (("عنوان " + type).equals(n.extras.getString(Notification.EXTRA_TITLE)))
                    shown[0] = n;
            return shown[0] != null;
        });
        Notification n = shown[0];
        assertEquals("پیام " + type, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The timestamp arrives in seconds and when is in milliseconds: 1764913600 × 1000 =
        // 1764913600000.
        assertEquals(1764913600000L, n.when);
        return n;
    }

    static Intent tap(Notification n) {
        // getSavedIntent returns the intent the PendingIntent was built from, so nothing is
        // actually started.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageWithAPictureShowsItBigAndOpensItsScreen() {
        Notification n = notify("college", "129", "https://app-host.example/sites/default/files/college1.png", "true");
        // A non-empty image field yields a notification that carries the picture in its extras.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        // A playsound of true selects the sounding channel, and false the silent one, as the next
        // test checks.
        assertEquals("messages_sound", n.getChannelId());
        Intent open = tap(n);
        assertEquals(activity_college_detail.class.getName(), open.getComponent().getClassName());
        assertEquals(129, open.getIntExtra("nid", 0));
    }

    @Test
    public void plainMessagesOpenTheirScreenTheLinkOrTheMainScreen() {
        Notification ebook = notify("publication", "104", "", "false");
        assertFalse(ebook.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals("messages_silent", ebook.getChannelId());
        assertEquals(104, tap(ebook).getIntExtra("nid", 0));
        assertEquals(activity_ebook_detail.class.getName(), tap(ebook).getComponent().getClassName());

        // For type link, the nid field carries the address to view rather than a number.
        Intent link = tap(notify("link", "https://portal.example/article", "", "false"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://portal.example/article", link.getDataString());

        // A type with no screen of its own falls back to activity_main.
        Intent other = tap(notify("news", "0", "", "false"));
        assertEquals(activity_main.class.getName(), other.getComponent().getClassName());
    }
}
