/*
 * Gives SDK version data per ad source type in two ways. getVersionInfo copies the target code and
 * name from the matching AdVersion entry. reflectVersionInfoByAdSource reads static version fields
 * from the SDK's BuildConfig class by reflection. Both look up the source type in
 * adVersionByAdSource, which is filled once in the static block. Reflection results, failures
 * included, are stored in versionInfoCache so later calls for that source skip reflection. The
 * maps are plain HashMaps with no locking.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import strings.codec.runtime.StringDecoder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 通过反射获取 SDK 的 VersionInfo 信息。
 *
 * <ul>
 * <li>通过 {@link #getVersionInfo(String)} 获取 {@link AdVersion} 中的目标版本信息</li>
 * <li>通过 {@link #reflectVersionInfoByAdSource(String)} 反射 SDK 的 BuildConfig 获取 VersionInfo</li>
 * </ul>
 */
public class AdReflectVersionUtils {

    /**
     * Exact names of the static fields that getDeclaredField looks up in each BuildConfig class.
     */
    public static final String versionCodeFieldName = StringDecoder.decode("");
    public static final String versionNameFieldName = StringDecoder.decode("");

    /**
     * Never returns null: an unknown source type yields a VersionInfo with code 0 and a null name.
     */
    @NonNull
    public static VersionInfo getVersionInfo(String adSourceType) {
        VersionInfo versionInfo = new VersionInfo();
        AdVersion adVersion = adVersionByAdSource.get(adSourceType);

        if (adVersion == null) return versionInfo;

        versionInfo.mVersionCode = adVersion.getTargetCode();
        versionInfo.mVersionName = adVersion.getTargetName();

        return versionInfo;
    }

    /**
     * Filled only by the static block below; lookups for any other key return null.
     */
    public static final Map<String, AdVersion> adVersionByAdSource = new HashMap<>();

    static {
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.CSJ);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.GDT);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.KuaiShou);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.MOBVISTA);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.AdTalk);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.BAIDU);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.HongYi);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.OneWay);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.Plb);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.Sigmob);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.TongWan);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.Tuia);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.TuiaFox);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.Vloveplay);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.WangMai);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.YiXuan);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.MUSTANG);

        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.CSJMediation);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.TopOn);

        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.Bingomobi);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.Inmobi);

        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.MobTech);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.Qiooh);

        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.OPPO);
        adVersionByAdSource.put(StringDecoder.decode(""), AdVersion.VIVO);
    }

    public static final Map<String, VersionInfo> versionInfoCache = new HashMap<>();

    public static VersionInfo reflectVersionInfoByAdSource(String adSource) {
        AdVersion adVersion = adVersionByAdSource.get(adSource);

        if (adVersion == null) return null;

        // The hit test uses containsKey. Only versionInfo objects are ever stored, so a hit is
        // never null.
        VersionInfo cacheVersionInfo = versionInfoCache.get(adSource);
        if (versionInfoCache.containsKey(adSource)) {
            return cacheVersionInfo;
        }

        String buildConfigName = adVersion.getBuildConfigName();
        // An empty class name returns null without caching, so the next call checks again.
        if (TextUtils.isEmpty(buildConfigName)) return null;

        VersionInfo versionInfo = new VersionInfo();

        try {
            Class<?> clazz = Class.forName(buildConfigName);
            Field versionCodeField = clazz.getDeclaredField(versionCodeFieldName);

            Field versionNameField = clazz.getDeclaredField(versionNameFieldName);
            versionCodeField.setAccessible(true);
            versionNameField.setAccessible(true);

            Object versionCodeObj = versionCodeField.get(null);
            Object versionNameObj = versionNameField.get(null);

            // The cast needs an Integer value; any other type throws ClassCastException, which the
            // catch turns into the failure result.
            versionInfo.mVersionCode = (int) versionCodeObj;
            versionInfo.mVersionName = (String) versionNameObj;


        } catch (Exception e) {
            // On any failure, such as a missing class or field or a wrong type, the code is
            // Integer.MAX_VALUE and the name stays null. Numeric comparisons against it therefore
            // treat it as the highest code.
            versionInfo.mVersionCode = Integer.MAX_VALUE;
            LogUtils.loge(StringDecoder.decode(""), StringDecoder.decode("") + adSource + StringDecoder.decode("") + e.getMessage());
            return versionInfo;
        } finally {
            // finally runs on both the normal return and the failure return, so either result is
            // cached.
            versionInfoCache.put(adSource, versionInfo);
        }

        return versionInfo;
    }

    /**
     * Plain holder whose public fields both lookup methods write directly.
     */
    public static final class VersionInfo {
        public int mVersionCode;
        public String mVersionName;


        public int getVersionCode() {
            return mVersionCode;
        }

        public String getVersionName() {
            return mVersionName;
        }
    }

}
