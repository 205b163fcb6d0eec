/*
 * Keeps one timestamp in preferences along with an in-memory copy, so most reads skip the
 * preference file.
 */
package com.obraren.sceneadsdk.sensorsdata.prefs;

import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.utils.preference.PreferenceHelper;

import text.codec.support.StringDecoder;

public class TimestampStore {

    private final PreferenceHelper preferences;
    /**
     * Starting at 0 makes the first getLastTime read preferences, because now minus 0 exceeds
     * 30000.
     */
    private long lastTime = 0L;

    public TimestampStore() {
        this.preferences = new PreferenceHelper(AdCoreManager.getApplication(), StringDecoder.decode(""));
    }

    public void saveTimestamp(long timestamp) {
        preferences.putLong(StringDecoder.decode(""), timestamp);
        // The window is measured from the stored timestamp, not from the last read. For example,
        // with a save at 1000 ms and a read at 20000 ms, the gap is 19000, which is at most 30000,
        // so the memory value is returned.
        lastTime = timestamp;
    }


    /**
     * 防抖动，如果 lastTime 与现在时间戳大于 30 秒，则读取 preference，降低读取次数
     */
    public long getLastTime() {
        if (System.currentTimeMillis() - lastTime > getExpireMillis()) {
            lastTime = preferences.getLong(StringDecoder.decode(""));
        }
        return lastTime;
    }

    /**
     * 返回 30s
     */
    public long getExpireMillis() {
        return 30 * 1000;
    }
}
