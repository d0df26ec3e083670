/*
 * Holds an OAuth credential made of a provider id, an ID token and an access token, and carries it
 * through a Parcel in the SafeParcel format. writeToParcel writes each string under its field
 * number inside an object header, and CREATOR reads the fields back by number until the header's
 * end. toCredentialData maps the three strings into AuthCredentialData together with the API key
 * passed in.
 */
package auth;

import api.AuthCredentialData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.OAuthCredential;

/**
 * The default OAuth credential: a provider id with an ID token and an access token. Written as
 * field 1 provider id, 2 ID token, 3 access token.
 */
public class DefaultOAuthCredential extends OAuthCredential {
    public static final Parcelable.Creator<DefaultOAuthCredential> CREATOR = new Parcelable.Creator<DefaultOAuthCredential>() {
        @Override
        public DefaultOAuthCredential createFromParcel(Parcel parcel) {
            String providerId = null;
            String idToken = null;
            String accessToken = null;
            // validateObjectHeader returns the position where this object's data ends, and reading
            // stops there, so data after this object in the parcel is left for its own reader.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                // Fields are matched by id and not by order, so they may arrive in any order; an
                // unknown id is skipped and a field that is absent stays null.
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        providerId = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        idToken = SafeParcelReader.createString(parcel, header);
                        break;
                    case 3:
                        accessToken = SafeParcelReader.createString(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Confirms the reader stopped exactly at the end the header gave.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new DefaultOAuthCredential(providerId, idToken, accessToken);
        }

        @Override
        public DefaultOAuthCredential[] newArray(int size) {
            return new DefaultOAuthCredential[size];
        }
    };

    public final String providerId;
    public final String idToken;
    public final String accessToken;

    public DefaultOAuthCredential(String providerId, String idToken, String accessToken) {
        this.providerId = providerId;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public static AuthCredentialData toCredentialData(DefaultOAuthCredential credential, String apiKey) {
        // Only provider id, ID token and access token are passed on; the second and fifth
        // arguments are null.
        return new AuthCredentialData(credential.providerId, null, credential.idToken, credential.accessToken, null, apiKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null string writes no field at all, and reading it back then leaves that
        // field null.
        SafeParcelWriter.writeString(parcel, 1, providerId, false);
        SafeParcelWriter.writeString(parcel, 2, idToken, false);
        SafeParcelWriter.writeString(parcel, 3, accessToken, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
