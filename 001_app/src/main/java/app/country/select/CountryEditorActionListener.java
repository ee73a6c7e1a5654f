/*
 * Hides the soft keyboard when the keyboard's search key is pressed. Any other editor action is
 * not consumed.
 */
package app.country.select;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.transsion.xuanniao.lib.login.view.CountrySelectActivity;

public class CountryEditorActionListener implements TextView.OnEditorActionListener {
    public CountryEditorActionListener(CountrySelectActivity activity) {
    }

    @Override
    public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
        boolean retval = true;
        // Returning true for the search action marks it handled. Returning false leaves every
        // other action to the default handling.
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } else {
            retval = false;
        }
        return retval;
    }
}
