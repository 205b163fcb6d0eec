/*
 * Handles launch objects of one fixed action type by passing a class name and a method name from
 * the action section, together with the calling Activity, to a static three-argument method found
 * by reflection. With a non-Activity context, it logs an error and reports a statistics event
 * instead. A true result means the type matched and was handled, whether or not anything was
 * launched.
 */
package com.obraren.sceneadsdk.adcore.core.launch.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import text.codec.core.StringDecoder;

public class ReflectLaunchHandler extends LaunchHandler {
    @Override
    public boolean doLaunch(Context context, String launchObjectJson) {


        try {
            JSONObject mainJsonObject = new JSONObject(launchObjectJson);
            String actionType = mainJsonObject.optString(StringDecoder.decode(""));    //启动类型
            JSONObject actionJsonObject = mainJsonObject.optJSONObject(StringDecoder.decode(""));  //行为数据
            if (!TextUtils.isEmpty(actionType) && actionType.equals(StringDecoder.decode("")))
            {
                // The target method takes an Activity, so a plain context such as an application
                // context cannot be forwarded.
                if (context instanceof Activity)
                {

                    // actionJsonObject is not null-checked; a missing action section throws
                    // NullPointerException, which is caught below and gives false.
                    String className = actionJsonObject.optString(StringDecoder.decode(""));
                    String methodName = actionJsonObject.optString(StringDecoder.decode(""));
                    Class<?> clazz = Class.forName(StringDecoder.decode(""));
                    // getDeclaredMethod finds only methods declared on that class itself, and
                    // setAccessible below lets a non-public one be called.
                    Method method = clazz.getDeclaredMethod(StringDecoder.decode(""), Activity.class, String.class, String.class);
                    method.setAccessible(true);    //允许修改反射属性
                    method.invoke(null, context, className, methodName);
                } else
                {
                    String globalErrorMsg = StringDecoder.decode("");
                    LogUtils.loge(null, globalErrorMsg);

                    //上报统计
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        jsonObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
                        jsonObject.put(StringDecoder.decode(""), globalErrorMsg);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // The event carries two fields: a fixed value and the same message that was
                    // just logged.
                    StatisticsManager.getIns(context).doStatistics(StringDecoder.decode(""), jsonObject);
                }

                return true;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            // Only a missing class gets an extra log line; every exception, including one thrown
            // inside the invoked method, makes the handler return false.
            if (ex instanceof ClassNotFoundException)
            {
                String error = StringDecoder.decode("");
                LogUtils.loge(null, error);
            }
        }

        return false;
    }
}
