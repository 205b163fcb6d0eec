/*
 * Sends privacy-prompt analytics events through SensorsDataTracker. Each event is a JSON object
 * holding the prompt type, plus a count for show events or an index for click events. Each method
 * builds its properties and then tracks them under its own event name.
 */
package com.obraren.sceneadsdk.privacyAgreement;

import text.codec.support.StringDecoder;

import com.obraren.sceneadsdk.sensorsdata.SensorsDataTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyTracker {

    public static void trackPrivacyShow(int type, int count) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decode(""), count);
            json.put(StringDecoder.decode(""), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is tracked even after a JSONException, so it may carry only the properties
        // added before the failure.
        SensorsDataTracker.getInstance().track(StringDecoder.decode(""), json);
    }

    public static void trackPrivacyClick(int type, int index) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decode(""), index);
            json.put(StringDecoder.decode(""), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataTracker.getInstance().track(StringDecoder.decode(""), json);
    }


    /**
     * Carries only the type, with no count or index.
     */
    public static void trackPrivacyStep(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put(StringDecoder.decode(""), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataTracker.getInstance().track(StringDecoder.decode(""), json);
    }

}
