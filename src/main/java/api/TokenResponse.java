/*
 * Carries an ID token with its lifetime and issue time, and converts it two ways: to a
 * SafeParcelable parcel through writeToParcel and CREATOR, and to a JSON string through serialize.
 * Both forms hold the same three values. The parcel form tags each value with a field id, so the
 * reader can match the values in any order.
 */
package api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token response: the ID token, its lifetime in seconds and the time it was issued (ms). Written
 * as field 1 ID token, 2 lifetime, 3 issue time.
 */
public final class TokenResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<TokenResponse> CREATOR = new Parcelable.Creator<TokenResponse>() {
        @Override
        public TokenResponse createFromParcel(Parcel parcel) {
            // These are the defaults for fields absent from the parcel: a null token and zero for
            // both numbers.
            String idToken = null;
            long expiresIn = 0;
            long issuedAt = 0;
            // validateObjectHeader returns the position where this object's data ends, which
            // bounds the loop below.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                // Fields are matched by id, not by position, so their order in the parcel does not
                // matter.
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        idToken = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        expiresIn = SafeParcelReader.readLong(parcel, header);
                        break;
                    case 3:
                        issuedAt = SafeParcelReader.readLong(parcel, header);
                        break;
                    default:
                        // An unknown id is skipped by its recorded size, so a parcel with extra
                        // fields still reads.
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Throws if reading ran past the object's end, which signals a malformed parcel.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new TokenResponse(idToken, expiresIn, issuedAt);
        }

        @Override
        public TokenResponse[] newArray(int size) {
            return new TokenResponse[size];
        }
    };

    private final String idToken;
    private final long expiresIn;
    private final long issuedAt;

    public TokenResponse(String idToken, long expiresIn, long issuedAt) {
        this.idToken = idToken;
        this.expiresIn = expiresIn;
        this.issuedAt = issuedAt;
    }

    public String getIdToken() {
        return idToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public String serialize() {
        try {
            // With idToken "abc", expiresIn 3600 and issuedAt 1000 this yields the keys id_token
            // "abc", expires_in 3600 and issued_at 1000. org.json drops a key that is put with a
            // null value, so a null token leaves id_token out.
            return new JSONObject().put("id_token", idToken).put("expires_in", expiresIn).put("issued_at", issuedAt).toString();
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep serialize free of a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // The false flag means a null token writes no field at all, and the reader then falls back
        // to its null default.
        SafeParcelWriter.writeString(parcel, 1, idToken, false);
        SafeParcelWriter.writeLong(parcel, 2, expiresIn);
        SafeParcelWriter.writeLong(parcel, 3, issuedAt);
        // Fills in the object's total length in the header that beginObjectHeader reserved.
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
