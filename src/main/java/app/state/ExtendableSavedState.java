/*
 * Saved view state that carries a map from string keys to bundles on top of the parent's saved
 * state. The map is written to a parcel as a count, a string array of keys and a typed array of
 * bundles, and read back in that same order by the parcel constructor. CREATOR rebuilds instances
 * from a parcel, with or without a class loader.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

/**
 * Extendable version of AbsSavedState
 */
public final class ExtendableSavedState extends AbsSavedState {
    /**
     * Each key maps to one bundle; the key and bundle arrays in the parcel line up by index.
     */
    public final SimpleArrayMap<String, Bundle> states;

    /**
     * The class-loader variant is what the framework uses when a loader is available; the plain
     * variant passes a null loader.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel source) {
            return new ExtendableSavedState(source, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };

    public ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // Reading must follow the write order exactly: super state, count, keys, then bundles, or
        // the fields come out shifted.
        final int size = in.readInt();
        final String[] keys = new String[size];
        // Both arrays are sized from the count first because readStringArray and readTypedArray
        // fill an existing array of matching length.
        in.readStringArray(keys);
        final Bundle[] bundles = new Bundle[size];
        in.readTypedArray(bundles, Bundle.CREATOR);
        // A count of zero gives an empty map.
        states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            states.put(keys[i], bundles[i]);
        }
    }

    // Not meant to be used; always throws
    public ExtendableSavedState() {
        super(EMPTY_STATE);
        throw null;
    }

    /**
     * Shows the identity hash and the map contents, not the parent state.
     */
    @Override
    public String toString() {
        return new StringBuilder("ExtendableSavedState{").append(
                Integer.toHexString(System.identityHashCode(this))).append(
                " states=").append(states).append("}").toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent state goes first so the parent parcel constructor reads it back before the
        // count.
        dest.writeParcelable(getSuperState(), flags);
        final int size = states.size();
        dest.writeInt(size);
        final String[] keys = new String[size];
        final Bundle[] bundles = new Bundle[size];
        // Keys and values are copied into parallel arrays by index so key i pairs with bundle i
        // when read.
        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            bundles[i] = states.valueAt(i);
        }
        dest.writeStringArray(keys);
        dest.writeTypedArray(bundles, 0);
    }
}
