/*
 * Builds a two-button alert whose buttons both report to this builder. Subclasses supply
 * onPositive and may override onNegative.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class ConfirmDialog extends AlertDialog.Builder implements
        DialogInterface.OnClickListener {

    public ConfirmDialog(final Context context,
            final int positiveCaption, final int negativeCaption) {
        super(context);
        setPositiveButton(positiveCaption, this);
        setNegativeButton(negativeCaption, this);
    }

    /**
     * A positive or negative tap runs the matching hook first and then cancels the dialog; any
     * other button code is ignored.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onPositive();
            dialog.cancel();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onNegative();
            dialog.cancel();
        }
    }

    public abstract void onPositive();

    /**
     * Does nothing by default, so a negative tap only closes the dialog.
     */
    public void onNegative() {
    }

}
