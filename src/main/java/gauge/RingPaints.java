/*
 * Holds the paints, path and colors for drawing a ring-shaped gauge with a glow. The constructor
 * builds the paints and calls applyColor, which derives three alpha variants of one color and
 * gives the stroke the strongest.
 */
package gauge;

import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class RingPaints {
    /**
     * Static gradient tables shared by every instance; the color arrays start zero-filled and are
     * not filled here.
     */
    public static final int[] colors3 = new int[3];
    public static final float[] positions3 = {0.0f, 0.5f, 1.0f};
    public static final int[] colors4 = new int[4];
    /**
     * The repeated 0.0 puts the first two colors at the same start position.
     */
    public static final float[] positions4 = {0.0f, 0.0f, 0.5f, 1.0f};
    public int baseColor;
    public int edgeColor;
    public Paint fillPaint;
    public final Paint glowPaint;
    public int midColor;
    public final Path path = new Path();
    public final Paint ringPaint;
    public final Paint strokePaint;

    public RingPaints() {
        Paint paint = new Paint();
        this.fillPaint = paint;
        this.strokePaint = new Paint();
        applyColor(-16777216);
        this.fillPaint.setColor(0);
        Paint glow = new Paint(4);
        this.glowPaint = glow;
        glow.setStyle(Paint.Style.FILL);
        // Copies glowPaint's settings, so it also uses FILL.
        Paint rp = new Paint(this.glowPaint);
        this.ringPaint = rp;
    }

    /**
     * Keeps the RGB of color and swaps its alpha: 68 of 255 (about 27%) for baseColor, 20 (about
     * 8%) for midColor, 0 for edgeColor.
     */
    public final void applyColor(int color) {
        // Each derived color is the base color with a different alpha;
        // strokePaint only ever takes baseColor.
        this.baseColor = ColorUtils.setAlphaComponent(color, 68);
        this.midColor = ColorUtils.setAlphaComponent(color, 20);
        this.edgeColor = ColorUtils.setAlphaComponent(color, 0);
        this.strokePaint.setColor(this.baseColor);
    }
}
