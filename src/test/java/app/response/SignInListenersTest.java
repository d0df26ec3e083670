/*
 * Checks the listeners that finish a sign-in task. The success listener completes its
 * TaskCompletionSource with the result, and each failure listener fails its source with the same
 * exception. Both must clear the static FederatedSignIn.inProgress flag, so each case sets the
 * flag to true first to see it reset.
 */
package app.response;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.OnFailureListener;

import org.junit.Test;

public class SignInListenersTest {

    @Test
    public void theSuccessListenerCompletesTheTaskWithTheResult() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FederatedSignIn.inProgress = true;
        UserAuthResult result = new UserAuthResult(null, new AdditionalUserData(true), null);
        // assertSame requires the task to hold the very object passed in, not a copy.
        new SignInSuccessListener(new FederatedSignIn(), source).onSuccess(result);
        assertSame(result, source.getTask().getResult());
        assertFalse(FederatedSignIn.inProgress);
    }

    @Test
    public void eachFailureListenerFailsTheTaskWithTheError() {
        Exception error = new IllegalStateException("denied");
        TaskCompletionSource<?> link = new TaskCompletionSource<>();
        TaskCompletionSource<?> reauth = new TaskCompletionSource<>();
        TaskCompletionSource<?> signIn = new TaskCompletionSource<>();
        OnFailureListener[] listeners = {
                new LinkFailureListener(null, link), new ReauthFailureListener(null, reauth), new SignInFailureListener(null, signIn)};
        // The flag is set again before each listener, so each one is shown to clear it on its own.
        for (OnFailureListener listener : listeners) {
            FederatedSignIn.inProgress = true;
            listener.onFailure(error);
            assertFalse(FederatedSignIn.inProgress);
        }
        assertSame(error, link.getTask().getException());
        assertSame(error, reauth.getTask().getException());
        assertSame(error, signIn.getTask().getException());
    }

    @Test
    public void aResultOfAnotherTypeLeavesTheTaskOpen() {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FederatedSignIn.inProgress = true;
        try {
            // A value that is not a result fails on the cast before anything else happens, so the
            // task stays incomplete and inProgress stays true.
            new SignInSuccessListener(null, source).onSuccess("not a result");
        } catch (ClassCastException expected) {
            // the listener rejects it before completing
        }
        assertFalse(source.getTask().isComplete());
        assertTrue(FederatedSignIn.inProgress);
    }
}
