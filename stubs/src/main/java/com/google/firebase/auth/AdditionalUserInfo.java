// Stand-in for firebase-auth's public class com.google.firebase.auth.AdditionalUserInfo (firebase-auth is not served).
package com.google.firebase.auth;

import android.os.Parcelable;

import java.util.Map;

public interface AdditionalUserInfo extends Parcelable {
    Map<String, Object> getProfile();

    String getProviderId();

    String getUsername();

    boolean isNewUser();
}
