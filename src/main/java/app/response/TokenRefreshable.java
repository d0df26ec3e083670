/*
 * Auth component that can be asked to refresh its token.
 */
package app.response;

public interface TokenRefreshable extends AuthComponent {
    void refreshToken();
}
