/*
 * Builds a dialog titled with the "filename" argument that shows the "fileContentsToStr" argument
 * in a scrolling text view. Close only dismisses it.
 */
package files;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a phrase file's text, which ReadFileTask fills in once it is read.
 */
public class FileViewFragment extends DialogFragment {
    public TextView contentsView;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new view is made for each dialog, so contentsView stays null until onCreateDialog has
        // run.
        contentsView = new TextView(requireContext());
        contentsView.setPadding(48, 24, 48, 24);
        contentsView.setText(requireArguments().getString("fileContentsToStr"));
        ScrollView scrollView = new ScrollView(requireContext());
        // The scroll view lets files longer than the dialog be read to the end.
        scrollView.addView(contentsView);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(requireArguments().getString("filename"));
        builder.setView(scrollView);
        builder.setPositiveButton("Close", null);
        return builder.create();
    }
}
