/*
 * For every screen in StartApp.SCREENS, checks that the manifest declares it and that Robolectric
 * can create, start and resume it. It then checks that the content view holds exactly one root,
 * whose class matches a fresh inflation of the layout StartApp.layoutName names.
 */
package com.talvedor.eyazj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void eachScreenOpensWithItsOwnLayout() throws Exception {
        for (Class<? extends Activity> screen : StartApp.SCREENS) {
            // For a screen the manifest lacks, the next call throws NameNotFoundException, failing
            // the test before the screen is built.
            Context app = RuntimeEnvironment.getApplication();
            // the manifest declares the screen (checked before Robolectric builds it)
            app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            int layout = activity.getResources().getIdentifier(StartApp.layoutName(screen), "layout", activity.getPackageName());
            // getIdentifier returns 0 when no layout has that name; the screen's simple name
            // labels the failure.
            assertNotEquals(screen.getSimpleName(), 0, layout);
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertEquals(screen.getSimpleName(), 1, content.getChildCount());
            View root = content.getChildAt(0);
            // The root and the fresh inflation are different instances, so only their classes can
            // be compared.
            assertEquals(screen.getSimpleName(), activity.getLayoutInflater().inflate(layout, null).getClass(), root.getClass());
        }
    }
}
