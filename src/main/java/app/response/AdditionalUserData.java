/*
 * Holds what an identity provider returned at sign-in: the provider id, the provider's raw
 * user-info string, a profile map parsed from that string, and whether the user is new. The
 * username is looked up in the profile under a key that depends on the provider. Parceling writes
 * the provider id, the raw string and the flag, but not the parsed map.
 */
package app.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.AdditionalUserInfo;

import java.util.Map;

public final class AdditionalUserData implements AdditionalUserInfo {
    public static final Parcelable.Creator<AdditionalUserData> CREATOR = new AdditionalUserDataCreator();

    public final String rawUserInfo;

    public final String providerId;
    public boolean newUser;
    public Map<String, Object> profile;

    @Override
    public final Map<String, Object> getProfile() {
        return this.profile;
    }

    @Override
    public final String getProviderId() {
        return this.providerId;
    }

    @Override
    public final String getUsername() {
        // A GitHub sign-in reads "login" and a Twitter sign-in reads "screen_name". Any other
        // provider, or a null provider from the flag-only constructor, returns null without
        // touching the profile.
        if ("github.com".equals(this.providerId)) {
            return (String) this.profile.get("login");
        }
        if ("twitter.com".equals(this.providerId)) {
            return (String) this.profile.get("screen_name");
        }
        return null;
    }

    @Override
    public final boolean isNewUser() {
        return this.newUser;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids 1 to 3 fix the wire layout. The profile map is not written; only the raw
        // string carries its data.
        SafeParcelWriter.writeString(parcel, 1, getProviderId(), false);
        SafeParcelWriter.writeString(parcel, 2, this.rawUserInfo, false);
        SafeParcelWriter.writeBoolean(parcel, 3, isNewUser());
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    public AdditionalUserData(String providerId, String rawUserInfo, boolean newUser) {
        // Both strings must be non-empty, otherwise construction throws before any field is set.
        Preconditions.checkNotEmpty(providerId);
        Preconditions.checkNotEmpty(rawUserInfo);
        this.providerId = providerId;
        this.rawUserInfo = rawUserInfo;
        // Parsed once here, so the profile always reflects the raw string passed in.
        this.profile = ProfileParser.parseProfile(rawUserInfo);
        this.newUser = newUser;
    }

    /**
     * For sign-ins without provider data, the provider id, raw info and profile all stay null.
     */
    public AdditionalUserData(boolean newUser) {
        this.newUser = newUser;
        this.rawUserInfo = null;
        this.providerId = null;
        this.profile = null;
    }
}
