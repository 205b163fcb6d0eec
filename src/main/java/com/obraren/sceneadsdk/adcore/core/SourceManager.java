/*
 * Builds and holds the single registry of ad source objects for the process, keyed by source type
 * or platform id. Construction runs initSources, which tries each platform with its ids from
 * SceneAdParams through registerPlatform, records the upper-cased id of each loaded one in
 * registeredPlatforms, reports the attempted list to statistics and may then preload. Later,
 * checkDynamicIds adds platforms whose ids arrive from AdSourceIdManager and are not yet
 * registered. buildInstance must run before getInstance; afterwards callers read sources through
 * getAdSource, getAdSourceList, personalEnable and preload.
 */
package com.obraren.sceneadsdk.adcore.core;

import text.fog.decoder.StringDecoder;

import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.loader.AdComponentLoaderFactory;
import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.source.UnavailableAdSource;
import com.obraren.sceneadsdk.adcore.ad.source.UmengAdSource;
import com.obraren.sceneadsdk.adsource.config.AdSourceIdManager;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.deviceActivate.DeviceActivateManager;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 广告模块管理类
 */
public class SourceManager {

    /**
     * Ids looked up by preload; the array holds one entry.
     */
    private final String[] preloadIds = {StringDecoder.decode("")};
    /**
     * Set at the end of preload so later calls return at once; nothing in this class resets it.
     */
    private boolean preloaded = false;

    /**
     * Maps a source type or platform id to its object; a later put with the same key replaces the
     * earlier object.
     */
    private Map<String, AdSource> sources;
    private static volatile SourceManager instance;

    private SceneAdParams params;

    /**
     * Upper-cased ids of platforms that loaded; checkDynamicIds skips any config key found here.
     */
    private Set<String> registeredPlatforms;

    /**
     * Platform id to source class, read by instantiateSource and checkDynamicIds; an id missing
     * here makes instantiateSource throw.
     */
    private static final Map<String, Class<? extends AdSource>> sourceClasses = new HashMap<>();

    /**
     * The set must exist before initSources runs, since registration adds to it.
     */
    private SourceManager(SceneAdParams params) {
        this.params = params;
        registeredPlatforms = new HashSet<>();
        initSources();
    }

    /**
     * Double-checked locking on the volatile field builds at most one instance; the params of any
     * later call are ignored and the first instance is returned.
     */
    public static SourceManager buildInstance(SceneAdParams params) {
        if (instance == null) {
            synchronized (SourceManager.class) {
                if (instance == null) {
                    instance = new SourceManager(params);
                }
            }
        }
        return instance;
    }

    /**
     * Builds cls through its no-arg constructor; on failure the trace is printed and nothing is
     * stored. The map key is the object's own getSourceType, while the registered entry is the
     * upper-cased key argument.
     */
    private void addSource(String key, Class<? extends AdSource> cls) {
        AdSource source = null;
        try {
            // 所有动态加载的广告源都必须使用无参构造函数，否则都反射不出来
            source = (AdSource) cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (source != null) {
            sources.put(source.getSourceType(), source);
            registeredPlatforms.add(key.toUpperCase());
        }
    }

    /**
     * 实例化已登记的广告源类并注册
     */
    private void instantiateSource(String sourceId, String... args) {

        Class<?> cls = sourceClasses.get(sourceId);
        if (cls == null) {
            // An unknown id throws out of the caller, so in checkDynamicIds it ends the whole
            // loop.
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        // If any given id is null or empty, nothing is built and only a warning is logged; with no
        // ids at all it goes ahead.
        if (!hasBlankId(args)) {
            AdSource source = null;
            try {
                // 所有动态加载的广告源都必须使用无参构造函数，否则都反射不出来
                source = (AdSource) cls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logw(null, cls.getSimpleName() + StringDecoder.decode(""));
            }

            if (source != null) {
                sources.put(source.getSourceType(), source);
                registeredPlatforms.add(sourceId.toUpperCase());
                LogUtils.logi(null, StringDecoder.decode("") + source.getClass().getSimpleName());
            }
        } else {
            LogUtils.logw(null, StringDecoder.decode("") + cls.getSimpleName() + StringDecoder.decode(""));
        }
    }

    /**
     * 添加配置的广告源，只有在有配置信息的情况下才去初始化
     */
    private void addIfConfigured(List<String> list, String sourceId, String... args) {
        // Only platforms that passed registerPlatform join list, which later feeds the statistics
        // call; a platform with an empty id is left out.
        if (registerPlatform(sourceId, args)) {
            list.add(sourceId);
        }
    }

    /**
     * 确定是否需要预加载（非自然量用户才预加载）
     */
    private boolean shouldPreload() {
        // Without params there is nothing to decide from, so no preload.
        if (AdCoreManager.getParams() == null) {
            return false;
        }

        // With inner attribution on, the device activation result decides; otherwise the forced
        // flag in params does, e.g. isForceNatureUser true gives false.
        if (AdCoreManager.getParams().isEnableInnerAttribution()) {
            return !DeviceActivateManager.getInstance().isNatureUser();
        } else {
            return !AdCoreManager.getParams().isForceNatureUser();
        }
    }

    /**
     * 验证第三方广告源版本
     *
     * @param sourceId 广告源Id
     */
    private boolean verifyVersion(String sourceId) {
        // The version check runs only in debug builds; otherwise it always passes.
        if (AdCoreManager.isDebug()) {
            AdReflectVersionUtils.VersionInfo reflectInfo = AdReflectVersionUtils.reflectVersionInfoByAdSource(sourceId);
            AdReflectVersionUtils.VersionInfo shouldInfo = AdReflectVersionUtils.getVersionInfo(sourceId);
            // A null reflected info passes; a reflected code lower than the required one throws
            // and so aborts the registration that called this.
            if (reflectInfo != null && reflectInfo.getVersionCode() < shouldInfo.getVersionCode()) {
                throw new RuntimeException(StringDecoder.decode("") + sourceId + StringDecoder.decode("") + shouldInfo.getVersionName());
            }
        }
        // Callers therefore only ever see true; a failed check surfaces as the exception.
        return true;
    }

    /**
     * Returns true when at least one given id is null or empty; a null or empty array counts as
     * not blank, so platforms without ids can register.
     */
    private boolean hasBlankId(String... args) {
        if (args == null || args.length == 0) {
            return false;
        }

        for (String arg : args) {
            if (TextUtils.isEmpty(arg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化所有sdk，构造广告源对象
     */
    private void initSources() {
        // Clearing keeps the same map object if this runs again.
        if (sources == null) {
            sources = new HashMap<>();
        } else {
            sources.clear();
        }

        List<String> platformList = new ArrayList<>();

        // ==================== 注册广告源 ====================

        addIfConfigured(platformList, StringDecoder.decode(""), params.getGdtAppId());
        // Each call passes the platform's ids from params; where two ids are given, such as an id
        // and a key, the platform is skipped if either is empty.
        addIfConfigured(platformList, StringDecoder.decode(""), params.getCsjAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getCsjMediationAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getMobvistaAppId(), params.getMobvistaAppKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getTongWanAppKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getAdTalkAppKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getKuaiShouAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getSigmobAppId(), params.getSigmobAppKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getPlbAppKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getVloveplayerAppId(), params.getVloveplayerApiKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getHongYiAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getMercuryMediaId(), params.getMercuryMediaKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getOneWayAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getTuiaAppKey());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getBaiduAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getWangMaiAppKey(), params.getWangMaiApptoken());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getKleinAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getMustangAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getInmobiAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getBingomobiAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getIqiyiAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), StringDecoder.decode(""));
        addIfConfigured(platformList, StringDecoder.decode(""), params.getUmAppKey(), params.getUmAppSecret());
        // Added directly by class, with no blank or version check, and not put into platformList,
        // so it never appears in the statistics list.
        addSource(StringDecoder.decode(""), UmengAdSource.class);
        addIfConfigured(platformList, StringDecoder.decode(""), params.getMobTechAppKey(), params.getMobTechAppSecret());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getOppoAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), params.getVivoAppId());
        addIfConfigured(platformList, StringDecoder.decode(""), StringDecoder.decode(""));
        addIfConfigured(platformList, StringDecoder.decode(""), StringDecoder.decode(""));

        // ==================== 注册广告源 ====================

        StatisticsManager.getIns(AdCoreManager.getApplication()).doAdComponentContainStatistics(platformList);

        // Preload runs only after every source is in the map, since preload reads it.
        if (shouldPreload()) {
            preload();
        }

    }

    /**
     * 获取唯一实例
     */
    public static SourceManager getInstance() {
        // Reads the volatile field once; if buildInstance has not run yet this throws instead of
        // building.
        SourceManager manager = instance;
        if (manager == null) {
            throw new RuntimeException(StringDecoder.decode(""));
        }
        return manager;
    }

    private boolean registerGeneratedSource(String sourceId) {
        AdSource source = generateTargetAdSource(sourceId);
        // The object is stored even when loading failed, so getAdSource returns an
        // UnavailableAdSource placeholder rather than null for such an id.
        sources.put(sourceId, source);
        if (source instanceof UnavailableAdSource) {
            // 未能加载该广告源
            return false;
        }
        return true;
    }

    /**
     * 加载广告源平台
     *
     * @param platformId 广告源平台id
     * @param args       初始化参数 可以为空数组
     */
    private boolean registerPlatform(String platformId, String... args) {
        // Blank ids stop before any object is made or stored.
        if (hasBlankId(args)) {
            return false;
        }
        boolean result = registerGeneratedSource(platformId);
        if (result) {
            // Only a loaded platform is version-checked and recorded as registered; the return
            // value reflects loading alone.
            if (verifyVersion(platformId)) {
                registeredPlatforms.add(platformId.toUpperCase());
            }
        }
        return result;
    }

    /**
     * 加载动态ID
     */
    public void checkDynamicIds() {

        Map<String, AdSourceIDConfig> configMap = AdSourceIdManager.getInstance().getConfigs();

        for (String platform : configMap.keySet()) {

            AdSourceIDConfig adSourceIDConfig = configMap.get(platform);
            // Skips keys already in registeredPlatforms, which holds upper-cased ids and is
            // compared with the key as given, and keys whose config is null.
            if (registeredPlatforms.contains(platform) || adSourceIDConfig == null) {
                LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode("") + platform + StringDecoder.decode(""));
                continue;
            }

            // 只加载，未注册的平台。即：配置在sdk里，已经被注册的，动态id配置，就不会起作用
            List<String> idList = new ArrayList<>();
            // Ids are collected in the order appId, appKey, appSecret, dropping empty ones; e.g.
            // appId "a", an empty key and secret "s" give ["a", "s"], so hasBlankId never finds a
            // blank in this array.
            if (!TextUtils.isEmpty(adSourceIDConfig.appId)) {
                idList.add(adSourceIDConfig.appId);
            }

            if (!TextUtils.isEmpty(adSourceIDConfig.appKey)) {
                idList.add(adSourceIDConfig.appKey);
            }
            if (!TextUtils.isEmpty(adSourceIDConfig.appSecret)) {
                idList.add(adSourceIDConfig.appSecret);
            }

            String[] idArray = idList.toArray(new String[0]);

            // The config and collected ids are logged only in debug builds.
            if (AdCoreManager.isDebug()) {
                String configMessage = StringDecoder.decode("") + platform +
                        " " + adSourceIDConfig.toString();
                LogUtils.logd(StringDecoder.decode(""), configMessage);

                String idsMessage = StringDecoder.decode("") + platform +
                        " " + Arrays.toString(idArray);
                LogUtils.logd(StringDecoder.decode(""), idsMessage);
            }

            // A platform with a class in sourceClasses is built through instantiateSource; any
            // other goes through the loader factory via registerPlatform.
            if (sourceClasses.containsKey(platform)) {
                //如果有原生类，但是手动反射的时候没注册，注册过去
                LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode(""));
                instantiateSource(adSourceIDConfig.platform, idArray);
                continue;
            }

            LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode(""));
            // The result is ignored; a failed load still leaves a placeholder in sources.
            registerPlatform(adSourceIDConfig.platform, idArray);
        }
    }

    /**
     * 根据平台id生成相应的广告源
     *
     * @param sourceId 广告源Id
     */
    public AdSource generateTargetAdSource(String sourceId) {
        // A null from the factory means the platform could not be created, and an
        // UnavailableAdSource with the same id is returned instead, so this method never returns
        // null.
        AdSource source = AdComponentLoaderFactory.tryCreateAdSource(sourceId);
        if (source != null) {
            String message = StringDecoder.decode("") + sourceId;
            LogUtils.logi(StringDecoder.decode(""), message);
        } else {
            String message = StringDecoder.decode("") + sourceId +
                    StringDecoder.decode("") + sourceId +
                    StringDecoder.decode("") + sourceId +
                    StringDecoder.decode("");
            LogUtils.loge(StringDecoder.decode(""), message);
            source = new UnavailableAdSource(sourceId);
        }
        return source;
    }

    /**
     * 获取广告源平台
     *
     * @param sourceType 广告源类型
     * @return 广告源实例
     */
    public AdSource getAdSource(String sourceType) {
        // Returns null for a key never stored.
        return sources.get(sourceType);
    }

    /**
     * 获取已激活的广告源平台列表
     *
     * @return 已激活的广告源平台列表
     */
    public List<AdSource> getAdSourceList() {
        // A new list, so callers can change it without touching the map.
        return new ArrayList<>(sources.values());
    }

    /**
     * 个性化接口控制
     *
     * @param enable 是否开始广告tracking
     */
    public void personalEnable(boolean enable) {
        // Guards against a map that was never created; then nothing is forwarded.
        if (sources == null) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }
        Collection<AdSource> values = sources.values();
        for (AdSource adSource : values) {
            // Forwards the flag to every stored source, placeholders included.
            adSource.personalEnable(enable);
        }
    }

    /**
     * 预加载广告sdk
     */
    public void preload() {
        if (preloaded) {
            return;
        }

        for (String id : preloadIds) {
            AdSource source = getAdSource(id);
            // Skips ids with no stored source and sources that are already ready.
            if (source != null && !source.isReady()) {
                // Locks on the id string and checks again inside, so two threads that both passed
                // the first check do not both init the same source.
                synchronized (id) {
                    if (!source.isReady()) {
                        source.init(AdCoreManager.getApplication(), AdCoreManager.getParams());
                    }
                }
            }
        }

        // Set even when some ids had no source, so those are not tried again on later calls.
        preloaded = true;
    }

}
