/*
 * Shows the texts of items as a single-choice list with selectedIndex checked, and a tap dismisses
 * the list and passes the tapped position to the listener. items, selectedIndex and listener must
 * be set before show; the selected flag of each item is not read here.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.transsion.xuanniao.lib.model.data.SelectDialogItem;

import java.util.List;

/**
 * A single-choice list; a tap reports the chosen index and closes the dialog.
 */
public class GenderDialog {

    public final Context context;

    public List<SelectDialogItem> items;
    public int selectedIndex;
    public Listener listener;

    public GenderDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Texts are copied in list order, so the index the listener gets is a position in items.
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).text;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(texts, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        listener.onSelected(which);
                    }
                }).create();
        dialog.show();
    }

    public interface Listener {
        void onSelected(int index);
    }
}
