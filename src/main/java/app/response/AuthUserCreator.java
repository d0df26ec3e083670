/*
 * Decodes an AuthUser from a SafeParcel. Each of the twelve field ids fills one local, nested
 * objects are read with their own Creators, and once the end position is reached the locals go to
 * the twelve-argument constructor.
 */
package app.response;

import api.TokenResponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

/**
 * Reads the layout written by AuthUser.writeToParcel, field ids 1 to 12.
 */
public final class AuthUserCreator implements Parcelable.Creator<AuthUser> {

    @Override
    public AuthUser createFromParcel(Parcel parcel) {
        TokenResponse response = null;
        ProviderUserInfo userInfo = null;
        String appName = null;
        String userClassName = null;
        List<ProviderUserInfo> providerInfos = null;
        List<String> providerIds = null;
        String version = null;
        // Boxed so that an absent field 8 stays null and can be told apart from false.
        Boolean anonymous = null;
        UserMetadata metadata = null;
        // Primitive, so an absent field 10 reads as false.
        boolean newUser = false;
        auth.DefaultOAuthCredential credential = null;
        EnrolledFactors enrolledFactors = null;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // The order of fields in the parcel does not matter, a repeated id keeps the last
            // value, and unknown ids are skipped.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    response = SafeParcelReader.createParcelable(parcel, header, TokenResponse.CREATOR);
                    break;
                case 2:
                    userInfo = SafeParcelReader.createParcelable(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 3:
                    appName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    userClassName = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    // Field 5 is a typed list of ProviderUserInfo, while field 6 is a list of
                    // plain strings.
                    providerInfos = SafeParcelReader.createTypedList(parcel, header, ProviderUserInfo.CREATOR);
                    break;
                case 6:
                    providerIds = SafeParcelReader.createStringList(parcel, header);
                    break;
                case 7:
                    version = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    anonymous = SafeParcelReader.readBooleanObject(parcel, header);
                    break;
                case 9:
                    metadata = SafeParcelReader.createParcelable(parcel, header, UserMetadata.CREATOR);
                    break;
                case 10:
                    newUser = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 11:
                    credential = SafeParcelReader.createParcelable(parcel, header, auth.DefaultOAuthCredential.CREATOR);
                    break;
                case 12:
                    enrolledFactors = SafeParcelReader.createParcelable(parcel, header, EnrolledFactors.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading stopped short of end or went past it, so a malformed parcel yields no
        // user.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The argument order must match the constructor's parameter order. Several arguments share
        // the String or List type, so a swap would still compile.
        return new AuthUser(response, userInfo, appName, userClassName, providerInfos, providerIds, version,
                anonymous, metadata, newUser, credential, enrolledFactors);
    }

    @Override
    public AuthUser[] newArray(int size) {
        return new AuthUser[size];
    }
}
