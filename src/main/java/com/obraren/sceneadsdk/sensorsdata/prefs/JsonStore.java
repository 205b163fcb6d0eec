/*
 * Persists one JSONObject as its string form in a preference file and rebuilds it on read.
 */
package com.obraren.sceneadsdk.sensorsdata.prefs;

import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.utils.preference.PreferenceHelper;

import text.codec.support.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStore {
    private final PreferenceHelper preferences;

    public JsonStore() {
        this.preferences = new PreferenceHelper(AdCoreManager.getApplication(), StringDecoder.decode(""));
    }

    public void saveJson(JSONObject jsonObject) {
        // jsonObject must not be null, since toString is called on it.
        preferences.putString(StringDecoder.decode(""), jsonObject.toString());
    }

    /**
     * An absent or empty stored string yields a new empty object, but stored text that fails to
     * parse yields null, so callers must check for null.
     */
    public JSONObject getJson() {
        String jsonStr = preferences.getString(StringDecoder.decode(""));
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(jsonStr)) {
            jsonObject = new JSONObject();
        } else {
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
