/*
 * Helpers for caching and uploading statistics. They start background Handler threads, turn an
 * event and its JSON data into a Stat stamped with session ID and time, read a list of strings
 * from a JSON array, and build the upload payload from cached Stat records. createStat and
 * buildUploadJson work as a pair: the cache time set by the first becomes the elapsed duration
 * reported by the second.
 */
package com.obraren.sceneadsdk.statistics.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import strings.codec.util.StringDecoder;

import com.obraren.sceneadsdk.base.utils.SessionUtils;
import com.obraren.sceneadsdk.base.utils.TimeUtils;
import com.obraren.sceneadsdk.statistics.cache.repository.Stat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatUtils {

    @NonNull
    public static Handler createHandler(@NonNull String name) {
        return createHandlerWithCallback(name, null);
    }

    @NonNull
    public static Handler createHandlerWithCallback(@NonNull String name, @Nullable Handler.Callback callback) {
        // Each call starts a new HandlerThread, which keeps running until its looper is quit. The
        // returned Handler runs work on that thread.
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        return new Handler(handlerThread.getLooper(), callback);
    }

    /**
     * 创建 Stat 对象
     *
     * @param event 统计事件
     * @param data 统计数据
     * @return 需要缓存的 {@link Stat}
     */
    @NonNull
    public static Stat createStat(String event, JSONObject data) {
        Stat stat = new Stat();
        stat.sessionId = SessionUtils.getSessionId();
        stat.eventName = event;
        // Null data is stored as an empty string, which buildUploadJson later turns back into an
        // empty JSONObject.
        stat.content = data == null ? "" : data.toString();
        stat.statCacheTime = TimeUtils.getTime();
        // A new record starts with both upload flags false.
        stat.uploadEnable = false;
        stat.uploadSuccess = false;
        return stat;
    }

    @Nullable
    public static List<String> parseStringList(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String arrayKey = StringDecoder.decrypt("");
        JSONArray dataArray = jsonObject.optJSONArray(arrayKey);
        // A missing or empty array gives null, not an empty list.
        if (dataArray == null || dataArray.length() == 0) {
            return null;
        }
        List<String> stringList = new ArrayList<>(dataArray.length());
        for (int index = 0; index < dataArray.length(); ++index) {
            JSONObject itemObject = dataArray.optJSONObject(index);
            // Each array item is read as an object and one string field is taken from it.
            // optString returns "" when that field is absent.
            String value = itemObject.optString(StringDecoder.decrypt(""));
            stringList.add(value);
        }

        return stringList;
    }

    public static void logError(String message) {
    }

    /**
     * 构建一个基础的统计上报 Json 数据
     *
     * @param stats 统计数据
     * @param uploadTime 上传数据的时间
     * @return 存在上传数据时返回 {@link JSONObject}, 否则返回空
     */
    @Nullable
    public static JSONObject buildUploadJson(List<Stat> stats, long uploadTime) {
        JSONObject allStatData = new JSONObject();
        JSONArray statisticsData = new JSONArray();
        try {
            long currentTime = TimeUtils.getTime();
            String currentSessionId = SessionUtils.getSessionId();
            // Each cached Stat becomes one JSON object holding its event name, session, content
            // and duration.
            for (Stat stat : stats) {
                JSONObject statData = new JSONObject();
                String eventName = StringDecoder.decrypt("");
                statData.put(eventName, stat.eventName);

                String sessionIdName = StringDecoder.decrypt("");
                statData.put(sessionIdName, stat.sessionId);

                JSONObject contentJson;
                if (TextUtils.isEmpty(stat.content)) {
                    contentJson = new JSONObject();
                } else {
                    // Stored content is parsed back into JSON. Malformed content throws
                    // JSONException, which ends the whole loop.
                    contentJson = new JSONObject(stat.content);
                }

                // 发送前写入当前会话 ID 和上传时间
                String requestSessionIdName = StringDecoder.decrypt("");
                // Added at upload time, so the content carries both the current session and the
                // session in which the event was recorded.
                contentJson.put(requestSessionIdName, currentSessionId);

                String uploadTimeName = StringDecoder.decrypt("");
                contentJson.put(uploadTimeName, uploadTime);

                String sessionName = StringDecoder.decrypt("");
                contentJson.put(sessionName, stat.sessionId);

                String contentName = StringDecoder.decrypt("");
                statData.put(contentName, contentJson);

                String durationName = StringDecoder.decrypt("");
                // Duration is the time since caching, in the units of TimeUtils.getTime(). For
                // example, a stat cached at 1000 and uploaded when the time is 4000 gets 3000.
                statData.put(durationName, currentTime - stat.statCacheTime);

                statisticsData.put(statData);
            }
            String statName = StringDecoder.decrypt("");
            allStatData.put(statName, statisticsData);
        } catch (JSONException e) {
            String tip = StringDecoder.decrypt("");
            logError(tip + e);
        }

        // The payload is returned only when it holds the checked key; otherwise the result is
        // null.
        if (allStatData.has(StringDecoder.decrypt(""))) {
            return allStatData;
        } else {
            return null;
        }
    }

}
