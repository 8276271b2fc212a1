/*
 * Shared constant state for a tinted drawable, holding the wrapped drawable's state, the tint
 * list, the tint mode and the change configuration flags. The copy constructor gives a new state
 * with the same values, and each newDrawable call builds a TintedDrawable from this state, with or
 * without resources.
 */
package app.tint;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableTintState extends Drawable.ConstantState {
    public Drawable.ConstantState drawableState;
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = null;
    public int changingConfigs;

    {
        // The initializer runs after the field defaults, so the mode starts as
        // TintDefaults.DEFAULT_MODE rather than null unless a copied state overrides it.
        tintMode = TintDefaults.DEFAULT_MODE;
    }

    /**
     * A null original leaves the defaults: no wrapped state, no tint list, the default mode and
     * zero flags.
     */
    public DrawableTintState(DrawableTintState orig) {
        if (orig != null) {
            changingConfigs = orig.changingConfigs;
            drawableState = orig.drawableState;
            tintList = orig.tintList;
            tintMode = orig.tintMode;
        }
    }

    @Override
    public int getChangingConfigurations() {
        // The flags are OR-ed with those of the wrapped state, so a config change affecting either
        // one is reported; with no wrapped state only this state's flags count.
        return changingConfigs |
                (drawableState != null ? drawableState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        return new TintedDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new TintedDrawable(this, res);
    }
}
