package app.response;

/**
 * Combines UserDetails and FileDownloadTask and declares no members of its own.
 */
public interface UserAuthProvider extends UserDetails, FileDownloadTask {
}
