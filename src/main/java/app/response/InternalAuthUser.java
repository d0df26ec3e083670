package app.response;

public interface InternalAuthUser extends internal.BaseInternalAuth {

    @Override
    String getUid();

    /**
     * Registers a listener for ID token changes; removeIdTokenListener takes the same instance
     * back out.
     */
    void addIdTokenListener(final IdTokenListener listener);

    void removeIdTokenListener(final IdTokenListener listener);

    @Override
    tasks.Task<auth.ProviderToken> getAccessToken(boolean b);
}
