/*
 * Builds Typefaces on API 29 and later with the platform Font and FontFamily builders. Font data
 * is read straight from resources or content-provider file descriptors, not copied to the
 * temporary files FontCompatBase uses. Both list-based builders put every font that loads into one
 * family, skip entries that fail, and return null when none loads. The requested style flags then
 * set the target style on the family. The stream and best-font overrides throw a RuntimeException.
 */
package font.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import fontprovider.FontResults;
import fontresources.FontRequestResult;

/**
 * A Implementation of FontCompat for API 29.
 */
public final class FontCompatApi29Impl extends FontCompatBase {

    /**
     * Overridden so the base temp-file copy is never reached here; every call ends in a
     * RuntimeException.
     */
    @Override
    public Typeface createFromInputStream(Context context, InputStream is) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    /**
     * The Typeface takes its style from the style Font.Builder reads from the resource itself. An
     * IOException while loading the resource gives null.
     */
    @Override
    public Typeface createFromResource(Context context, Resources resources, int id, String path,
                                       int style) {
        final Font font;
        try {
            font = new Font.Builder(resources, id).build();
        } catch (IOException e) {
            return null;
        }
        final FontFamily family = new FontFamily.Builder(font).build();
        return new Typeface.CustomFallbackBuilder(family)
                .setStyle(font.getStyle())
                .build();
    }

    @Override
    public Typeface createFromFontInfo(
            Context context, FontResults.FontInfo[] fonts, int style) {
        FontFamily.Builder builder;

        ContentResolver resolver = context.getContentResolver();
        builder = null;
        for (FontResults.FontInfo font : fonts) {
            // try-with-resources closes each descriptor once its Font is built. A null descriptor
            // or an IOException skips only that entry, so a partly readable list still yields a
            // family.
            try (ParcelFileDescriptor pfd =
                         resolver.openFileDescriptor(font.uri, "r", null)) {
                if (pfd == null) {
                    continue;
                }
                Font f = new Font.Builder(pfd).setWeight(font.weight)
                        .setSlant(font.italic ? FontStyle.FONT_SLANT_ITALIC
                                : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(font.ttcIndex)
                        .build();
                // FontFamily.Builder takes its first font in the constructor, so the builder is
                // created from the first font that loads and later fonts are added. A second font
                // with the same weight and slant makes addFont throw IllegalArgumentException,
                // which the IOException catch does not cover.
                if (builder == null) {
                    builder = new FontFamily.Builder(f);
                } else {
                    builder.addFont(f);
                }
            } catch (IOException e) {
                // ignore.
            }
        }
        // Null when no entry could be opened or parsed, including for an empty array.
        if (builder == null) {
            return null;
        }

        // Typeface.BOLD maps to weight 700, otherwise 400, and Typeface.ITALIC picks italic slant.
        // For BOLD_ITALIC (3) the target is 700 italic, and the family serves its closest member.
        final int weight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean italic = (style & Typeface.ITALIC) != 0;
        final FontStyle s = new FontStyle(weight,
                italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(s).build();
    }

    @Override
    public Typeface createFromFontFamilies(Context context, FontRequestResult.Family family,
                                           Resources resources, int style) {
        FontFamily.Builder builder;
        builder = null;
        // Same flow as createFromFontInfo, but each font comes from a resource id and also carries
        // variation settings. An IOException drops just that file.
        for (FontRequestResult.FontFile file : family.fonts) {
            try {
                Font f = new Font.Builder(resources, file.resourceId)
                        .setWeight(file.weight)
                        .setSlant(file.italic ? FontStyle.FONT_SLANT_ITALIC
                                : FontStyle.FONT_SLANT_UPRIGHT)
                        .setTtcIndex(file.ttcIndex)
                        .setFontVariationSettings(file.variationSettings)
                        .build();
                if (builder == null) {
                    builder = new FontFamily.Builder(f);
                } else {
                    builder.addFont(f);
                }
            } catch (IOException e) {
                // ignore.
            }
        }
        if (builder == null) {
            return null;
        }

        final int weight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        final boolean italic = (style & Typeface.ITALIC) != 0;
        final FontStyle s = new FontStyle(weight,
                italic ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT);
        return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(s).build();
    }

    /**
     * Throws on every call; on this path the target style is set on the family built by the
     * methods above instead.
     */
    @Override
    public FontResults.FontInfo findBestFont(int style, FontResults.FontInfo[] fonts) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
