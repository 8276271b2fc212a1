package app.tint;

import android.graphics.PorterDuff;

/**
 * Shared tint constants; the class is final and holds only static fields.
 */
public final class TintDefaults {
    /** The tint mode used when none is set: the tint replaces the drawable's colours. */
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
}
