package app.response;

/**
 * Marker parent of TokenRefreshable and UserAuthProvider.
 */
public interface AuthComponent {
}
