/*
 * Wraps a drawable made from the shared tint state and passes drawing, bounds, alpha and colour
 * filter on to it. Before each draw it puts the state's tint list and mode back on the inner
 * drawable. Every call does nothing when the state has no inner drawable.
 */
package app.tint;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws the state's inner drawable with the state's tint list and mode.
 */
public final class TintedDrawable extends Drawable {
    public final DrawableTintState state;
    public final Drawable drawable;

    public TintedDrawable(DrawableTintState state, Resources res) {
        this.state = state;
        // The inner drawable comes from the state's constant state, so bounds and alpha set here
        // apply to this wrapper's own copy.
        this.drawable = state.drawableState == null ? null : state.drawableState.newDrawable(res);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            // The tint is set on every draw, not once, so a tint list or mode changed in the
            // shared state shows on the next draw.
            drawable.setTintList(state.tintList);
            drawable.setTintMode(state.tintMode);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Always translucent, without asking the inner drawable, even when there is none.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        // Hands out the shared state itself, so drawables made from it use the same tint list,
        // mode and inner state.
        return state;
    }
}
