/*
 * Token provider that also exposes the uid and lets callers add and remove IdTokenListener
 * callbacks.
 */
package app.response;

public interface InternalAuthUser extends com.google.firebase.internal.InternalTokenProvider {

    @Override
    String getUid();

    void addIdTokenListener(final IdTokenListener listener);

    void removeIdTokenListener(final IdTokenListener listener);

    @Override
    com.google.android.gms.tasks.Task<com.google.firebase.auth.GetTokenResult> getAccessToken(boolean b);
}
