/*
 * Static helpers for the argument format that ServiceProxy callers and ServiceStub subclasses
 * share: every write here has a read the other side must make in the same order, or later
 * arguments are misread.
 */
package ipc;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Binder argument encoding: a Parcelable goes after an int flag (0 for null), a boolean as an int.
 */
public final class ParcelUtils {

    public static <T extends Parcelable> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // Any non-zero flag counts as present; the creator then reads the object's own data
        // directly after the flag.
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, 0);
        }
    }

    public static void writeStrongBinder(Parcel parcel, IInterface iInterface) {
        // A null interface is sent as a null binder, so the receiving side reads null rather than
        // failing.
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
