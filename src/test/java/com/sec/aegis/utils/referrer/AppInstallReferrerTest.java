/*
 * Checks under Robolectric that the install-referrer receiver stores the referrer's utm_source in
 * SdkPreferences, with its dashes and spaces removed.
 */
package com.sec.aegis.utils.referrer;

import android.app.Application;
import android.content.Intent;

import com.sec.aegis.database.SdkPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReferrerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String receive(String referrer) {
        new AppInstallReferrer().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        return SdkPreferences.getInstance(app).getAppReferrer();
    }

    @Test
    public void theSourceIsStoredWithoutDashesOrSpaces() {
        assertEquals("myappsrc", receive("utm_medium=cpc&utm_source=my-app src&utm_term=x"));
        // An empty referrer keeps the source stored by the call above, so these assertions depend
        // on their order.
        assertEquals("myappsrc", receive(""));
        // A referrer with no utm_source sets the stored value to an empty string.
        assertEquals("", receive("utm_campaign=spring"));
    }
}
