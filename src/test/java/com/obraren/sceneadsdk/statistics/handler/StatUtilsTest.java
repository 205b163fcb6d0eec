/*
 * Tests StatUtils: a handler on a named thread, a Stat filled from an event, a string list parsed
 * from JSON, and the upload JSON built from a list of stats.
 */
package com.obraren.sceneadsdk.statistics.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obraren.sceneadsdk.base.utils.SessionUtils;
import com.obraren.sceneadsdk.statistics.cache.repository.Stat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON keys are hidden text, "" for each here: of the values put under one key, the last one stays. */
@RunWith(RobolectricTestRunner.class)
public class StatUtilsTest {

    @Test
    public void handlerRunsOnANamedThread() {
        // The name passed in becomes the name of the handler's looper thread.
        assertEquals("stat-upload", StatUtils.createHandler("stat-upload").getLooper().getThread().getName());
    }

    @Test
    public void statIsFilledFromAnEvent() throws Exception {
        Stat stat = StatUtils.createStat("ad_show", new JSONObject("{\"pos\":3}"));
        // A new Stat takes the process session ID and the current time, and starts with both
        // upload flags false.
        assertEquals(SessionUtils.getSessionId(), stat.sessionId);
        assertEquals("ad_show", stat.eventName);
        assertEquals(3, new JSONObject(stat.content).getInt("pos"));
        assertTrue(stat.statCacheTime > 0);
        assertFalse(stat.uploadEnable || stat.uploadSuccess);
        // A null event JSON gives empty content, not null.
        assertEquals("", StatUtils.createStat("ad_show", null).content);
    }

    @Test
    public void stringListIsParsedFromJson() throws Exception {
        // Each array element is an object whose value becomes one list item, kept in array order.
        assertEquals(List.of("a", "b"), StatUtils.parseStringList(new JSONObject("{\"\":[{\"\":\"a\"},{\"\":\"b\"}]}")));
        // An empty array, a missing key and a null object all give null rather than an empty list.
        assertNull(StatUtils.parseStringList(new JSONObject("{\"\":[]}")));
        assertNull(StatUtils.parseStringList(new JSONObject()));
        assertNull(StatUtils.parseStringList(null));
    }

    @Test
    public void uploadJsonIsBuiltFromStatsAndNullWhenNoneCanBe() throws Exception {
        Stat stat = StatUtils.createStat("ad_show", new JSONObject("{\"pos\":3}"));
        // Both stats go into the array, including the one whose content is empty.
        JSONObject upload = StatUtils.buildUploadJson(List.of(stat, StatUtils.createStat("ad_click", null)), 99);
        JSONArray stats = upload.getJSONArray("");
        assertEquals(2, stats.length());
        // the last value written for each stat is its age in the cache
        assertTrue(stats.getJSONObject(0).getLong("") >= 0);

        stat.content = "not json";
        // A single stat whose content is not JSON makes buildUploadJson return null.
        assertNull(StatUtils.buildUploadJson(List.of(stat), 99));
    }
}
