/*
 * Persists one boolean flag under a fixed key in its own preference file through PreferenceHelper.
 */
package com.obraren.sceneadsdk.sensorsdata.prefs;

import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.utils.preference.PreferenceHelper;

import text.codec.support.StringDecoder;

public class BooleanStore {
    private final PreferenceHelper preferences;

    public BooleanStore() {
        this.preferences = new PreferenceHelper(AdCoreManager.getApplication(), StringDecoder.decode(""));
    }

    public void saveBoolean(boolean value) {
        preferences.putBoolean(StringDecoder.decode(""), value);
    }

    public boolean getBoolean() {
        // Defaults to true when nothing was saved, so the flag reads as set until
        // saveBoolean(false) is called.
        return preferences.getBoolean(StringDecoder.decode(""), true);
    }
}
