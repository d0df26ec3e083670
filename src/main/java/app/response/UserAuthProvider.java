package app.response;

/**
 * Combines UserDetails and AuthComponent and declares no members of its own.
 */
public interface UserAuthProvider extends UserDetails, AuthComponent {
}
