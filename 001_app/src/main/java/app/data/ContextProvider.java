/*
 * Contract for any object that can hand out an Android Context.
 */
package app.data;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
