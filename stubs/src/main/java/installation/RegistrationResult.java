// Stand-in for the push SDK's installation registration result and its callback (package
// com.adpdigital.push, not served), under the names app.push.internal uses.
package installation;

public final class RegistrationResult {

    public interface ResultCallback {
        void onSuccess();

        void onError(Throwable error);
    }
}
