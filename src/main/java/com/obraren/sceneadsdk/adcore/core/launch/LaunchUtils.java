/*
 * Routes a JSON launch object to the first launcher that can handle it, and offers helpers that
 * copy routing data into an Intent or build a launch object. launch first applies side settings
 * from the object's action section and may bring the host main activity forward. It then tries the
 * two reflectively bound methods in order and finally FallbackLauncher, stopping at the first that
 * reports success. The static block binds those two methods once at class load; a failed lookup
 * leaves the field null, and that launcher is then skipped.
 */
package com.obraren.sceneadsdk.adcore.core.launch;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import org.json.JSONObject;

import text.codec.core.StringDecoder;

/**
 * Launch操作工具类
 */
public class LaunchUtils {

    static {
        try
        {
            // Any lookup failure, such as a missing class or method, is swallowed, so sLaunch2
            // stays null and launch skips it.
            Class<?> clazz = Class.forName(StringDecoder.decode(""));
            String methodName = StringDecoder.decode("");
            sLaunch2 = clazz.getMethod(methodName, Context.class, String.class);
        } catch (Exception ex)
        {
        }
        // A separate try block means a failure binding the first method does not stop the second
        // from being bound.
        try {
            Class<?> clazz2 =
                    Class.forName(StringDecoder.decode(""));
            String methodName2 =
                    StringDecoder.decode("");
            sLaunchContent = clazz2.getMethod(methodName2, Context.class, String.class);
        } catch (Exception ex) {
        }}

    /**
     * The bound method takes (Context, String) and must return a boolean; it is invoked with a
     * null receiver, so it has to be static.
     */
    private static Method sLaunch2;

    private static Method sLaunchContent;

    public static void injectBackRouteIntoIntent(Intent intent, JSONObject jsonObject)
    {
        // Either argument being null makes this a no-op; a missing key still puts an extra,
        // because optString returns an empty string.
        if (intent != null && jsonObject != null)
        {
            String backRoute = jsonObject.optString(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), backRoute);
        }
    }

    public static void injectLaunchTypeToIntent(Intent intent, String launchType, String launchTarget)
    {
        // Nothing is added when launchType is null or empty, and the target is only ever added
        // alongside a non-empty type.
        if (intent != null && !android.text.TextUtils.isEmpty(launchType))
        {
            intent.putExtra(StringDecoder.decode(""), launchType);
            if (!android.text.TextUtils.isEmpty(launchTarget))
            {
                intent.putExtra(StringDecoder.decode(""), launchTarget);
            }
        }
    }

    public static void launch(Context context, String launchObjectJson)
    {
        try
        {
            // Null or malformed JSON throws here and skips this whole pre-step, but the launcher
            // chain below still runs with the raw string.
            JSONObject jsonObject = new JSONObject(launchObjectJson);
            JSONObject actionJsonObject = jsonObject.optJSONObject(StringDecoder.decode(""));
            if (actionJsonObject != null)
            {
                String baseApkName = actionJsonObject.optString(StringDecoder.decode(""));
                if (!android.text.TextUtils.isEmpty(baseApkName))
                {
                    com.obraren.sceneadsdk.adcore.core.AdCoreManager.setBaseApkName(baseApkName);
                }
                com.obraren.sceneadsdk.statistics.StatisticsManager.recordPageEnterFrom(actionJsonObject.optString(StringDecoder.decode("")));
                boolean backMainProcess = actionJsonObject.optBoolean(StringDecoder.decode(""), false);
                // The main activity starts only when the flag is true and both params and the main
                // class are configured; NEW_TASK is needed because context may not be an Activity.
                if (backMainProcess &&
                        com.obraren.sceneadsdk.adcore.core.AdCoreManager.getParams() != null &&
                        com.obraren.sceneadsdk.adcore.core.AdCoreManager.getParams().getMainActivityClass() != null)
                {
                    Intent intent = new Intent(context, com.obraren.sceneadsdk.adcore.core.AdCoreManager.getParams().getMainActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
        catch (Exception ex)
        {

        }

        boolean launched = false;
        try
        {
            if (sLaunch2 != null)
            {
                // The result is cast to boolean and unboxed, so a null return throws, is caught,
                // and leaves launched false.
                launched = (boolean)sLaunch2.invoke(null, context, launchObjectJson);
            }
        } catch (Exception ex)
        {
        }
        if (!launched)
        {
            try
            {
                if (sLaunchContent != null)
                {
                    launched = (boolean)sLaunchContent.invoke(null, context, launchObjectJson);
                }
            } catch (Exception ex)
            {

            }
        }

        if (!launched)
        {
            // Reached when neither bound method exists, or both threw or returned false.
            FallbackLauncher.launch(context, launchObjectJson);
        }
    }

    /**
     * If actionData is not valid JSON, the second put throws after the type is stored, so the
     * returned string holds only the type.
     */
    public static String makeLaunch(String type, String actionData)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringDecoder.decode(""), type);
            jsonObject.put(StringDecoder.decode(""), new JSONObject(actionData));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
