package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

import app.state.ExtendableSavedState;
import app.tint.DrawableTintState;
import font.compat.FontCompatApi29Impl;
import font.compat.FontCompatBase;
import fontprovider.FontResults.FontInfo;
import gauge.RingPaints;

@RunWith(RobolectricTestRunner.class)
public class SupportPartsTest {
    /** From Debian's fonts-dejavu-core, which .ci/run installs. */
    private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private final Application context = RuntimeEnvironment.getApplication();

    private static FontInfo font(int weight, boolean italic) {
        // The weight and slant go into the URI so that each entry is distinct, and the provider
        // cannot open any of them.
        return new FontInfo(Uri.parse("content://fonts/" + weight + italic), 0, weight, italic);
    }

    @Test
    public void aFontStreamBecomesATypefaceThroughATempFile() throws Exception {
        try (FileInputStream in = new FileInputStream(DEJAVU)) {
            assertNotNull(new FontCompatBase().createFromInputStream(context, in));
        }
        // The temporary file is gone once the typeface is built, so the cache directory is empty
        // again.
        assertEquals(0, context.getCacheDir().list().length);
        // On API 29 a font that the provider cannot open is skipped, and none gives no typeface.
        FontInfo dejaVu = new FontInfo(Uri.fromFile(new java.io.File(DEJAVU)), 0, 400, false);
        FontCompatApi29Impl api29 = new FontCompatApi29Impl();
        // The bold entry cannot be opened, so the regular DejaVu file still yields a typeface for
        // a bold request.
        assertNotNull(api29.createFromFontInfo(context, new FontInfo[]{font(700, false), dejaVu}, Typeface.BOLD));
        assertNull(api29.createFromFontInfo(context, new FontInfo[]{font(400, false)}, Typeface.NORMAL));
    }

    @Test
    public void theBestFontIsTheNearestWeightThenTheStyle() {
        FontInfo regular = font(400, false);
        FontInfo bold = font(700, false);
        FontInfo italic = font(400, true);
        FontInfo boldItalic = font(700, true);
        FontInfo[] all = {regular, bold, italic, boldItalic};
        FontCompatBase compat = new FontCompatBase();
        assertSame(regular, compat.findBestFont(Typeface.NORMAL, all));
        assertSame(bold, compat.findBestFont(Typeface.BOLD, all));
        assertSame(italic, compat.findBestFont(Typeface.ITALIC, all));
        assertSame(boldItalic, compat.findBestFont(Typeface.BOLD_ITALIC, all));
        // Weight counts before slant, and a tie keeps the earlier entry.
        assertSame(bold, compat.findBestFont(Typeface.BOLD_ITALIC, new FontInfo[]{italic, bold}));
        assertSame(regular, compat.findBestFont(Typeface.NORMAL, new FontInfo[]{regular, font(400, false)}));
        // An empty list has no best font.
        assertNull(compat.findBestFont(Typeface.NORMAL, new FontInfo[0]));
    }

    @Test
    public void savedStatesRoundTripThroughAParcel() {
        Bundle bundle = new Bundle();
        bundle.putString("text", "kept");
        Parcel in = Parcel.obtain();
        // This layout must match what the creator reads: the parent state, then the count, then
        // the keys, then the bundles in the same order.
        in.writeParcelable(null, 0);
        in.writeInt(1);
        in.writeStringArray(new String[]{"key"});
        in.writeTypedArray(new Bundle[]{bundle}, 0);
        in.setDataPosition(0);
        ExtendableSavedState state = ExtendableSavedState.CREATOR.createFromParcel(in);

        Parcel out = Parcel.obtain();
        // The copy is read back by the same creator, so the write has to produce that same layout.
        state.writeToParcel(out, 0);
        out.setDataPosition(0);
        ExtendableSavedState copy = ExtendableSavedState.CREATOR.createFromParcel(out);
        assertEquals(1, copy.states.size());
        assertEquals("kept", copy.states.get("key").getString("text"));
    }

    /** Records the tint it is given and the bounds it is drawn in. */
    static final class Probe extends Drawable {
        ColorStateList tint;
        PorterDuff.Mode mode;
        Rect drawn;

        /**
         * The bounds are copied because the drawable's bounds can change after drawing.
         */
        @Override public void draw(Canvas canvas) { drawn = new Rect(getBounds()); }
        @Override public void setTintList(ColorStateList tint) { this.tint = tint; }
        @Override public void setTintMode(PorterDuff.Mode mode) { this.mode = mode; }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter filter) { }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
    }

    @Test
    public void tintedCopiesDrawTheInnerDrawableWithTheTint() {
        final Probe probe = new Probe();
        DrawableTintState state = new DrawableTintState(null);
        // A state built without a source defaults to SRC_IN.
        assertEquals(PorterDuff.Mode.SRC_IN, state.tintMode);
        state.tintList = ColorStateList.valueOf(Color.RED);
        state.drawableState = new Drawable.ConstantState() {
            @Override public Drawable newDrawable() { return probe; }
            @Override public int getChangingConfigurations() { return 2; }
        };
        // The copy reports its own 1 together with the inner state's 2, which gives 3.
        state.changingConfigs = 1;
        DrawableTintState copy = new DrawableTintState(state);
        assertEquals(3, copy.getChangingConfigurations());

        Drawable tinted = copy.newDrawable(context.getResources());
        tinted.setBounds(1, 2, 30, 40);
        // The probe must be drawn within the bounds set on the tinted wrapper.
        tinted.draw(new Canvas());
        assertEquals(new Rect(1, 2, 30, 40), probe.drawn);
        assertEquals(Color.RED, probe.tint.getDefaultColor());
        assertEquals(PorterDuff.Mode.SRC_IN, probe.mode);
    }

    @Test
    public void ringColoursAreTheBaseColourAtThreeAlphas() {
        RingPaints paints = new RingPaints();
        // Before any colour is applied, the base colour is black at alpha 0x44 and the fill is
        // fully transparent.
        assertEquals(0x44000000, paints.baseColor);
        assertEquals(0, paints.fillPaint.getColor());
        // Only the RGB part of the argument is kept; its 0xFF alpha is replaced by 0x44, 0x14 and
        // 0x00.
        paints.applyColor(0xFF336699);
        assertEquals(0x44336699, paints.baseColor);
        assertEquals(0x14336699, paints.midColor);
        assertEquals(0x00336699, paints.edgeColor);
        // The stroke takes the base colour.
        assertEquals(0x44336699, paints.strokePaint.getColor());
    }
}
