/*
 * Checks the token XNApiManager returns after TestActivity starts, both for a signed-in user and
 * for each case expected to give an empty string: package absent, package disabled, versionCode
 * equal to VERSION_BOUNDARIES, or no row from the provider. Each test sets up its own host through
 * TokenHost, except the absent-package test, which calls init directly.
 */
package com.transsion.xuanniao.faceless;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XNApiManagerTest {

    private String tokenAfterStart() {
        Robolectric.buildActivity(TestActivity.class).setup();
        return XNApiManager.instance().getToken();
    }

    @Test
    public void tokenComesBackThroughTestActivityInit() {
        TokenHost.install(10001, true, "tok-123");
        assertEquals("tok-123", tokenAfterStart());
    }

    @Test
    public void missingPackageGivesEmpty() {
        XNApiManager.instance().init(RuntimeEnvironment.getApplication(), "", "");
        assertEquals("", XNApiManager.instance().getToken());
    }

    @Test
    public void disabledPackageGivesEmpty() {
        TokenHost.install(10001, false, "tok-123");
        assertEquals("", tokenAfterStart());
    }

    @Test
    public void versionAtBoundaryGivesEmpty() {
        TokenHost.install(XNApiManager.VERSION_BOUNDARIES, true, "tok-123");
        assertEquals("", tokenAfterStart());
    }

    @Test
    public void providerWithoutRowGivesEmpty() {
        // With a null token the provider still answers, but its cursor holds no row.
        TokenHost.install(10001, true, null);
        assertEquals("", tokenAfterStart());
    }
}
