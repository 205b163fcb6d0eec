/*
 * Handles launch objects of one fixed action type by starting the host app's main activity in a
 * new task.
 */
package com.obraren.sceneadsdk.adcore.core.launch.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.AdCoreManager;

import org.json.JSONObject;

import text.codec.core.StringDecoder;

/**
 * 启动app首页
 */
public class MainActivityLaunchHandler extends LaunchHandler {

    @Override
    public boolean doLaunch(Context context, String launchObjectJson) {

        try {
            JSONObject mainJsonObject = new JSONObject(launchObjectJson);
            String actionType = mainJsonObject.optString(StringDecoder.decode(""));
            // A matching type returns true even when no main activity class is configured, so the
            // caller stops trying other launchers.
            if (!TextUtils.isEmpty(actionType) && actionType.equals(StringDecoder.decode(""))) {
                if (AdCoreManager.getParams() != null && AdCoreManager.getParams().getMainActivityClass() != null) {
                    Intent intent = new Intent(context, AdCoreManager.getParams().getMainActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

                return true;
            }
        } catch (Exception e) {
        }

        // False means the type did not match, the JSON could not be parsed, or startActivity
        // threw.
        return false;
    }
}
