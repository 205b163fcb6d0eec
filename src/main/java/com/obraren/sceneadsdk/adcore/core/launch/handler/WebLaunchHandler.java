/*
 * Handles launch objects of one fixed action type by copying fields of the action section into
 * Intent extras and opening one of two web view activities. Fields are read with optString, optInt
 * or optBoolean, so missing keys become an empty string, 0, or the stated default rather than
 * errors. The URL is also stored a second time with the page and position paths inserted by
 * StatisticsUtil. LaunchUtils adds the back route and the launch type, and target picks the
 * activity.
 */
package com.obraren.sceneadsdk.adcore.core.launch.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.launch.LaunchUtils;
import com.obraren.sceneadsdk.adcore.web.CommonWebViewActivity;
import com.obraren.sceneadsdk.adcore.web.CommonWebViewStyle1Activity;
import com.obraren.sceneadsdk.base.common.pair.StringPair;
import com.obraren.sceneadsdk.statistics.StatisticsUtil;

import org.json.JSONObject;

import text.codec.core.StringDecoder;

/**
 * 启动web的处理器
 */
public class WebLaunchHandler extends LaunchHandler {
    @Override
    public boolean doLaunch(Context context, String launchObjectJson) {
        try {
            JSONObject mainJsonObject = new JSONObject(launchObjectJson);
            String actionType = mainJsonObject.optString(StringDecoder.decode(""));    //启动类型
            JSONObject actionJsonObject = mainJsonObject.optJSONObject(StringDecoder.decode(""));  //行为数据


            // Rejecting a wrong type or a missing action section up front lets every read below
            // skip null checks.
            if (TextUtils.isEmpty(actionType)
                    || !actionType.equals(StringDecoder.decode("")) || actionJsonObject == null)
            {
                return false;
            }

            Intent intent = new Intent();

            // optInt gives 0 when the key is absent, which selects the common web view activity
            // below.
            int target = actionJsonObject.optInt(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), target);

            String title = actionJsonObject.optString(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), title);

            String url = actionJsonObject.optString(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), url);
            // Defaults differ per flag: a missing value here means true, while the next few
            // default to false.
            boolean showNavBar = actionJsonObject.optBoolean(StringDecoder.decode(""), true);
            intent.putExtra(StringDecoder.decode(""), showNavBar);
            boolean disableErrorReport = actionJsonObject.optBoolean(StringDecoder.decode(""), false);
            intent.putExtra(StringDecoder.decode(""), disableErrorReport);
            boolean showOpenApp = actionJsonObject.optBoolean(StringDecoder.decode(""), false);
            intent.putExtra(StringDecoder.decode(""), showOpenApp);
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            boolean showDownloadDialog = actionJsonObject.optBoolean(StringDecoder.decode(""), false);
            intent.putExtra(StringDecoder.decode(""), showDownloadDialog);
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optBoolean(StringDecoder.decode(""), false));
            boolean showBackIcon = actionJsonObject.optBoolean(StringDecoder.decode(""), false);
            intent.putExtra(StringDecoder.decode(""), showBackIcon);
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optBoolean(StringDecoder.decode(""), true));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optBoolean(StringDecoder.decode(""), false));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optBoolean(StringDecoder.decode(""), true));
            intent.putExtra(StringDecoder.decode(""), actionJsonObject.optBoolean(StringDecoder.decode(""), true));
            // Both path values are passed on raw, as empty strings when absent, and are also
            // combined into the URL.
            String statisticPagePathBeforeAd = actionJsonObject.optString(StringDecoder.decode(""));
            String positionPath = actionJsonObject.optString(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), statisticPagePathBeforeAd);
            intent.putExtra(StringDecoder.decode(""), positionPath);
            // The plain url keeps its own extra, and the URL with paths inserted goes under a
            // separate one.
            String urlWithAdPath = StatisticsUtil.insertAdPathToUrl(url, new StringPair(statisticPagePathBeforeAd, positionPath));
            intent.putExtra(StringDecoder.decode(""), urlWithAdPath);
            // setFlags replaces any earlier flags instead of adding to them; NEW_TASK allows a
            // start from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean isImmersive = actionJsonObject.optBoolean(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), isImmersive);
            LaunchUtils.injectBackRouteIntoIntent(intent,actionJsonObject);
            // url doubles as the launch target, so an empty url records only the launch type.
            LaunchUtils.injectLaunchTypeToIntent(intent, StringDecoder.decode(""), url);
            // For example, target 1 opens CommonWebViewStyle1Activity and forces two boolean
            // extras to false, while 0 (also the value when absent) or 2 opens
            // CommonWebViewActivity.
            if (target == 1){
                intent.setClass(context, CommonWebViewStyle1Activity.class);
                intent.putExtra(StringDecoder.decode(""), false);
                intent.putExtra(StringDecoder.decode(""), false);
            }else {
                intent.setClass(context, CommonWebViewActivity.class);
            }

            // If startActivity throws, for instance because the activity is not declared, the
            // exception is caught and false is returned.
            context.startActivity(intent);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when the JSON cannot be parsed or any step above throws.
        return false;
    }
}
