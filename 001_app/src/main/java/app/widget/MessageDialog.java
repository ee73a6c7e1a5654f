/*
 * Puts message on an AlertDialog with a single OK button, reading message at show time.
 */
package app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a message with one OK button that closes it.
 */
public class MessageDialog extends AlertDialog {

    public String message;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        setMessage(message);
        // A null listener still lets the button close the dialog; the cast picks the listener
        // overload of setButton.
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        super.show();
    }
}
