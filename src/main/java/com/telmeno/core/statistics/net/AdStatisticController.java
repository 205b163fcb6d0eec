/*
 * Builds ad-behaviour statistics events and uploads them through the statistics object from
 * ThirdPartyFactory. The per-action methods each pass a fixed action code into uploadStat.
 * uploadStat assembles a JSON payload from the scene id, ad source, position and ecpm, plus the
 * request's entrance and source, the caller's params, an extras object with a current-city entry,
 * and the configured show and click counts. It then picks an event name from the action code. The
 * instance is a lazy singleton holding the application context, which is passed to both the config
 * service and the uploader.
 */
package com.telmeno.core.statistics.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.telmeno.core.base.beans.wx.WxUserLoginResult;
import com.telmeno.core.base.common.ad.SceneAdRequest;
import com.telmeno.core.base.services.ISdkConfigService;
import com.telmeno.core.base.services.IUserService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.statistics.StatRecorder;
import com.telmeno.core.statistics.third_party.ThirdPartyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdStatisticController {
    public Context appContext;
    public StatRecorder statRecorder;

    public static volatile AdStatisticController instance;

    /**
     * Double-checked locking: the context from the first call wins, and it is reduced to its
     * application context.
     */
    public static AdStatisticController getInstance(Context context){
        if(instance == null){
            synchronized (AdStatisticController.class){
                if(instance == null){
                    instance = new AdStatisticController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Keeping the application context stops the singleton from holding on to an Activity for its
     * whole lifetime.
     */
    public AdStatisticController(Context context){
        this.appContext = context.getApplicationContext();
        statRecorder = new StatRecorder(context.getApplicationContext());
    }

    /**
     * 上传广告行为的统计
     * @param sceneAdId 广告场景id
     * @param adSource 广告源
     * @param adPos 广告位tag
     * @param ecpm 广告ecpm
     * @param actionType 行为类型
     * @param activitySourceObj 广告请求体
     * @param params 额外的参数
     * @param extras 扩展参数
     */
    public final void uploadStat(String sceneAdId, String adSource, String adPos, int ecpm, int actionType, SceneAdRequest activitySourceObj, Map<String, Object> params, Map<String, Object> extras){
        String eventName = "";
        JSONObject jsonParams = new JSONObject();
        // A non-numeric or null sceneAdId makes parseInt throw, and the catch keeps -1, so for
        // example "abc" is sent as -1.
        int sceneId = -1;
        try {
            sceneId = Integer.parseInt(sceneAdId);
        } catch (Exception ignore) {

        }
        try {
            jsonParams.put(unnamed.StringDecoder.decode(""), sceneId);
            jsonParams.put(unnamed.StringDecoder.decode(""), adSource);
            jsonParams.put(unnamed.StringDecoder.decode(""), actionType);
            jsonParams.put(unnamed.StringDecoder.decode(""), adPos);
            // Non-positive ecpm is sent as an empty string: 0 gives "" while 120 gives "120".
            jsonParams.put(unnamed.StringDecoder.decode(""), ecpm > 0 ? String.valueOf(ecpm) : "");
            // The value written depends only on whether adSource equals one fixed source string.
            jsonParams.put(unnamed.StringDecoder.decode("")
                    , TextUtils.equals(adSource, unnamed.StringDecoder.decode("")) ? unnamed.StringDecoder.decode("") : unnamed.StringDecoder.decode(""));
            // 有activitySourceObj 的，从中获取活动入口和来源
            if (activitySourceObj != null) {
                jsonParams.put(unnamed.StringDecoder.decode(""), activitySourceObj.getActivityEntrance());
                jsonParams.put(unnamed.StringDecoder.decode(""), activitySourceObj.getActivitySource());
            }
            // Caller params go in after the fixed fields, so a key that matches one of those
            // fields replaces its value.
            if (params != null){
                for (Map.Entry<String, Object> entry : params.entrySet()){
                    jsonParams.put(entry.getKey(), entry.getValue());
                }
            }
            // A caller-supplied extras map is modified in place: the city entry is added to it
            // before it is copied into a JSONObject.
            if (extras == null)
                extras = new HashMap<>();
            WxUserLoginResult user = ModuleService.getService(IUserService.class).getWxUserInfo();
            String currentCity = null;
            // Without a user object the city entry is still added, with a null value.
            if(user != null) {
                currentCity = user.getCurrentCity();
            }
            extras.put(unnamed.StringDecoder.decode(""), currentCity);
            JSONObject extraJson = new JSONObject(extras);
            jsonParams.put(unnamed.StringDecoder.decode(""), extraJson);

            ISdkConfigService configService = ModuleService.getService(ISdkConfigService.class);
            int showTimes = configService.getAdShowTimes(appContext);
            // Each count is included only when it is positive, and zero leaves its key out.
            if (showTimes > 0){
                jsonParams.put(unnamed.StringDecoder.decode(""), showTimes);
            }
            int clickTimes = configService.getAdClickTimes(appContext);
            if (clickTimes > 0){
                jsonParams.put(unnamed.StringDecoder.decode(""), clickTimes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 0 展示, 1 点击, 3 视频, 4 下载, 5 预下载
        switch (actionType){
            case 0:
                eventName = unnamed.StringDecoder.decode("");
                break;
            case 1:
                eventName = unnamed.StringDecoder.decode("");
                break;
            case 3:
                eventName = unnamed.StringDecoder.decode("");
                break;
            case 4:
                eventName = unnamed.StringDecoder.decode("");
                break;
            case 5:
                eventName = unnamed.StringDecoder.decode("");
                break;
        }

        if(!TextUtils.isEmpty(eventName)) {
            // If the payload holds a nested object under this key, that object is removed and its
            // entries are copied to the top level, overwriting any top-level key with the same
            // name.
            JSONObject ext = jsonParams.optJSONObject(unnamed.StringDecoder.decode(""));
            if (ext != null){
                jsonParams.remove(unnamed.StringDecoder.decode(""));
                try {
                    Iterator<String> keys = ext.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        jsonParams.put(key, ext.opt(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ThirdPartyFactory.getStatistics().execUpload(appContext, eventName, jsonParams);
        }
    }

    /**
     * @param sceneAdRequest 广告请求体
     * @param adSource 广告源
     * @param adPos 广告位tag
     * @param ecpm 广告ecpm
     * @param ext 额外的参数
     */
    public void adShowed(SceneAdRequest sceneAdRequest, String adSource, String adPos, int ecpm, Map<String, Object> ext){
        // sceneAdRequest must be non-null here, because its scene id is read before uploadStat
        // runs; extras is null, so uploadStat creates a fresh map.
        this.uploadStat(sceneAdRequest.getSceneAdIdInt(), adSource, adPos, ecpm, 0, sceneAdRequest, ext, null);
    }

    public void adShowed(SceneAdRequest sceneAdRequest, String adSource, String adPos, int ecpm, Map<String, Object> ext, Map<String, Object> extras){
        // Same as the five-argument form, but it forwards the caller's extras, which uploadStat
        // then mutates.
        this.uploadStat(sceneAdRequest.getSceneAdIdInt(), adSource, adPos, ecpm, 0, sceneAdRequest, ext,extras);
    }

    /**
     * @param sceneAdRequest 广告请求体
     * @param adSource 广告源
     * @param adPos 广告位tag
     * @param ecpm 广告ecpm
     * @param ext 额外的参数
     */
    public void adClicked(SceneAdRequest sceneAdRequest, String adSource, String adPos, int ecpm, Map<String, Object> ext){
        // Uses action code 1 and is otherwise identical to adShowed, including the requirement
        // that the request is non-null.
        this.uploadStat(sceneAdRequest.getSceneAdIdInt(), adSource, adPos, ecpm, 1, sceneAdRequest, ext, null);
    }

    public void adClicked(SceneAdRequest sceneAdRequest, String adSource, String adPos, int ecpm, Map<String, Object> ext, Map<String, Object> extras){
        this.uploadStat(sceneAdRequest.getSceneAdIdInt(), adSource, adPos, ecpm, 1, sceneAdRequest, ext, extras);
    }

    /**
     * @param adSource 广告源
     * @param adPos 广告位tag
     * @param ecpm 广告ecpm
     * @param ext 额外的参数
     */
    public void adDownload(String sceneAdId, String adSource, String adPos, int ecpm, Map<String, Object> ext){
        // With no request object, the entrance and source fields are left out of the payload.
        this.uploadStat(sceneAdId, adSource, adPos, ecpm, 4, null, ext, null);
    }

    /**
     * @param adSource 广告源
     * @param adPos 广告位tag
     * @param ecpm 广告ecpm
     * @param ext 额外的参数
     */
    public void adInstall(String sceneAdId, String adSource, String adPos, int ecpm, Map<String, Object> ext){
        this.uploadStat(sceneAdId, adSource, adPos, ecpm, 2, null, ext, null);
    }

    /**
     * @param adSource 广告源
     * @param adPos 广告位tag
     * @param ecpm 广告ecpm
     * @param ext 额外的参数
     */
    public void adVideo(String sceneAdId, String adSource, String adPos, int ecpm, Map<String, Object> ext){
        // Uses action code 3 with no request object, so entrance and source are left out.
        this.uploadStat(sceneAdId, adSource, adPos, ecpm, 3, null, ext, null);
    }

    /**
     * 广告预下载统计
     * @param adSource 广告源
     * @param ecpm 广告ecpm
     */
    public void adPreDownload(String sceneAdId, String adSource, int ecpm, Map<String, Object> ext){
        // The adSource argument is passed in the adPos slot and a fixed decoded string takes the
        // adSource slot, so the payload's source field holds that constant.
        this.uploadStat(sceneAdId, unnamed.StringDecoder.decode(""), adSource, ecpm, 5, null, ext, null);
    }

    public void adErrorStat(int adType,String adSource,String reason,String msg,String adSceneId){
        Response.Listener<JSONObject> listener = response -> LogUtils.logd(null,unnamed.StringDecoder.decode(""));
        Response.ErrorListener errorListener = error -> LogUtils.loge(null,unnamed.StringDecoder.decode("") + error.getMessage());
    }
}
