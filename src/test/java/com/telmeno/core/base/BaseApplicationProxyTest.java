/*
 * Checks that BaseApplicationProxy throws IllegalStateException instead of returning a context
 * after init(null), and returns the application context once init is given an application.
 */
package com.telmeno.core.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationProxyTest {

    @Test
    public void handsOutTheApplicationContextOnlyAfterInit() {
        BaseApplicationProxy.init(null);
        assertThrows(IllegalStateException.class, BaseApplicationProxy::getContext);

        Application application = RuntimeEnvironment.getApplication();
        BaseApplicationProxy.init(application);
        // getContext returns the same object that getApplicationContext gives.
        assertSame(application.getApplicationContext(), BaseApplicationProxy.getContext());
    }
}
