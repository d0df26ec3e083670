/*
 * Implementations receive the earlier FirebaseUser and the new AuthUser together in one call.
 */
package app.response;

import com.google.firebase.auth.FirebaseUser;

/**
 * Told when an account task has rebuilt the user: the user before the task and after it.
 */
public interface UserUpdateListener {
    void onUserUpdated(FirebaseUser previousUser, AuthUser updatedUser);
}
