/*
 * Builds a debug panel with one switch per listed log category and keeps the names of the enabled
 * categories as a string set in shared preferences. Each toggle rewrites that set and then pushes
 * the enum array from getEnabledLogs to LogManager. The first time the set is absent,
 * getEnabledLogs seeds it with three defaults, and it drops any stored name that no longer matches
 * an enum constant.
 */
package com.obraren.sceneadsdk.debug;

import util.strings.codec.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.obraren.debugtools.DebugToolsManager;
import com.obraren.debugtools.model.DebugModel;
import com.obraren.debugtools.model.subitem.DebugModelItem;
import com.obraren.debugtools.model.subitem.DebugModelItemSwitchFac;
import com.obraren.sceneadsdk.base.log.LogConfigE;
import com.obraren.sceneadsdk.base.log.LogManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * ADSDK调试面板
 */
public class ADLogPageDebug {

    /**
     * Preference file name and key read by getEnabledLogs; onChangeValue passes its own decoded
     * names rather than these fields.
     */
    private static final String prefsName = StringDecoder.decrypt("");
    private static final String logKeysKey = StringDecoder.decrypt("");

    /**
     * The activity argument is not stored; showDebugPanel takes its context from Utils.getApp().
     */
    public ADLogPageDebug(Activity activity) {

    }

    /**
     * The switch's initial state comes from LogManager rather than from the stored set, so the two
     * can disagree until a toggle rewrites the set.
     */
    private DebugModelItem createLogItem(final LogConfigE logConfigE) {
        return new DebugModelItemSwitchFac().create(new DebugModelItemSwitchFac.DebugModelItemSwitch.ISettingSwitch() {
            @Override
            public boolean defaultValue() {
                return !LogManager.getInstance().isLogDisabled(logConfigE.getValue());
            }

            @Override
            public void onChangeValue(Context context, boolean checkedNow) {
                // A missing set is treated as empty, so toggling on before any set exists stores
                // only the toggled name.
                Set<String> set = SPUtils.getInstance(StringDecoder.decrypt("")).getStringSet(StringDecoder.decrypt(""), null);
                if (set == null) {
                    set = new HashSet<>();
                }
                // The set is copied before editing because the instance returned from shared
                // preferences must not be modified in place, and writing a new instance ensures
                // the change is persisted.
                Set<String> newSet = new HashSet<>(set);
                if (checkedNow) {
                    // Names are stored with name(), the same form that valueOf parses in
                    // getEnabledLogs.
                    newSet.add(logConfigE.name());
                } else {
                    newSet.remove(logConfigE.name());
                }

                // The final true makes SPUtils commit synchronously, so the getEnabledLogs call on
                // the next line reads the updated set.
                SPUtils.getInstance(StringDecoder.decrypt("")).put(StringDecoder.decrypt(""), newSet, true);
                LogManager.getInstance().setEnabledLogs(getEnabledLogs());
            }

            @Override
            public String showTitle() {
                // The title shows the enum name on one line and its description on the next.
                return logConfigE.name() + "\n" + logConfigE.getDesc();
            }

            @Override
            public boolean canClick() {
                return true;
            }
        });
    }

    /**
     * Returns the categories whose names are stored, in the set's iteration order rather than enum
     * order. For example, a stored set {"AD_LOAD", "OLD_NAME"} makes valueOf throw for OLD_NAME,
     * which is skipped, so the result is [AD_LOAD].
     */
    public static LogConfigE[] getEnabledLogs() {
        SPUtils prefs = SPUtils.getInstance(prefsName);
        Set<String> set = prefs.getStringSet(logKeysKey, null);
        // When no set is stored, USER_TAG, AD_LOAD and AD_SOURCE are written back and returned, so
        // later calls find the same defaults in storage.
        if (set == null) {
            HashSet<String> defaults = new HashSet<>();
            set = defaults;
            defaults.add(LogConfigE.USER_TAG.name());
            defaults.add(LogConfigE.AD_LOAD.name());
            defaults.add(LogConfigE.AD_SOURCE.name());
            prefs.put(logKeysKey, set, true);
        }
        ArrayList<LogConfigE> list = new ArrayList<>();
        for (String s : set) {
            LogConfigE logConfigE = null;
            try {
                logConfigE = LogConfigE.valueOf(s);
            } catch (IllegalArgumentException e) {
            }

            if (logConfigE != null) {
                list.add(logConfigE);
            }
        }
        return list.toArray(new LogConfigE[0]);
    }

    /**
     * 显示Log开关Panel
     */
    void showDebugPanel() {
        // Each call builds a new model holding fourteen switches in this order, appends it to the
        // debug tools manager and shows it.
        DebugToolsManager.getInstance(Utils.getApp()).appendDebugModel(
                DebugModel.newDebugModel(Utils.getApp(), StringDecoder.decrypt(""))
                        .appendItem(
                                createLogItem(LogConfigE.USER_TAG)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.AD_LOAD)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.HIGH_ECPM)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.AD_SOURCE)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.NET_REQUEST)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.AD_STATIST_LOG)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.AD_STAT_UPLOAD_TAG)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.RECORD_AD_SHOW_COUNT)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.INNER_SENSORS_DATA)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.WIND_CONTROL)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.PUSH)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.BEHAVIOR)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.PLUGIN)
                        )
                        .appendItem(
                                createLogItem(LogConfigE.AD_LOADER_INTERCEPT)
                        )

        ).show();
    }
}
