/*
 * Persists one string under a fixed key in its own preference file and returns it on read.
 */
package com.obraren.sceneadsdk.sensorsdata.prefs;

import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.utils.preference.PreferenceHelper;

import text.codec.support.StringDecoder;

public class StringStore {
    private final PreferenceHelper preferences;

    public StringStore() {
        this.preferences = new PreferenceHelper(AdCoreManager.getApplication(), StringDecoder.decode(""));
    }

    public void saveString(String value) {
        preferences.putString(StringDecoder.decode(""), value);
    }

    public String getString() {
        // No default is passed, so an unset key returns whatever PreferenceHelper gives for a
        // missing string.
        return preferences.getString(StringDecoder.decode(""));
    }
}
