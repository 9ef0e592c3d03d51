/*
 * Base for Parcelable saved states that wrap a parent state, with EMPTY_STATE marking the absence
 * of one. Reading a Parcel turns a missing parent into EMPTY_STATE, while the Parcelable
 * constructor turns EMPTY_STATE back into null and sends a real null to Checks.fail.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseSavedState implements Parcelable {
    public static final EmptyState EMPTY_STATE = new EmptyState();
    public final Parcelable superState;

    public static final Parcelable.Creator<BaseSavedState> CREATOR = new SavedStateCreator(1);

    public BaseSavedState() {
        this.superState = null;
    }

    public BaseSavedState(Parcel parcel, ClassLoader classLoader) {
        Parcelable in = parcel.readParcelable(classLoader);
        this.superState = in == null ? EMPTY_STATE : in;
    }

    public BaseSavedState(Parcelable parcelable) {
        if (parcelable == null) {
            Checks.fail("superState must not be null");
            throw null;
        }
        this.superState = parcelable == EMPTY_STATE ? null : parcelable;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The no-argument constructor leaves superState null, and that null is written as is.
        parcel.writeParcelable(this.superState, flags);
    }
}
