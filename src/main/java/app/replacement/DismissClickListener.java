/*
 * Dialog button listener whose only effect, in mode 0, is to dismiss the dialog; every other mode
 * does nothing.
 */
package app.replacement;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Modes 1 and 2 fall into the empty default branch.
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
            case 2:
            default:
        }
    }

    public DismissClickListener(int mode) {
        this.mode = mode;
    }
}
