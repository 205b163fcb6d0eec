/*
 * Adds a two-part ad path to either a launch JSON string or an ad URL. insertAdPathToLaunchJson
 * stores both parts in a nested object. insertAdPathToUrl appends them as query parameters.
 */
package com.obraren.sceneadsdk.statistics;

import android.net.Uri;
import android.text.TextUtils;

import strings.codec.util.StringDecoder;

import com.obraren.sceneadsdk.base.common.pair.StringPair;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {
    /**
     * 插入广告位信息到 launch 参数
     */
    public static String insertAdPathToLaunchJson(String launchJson, StringPair adPathPair) {
        String adPathKey = StringDecoder.decrypt("");
        try {
            JSONObject jsonObject = new JSONObject(launchJson);
            JSONObject message;
            // An existing nested object is reused, so the keys it already holds are kept.
            if ((message = jsonObject.optJSONObject(adPathKey)) == null) {
                message = new JSONObject();
            }
            String firstKey = StringDecoder.decrypt("");
            message.put(firstKey, adPathPair.getFirst());

            String secondKey = StringDecoder.decrypt("");
            message.put(secondKey, adPathPair.getSecond());

            jsonObject.put(adPathKey, message);
            launchJson = jsonObject.toString();
        } catch (JSONException e) {
            // If launchJson cannot be parsed, the input string is returned unchanged.
            e.printStackTrace();
        }
        return launchJson;
    }

    /**
     * 插入广告位信息到 url
     */
    public static String insertAdPathToUrl(String adUrl, StringPair adPathPair) {
        // Null or empty URLs are returned as they are, without parsing.
        if (TextUtils.isEmpty(adUrl)) {
            return adUrl;
        }
        Uri.Builder builder = Uri.parse(adUrl).buildUpon();
        String first = adPathPair.getFirst();
        // appendQueryParameter adds a parameter and does not replace one of the same name, so
        // calling this twice on one URL repeats both parameters.
        builder.appendQueryParameter(StringDecoder.decrypt(""), first);
        String second = adPathPair.getSecond();
        builder.appendQueryParameter(StringDecoder.decrypt(""), second);

        return builder.toString();
    }

}
