/*
 * Checks how StatisticsUtil adds the two names of a SceneAdPath to launch JSON and to a URL,
 * keeping what the input already holds and giving back bad, empty or null input unchanged.
 */
package com.telmeno.core.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmeno.core.base.common.ad.SceneAdPath;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keys are hidden text: the stand-in gives "" for each, so the source, written last, is what stays. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilTest {

    private final SceneAdPath path = new SceneAdPath("home", "banner");

    @Test
    public void adPathGoesIntoLaunchJsonKeepingWhatWasThere() throws Exception {
        JSONObject launch = new JSONObject(StatisticsUtil.insertAdPathToLaunchJson("{\"style\":1}", path));
        assertEquals(1, launch.getInt("style"));
        assertEquals("banner", launch.getJSONObject("").getString(""));

        JSONObject merged = new JSONObject(StatisticsUtil.insertAdPathToLaunchJson("{\"\":{\"x\":2}}", path));
        // An object already under that key is merged into, not replaced, so x survives next to the
        // added names.
        assertEquals(2, merged.getJSONObject("").getInt("x"));
    }

    @Test
    public void badLaunchJsonComesBackUnchanged() {
        // Text that does not parse as JSON is expected back as it was, with no exception.
        assertEquals("not json", StatisticsUtil.insertAdPathToLaunchJson("not json", path));
    }

    @Test
    public void adPathGoesIntoAUrlAndAnEmptyUrlComesBackAsItWas() {
        // The pairs are expected after the existing query, joined with "&", keeping a=1 and
        // putting "home" before "banner".
        assertEquals("https://example.test/page?a=1&=home&=banner",
                StatisticsUtil.insertAdPathToUrl("https://example.test/page?a=1", path));
        assertEquals("", StatisticsUtil.insertAdPathToUrl("", path));
        assertNull(StatisticsUtil.insertAdPathToUrl(null, path));
    }
}
