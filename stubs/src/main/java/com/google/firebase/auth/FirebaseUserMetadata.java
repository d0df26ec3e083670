// Stand-in for firebase-auth's public class com.google.firebase.auth.FirebaseUserMetadata (firebase-auth is not served).
package com.google.firebase.auth;

import android.os.Parcelable;

public interface FirebaseUserMetadata extends Parcelable {
    long getLastSignInTimestamp();

    long getCreationTimestamp();
}
