/*
 * Collects app and ad statistics events, builds each event's JSON parameters under decoded keys,
 * and routes most of them through doStatistics into a StatisticsReporter. While the scene-ad
 * service reports that the Android ID is disabled, doStatistics keeps events in a pending list
 * instead; disableAndroidId(false) later replays that list in order, empties it and flushes the
 * stat cache. Ad show, click, video and error events are handed to AdStatisticController,
 * third-party ad events go to the UROI reporter or to a track URL, and page shows are also sent to
 * a third-party statistics uploader. One shared instance is obtained through getIns.
 */
package com.telmeno.core.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.uroi.sdk.stats.sdk.ad.enums.UROIAdEnum;
import com.telmeno.core.base.BaseApplicationProxy;
import com.telmeno.core.base.beans.wx.WxUserLoginResult;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.IUserService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.device.Md5Utils;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.statistics.cache.StatCacheManager;
import com.telmeno.core.statistics.net.AdStatisticController;
import com.telmeno.core.statistics.third_party.ThirdPartyFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;
import unnamed.UroiAdEvent;
import unnamed.UroiEventReporter;

public class StatisticsManager {
    /**
     * Holds the application context rather than the caller's, since the shared instance outlives
     * any one caller.
     */
    public Context context;
    public StatisticsReporter reporter;
    public static volatile StatisticsManager instance;
    /**
     * Events held back while the Android ID is disabled; the list stays null until the first held
     * event creates it.
     */
    public List<PendingStatistic> pendingStatistics;
    /**
     * One-shot source for the next page show: set by recordPageEnterFrom and cleared by
     * doPageShowStatistics(String) once it has been attached.
     */
    public static volatile String pageEnterFrom;
    public StatisticsManager(Context context) {
        this.context = context.getApplicationContext();
        reporter = new StatisticsReporter(this.context);
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads. Only the first call's context is used, and later calls return the same
     * instance whatever context they pass.
     */
    public static StatisticsManager getIns(Context context) {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passing true does nothing here, because doStatistics reads the held-back state from the
     * scene-ad service. Passing false replays each pending event through doStatistics in arrival
     * order, empties the list, and then flushes the stat cache.
     */
    public void disableAndroidId(boolean disable) {
        if(!disable) {
            if (pendingStatistics != null) {
                for (PendingStatistic item : pendingStatistics) {
                    doStatistics(item.eventName, item.params);
                }
                pendingStatistics.clear();
            }
            StatCacheManager.getInstance(this.context).flush();
        }
    }

    public static void recordPageEnterFrom(String from) {
        pageEnterFrom = from;
    }

    /**
     * Writes the page entrance and source into a nested object of the launch JSON, reusing that
     * object if it exists and creating it otherwise. Any exception, including input that is not
     * valid JSON, returns param unchanged.
     */
    public static String addEnterFromToLaunchParam(String param, String activityEntrance, String fromChannel) {
        try {
            JSONObject launchParamObj = new JSONObject(param);
            String entranceKey = StringDecoder.decode("");
            JSONObject paramObject = launchParamObj.optJSONObject(entranceKey);
            if (paramObject == null) {
                paramObject = new JSONObject();
                // Put in at once, so the later writes to paramObject end up inside launchParamObj.
                launchParamObj.put(entranceKey, paramObject);
            }

            String pageKey = StringDecoder.decode("");
            paramObject.put(pageKey, activityEntrance);
            String fromKey = StringDecoder.decode("");
            paramObject.put(fromKey, fromChannel);
            return  launchParamObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return  param;
        }
    }

    /**
     * Main path for events: asks the scene-ad service on every call, and while it reports the
     * Android ID disabled, queues the event with the same params object (params may be null)
     * instead of reporting it.
     */
    public void doStatistics(String eventType, JSONObject params) {
        IModuleSceneAdService moduleSceneAdService = ModuleService.getService(IModuleSceneAdService.class);
        boolean isDisable = moduleSceneAdService.isDisableAndroidId();
        if(isDisable) {
            if(pendingStatistics == null) {
                pendingStatistics = new ArrayList<>();
            }
            pendingStatistics.add(new PendingStatistic(eventType, params));
            return;
        }
        reporter.report(eventType, params);
    }

    /**
     * Converts the map into a JSONObject (null stays null) and hands it to the JSONObject
     * overload; if the conversion fails, the error is printed and the event is dropped.
     */
    public void doStatistics(String eventType, Map<?,?> params) {
        try {
            final JSONObject param = params == null ? null : new JSONObject(params);
            doStatistics(eventType, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an ad-request event from the request model, product id, source md5 and id, the
     * request's entrance and source, and the current city. configTime is only added when it is
     * positive. The extra entries are written last, so any extra key that matches a built-in key
     * replaces its value.
     */
    public void doAdRequestStatistic(int requestModel, SceneAdRequest adRequest, String sourceMd5, String sourceId, long configTime, Map<String, Object> extraParams) {
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, requestModel);
            key = StringDecoder.decode("");
            params.put(key, adRequest.getAdProductId());
            key = StringDecoder.decode("");
            params.put(key, sourceMd5);
            key = StringDecoder.decode("");
            params.put(key, sourceId);
            key = StringDecoder.decode("");
            params.put(key, adRequest.getActivityEntrance());
            key = StringDecoder.decode("");
            params.put(key, adRequest.getActivitySource());
            key = StringDecoder.decode("");
            IUserService userService = ModuleService.getService(IUserService.class);
            WxUserLoginResult result = userService.getWxUserInfo();
            // Stays null when there is no login result; on Android, JSONObject.put with a null
            // value removes the key, so the city is then left out.
            String currentCity = null;
            if (result != null) {
                currentCity = result.getCurrentCity();
            }
            params.put(key, currentCity);
            if (configTime > 0) {
                key = StringDecoder.decode("");
                params.put(key, configTime);
            }

            if (extraParams != null && extraParams.size() > 0) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    key = entry.getKey();
                    params.put(key, entry.getValue());
                }
            }
            key = StringDecoder.decode("");
            doStatistics(key, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad load error event; the message key is only set when the message is not empty.
     */
    public void doAdLoadErrorStatistic(int errorCode, String configAdId, String configSourceId, String errorMsg) {
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, errorCode);
            key = StringDecoder.decode("");
            params.put(key, configAdId);
            key = StringDecoder.decode("");
            params.put(key, configSourceId);
            if (!TextUtils.isEmpty(errorMsg)){
                key = StringDecoder.decode("");
                params.put(key, errorMsg);
            }
            key = StringDecoder.decode("");
            doStatistics(key, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告视频Stat统计
     */
    public void doAdVideoStatistics(String adType, String adSource, String configId, int eventType, @Nullable Map<String, Object> extra) {
        AdStatisticController.getInstance(context).adVideo(adType, adSource, configId, eventType, extra );
    }


    /**
     * 广告展示Stat统计
     */
    public void doAdShowStatistics(SceneAdRequest sceneAdRequest, String adSource, String configId, int viewType, @Nullable Map<String, Object> extra) {
        AdStatisticController.getInstance(context).adShowed(sceneAdRequest, adSource, configId, viewType, extra);
    }

    /**
     * 广告点击Stat统计
     */
    public void doAdClickStatistics(SceneAdRequest sceneAdRequest, String adSource, String configId, int viewType, @Nullable Map<String, Object> extra) {
        AdStatisticController.getInstance(context).adClicked(sceneAdRequest, adSource, configId, viewType, extra);
    }

    /**
     * These overloads pass adShowInfo on to the controller methods that accept it.
     */
    public void doAdShowStatistics(SceneAdRequest sceneAdRequest, String adSource, String configId, int viewType, @Nullable Map<String, Object> extra, Map<String, Object> adShowInfo) {
        AdStatisticController.getInstance(context).adShowed(sceneAdRequest, adSource, configId, viewType, extra, adShowInfo);

    }
    public void doAdClickStatistics(SceneAdRequest sceneAdRequest, String adSource, String configId, int viewType, @Nullable Map<String, Object> extra, Map<String, Object> adShowInfo) {
        AdStatisticController.getInstance(context).adClicked(sceneAdRequest, adSource, configId, viewType, extra, adShowInfo);

    }

    public void doAdErrorStat(int adModel, String configAdId, String configSourceId, String activityPath, String sourceId) {
        AdStatisticController.getInstance(context).adErrorStat(adModel, configAdId, configSourceId, activityPath, sourceId);
    }

    /**
     * Hooks a StatCacheCallback into the shared stat cache manager.
     */
    public void init() {
        StatCacheManager manager = StatCacheManager.getInstance(this.context);
        manager.registerCallback(new StatCacheCallback());
    }

    /**
     * Nothing is sent without a pop-window name. The config id and the ad source are added only
     * when they are not empty.
     */
    public void doClickStatistics(String adFrom, String popWindowName, String configId) {
        if (TextUtils.isEmpty(popWindowName)) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, popWindowName);
            if (!TextUtils.isEmpty(configId)) {
                key = StringDecoder.decode("");
                params.put(key, configId);
            }
            if (!TextUtils.isEmpty(adFrom)) {
                key = StringDecoder.decode("");
                params.put(key, adFrom);
            }
            key = StringDecoder.decode("");
            doStatistics(key, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same params object goes both to doStatistics and to the third-party uploader;
     * activityPath is skipped when it is empty.
     */
    public void doPageShowStatistics(String fromPageName, String activityPath) {
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, fromPageName);
            if (!TextUtils.isEmpty(activityPath)) {
                key = StringDecoder.decode("");
                params.put(key, activityPath);
            }
            key = StringDecoder.decode("");
            doStatistics(key, params);
            ThirdPartyFactory.getStatistics().execUpload(this.context, StringDecoder.decode(""), params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * startTime is sent as given; no duration is worked out here.
     */
    public void doPageHideStatistics(String fromPageName, long startTime) {
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, fromPageName);
            key = StringDecoder.decode("");
            params.put(key, startTime);
            key = StringDecoder.decode("");
            doStatistics(key, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses up pageEnterFrom: a non-empty value is attached to this one page show and then reset to
     * null. The next show carries it only if recordPageEnterFrom is called again.
     */
    public void doPageShowStatistics(String fromPageName) {
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, fromPageName);
            if (!TextUtils.isEmpty(pageEnterFrom)) {
                key = StringDecoder.decode("");
                params.put(key, pageEnterFrom);
                pageEnterFrom = null;
            }
            key = StringDecoder.decode("");
            doStatistics(key, params);
            ThirdPartyFactory.getStatistics().execUpload(this.context, StringDecoder.decode(""), params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If a put fails, the error is printed but the event is still sent with whatever was put
     * before it.
     */
    public void doWidgetEvent(String widgetName, String widgetEvent) {
        JSONObject param = new JSONObject();
        try {
            param.put(StringDecoder.decode(""), widgetName);
            param.put(StringDecoder.decode(""), widgetEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String key = StringDecoder.decode("");
        doStatistics(key, param);
    }

    public void doRequestAdConfigStatistic(String configId) {
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, configId);
            key = StringDecoder.decode("");
            doStatistics(key, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doPopWindowName(String popWindowName) {
        try {
            JSONObject params = new JSONObject();
            String key = StringDecoder.decode("");
            params.put(key, popWindowName);
            key = StringDecoder.decode("");
            doStatistics(key, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a start event with null params, which doStatistics queues or passes to the reporter as
     * they are.
     */
    public void doAppStartStatistics() {
        this.doStatistics(StringDecoder.decode(""), (JSONObject) null);
    }
    /**
     * Skips doStatistics and goes straight to the scene-ad service's trackEvent, so this event is
     * not held back while the Android ID is disabled.
     */
    public void doLaunchStatistics() {
        JSONObject param = new JSONObject();

        try {
            param.put(StringDecoder.decode(""), StringDecoder.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IModuleSceneAdService adService = ModuleService.getService(IModuleSceneAdService.class);
        adService.trackEvent(StringDecoder.decode(""), param);
    }

    public void uploadPackages() {
    }

    /**
     * Writes the id into the caller's own extra object, so that object is changed; a null extra
     * gets a new object instead.
     */
    public void doPlayMiniGameEven(String id, JSONObject extra) {
        try {
            if (extra == null) {
                extra = new JSONObject();
            }
            extra.put(StringDecoder.decode(""), id);
            String key = StringDecoder.decode("");
            doStatistics(key, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like doPlayMiniGameEven, including the change to the caller's extra object.
     */
    public void doMiniGameEven(String id, JSONObject extra) {
        try {
            if (extra == null) {
                extra = new JSONObject();
            }
            extra.put(StringDecoder.decode(""), id);
            String key = StringDecoder.decode("");
            doStatistics(key, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early until the scene-ad service reports the UROI SDK as initialised. The ad source
     * picks the network, with other for any unmatched source. Because equals is called on the
     * decoded constant, a null adSource also falls back to other.
     */
    public void uploadStatisticsToCSJ(String type, @NonNull String documentId, @NonNull UROIAdEnum.Operate operation,
                                      @NonNull String adSource, @Nullable Double price, @Nullable String groupId) {
        IModuleSceneAdService adService = ModuleService.getService(IModuleSceneAdService.class);
        if (!adService.hasCsjUroiSdkInit()) {
            return;
        }
        UROIAdEnum.ADN adn = UROIAdEnum.ADN.other;
        if (StringDecoder.decode("").equals(adSource)) {
            adn = UROIAdEnum.ADN.bytedance_pangle;
        } else if (StringDecoder.decode("").equals(adSource)) {
            adn = UROIAdEnum.ADN.gdt;
        } else if (StringDecoder.decode("").equals(adSource)) {
            adn = UROIAdEnum.ADN.baidu;
        }
        // The show flag is true only for ad_show; the SDK version number comes from the scene-ad
        // service.
        UroiAdEvent.Builder builder = new UroiAdEvent.Builder().setDocumentId(documentId).setOperate(operation).setAdn(adn).setShow(operation == UROIAdEnum.Operate.ad_show)
                .setType(type).setSdkVersion(String.valueOf(adService.getSDKVersionCode()));
        // Only an MD5 hash of the group id is set, not the raw id.
        if (!TextUtils.isEmpty(groupId)) {
            builder.setGroupIdMd5(Md5Utils.MD5Encode(groupId));
        }
        // Price is used only for click and show. A non-null, non-zero price gives waterfall_target
        // plus the price as text, while null or 0 gives unknown_price. Example: price 12.5 on
        // ad_show sends waterfall_target and "12.5". Other operations set no union type.
        if (operation == UROIAdEnum.Operate.ad_click || operation == UROIAdEnum.Operate.ad_show) {
            if (price != null && price != 0) {
                builder.setUnionType(UROIAdEnum.UnionType.waterfall_target);
                builder.setPrice(String.valueOf(price));
            } else {
                builder.setUnionType(UROIAdEnum.UnionType.unknown_price);
            }
        }
        UroiAdEvent uroiEvent = builder.build();
        UroiEventReporter.report(uroiEvent);
    }

    /**
     * 快手sdk相关埋点上报
     * @param ksTrackUrl 上报消息
     * @param adTime 广告展示时间
     */
    public void uploadAdShowStatisticsToKuaiShou(String ksTrackUrl, long adTime) {
        // For an empty URL or an ad time of zero or less, a warning is logged and nothing is sent.
        if (TextUtils.isEmpty(ksTrackUrl) || adTime <= 0) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }
        Calendar adCalendar = Calendar.getInstance();
        adCalendar.setTimeInMillis(adTime);
        Calendar currentCalendar = Calendar.getInstance();
        // Reports only an ad whose day-of-year matches the current one in the default time zone;
        // otherwise a warning is logged and nothing is uploaded.
        boolean sameDay = adCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR);
        if (!sameDay) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }
        // Appends a fixed decoded query pair and the report time in epoch milliseconds to the
        // given URL, then uploads it through the reporter.
        Uri.Builder builder = Uri.parse(ksTrackUrl).buildUpon();
        builder.appendQueryParameter(StringDecoder.decode(""), StringDecoder.decode(""));
        String reportTime = String.valueOf(System.currentTimeMillis());
        builder.appendQueryParameter(StringDecoder.decode(""), reportTime);
        String url = builder.build().toString();
        LogUtils.logi(null, StringDecoder.decode("") + url);
        reporter.uploadUrl(url);
    }

    /**
     * Sends the activity show event, then checks the source against the activities recorded so
     * far. A warning is logged when the source is empty or not yet recorded, and the source is
     * then recorded in either case.
     */
    public void uploadActivityShow(String activityId, String activityFromSource) {
        JSONObject params = new JSONObject();

        try {
            String key = StringDecoder.decode("");
            params.put(key, activityId);
            key = StringDecoder.decode("");
            params.put(key, activityFromSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String key = StringDecoder.decode("");
        doStatistics(key, params);
        // Creates the shared recorder on first use.
        if (ActivityShowRecorder.instance == null) {
            ActivityShowRecorder.instance = new ActivityShowRecorder();
        }
        ActivityShowRecorder recorder = ActivityShowRecorder.instance;
        Context appContext = BaseApplicationProxy.getContext();
        // 来源为空或未被记录时输出警告
        if (TextUtils.isEmpty(activityFromSource) || !recorder.shownActivities.contains(activityFromSource)) {
            LogUtils.logw(null, appContext.getResources().getString(R.string.activity_show_invalid_activity, activityFromSource));
        }
        ActivityShowRecorder.instance.shownActivities.add(activityFromSource);
    }
    /**
     * A queued event, holding its name and params until disableAndroidId(false) replays them. As
     * an inner class, each instance also keeps a reference to its StatisticsManager.
     */
    public class PendingStatistic {
        public String eventName;
        public JSONObject params;

        public PendingStatistic(String eventName, JSONObject params) {
            this.eventName = eventName;
            this.params = params;
        }
    }
}
