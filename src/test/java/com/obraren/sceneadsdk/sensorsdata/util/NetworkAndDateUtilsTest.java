/*
 * Checks what the network helpers and the date formatter compute here. NetworkUtils2 reports no
 * network, NetworkTypeUtils gives an empty name, and DateFormatUtils formats with a given pattern
 * or else returns an empty string.
 */
package com.obraren.sceneadsdk.sensorsdata.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obraren.sceneadsdk.base.utils.network.NetworkUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The hidden strings stay as the stand-in gives them: these check what the code computes from them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndDateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void networkAvailabilityAndInterfaceCheck() {
        // A null context is answered with false, not with an exception.
        assertFalse(NetworkUtils2.isNetworkAvailable(null));
        // the connectivity service's name is hidden text, so no manager is found
        assertFalse(NetworkUtils2.isNetworkAvailable(context));
        // hasNetworkInterface takes no context and also reports false in this environment.
        assertFalse(NetworkUtils2.hasNetworkInterface());
    }

    @Test
    public void networkTypeNameForTheCurrentConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set as the active one before the type name is read.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // each type's name is hidden text, "" here
        assertEquals("", NetworkTypeUtils.getNetworkType(context));
        // With no active network the result is also an empty string, not null.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("", NetworkTypeUtils.getNetworkType(context));
    }

    @Test
    public void formatsATimeWithAGivenOrTheDefaultPattern() {
        // 1234 ms after the epoch is 1 s and 234 ms, so the pattern ss.SSS gives "01.234".
        assertEquals("01.234", DateFormatUtils.formatTime(1234, "ss.SSS"));
        // the default pattern is hidden text, "" here: it formats to nothing
        assertEquals("", DateFormatUtils.formatTime(1234, null));
        // A pattern the formatter cannot use also yields an empty string instead of throwing.
        assertEquals("", DateFormatUtils.formatTime(1234, "bad pattern q"));
    }
}
