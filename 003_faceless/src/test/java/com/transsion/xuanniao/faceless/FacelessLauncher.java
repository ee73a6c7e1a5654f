package com.transsion.xuanniao.faceless;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the token SDK as a host app would (README): the token app is made known with the
 * versionCode of -DversionCode (default 10001), its provider signed in with -Dtoken, then
 * TestActivity starts (it runs init) and getToken() is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class FacelessLauncher {
    @Test
    public void start() {
        TokenHost.install(Integer.getInteger("versionCode", 10001), true,
                System.getProperty("token", "demo-token"));
        Robolectric.buildActivity(TestActivity.class).setup();
        System.out.println("getToken() = \"" + XNApiManager.instance().getToken() + "\"");
    }
}
