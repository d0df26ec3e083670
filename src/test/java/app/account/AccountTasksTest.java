/*
 * Robolectric tests that drive each account task through api.doWrite against an in-memory account
 * service. setUp builds a named FirebaseApp and an Api whose client builder always wraps the
 * shared service. run gives a task the app, a fixed token and a recording listener, submits it and
 * pumps the main looper until the task completes. The asserts then read the service's call log and
 * the users that the listener was handed.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import app.response.AuthUser;
import app.response.ProviderUserInfo;
import app.response.UserUpdateListener;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import request.EmailRequest;
import request.UpdateProfileRequest;
import request.PhoneRequest;
import request.ProfileRequest;

@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest {

    /** The account service the real client would reach: it keeps one account and logs each call. */
    static final class StandInService implements AccountService {
        /**
         * Each call adds one entry, the method name plus its key argument, and the tests compare
         * these as exact strings.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Account state that the update methods change before answering, so the returned account
         * shows the new values.
         */
        String displayName = "Old";
        String phone = null;
        /**
         * When set, every account-returning method fails with this status; the two email methods
         * ignore it and always complete.
         */
        Status failure;

        /**
         * Logs the call before checking for failure, so a failed call is still recorded. Otherwise
         * it answers with a fixed uid, one provider, the current name and phone, and two
         * timestamps, of which the reload test expects 10 as the creation time.
         */
        private void answer(String call, TaskCallbacks callbacks) {
            calls.add(call);
            if (failure != null) {
                callbacks.onFailure(failure);
                return;
            }
            List<ProviderUserInfo> providers = Collections.singletonList(
                    new ProviderUserInfo("g1", "google.com", displayName, null, "u@example.com", null, true, null));
            callbacks.onAccountInfo(new AccountInfo("uid-1", "u@example.com", displayName, phone, true, providers, 20L, 10L));
        }

        @Override
        public void sendEmail(String email, ActionCodeSettings settings, TaskCallbacks callbacks) {
            calls.add("sendEmail " + email);
            callbacks.onCompleted();
        }

        @Override
        public void sendEmailRequest(EmailRequest request, TaskCallbacks callbacks) {
            calls.add("sendEmailRequest " + request.getEmail() + " " + request.action);
            callbacks.onCompleted();
        }

        @Override
        public void sendProfileToken(String token, TaskCallbacks callbacks) {
            answer("sendProfileToken " + token, callbacks);
        }

        @Override
        public void sendProfileRequest(ProfileRequest request, TaskCallbacks callbacks) {
            answer("sendProfileRequest " + request.token, callbacks);
        }

        @Override
        public void updatePhoneNumber(String token, PhoneAuthCredential phone, TaskCallbacks callbacks) {
            // Each phone method stores its own number, so a test can tell from the user which of
            // the two calls ran.
            this.phone = "+100";
            answer("updatePhoneNumber " + token, callbacks);
        }

        @Override
        public void sendUpdatePhoneNumberRequest(PhoneRequest request, TaskCallbacks callbacks) {
            this.phone = "+200";
            answer("sendUpdatePhoneNumberRequest " + request.token, callbacks);
        }

        @Override
        public void updateProfile(String token, UserProfileChangeRequest profile, TaskCallbacks callbacks) {
            this.displayName = profile.getDisplayName();
            answer("updateProfile " + token, callbacks);
        }

        @Override
        public void sendUpdateProfileRequest(UpdateProfileRequest request, TaskCallbacks callbacks) {
            this.displayName = request.profile.getDisplayName();
            answer("sendUpdateProfileRequest " + request.token, callbacks);
        }
    }

    /**
     * JUnit makes a new instance for each test, so the service and both lists start fresh every
     * time.
     */
    private final StandInService service = new StandInService();
    private final List<AuthUser> updated = new ArrayList<>();
    /**
     * The listener appends the replaced user here and the new one to updated, in call order.
     */
    private final List<FirebaseUser> previous = new ArrayList<>();
    private FirebaseApp app;
    private AccountTaskApi<Api.ApiOptions.NoOptions> api;

    @Before
    public void setUp() {
        // Drops apps left by earlier tests, so initializing an app with the same name again does
        // not fail.
        FirebaseApp.clearInstancesForTest();
        Context context = RuntimeEnvironment.getApplication();
        app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build(), "account");
        // The builder ignores its context, looper, settings and callbacks and always returns a
        // TaskClient over the same service, so every call the client makes lands there.
        Api<Api.ApiOptions.NoOptions> accountApi = new Api<>("account",
                new Api.AbstractClientBuilder<TaskClient, Api.ApiOptions.NoOptions>() {
                    @Override
                    public TaskClient buildClient(Context c, Looper looper, com.google.android.gms.common.internal.ClientSettings settings,
                            Api.ApiOptions.NoOptions options, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks cb,
                            com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener fl) {
                        return new TaskClient(service);
                    }
                }, new Api.ClientKey<TaskClient>());
        // ApiExceptionMapper turns a failure Status into an ApiException, and
        // aServiceFailureFailsTheTaskWithItsStatus reads the status code from it.
        api = new AccountTaskApi<>(context, accountApi, Api.ApiOptions.NO_OPTIONS, new ApiExceptionMapper());
    }

    /**
     * Polls for up to 500 rounds of a 10 ms sleep plus a looper drain, about five seconds, and
     * fails with the operation name if the task still has not completed.
     */
    private <R> Task<R> run(BaseTask<R, UserUpdateListener> task) throws Exception {
        task.app = app;
        task.tokenProvider = () -> "token-1";
        task.listener = (old, user) -> {
            previous.add(old);
            updated.add(user);
        };
        Task<R> result = api.doWrite(task.buildTask());
        for (int i = 0; i < 500 && !result.isComplete(); i++) {
            Thread.sleep(10);
            // Robolectric's main looper is paused, so work posted to it runs only when idle()
            // drains it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(task.getOperationName(), result.isComplete());
        return result;
    }

    @Test
    public void reloadGetsTheAccountAndHandsTheRebuiltUserToTheListener() throws Exception {
        ReloadTask reload = new ReloadTask();
        Task<Void> result = run(reload);
        assertTrue(result.isSuccessful());
        assertEquals(Collections.singletonList("sendProfileRequest token-1"), service.calls);
        AuthUser user = updated.get(0);
        assertEquals("uid-1", user.getUid());
        assertEquals(Collections.singletonList("google.com"), user.getProviderIds());
        assertEquals(10L, user.getMetadata().getCreationTimestamp());
        assertSame(app, user.getFirebaseApp());
    }

    @Test
    public void theFallbackSendsBareArgumentsWithoutTheFeature() throws Exception {
        ReloadTask reload = new ReloadTask();
        reload.withDirectCall();
        assertNull(reload.buildTask().zab());
        run(reload);
        assertEquals("sendProfileToken token-1", service.calls.get(0));
    }

    @Test
    public void getAccountInfoCompletesWithTheUser() throws Exception {
        Task<AuthUser> result = run(new GetAccountInfoTask());
        assertSame(updated.get(0), result.getResult());
        assertEquals("sendProfileRequest token-1", service.calls.get(0));
    }

    @Test
    public void sendVerificationSendsTheEmailAndCompletesWithoutAUser() throws Exception {
        Task<Void> direct = run(new SendVerificationTask("u@example.com", null, "VERIFY_EMAIL", "sendEmailVerification").withDirectCall());
        Task<Void> wrapped = run(new SendVerificationTask("u@example.com", null, "VERIFY_EMAIL", "sendEmailVerification"));
        assertTrue(direct.isSuccessful() && wrapped.isSuccessful());
        assertEquals(List.of("sendEmail u@example.com", "sendEmailRequest u@example.com VERIFY_EMAIL"), service.calls);
        assertTrue(updated.isEmpty());
    }

    @Test
    public void updatePhoneNumberAndProfileHandTheUpdatedUser() throws Exception {
        run(new UpdatePhoneNumberTask(new PhoneAuthCredential()));
        run(new UpdateProfileTask(new UserProfileChangeRequest.Builder().setDisplayName("New").build()).withDirectCall());
        assertEquals(List.of("sendUpdatePhoneNumberRequest token-1", "updateProfile token-1"), service.calls);
        assertEquals("+200", updated.get(0).getPhoneNumber());
        assertEquals("New", updated.get(1).getDisplayName());
    }

    @Test
    public void aServiceFailureFailsTheTaskWithItsStatus() throws Exception {
        service.failure = new Status(17011, "USER_NOT_FOUND");
        Task<Void> result = run(new ReloadTask());
        assertEquals(17011, ((ApiException) result.getException()).getStatusCode());
        assertTrue(updated.isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aVerificationEmailNeedsAnAddress() {
        new SendVerificationTask("", null, "VERIFY_EMAIL", "sendEmailVerification");
    }
}
