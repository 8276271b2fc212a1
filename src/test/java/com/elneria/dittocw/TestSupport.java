/*
 * Test helpers. One writes a phrase file where FileLoader looks for imported files. One runs the
 * main looper until a condition holds. One searches an activity's view tree for the Snackbar text.
 */
package com.elneria.dittocw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import files.FileLoader;
import files.PhraseFile;

/** Helpers shared by the tests. */
public final class TestSupport {
    /** Writes an imported phrase file under filesDir/added and returns it. */
    public static PhraseFile importedFile(Context context, String name, String... lines) throws IOException {
        File dir = FileLoader.addedDir(context);
        dir.mkdirs();
        // FileWriter uses the platform default charset and overwrites any earlier file. Lines are
        // joined with no trailing newline.
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(String.join("\n", lines));
        }
        return new PhraseFile(name, true);
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up quietly after 200 tries, about two seconds of sleeping, so callers must still
        // assert the condition themselves.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs the callbacks that background threads posted to the main looper in the
            // meantime.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the Snackbar shown in the activity, or null. */
    public static String snackbarText(Activity activity) {
        // Idles first so that a Snackbar waiting to be shown is in the window before the search.
        shadowOf(Looper.getMainLooper()).idle();
        TextView view = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Searches depth first and returns the first TextView with the id, or null.
     */
    private static TextView find(View view, int id) {
        if (view.getId() == id && view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
