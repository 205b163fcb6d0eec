/*
 * Checks that StatisticsUtil puts an ad path's two values into launch JSON and into a URL query,
 * and that input it cannot use comes back unchanged.
 */
package com.obraren.sceneadsdk.statistics;

import static org.junit.Assert.assertEquals;

import com.obraren.sceneadsdk.base.common.pair.StringPair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The keys are hidden text: the stand-in gives "" for each, so the second value, written last, is what stays. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilTest {

    private final StringPair path = new StringPair("home", "banner");

    @Test
    public void adPathGoesIntoLaunchJson() throws Exception {
        JSONObject launch = new JSONObject(StatisticsUtil.insertAdPathToLaunchJson("{\"style\":1}", path));
        // Keys already in the launch JSON are kept when the path is added.
        assertEquals(1, launch.getInt("style"));
        assertEquals("banner", launch.getJSONObject("").getString(""));
        // Text that is not JSON is returned exactly as given.
        assertEquals("not json", StatisticsUtil.insertAdPathToLaunchJson("not json", path));
    }

    @Test
    public void adPathGoesIntoAUrlAndAnEmptyUrlComesBackAsItWas() {
        // The two values are added as a query: "home" after the ? and "banner" after the &.
        assertEquals("https://example.test/page?=home&=banner",
                StatisticsUtil.insertAdPathToUrl("https://example.test/page", path));
        // An empty URL gets no query added.
        assertEquals("", StatisticsUtil.insertAdPathToUrl("", path));
    }
}
