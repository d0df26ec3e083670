/*
 * Robolectric tests of how the Firebase push token reaches the server. One feeds a new token
 * straight to MyFirebaseMessagingService. It then waits until the backend holds it for uid 3 and
 * checks it was saved as "regId" in the "ah_firebase" preferences. The other starts activity_main
 * with Firebase running but without Play services, and checks the backend's token for uid 3 has
 * not changed.
 */
package com.lorvavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;
import com.lorvavik.activity.activity_main;

import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The push token reaches the server for the logged-in user. */
@RunWith(AppTestRunner.class)
public class AccountPushTokenTest {

    @Test
    public void newTokenIsSentForTheLoggedInUserAndKept() {
        AppTest.login("ali", "ali-pass");
        AppTest.startFirebase();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // nanoTime makes the token differ from run to run, so a token already on the server cannot
        // satisfy the wait.
        String token = "acct-token-" + System.nanoTime();

        service.onNewToken(token);

        AppTest.waitFor(() -> token.equals(AppTest.backend().pushToken(3)));
        assertEquals(token, G.context.getSharedPreferences("ah_firebase", 0).getString("regId", null));
    }

    /** Without Play services the instance id task fails (MISSING_INSTANCEID_SERVICE) and main drops it. */
    @Test
    public void mainsInstanceIdPathDropsAFailedFetch() {
        AppTest.login("ali", "ali-pass");
        // Read before Firebase and the activity start, so any token sent during startup would show
        // as a difference. Objects.equals also covers both values being null.
        String before = AppTest.backend().pushToken(3);
        AppTest.startFirebase();
        AppTest.start(Robolectric.buildActivity(activity_main.class));

        Task<?> task = FirebaseInstanceId.getInstance().getInstanceId();
        AppTest.waitFor(task::isComplete);
        assertFalse(task.isSuccessful());
        assertTrue(String.valueOf(task.getException()).contains("MISSING_INSTANCEID_SERVICE"));
        AppTest.settle();
        assertTrue(Objects.equals(before, AppTest.backend().pushToken(3)));
    }
}
