/*
 * Checks that replacing a Toast's handler leaves the toast working, and that SafeHandler passes
 * every message to the wrapped handler while swallowing what that handler throws.
 */
package com.obraren.sceneadsdk.base.utils.toast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SafeToastTest {

    @Test
    public void replacingTheHandlerLeavesTheToastShowing() {
        Toast toast = Toast.makeText(RuntimeEnvironment.getApplication(), "saved", Toast.LENGTH_SHORT);
        // the toast's field names are hidden text: no field is found, and the code gets no further
        SafeToast.replaceToastHandler(toast);
        // After the replace call, show plus an idle main looper must still produce the toast's
        // text.
        toast.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void safeHandlerHandsMessagesOnAndCatchesWhatTheyThrow() {
        List<Integer> handled = new ArrayList<>();
        Handler toastHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.what);
                // Throwing on every message checks that the first failure does not stop the second
                // message from being handled.
                throw new IllegalStateException("window gone");
            }
        };
        // Messages sent to safe go through its dispatchMessage, which calls toastHandler's
        // handleMessage inside the try.
        SafeHandler safe = new SafeHandler(toastHandler);
        safe.sendEmptyMessage(1);
        safe.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Both what values arrive in order, and no exception escapes idle().
        assertEquals(List.of(1, 2), handled);
    }
}
