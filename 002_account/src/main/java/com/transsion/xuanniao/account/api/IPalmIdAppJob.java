package com.transsion.xuanniao.account.api;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;

/**
 * Hooks for setup-wizard flows: returning to the boot wizard, recognising wizard intents,
 * forwarding their extras, and hiding system bars.
 */
public interface IPalmIdAppJob {

    /**
     * @param activity the activity
     */
    void backBootWizard(Activity activity);

    /**
     * For setting up wizard
     *
     * @param intent The intent
     * @return whether the intent belongs to a setup wizard
     */
    boolean isAnySetupWizard(Intent intent);

    /**
     * Copy wizard extra {@link Intent#getExtras()}.
     *
     * @param src     the source intent to copy
     * @param dstInto the destination intent to copy into
     */
    void copyWizardManagerExtras(Intent src, Intent dstInto);

    /**
     * @param window the window
     */
    void hideSystemBars(Window window);
}
