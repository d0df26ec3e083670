/*
 * Parcelable view of a sign-in's user, additional info and credential, each read through its
 * getter.
 */
package app.response;

import android.os.Parcelable;

import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;

/**
 * The result of a sign-in: the user, extra info about the sign-in and the credential it used.
 */
public interface AuthResult extends Parcelable {
    FirebaseUser getUser();

    AdditionalUserInfo getAdditionalUserInfo();

    AuthCredential getCredential();
}
