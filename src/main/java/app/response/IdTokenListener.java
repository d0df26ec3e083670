/*
 * Single-method callback that receives an InternalTokenResult event.
 */
package app.response;

public interface IdTokenListener {
     void onIdTokenChanged(final com.google.firebase.internal.InternalTokenResult event);
}
