package app.response;

/**
 * Marker parent of UserAuthProvider.
 */
public interface UserDetails {
}
