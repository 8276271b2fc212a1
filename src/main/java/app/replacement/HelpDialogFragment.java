package app.replacement;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Dialog that shows the help page in a WebView.
 */
public class HelpDialogFragment extends DialogFragment {

    /**
     * Creates the help dialog and shows it for the given activity
     */
    public static void show(FragmentActivity fragment) {
        Bundle args = new Bundle();
        // The page location is passed through the fragment arguments so the dialog can read it in
        // onCreateDialog.
        args.putString("help_filename", "file:///android_asset/help.html");

        HelpDialogFragment frag = new HelpDialogFragment();
        frag.setArguments(args);
        frag.show(fragment.getSupportFragmentManager(), "view_help_fragment");
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        WebView view = new WebView(requireContext());
        // The key used here must match the one set in show.
        String source = requireArguments().getString("help_filename");
        view.loadUrl(source);
        builder.setView(view);
        builder.setPositiveButton("Close", new NoOpClickListener());
        return builder.create();
    }
}
