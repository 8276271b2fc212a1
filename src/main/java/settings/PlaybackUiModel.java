package settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the playback screen shows, sent by MyService in its broadcasts.
 */
public final class PlaybackUiModel implements Parcelable {
    /** The answer of the phrase played before the current one. */
    public String previousText;
    /** The text shown for the current phrase; empty until it has been played. */
    public String currentText;
    public String dictionaryName;
    public int phraseIndex;
    public int phraseCount;
    /** -1 none, 0 the first interval speed playing, else the interval speed that just finished. */
    public int intervalSpeed = -1;

    /**
     * The texts stay null and the counts 0 until the service sets them.
     */
    public PlaybackUiModel(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }

    public PlaybackUiModel(Parcel in) {
        // Fields are read in the order writeToParcel writes them. Changing one order without the
        // other mixes up the fields.
        previousText = in.readString();
        currentText = in.readString();
        dictionaryName = in.readString();
        phraseIndex = in.readInt();
        phraseCount = in.readInt();
        intervalSpeed = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor.
        dest.writeString(previousText);
        dest.writeString(currentText);
        dest.writeString(dictionaryName);
        dest.writeInt(phraseIndex);
        dest.writeInt(phraseCount);
        dest.writeInt(intervalSpeed);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this so the model can be read back from a broadcast's extras.
     */
    public static final Parcelable.Creator<PlaybackUiModel> CREATOR = new Parcelable.Creator<PlaybackUiModel>() {
        @Override
        public PlaybackUiModel createFromParcel(Parcel source) {
            return new PlaybackUiModel(source);
        }

        @Override
        public PlaybackUiModel[] newArray(int size) {
            return new PlaybackUiModel[size];
        }
    };
}
