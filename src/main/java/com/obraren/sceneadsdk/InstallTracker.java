/*
 * Tracks apps whose ads were clicked until they are installed, then reports an install statistic
 * for each. trackAdClick records the clicked package, unless it is already installed, in an
 * in-memory map and triggers a check. Checks run on a dedicated HandlerThread. Each check drops
 * expired entries and reports and drops installed ones. It then saves the map asynchronously to
 * MMKV and repeats every minute while entries remain. The singleton's constructor reloads a saved
 * map but schedules nothing, so resumeCheck must be called to resume checking restored entries.
 */
package com.obraren.sceneadsdk;

import strings.codec.decoder.StringDecoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.obraren.sceneadsdk.adcore.ad.statistics.bean.StatisticsAdBean;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.adcore.utils.common.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.handler.AsyncExecutor;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallTracker {

    private static final String logTag = StringDecoder.decode("");

    private static final String cacheKey = StringDecoder.decode("");

    private static final String storeKey = StringDecoder.decode("");

    /**
     * Keyed by package name, so a second click on the same package replaces the earlier entry. The
     * map is concurrent because trackAdClick adds entries on the caller's thread while the check
     * thread iterates over it and removes entries.
     */
    private final Map<String, PendingInstallApp> pendingApps = new ConcurrentHashMap<>();

    private final MMKV store = MMKVUtils.mmkvWithID(StringDecoder.decode(""));

    /**
     * Created on the first scheduleCheck and reused afterwards; checkPendingApps only runs from
     * this thread's handler, so it is set whenever a reschedule happens.
     */
    private CheckThread checkThread;

    public static InstallTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * An app that is already installed at click time is ignored, because a later check could not
     * tell a fresh install from the existing one. New entries are not written to MMKV here; they
     * are saved only after the next check.
     */
    private void addPendingApp(AdClickInfo adClickBean) {
        PendingInstallApp app = new PendingInstallApp();
        String packageName = adClickBean.getPackageName();
        if (AppUtils.isAppInstalled(packageName)) {
            LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
            return;
        }
        app.setPackageName(packageName);
        app.setClickTime(adClickBean.getClickTime());
        app.setStatisticsJson(GsonUtils.toJson(adClickBean.statisticsAdBean));
        pendingApps.put(packageName, app);
        scheduleCheck();
    }

    /**
     * Runs on the check thread and handles each entry in one of three ways. An expired entry is
     * dropped without a report. An installed app has its stored statistics bean marked as
     * installed and uploaded, then is dropped. Any other entry is kept for the next round.
     */
    private void checkPendingApps() {
        if (pendingApps.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        LogUtils.logi(logTag, StringDecoder.decode(""));
        if (AdCoreManager.isDebug()) {
            LogUtils.logi(logTag, StringDecoder.decode("") + pendingApps);
        }
        // The ConcurrentHashMap iterator is weakly consistent, so clicks added during the loop do
        // not throw and may or may not be seen in this pass.
        Iterator<String> iterator = pendingApps.keySet().iterator();
        ArrayList<String> expiredApps = new ArrayList<>();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            PendingInstallApp app = pendingApps.get(packageName);
            if (app.isExpired()) {
                LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
                expiredApps.add(packageName);
            } else if (AppUtils.isAppInstalled(packageName)) {
                LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
                String bean = app.getStatisticsJson();
                // An entry restored or recorded without statistics JSON is still removed; it just
                // produces no upload.
                if (bean != null) {
                    StatisticsAdBean statisticsAdBean = GsonUtils.fromJson(bean, StatisticsAdBean.class);
                    statisticsAdBean.setInstall(true);
                    AdStatisticsReporter.uploadStatistics(statisticsAdBean);
                }
                expiredApps.add(packageName);
            } else {
                LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
            }
        }
        // Removal is deferred until after the loop so the key iterator is not modified while it is
        // walking the map.
        for (String packageName : expiredApps) {
            pendingApps.remove(packageName);
        }
        // Saves the map after every check, including the removals made above, on a background
        // executor so the check thread does not block on serialisation.
        persistAsync();
        if (pendingApps.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
        } else {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            // Check the remaining apps again in one minute
            checkThread.postTask(60000L);
        }
    }

    private void persistPendingApps() {
        store.encode(storeKey, GsonUtils.toJson(pendingApps));
    }

    /**
     * Starts the worker on first use, then queues an immediate check. postTask clears any check
     * already queued, so repeated clicks collapse into a single pending run instead of stacking.
     */
    private void scheduleCheck() {
        if (checkThread == null) {
            checkThread = new CheckThread(() -> {
                checkPendingApps();
            });
            checkThread.startWorker();
        }
        if (!pendingApps.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            checkThread.postTask(0);
        }
    }

    /**
     * Restores the saved pending map so installs can still be detected after a process restart.
     * Nothing is scheduled here, so restored entries wait for resumeCheck.
     */
    private InstallTracker() {
        String value = store.decodeString(StringDecoder.decode(""));
        if (!TextUtils.isEmpty(value)) {
            Map<String, PendingInstallApp> appMap = GsonUtils.fromJson(value, new TypeToken<Map<String, PendingInstallApp>>() {
            }.getType());
            if (appMap != null) {
                pendingApps.putAll(appMap);
            }
        }
    }

    private void persistAsync() {
        AsyncExecutor.getInstance().execute(() -> {
            persistPendingApps();
        });
    }

    /**
     * Restarts checking for entries restored by the constructor when the install-statistics switch
     * is on; with an empty map no thread is created.
     */
    public void resumeCheck() {
        if (!AdCoreManager.getParams().isEnableAdClickStatisticsInstall()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        if (pendingApps.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        scheduleCheck();
    }

    /**
     * Entry point for ad clicks. It does nothing when install statistics are disabled or the click
     * info is null.
     */
    public void trackAdClick(AdClickInfo adClickBean) {
        if (!AdCoreManager.getParams().isEnableAdClickStatisticsInstall()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        if (adClickBean == null) {
            return;
        }
        addPendingApp(adClickBean);
    }

    private static class InstanceHolder {
        private static final InstallTracker instance = new InstallTracker();
    }

    private static class CheckThread extends HandlerThread {
        private final Runnable task;
        private Handler handler;

        public CheckThread(Runnable task) {
            super(StringDecoder.decode(""));
            this.task = task;
        }

        /**
         * HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
         * handler is safely bound to this thread's queue before any postTask call.
         */
        private void startWorker() {
            start();
            if (handler == null) {
                handler = new Handler(getLooper());
            }
        }

        // Replaces any pending check with a new one after the given delay
        private void postTask(long delay) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(task, delay);
        }
    }

}
