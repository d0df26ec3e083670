/*
 * Called during each run, so every call sends a freshly requested token.
 */
package app.account;

/**
 * Supplies the ID token that a task sends; it is asked when the call runs.
 */
public interface TokenProvider {
    String getToken();
}
