/*
 * Multi-factor session data made of a session id, a token and phone factors. It is built either
 * from provider factors or from parcel fields, and written as SafeParcel fields 1 to 3.
 */
package app.response;

import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The session id is set only by the three-argument constructor. fromProviders leaves it null.
 */
public final class PendingMultiFactorSession extends com.google.firebase.auth.MultiFactorSession {
    public static final Parcelable.Creator<PendingMultiFactorSession> CREATOR = new PendingMultiFactorSessionCreator();

    public String sessionId;
    public String token;

    /**
     * Holds only PhoneMultiFactorInfo; fromProviders filters out other factor kinds.
     */
    public List<PhoneMultiFactorInfo> phoneFactors;

    /**
     * Leaves all three fields null.
     */
    public PendingMultiFactorSession() {
    }

    /**
     * The list must be non-null and the token non-empty. Entries that are not PhoneMultiFactorInfo are
     * skipped.
     */
    public static PendingMultiFactorSession fromProviders(List<MultiFactorInfo> list, String str) {
        // Both checks run before anything is built. A null or empty token throws
        // IllegalArgumentException, and a null list throws NullPointerException.
        Preconditions.checkNotNull(list);
        Preconditions.checkNotEmpty(str);
        PendingMultiFactorSession session = new PendingMultiFactorSession();
        session.phoneFactors = new ArrayList<>();
        // Example: phone A and non-phone B give phoneFactors containing only A; a null entry fails
        // instanceof and is skipped.
        for (MultiFactorInfo info : list) {
            if (info instanceof PhoneMultiFactorInfo) {
                session.phoneFactors.add((PhoneMultiFactorInfo) info);
            }
        }
        session.token = str;
        return session;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // With writeNull set to false, a null field such as an unset session id is left out of the
        // parcel.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.sessionId, false);
        SafeParcelWriter.writeString(parcel, 2, this.token, false);
        SafeParcelWriter.writeTypedList(parcel, 3, this.phoneFactors, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    /**
     * Used by the creator; stores the list as given, without filtering it.
     */
    public PendingMultiFactorSession(String str, String str2, List<PhoneMultiFactorInfo> list) {
        this.sessionId = str;
        this.token = str2;
        this.phoneFactors = list;
    }
}
