/*
 * Tests the sign-up form shown inside activity_login. open clicks make_signup and runs pending
 * fragment transactions so SignUpFragment can be found in login_holder; fill sets all six fields
 * and presses btn_new_member. login and form are set per test by open. Tests that submit first
 * wait for G.recaptcha to read false, and setting it true afterwards makes the form fail on the
 * captcha and send nothing. New user names include System.nanoTime, so repeated runs do not
 * collide with accounts made earlier.
 */
package com.lorvavik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.screens.SignUpFragment;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.CustomTextInputLayout;
import com.lorvavik.G;
import com.lorvavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Sign-up from the login screen: the form's checks, registration and the reCAPTCHA gate. */
@RunWith(AppTestRunner.class)
public class AccountSignUpTest {

    activity_login login;
    SignUpFragment form;

    void open() {
        login = AppTest.start(Robolectric.buildActivity(activity_login.class));
        login.findViewById(R.id.make_signup).performClick();
        // Runs the pending transaction at once, so the form is in login_holder before it is looked
        // up.
        login.getSupportFragmentManager().executePendingTransactions();
        form = (SignUpFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_holder);
    }

    void fill(String name, String phone, String user, String mail, String pass, String repeat) {
        form.nameInput.setText(name);
        form.phoneInput.setText(phone);
        form.userInput.setText(user);
        form.emailInput.setText(mail);
        form.passwordInput.setText(pass);
        form.confirmPasswordInput.setText(repeat);
        form.getView().findViewById(R.id.btn_new_member).performClick();
    }

    String errorOn(CustomTextInputLayout layout) {
        return layout.getError() == null ? null : layout.getError().toString();
    }

    /** Waits for the server's reCAPTCHA flag (off in the stand-in's data) that RecaptchaChecker brings. */
    static void serverFlagArrives() {
        // Returns once G.recaptcha reads false; tests that submit call this first so their click
        // comes after the flag.
        AppTest.waitFor(() -> !G.recaptcha);
    }

    @Test
    public void checksRunInOrderEachWithItsMessage() {
        open();
        // Each fill fixes the field that failed before and breaks the next one, so the checks run
        // name, phone, user name, email, then password.
        fill(" ", "", "", "", "", "");
        assertEquals(login.getString(R.string.enter_name), errorOn(form.nameLayout));
        fill("Neda", " ", "", "", "", "");
        assertEquals(login.getString(R.string.enter_mobile), errorOn(form.phoneLayout));
        fill("Neda", "0912", " ", "", "", "");
        assertEquals(login.getString(R.string.enter_user), errorOn(form.userLayout));
        // A dot, hyphen, underscore or apostrophe in the user name each gives invalid_char; the
        // failing name is the assertion message.
        for (String bad : new String[]{"ne.da", "ne-da", "ne_da", "ne'da"}) {
            fill("Neda", "0912", bad, "", "", "");
            assertEquals(bad, login.getString(R.string.invalid_char), errorOn(form.userLayout));
        }
        // neda@mail has no dot in its domain and fails the email check.
        fill("Neda", "0912", "neda", "neda@mail", "", "");
        assertEquals(login.getString(R.string.email_not_ok), errorOn(form.emailLayout));
        String passError = login.getString(R.string.pass_not_ok);
        // Three cases share pass_not_ok: a blank password, a repeat that differs, and a matching
        // but three-letter abc.
        fill("Neda", "0912", "neda", "neda@mail.example", " ", " ");
        assertEquals(passError, errorOn(form.passwordLayout));
        fill("Neda", "0912", "neda", "neda@mail.example", "abcd", "abce");
        assertEquals(passError, errorOn(form.passwordLayout));
        fill("Neda", "0912", "neda", "neda@mail.example", "abc", "abc");
        assertEquals(passError, errorOn(form.passwordLayout));
        // No toast after settling, as none of these attempts got past the form's checks.
        AppTest.settle();
        assertNull(AccountLoginTest.toast());
    }

    @Test
    public void registersWithTheFlagOffThenLogsTheNewUserIn() {
        open();
        serverFlagArrives();
        // nanoTime modulo 100000000 gives a user name that earlier runs are unlikely to have
        // taken.
        String user = "acct" + System.nanoTime() % 100000000;
        fill("ندا صالحی", "09120000000", user, user + "@mail.example", "secret-1", "secret-1");
        AppTest.waitFor(login::isFinishing);

        assertEquals(login.getString(R.string.signup_done), AccountLoginTest.toast());
        assertTrue(G.login.getBoolean("IsLogin", false));
        assertEquals(user, G.User.getString("User", null));
        assertEquals("ندا صالحی", G.Name.getString("Name", null));
        assertEquals(user + "@mail.example", G.Mail.getString("Mail", null));
        // A new account gets a uid above those of the accounts already present.
        assertTrue(G.uid.getInt("uid", 0) > 4);
    }

    @Test
    public void takenUserNameOrMailComesBackOnItsField() {
        open();
        serverFlagArrives();
        // The user name is already taken; the server's message lands on the user-name field.
        fill("Ali", "0912", "ali", "new-ali@mail.example", "secret-1", "secret-1");
        AppTest.waitFor(() -> errorOn(form.userLayout) != null);
        assertEquals("The user name is taken.", errorOn(form.userLayout));

        // A fresh user name with an email already in use puts the message on the email field, and
        // no session is stored.
        fill("Ali", "0912", "alinew" + System.nanoTime() % 100000, "ali@mail.example", "secret-1", "secret-1");
        AppTest.waitFor(() -> errorOn(form.emailLayout) != null);
        assertEquals("The email address is not valid or is taken.", errorOn(form.emailLayout));
        assertFalse(G.login.getBoolean("IsLogin", false));
    }

    @Test
    public void withTheFlagOnTheReCaptchaFailureShowsItsMessageAndNothingIsSent() {
        open();
        serverFlagArrives();
        // What RecaptchaChecker stores when the server's flag is on.
        G.recaptcha = true;
        String user = "acctcap" + System.nanoTime() % 100000;
        fill("Neda", "0912", user, user + "@mail.example", "secret-1", "secret-1");
        // With the flag on, the captcha_notcorrect toast shows; afterwards nothing is stored and
        // the screen stays open.
        AppTest.waitFor(() -> login.getString(R.string.captcha_notcorrect).equals(AccountLoginTest.toast()));
        AppTest.settle();
        assertFalse(G.login.getBoolean("IsLogin", false));
        assertFalse(login.isFinishing());
    }
}
