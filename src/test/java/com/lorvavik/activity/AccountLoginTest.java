/*
 * Tests login and logout through activity_login and the profile tab of activity_main, using
 * accounts the server knows. Helpers read the newest toast's text, read a CustomTextInputLayout's
 * error, switch the bottom navigation to a tab and drain the main looper so its fragment is in
 * place, and type credentials then press login. A successful login is checked through the
 * SharedPreferences fields on G, each read by its own key; logout is checked by looking for the
 * session keys on G.login. The forgotten-password dialog is found as the latest dialog shown.
 */
package com.lorvavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.screens.ProfileFragment;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.CustomTextInputLayout;
import com.lorvavik.G;
import com.lorvavik.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in from the profile tab, its errors, the forgotten-password dialog and log out. */
@RunWith(AppTestRunner.class)
public class AccountLoginTest {

    /**
     * Null when no toast has been shown yet; otherwise the text of R.id.toast_txt inside the
     * toast's own view, which tests compare with string resources or server messages.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    /**
     * Null when the field shows no error, so the tests can wait for a server error to appear.
     */
    static String error(CustomTextInputLayout layout) {
        return layout.getError() == null ? null : layout.getError().toString();
    }

    static activity_main main() {
        AppTest.startFirebase();
        return AppTest.start(Robolectric.buildActivity(activity_main.class));
    }

    /**
     * Selecting the item swaps the fragment in navigation_holder; idling the main looper lets that
     * change take effect before the lookup reads it.
     */
    static ProfileFragment profileTab(activity_main main) {
        activity_main.navigation.setSelectedItemId(R.id.profile);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
    }

    /**
     * Sets both fields, then clicks login_btn; the form's checks and any request start from that
     * click.
     */
    static void type(activity_login login, String user, String pass) {
        ((EditText) login.findViewById(R.id.useredittext)).setText(user);
        ((EditText) login.findViewById(R.id.passedittext)).setText(pass);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void profileTabLogsInStoresTheSessionAndThenShowsTheUser() throws Exception {
        activity_main main = main();
        ProfileFragment tab = profileTab(main);
        assertEquals(View.VISIBLE, tab.loggedOutLayout.getVisibility());
        tab.getView().findViewById(R.id.go_to_login).performClick();
        // go_to_login starts activity_login, which is built here from the recorded intent.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        activity_login login = AppTest.start(Robolectric.buildActivity(activity_login.class, toLogin));

        type(login, "ali", "ali-pass");
        // A successful login finishes activity_login, so the stored session is read only after
        // that.
        AppTest.waitFor(login::isFinishing);

        assertTrue(G.login.getBoolean("IsLogin", false));
        assertEquals("ali", G.User.getString("User", null));
        assertEquals("ali-pass", G.Pass.getString("Pass", null));
        assertEquals("علی رستمی", G.Name.getString("Name", null));
        assertEquals("ali@mail.example", G.Mail.getString("Mail", null));
        assertEquals("", G.AvatarUrl.getString("AvatarUrl", null));
        assertEquals(3, G.uid.getInt("uid", 0));
        assertFalse(G.vip.getBoolean("vip", true));
        String sessid = G.sessid.getString("sessid", "");
        String sessionName = G.session_name.getString("session_name", "");
        // The session id, session name and token must all be non-empty, and the cookie is
        // session_name=sessid built from the first two.
        assertFalse(sessid.isEmpty() || sessionName.isEmpty() || G.token.getString("token", "").isEmpty());
        assertEquals(sessionName + "=" + sessid, G.cookie.getString("cookie", null));
        // The stored roles are JSON keyed by role id, here including 2.
        assertTrue(new JSONObject(G.roles.getString("roles", "")).has("2"));
        assertEquals("10", G.userpoint.getString("userpoint", null));
        assertEquals(3, new JSONObject(G.profile.getString("profile", "")).getInt("uid"));
        assertEquals("key-ali-3d77", G.ebook_key.getString("ebook_key", null));

        // Login ends by starting activity_main again; rebuilt from that intent, its profile tab
        // shows the logged-in layout and the user's name.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(activity_main.class.getName(), next.getComponent().getClassName());
        activity_main again = AppTest.start(Robolectric.buildActivity(activity_main.class, next));
        ProfileFragment shown = profileTab(again);
        assertEquals(View.VISIBLE, shown.loggedInLayout.getVisibility());
        assertEquals(View.GONE, shown.loggedOutLayout.getVisibility());
        assertEquals("علی رستمی", shown.nameText.getText().toString());
    }

    @Test
    public void loginRefusesEmptyFieldsShowsTheServersErrorsAndAsksToConnectOffline() {
        activity_login login = AppTest.start(Robolectric.buildActivity(activity_login.class));

        // A user name of two spaces gets the email-field error, so blank input counts as missing,
        // and the user name is checked before the password.
        type(login, "  ", "x");
        assertEquals(login.getString(R.string.err_msg_email), error(login.emailLayout));
        type(login, "ali", " ");
        assertEquals(login.getString(R.string.err_msg_password), error(login.passwordLayout));

        // The server's refusals land on different fields: a wrong password on the password field,
        // an unknown user on the email field.
        type(login, "ali", "wrong");
        AppTest.waitFor(() -> error(login.passwordLayout) != null);
        assertEquals("Wrong password.", error(login.passwordLayout));
        type(login, "nobody", "wrong");
        AppTest.waitFor(() -> error(login.emailLayout) != null);
        assertEquals("Unknown user name.", error(login.emailLayout));
        assertFalse(G.login.getBoolean("IsLogin", false));

        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login is refused before anything is sent: the please_connect
        // toast shows, nothing is stored and the screen stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, "ali", "ali-pass");
        AppTest.settle();
        assertEquals(login.getString(R.string.please_connect), toast());
        assertFalse(G.login.getBoolean("IsLogin", false));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordAsksForTheAddressAndShowsTheServersAnswer() {
        activity_login login = AppTest.start(Robolectric.buildActivity(activity_login.class));
        Dialog dialog = openForgotten(login);
        // An empty address puts insert_email_please on the field and keeps the dialog open.
        dialog.findViewById(R.id.reset_pass_btn).performClick();
        assertEquals(login.getString(R.string.insert_email_please),
                error((CustomTextInputLayout) dialog.findViewById(R.id.email_edt_layout)));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.email_edt)).setText("ali@mail.example");
        // With an address the dialog closes at once, and the server's answer comes later as a
        // toast.
        dialog.findViewById(R.id.reset_pass_btn).performClick();
        assertFalse(dialog.isShowing());
        AppTest.waitFor(() -> login.getString(R.string.password_reset_sent).equals(toast()));

        dialog = openForgotten(login);
        ((EditText) dialog.findViewById(R.id.email_edt)).setText("nobody@mail.example");
        dialog.findViewById(R.id.reset_pass_btn).performClick();
        // An address with no account gets the server's message as a toast.
        AppTest.waitFor(() -> "No account uses this email address.".equals(toast()));
    }

    /**
     * Clicks forget and returns the newest dialog, the one that click opened.
     */
    static Dialog openForgotten(activity_login login) {
        login.findViewById(R.id.forget).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void logOutClearsTheSessionShowsTheWayInAndBookmarksNoLongerSendIt() {
        // The session is stored before activity_main is built, so the profile tab opens logged in.
        AppTest.login("ali", "ali-pass");
        activity_main main = main();
        ProfileFragment tab = profileTab(main);
        assertEquals(View.VISIBLE, tab.loggedInLayout.getVisibility());
        TextView colleges = bookmarkedColleges(main);
        // The bookmarked colleges load for the logged-in user, with no toast shown.
        AppTest.waitFor(() -> colleges.getVisibility() == View.VISIBLE && colleges.getText().length() > 0);
        assertNull(toast());

        profileTab(main).getView().findViewById(R.id.logout).performClick();
        ProfileFragment out = profileTab(main);
        assertEquals(View.VISIBLE, out.loggedOutLayout.getVisibility());
        assertEquals(View.GONE, out.loggedInLayout.getVisibility());
        assertFalse(G.login.getBoolean("IsLogin", false));
        // Logout removes every session key from G.login but keeps the user name for the next
        // login.
        for (String key : new String[]{"cookie", "token", "sessid", "uid", "vip", "ebook_key", "Name"})
            assertFalse(key, G.login.contains(key));
        assertEquals("ali", G.User.getString("User", null));

        // Opening the bookmarks again without a session ends in the error_in_connecting toast.
        bookmarkedColleges(main);
        AppTest.waitFor(() -> main.getString(R.string.error_in_connecting).equals(toast()));
    }

    /** The library tab's colleges page, whose BookmarkList asks for the session user's bookmarks. */
    static TextView bookmarkedColleges(activity_main main) {
        // Each tab or page switch is followed by idling the main looper, so the fragment and page
        // exist before their views are read.
        activity_main.navigation.setSelectedItemId(R.id.library);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View library = main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder).getView();
        ((ViewPager) library.findViewById(R.id.viewpager)).setCurrentItem(4);
        // Page 4 of the library pager is now built, so its Message_bookmarked_college view can be
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return library.findViewById(R.id.Message_bookmarked_college);
    }
}
