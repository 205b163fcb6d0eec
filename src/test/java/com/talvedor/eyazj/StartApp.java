/*
 * Lists the ten screens and derives each one's layout resource name from its package and class
 * names. The start test builds every screen through its lifecycle and prints its class name,
 * whether its window is shown, its layout name and the class of its root view. ScreensTest uses
 * the same list and the same naming rule.
 */
package com.talvedor.eyazj;

import android.app.Activity;
import android.view.ViewGroup;

import com.talvedor.eyazj.wfcqyh7.Gkwtod3Activity;
import com.talvedor.eyazj.wfcqyh7.Mxxexe4Activity;
import com.talvedor.eyazj.wfcqyh7.Qvcfab1Activity;
import com.talvedor.eyazj.wfcqyh7.Txycna0Activity;
import com.talvedor.eyazj.wfcqyh7.Ukdzzc2Activity;
import com.talvedor.eyazj.xbzqie4.Gpqwnb1Activity;
import com.talvedor.eyazj.xbzqie4.Ifoted3Activity;
import com.talvedor.eyazj.xbzqie4.Iklhjc2Activity;
import com.talvedor.eyazj.xbzqie4.Kfxoaa0Activity;
import com.talvedor.eyazj.xbzqie4.Wdjjie4Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: Robolectric, the app's host here, launches each screen as Android would
 * and this prints which screen shows and the root view of its layout.
 * Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Screens are built and printed in this order.
     */
    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            Gpqwnb1Activity.class, Ifoted3Activity.class, Iklhjc2Activity.class, Kfxoaa0Activity.class,
            Wdjjie4Activity.class, Gkwtod3Activity.class, Mxxexe4Activity.class, Qvcfab1Activity.class,
            Txycna0Activity.class, Ukdzzc2Activity.class);

    /** The layout a screen asks for: eyzj_com_talvedor_eyazj_<folder>_activity_<name>. */
    static String layoutName(Class<? extends Activity> screen) {
        // folder is the last package segment: for com.talvedor.eyazj.xbzqie4 it is xbzqie4.
        String folder = screen.getPackage().getName().substring(screen.getPackage().getName().lastIndexOf('.') + 1);
        // Every occurrence of "Activity" is removed before lowercasing, so Gpqwnb1Activity becomes
        // gpqwnb1 and the result is eyzj_com_talvedor_eyazj_xbzqie4_activity_gpqwnb1.
        String name = screen.getSimpleName().replace("Activity", "").toLowerCase();
        return "eyzj_com_talvedor_eyazj_" + folder + "_activity_" + name;
    }

    @Test
    public void start() {
        for (Class<? extends Activity> screen : SCREENS) {
            // setup() runs create, start and resume, so each screen has set its content view
            // before it is read.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // isShown is true only if the decor view and all of its ancestors are visible. If a
            // screen set no content view, getChildAt(0) is null and this line throws.
            System.out.println("screen " + activity.getComponentName().getClassName()
                    + (activity.getWindow().getDecorView().isShown() ? " is showing" : " is not showing")
                    + ": layout " + layoutName(screen) + ", root view " + content.getChildAt(0).getClass().getName());
        }
    }
}
