/*
 * Static helpers that attach an ad path's entrance and source either to a launch-parameter JSON
 * string or to a URL's query string.
 */
package com.telmeno.core.statistics;

import android.net.Uri;
import android.text.TextUtils;

import com.telmeno.core.base.common.ad.SceneAdPath;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class StatisticsUtil {

    /**
     * 功能：把广告流量来源信息加入启动参数中
     *
     */
    public static String insertAdPathToLaunchJson(String param, SceneAdPath adPath) {
        // Only a JSONException is caught, and then param is returned unchanged. The nested object
        // is put back after it is filled, so an existing one is updated and a missing one is
        // added.
        try {
            JSONObject launchParamObj = new JSONObject(param);
            String entranceKey = StringDecoder.decode("");
            JSONObject paramObject = launchParamObj.optJSONObject(entranceKey);
            if(paramObject == null) {
                paramObject = new JSONObject();
            }

            String pageKey = StringDecoder.decode("");
            paramObject.put(pageKey, adPath.getActivityEntrance());
            String fromKey = StringDecoder.decode("");
            paramObject.put(fromKey, adPath.getActivitySource());
            launchParamObj.put(entranceKey, paramObject);
            param = launchParamObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  param;
    }

    public static String insertAdPathToUrl(String url, SceneAdPath adPath) {
        // An empty or null URL is returned as it is. Otherwise the entrance and source are
        // appended as query parameters, even if the URL already has parameters with those keys.
        if(TextUtils.isEmpty(url)) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        String pageKey = StringDecoder.decode("");
        builder.appendQueryParameter(pageKey, adPath.getActivityEntrance());
        String fromKey = StringDecoder.decode("");
        builder.appendQueryParameter(fromKey, adPath.getActivitySource());
        return builder.toString();
    }
}
