/*
 * On each show, puts message on the dialog and adds one OK button whose tap calls onConfirm on the
 * listener when one is set; the tap closes the dialog either way.
 */
package app.sdk.lib.core.comm.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Explains why permissions are needed; OK closes it and tells the listener.
 */
public class AuthorizationDialog extends AlertDialog {

    public String message;
    public DialogListener listener;

    public AuthorizationDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        // Read at show time, so message must be assigned before show.
        setMessage(message);
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        super.show();
    }

    public interface DialogListener {
        void onConfirm();
    }
}
