/*
 * Singleton that reports ad events as statistics. Each public event method passes a type position
 * from 0 to 5 into sendStatisticWithExtras. That method builds one JSONObject from the ad IDs, the
 * ad path, extend params, and extras that include the city, plus the daily show and click counts
 * from ISdkConfigService. uploadStatistic then maps the position to an event ID, moves the extras
 * to the top level, and hands the result to ThirdPartyFactory's statistics uploader. Ad error
 * reports take a separate path through AdStatisticRequest.
 */
package com.obraren.sceneadsdk.statistics.net;

import strings.codec.util.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.common.pair.KeyedStringPair;
import com.obraren.sceneadsdk.base.services.ISdkConfigService;
import com.obraren.sceneadsdk.base.services.ServiceFactory;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.third_party.ThirdPartyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatisticController {


    /**
     * volatile is needed so that double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile AdStatisticController instance;
    
    private AdStatisticRequest statisticRequest;
    private Context context;
    
    /**
     * Only the application context is kept, so the long-lived singleton does not hold a caller's
     * Activity.
     */
    private AdStatisticController(Context context) {
        this.context = context.getApplicationContext();
        statisticRequest = new AdStatisticRequest(context.getApplicationContext());
    }
    
    private void sendStatistic(String appId, String adSource, String adId, int statType, int adSourceType, KeyedStringPair adPath, Map<String, Object> extendParams) {
        sendStatisticWithExtras(appId, adSource, adId, statType, adSourceType, adPath, extendParams, null);
    }

    private void sendStatisticWithExtras(String appId, String adSource, String adId, int statType, int adSourceType, KeyedStringPair adPath, Map<String, Object> extendParams, Map<String, Object> extras) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A non-numeric or null appId is sent as -1. For example, "123" gives 123 and "abc"
            // gives -1.
            int aidInt = -1;
            try {
                aidInt = Integer.parseInt(appId);
            } catch (Exception e) {
            }
            jsonObject.put(StringDecoder.decrypt(""), aidInt);

            String adSourceKey = StringDecoder.decrypt("");
            jsonObject.put(adSourceKey, adSource);

            String adSourceTypeKey = StringDecoder.decrypt("");
            jsonObject.put(adSourceTypeKey, adSourceType);

            String adIdKey = StringDecoder.decrypt("");
            jsonObject.put(adIdKey, adId);

            String statTypeKey = StringDecoder.decrypt("");
            // Positive values are sent as strings, so 3 gives "3". Zero or negative values become
            // an empty string.
            jsonObject.put(statTypeKey, statType > 0 ? statType + "" : "");

            String sourceFlagKey = StringDecoder.decrypt("");
            String sourceFlag = TextUtils.equals(adSource, StringDecoder.decrypt("")) ? StringDecoder.decrypt("") : StringDecoder.decrypt("");
            jsonObject.put(sourceFlagKey, sourceFlag);

            if (adPath != null) {
                String firstKey = StringDecoder.decrypt("");
                jsonObject.put(firstKey, adPath.getFirst());

                String secondKey = StringDecoder.decrypt("");
                jsonObject.put(secondKey, adPath.getSecond());
            }

            if (extendParams != null) {
                // Extend params are written after the fixed fields, so a key with the same name
                // overwrites them.
                for (Map.Entry<String, Object> param : extendParams.entrySet()) {
                    jsonObject.put(param.getKey(), param.getValue());
                }
            }

            // A map supplied by the caller gets the city entry added to it in place.
            if (extras == null) {
                extras = new HashMap<>();
            }

            String cityName = StringDecoder.decrypt("");
            extras.put(cityName, ServiceFactory.getService(ISdkConfigService.class).getCity());
            JSONObject extraObject = new JSONObject(extras);
            String extendName = StringDecoder.decrypt("");
            jsonObject.put(extendName, extraObject);

            ISdkConfigService configService = ServiceFactory.getService(ISdkConfigService.class);
            int showLimitTimesThisDay = configService.getAdShowTimes(context);
            // Counts of zero or less are left out of the payload.
            if (showLimitTimesThisDay > 0) {
                String showLimitTimesThisDayName = StringDecoder.decrypt("");
                jsonObject.put(showLimitTimesThisDayName, showLimitTimesThisDay);
            }

            int clickLimitTimesThisDay = configService.getAdClickTimes(context);
            if (clickLimitTimesThisDay > 0) {
                String clickLimitTimesThisDayName = StringDecoder.decrypt("");
                jsonObject.put(clickLimitTimesThisDayName, clickLimitTimesThisDay);
            }
        } catch (JSONException e) {
            // An exception stops the remaining fields from being added, but the partly built
            // object is still uploaded.
            e.printStackTrace();
        }

        // 上报统计
        uploadStatistic(jsonObject, adSourceType);
    }

    /**
     * 打印调试日志
     */
    private static void logDebug(JSONObject jsonObject) {
		LogUtils.logd(null, StringDecoder.decrypt(""));
    }

    /**
     * 打印volley网络请求出错
     */
    private static void logVolleyError(VolleyError error) {
        LogUtils.loge(null, StringDecoder.decrypt("") + error.getMessage());
    }

    /**
     * 上传统计数据
     * @param typePosition 统计id对应的位置
     */
    private void uploadStatistic(@NonNull JSONObject params, int typePosition) {
        String eventId = "";
        // 位置 2 没有对应的统计 id, 不上报
        switch (typePosition) {
            case 0:
                eventId = StringDecoder.decrypt("");
                break;
            case 1:
                eventId = StringDecoder.decrypt("");
                break;
            case 3:
                eventId = StringDecoder.decrypt("");
                break;
            case 4:
                eventId = StringDecoder.decrypt("");
                break;
            case 5:
                eventId = StringDecoder.decrypt("");
                break;
            // Positions outside 0–5 also fall through with no event ID.
            default:
        }

        // With no event ID the method returns here, so nothing is uploaded.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }

        String extraName = StringDecoder.decrypt("");
        JSONObject extraJson = params.optJSONObject(extraName);
        if (extraJson != null) {
            // The extras object is removed, and its keys are copied to the top level. A key
            // already present at the top level is overwritten by the extra's value.
            params.remove(extraName);
            try {
                Iterator<String> keys = extraJson.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    params.put(next, extraJson.opt(next));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 上报数据
        ThirdPartyFactory.getStatistics().execUpload(context, eventId, params);

    }

    public static AdStatisticController getInstance(Context context) {
        // The first check avoids locking once the instance exists. The context argument is only
        // used by the call that creates the instance.
        if (instance == null) {
            synchronized (AdStatisticController.class) {
                if (instance == null) {
                    instance = new AdStatisticController(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 上报广告展示
     */
    public void adShowed(KeyedStringPair adPathPair, String adSource, String adPositionName, int srcTypeInt, Map<String, Object> extendParams) {
        // The path pair's label is passed as the app ID. Position 0 selects the show event.
        sendStatistic(adPathPair.getLabel(), adSource, adPositionName, srcTypeInt, 0, adPathPair, extendParams);
    }

    /**
     * 上报广告展示
     */
    public void adShowed(KeyedStringPair adPathPair, String adSource, String adPositionName, int srcTypeInt, Map<String, Object> extendParams, Map<String, Object> extras) {
        sendStatisticWithExtras(adPathPair.getLabel(), adSource, adPositionName, srcTypeInt, 0, adPathPair, extendParams, extras);
    }
    
    /**
     * 上报广告点击
     */
    public void adClicked(KeyedStringPair adPathPair, String adSource, String adPositionName, int srcTypeInt, Map<String, Object> extendParams) {
        sendStatistic(adPathPair.getLabel(), adSource, adPositionName, srcTypeInt, 1, adPathPair, extendParams);
    }

    /**
     * 上报广告点击
     */
    public void adClicked(KeyedStringPair adPathPair, String adSource, String adPositionName, int srcTypeInt, Map<String, Object> extendParams, Map<String, Object> extras) {
        sendStatisticWithExtras(adPathPair.getLabel(), adSource, adPositionName, srcTypeInt, 1, adPathPair, extendParams, extras);
    }
    
    /**
     *  上报广告安装
     */
    public void adInstall(String appId, String adSource, String adPositionName, int srcTypeInt, Map<String, Object> extendParams) {
        sendStatistic(appId, adSource, adPositionName, srcTypeInt, 2, null, extendParams);
    }
    
    /**
     * 广告视频播放完成
     */
    public void adVideo(String adPattern, String adSource, String adPositionName, int srcTypeInt, Map<String, Object> extendParams) {
        sendStatistic(adPattern, adSource, adPositionName, srcTypeInt, 3, null, extendParams);
    }
    
    /**
     * 广告开始下载
     */
    public void adDownload(String appId, String adSource, String adPositionName, int srcTypeInt, Map<String, Object> extendParams) {
        sendStatistic(appId, adSource, adPositionName, srcTypeInt, 4, null, extendParams);
    }
    
    /**
     * 广告请求并且开始下载
     */
    public void adPreDownload(String adPlacement, String adSource, int srcTypeInt, Map<String, Object> extendParams) {
        String preDownloadSource = StringDecoder.decrypt("");
        // The caller's adSource moves into the ad ID slot, and a fixed pre-download value becomes
        // the source.
        sendStatistic(adPlacement, preDownloadSource, adSource, srcTypeInt, 5, null, extendParams);
    }
    
    /**
     * 广告错误类型
     */
    public void adErrorStat(int adSource, String statType, String adPositionName, String placementId, String brief) {
        // Error reports skip uploadStatistic and go through statisticRequest, which logs success
        // or Volley errors.
        statisticRequest.reportError(adSource, statType, adPositionName, placementId, brief, response -> logDebug(response), error -> logVolleyError(error));
    }
    
}
