/*
 * Builds the ad loaders for one ad position and links them into the chain that the worker runs.
 * createLoader picks one loader for a single source: the custom factory first, then the
 * ad-component factory, then a fallback. createLoaderStratifyGroup makes two passes over the
 * position config, first the bid list and then the priority list. Each entry is built through
 * createPlatformLoader and filtered by the show-limit checks in LimitChecker. Bid loaders go into
 * one bid chain, and priority loaders go into a linked series of priority chains. Last,
 * bindTargetCsjIds copies the id chosen during the priority pass onto the matching bid loaders.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import textcodec.core.strings.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.StatisticsReporter;
import com.obraren.sceneadsdk.CustomLoaderFactory;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.loader.config.GlobalConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.source.UnavailableAdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.IAdListener2;
import com.obraren.sceneadsdk.adcore.core.SourceManager;
import com.obraren.sceneadsdk.base.common.pair.KeyedStringPair;
import com.obraren.sceneadsdk.base.utils.SessionUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds only static methods, so callers never create an instance; it keeps no state between calls.
 */
public class AdLoaderFactory {

    /**
     * 创建AdLoader
     * @param context 上下文
     * @param adSource 平台相关的广告源信息
     * @param config 广告位置配置请求返回
     * @param adListener 广告事件监听
     * @param params 拉取广告的参数
     * @return AdLoader
     */
    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem config, IAdListener adListener, AdWorkerParams params, String sessionId) {

        // 自定义的
        AdLoader customLoader = CustomLoaderFactory.create(context, adSource, config, adListener, params, sessionId);
        // A non-null custom loader returns at once, so the ad-component factory is never asked for
        // this source.
        if (customLoader != null) {
            return customLoader;
        }

        //广告组件渠道
        AdLoader adComponentLoader = AdComponentLoaderFactory.createLoader(context, adSource, config, adListener, params, sessionId);
        // This is reached only when the custom factory returned null; a null here falls through to
        // the fallback loader.
        if (adComponentLoader != null) {
            return adComponentLoader;
        }

        // 兜底
        return new FallbackAdLoader(context, adSource, config, adListener, params, sessionId);
    }

    /**
     * 创建loader调用链
     */
    public static LoaderChain createLoaderStratifyGroup(StratifyRequest request) {
        // Every input is read once from the request and the worker; adWorker and positionConfig
        // must be non-null because they are dereferenced with no check.
        final String sessionId = request.sessionId;
        final boolean preLoad = request.preLoad;
        final Context context = request.context;
        final PositionConfigBean configBean = request.positionConfig;
        final AdWorker adWorker = request.adWorker;
        final String position = adWorker.getPosition();
        final IAdListener2 adListener = adWorker.getADListener();
        final AdWorkerParams params = adWorker.getParams();
        final KeyedStringPair sceneAdRequest = request.sceneAdRequest;
        final long requestConfigTimeCost = request.requestConfigTimeCost;

        // Only one of preloadBidChain and bidChain can become non-null in a call, because preLoad
        // picks the branch. Each is created lazily for the first eligible bid loader.
        // firstPriorityChain and lastPriorityChain track the head and the tail of the priority
        // chain list.
        PreloadBidChain preloadBidChain = null;
        BidChain bidChain = null;
        PriorityChain firstPriorityChain = null;
        LoaderChain lastPriorityChain = null;
        String targetCSJPrimeId = null;
        // One random sequence id per call is shared by every matching loader in both passes.
        int randomCsjSeqId = SessionUtils.randomSeqId();
        LogUtils.logd(null, StringDecoder.decode("") + position + StringDecoder.decode("") + randomCsjSeqId);

        int adPositionType = configBean.getAdPositionType();
        // positionSettings is used without a null check; its timeout goes to every chain created
        // below and cacheExpireTime goes to every loader.
        GlobalConfigBean.PositionSettings positionSettings = AdConfigManager.getInstance().getPositionSettings(adPositionType);
        int cacheExpireTime = positionSettings.cacheExpireTime;
        int leastTimeout = positionSettings.timeout;

        // 竞价loader并且添加到bidChain
        ArrayList<PositionConfigBean.PositionConfigItem> bidList = configBean.getBidConfigs();
        ArrayList<PositionConfigBean.PositionConfigItem> priorityList = configBean.getAdConfig();
        // The bid pass runs before the priority pass, so each priority chain can receive the
        // finished bid chain when it is created.
        for (PositionConfigBean.PositionConfigItem config : bidList) {
            AdLoader loader = createPlatformLoader(sessionId, context, config, adListener, params, sceneAdRequest, requestConfigTimeCost, position, adWorker, cacheExpireTime);
            // createPlatformLoader returns null when the platform has no registered source or only
            // a fallback loader could be made; that config is skipped.
            if (loader == null) {
                String adPlatform = config.getAdPlatform();
                LogUtils.loge(null, StringDecoder.decode("") + adPlatform);
                LogUtils.loge(null, adPlatform + StringDecoder.decode(""));
                continue;
            }
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            String adId = config.getAdId();
            LogUtils.logi(StringDecoder.decode(""), adId);
            // The checks run in a fixed order: total, then position, then platform. Only the first
            // limit reached is marked, as reason 1, 2 or 3, and that loader joins no chain. The
            // loader is still built first, because its statistics bean carries the reason.
            final LimitChecker limitChecker = new LimitChecker();
            if (limitChecker.isTotalLimitReached(config)) {
                // 超过全局的总播放量，不能包含在分层策略中。
                StatisticsReporter.markLimitReason(loader.getStatisticsAdBean(), 1);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            } else if (limitChecker.isPositionLimitReached(config)) {
                // 超过广告位播放量，不能包含在分层策略中。
                StatisticsReporter.markLimitReason(loader.getStatisticsAdBean(), 2);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            } else if (limitChecker.isPlatformLimitReached(config)) {
                // 超过全局的单平台播放量，不能包含在分层策略中。
                StatisticsReporter.markLimitReason(loader.getStatisticsAdBean(), 3);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            } else {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                loader.setLimitConfig(configBean);

                // A loader that passes every limit but cannot calculate ECPM is added to no chain
                // and is dropped without a report.
                if (loader.isSupportCalculateECPM()) {
                    LoaderParamsBuilder builder = new LoaderParamsBuilder();
                    builder.setAdWorker(adWorker);
                    // Bid chains always use priority 0; priority chains take their priority from
                    // the config.
                    builder.setPriority(0);
                    builder.setPosition(position);
                    builder.setListener(adListener);
                    builder.setContext(context);
                    builder.setParams(params);
                    builder.setStgId(configBean.getStgId());
                    builder.setPositionType(adPositionType);
                    builder.setSessionId(sessionId);

                    // In preload mode, a bid loader without preload support is reported with code
                    // 508 and left out.
                    if (preLoad) {
                        if (loader.isSupportPreLoad()) {
                            // Only the builder from the first eligible loader is passed to a
                            // constructor; builders made for later loaders are discarded.
                            if (preloadBidChain == null) {
                                preloadBidChain = new PreloadBidChain(builder);
                                preloadBidChain.setTimeout(leastTimeout);
                            }
                            preloadBidChain.addLoader(loader);
                            // The best-waiting value is read right after the add and stored on the
                            // loader's statistics.
                            loader.getStatisticsAdBean().setStratifyBestWaiting(preloadBidChain.getBestWaiting());

                        } else {
                            StatisticsReporter.report(loader.getStatisticsAdBean(), 508, StringDecoder.decode(""));
                            LogUtils.loge(null, StringDecoder.decode("") + config.getAdPlatform());
                        }
                    } else {
                        if (bidChain == null) {
                            bidChain = new BidChain(builder);
                            bidChain.setTimeout(leastTimeout);
                        }
                        bidChain.addLoader(loader);
                        loader.getStatisticsAdBean().setStratifyBestWaiting(bidChain.getBestWaiting());
                    }
                }
            }
        }

        // The sentinel -1 makes the first eligible priority config start a new chain, unless that
        // config's priority is itself -1.
        int priority = -1;

        // 有平台广告loader并且添加到PriorityChain
        for (PositionConfigBean.PositionConfigItem config : priorityList) {
            Double thirdPrice = config.getThirdEcpm();
            // In high-ECPM fill mode, a config is skipped when its third-party ECPM does not beat
            // the worker's lowest ECPM. For example, with a lowest of 50.0, a price of 40.0 or
            // 50.0 is skipped and 60.0 is kept. The skip happens before any loader is built, so
            // nothing is reported.
            if (adWorker.isFillHighEcpmMode() && adWorker.getLowestEcmp() != null && thirdPrice != null) {
                Double defaultAdEcpm = adWorker.getLowestEcmp();
                if (defaultAdEcpm >= thirdPrice) {
                    continue;
                }
            }

            AdLoader loader = createPlatformLoader(sessionId, context, config, adListener, params, sceneAdRequest, requestConfigTimeCost, position, adWorker, cacheExpireTime);
            if (loader == null) {
                LogUtils.loge(null, StringDecoder.decode("") + config.getAdPlatform());
                continue;
            }
            // Unlike the bid pass, the preload-support check here runs before the limit checks.
            if (preLoad && !loader.isSupportPreLoad()) {
                StatisticsReporter.report(loader.getStatisticsAdBean(), 508, StringDecoder.decode(""));
                LogUtils.loge(null, StringDecoder.decode("") + config.getAdPlatform());
                continue;
            }

            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            String adId = config.getAdId();
            LogUtils.logi(StringDecoder.decode(""), adId);
            final LimitChecker limitChecker = new LimitChecker();
            if (limitChecker.isTotalLimitReached(config)) {
                // 超过全局的总播放量，不能包含在分层策略中。
                StatisticsReporter.markLimitReason(loader.getStatisticsAdBean(), 1);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

            } else if (limitChecker.isPositionLimitReached(config)) {
                // 超过广告位播放量，不能包含在分层策略中。
                StatisticsReporter.markLimitReason(loader.getStatisticsAdBean(), 2);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));


            } else if (limitChecker.isPlatformLimitReached(config)) {
                // 超过全局的单平台播放量，不能包含在分层策略中。
                StatisticsReporter.markLimitReason(loader.getStatisticsAdBean(), 3);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));


            } else {

                // This is reset to false and turned on below only when there is a record key, a
                // real ECPM limit, a non-null price and a price at or above that limit.
                loader.setNeedRecordShowCount(false);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                String configKey = config.getRecordShowCountKey();
                // A null record key skips the frequency check entirely.
                if (configKey == null) {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                } else {
                    String configKeyMessage = StringDecoder.decode("") + configKey;
                    LogUtils.logi(StringDecoder.decode(""), configKeyMessage);
                    // 获取修剪策略
                    int ecpmLimit = configBean.getEcpmLimit();
                    String ecpmLimitMessage = StringDecoder.decode("") + ecpmLimit;
                    LogUtils.logi(StringDecoder.decode(""), ecpmLimitMessage);
                    // Integer.MAX_VALUE means no ECPM trimming limit is set.
                    if (ecpmLimit == Integer.MAX_VALUE) {
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                    } else {
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                        // 获得当前平台广告ecmp
                        String ecmpLogMessage = StringDecoder.decode("") + thirdPrice;
                        LogUtils.logi(StringDecoder.decode(""), ecmpLogMessage);
                        if (thirdPrice != null) {
                            // For example, with ecpmLimit 100, a price of 120 goes on to the
                            // show-count check and a price of 80 does not.
                            if (thirdPrice >= ecpmLimit) {
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                //判断有没有超过频控
                                //获取最大的播放量
                                int maxCount = config.getMaxShowCount();
                                String maxCountLogMessage = StringDecoder.decode("") + maxCount;
                                LogUtils.logi(StringDecoder.decode(""), maxCountLogMessage);
                                int admCount = AdStatisticsManager.getInstance().getRecordedCount(configKey);
                                String admCountLogMessage = StringDecoder.decode("") + admCount;
                                LogUtils.logi(StringDecoder.decode(""), admCountLogMessage);
                                // 需要检验缓存中的频次
                                loader.setNeedRecordShowCount(true);
                                // For example, maxCount 3 with 3 recorded shows marks reason 4.
                                // The continue then keeps the loader out of every chain, even
                                // though needRecordShowCount was already set to true.
                                if (admCount >= maxCount) {
                                    StatisticsReporter.markLimitReason(loader.getStatisticsAdBean(), 4);
                                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

                                    continue;
                                }
                            } else {
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                            }
                        } else {
                            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                        }

                    }
                }
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

                String platform = config.getAdPlatform();
                // The first eligible config of this one platform, in priority-list order, fixes
                // targetCSJPrimeId. Every later loader of the same platform reuses that id, along
                // with the shared sequence id.
                if (StringDecoder.decode("").equals(platform)) {
                    if (targetCSJPrimeId == null) {
                        targetCSJPrimeId = config.getAdId();
                        LogUtils.logd(null, StringDecoder.decode("") + position + StringDecoder.decode("") + randomCsjSeqId + StringDecoder.decode("") + targetCSJPrimeId);
                    }
                    loader.targetCSJPrimeId = targetCSJPrimeId;
                    loader.randomCsjSeqId = randomCsjSeqId;
                }
                // 每一次的平台广告，都需要配置频次策略
                loader.setLimitConfig(configBean);

                // 每遇到一个新的优先级，就创建一个chain并追加到链尾
                int priorityTmp = config.getPriorityS();
                // A new chain starts whenever the priority differs from the previous eligible
                // loader, so chains follow consecutive runs. For example, priorities 1,1,2,1 give
                // three chains, with the last loader of priority 1 in its own chain.
                if (priority != priorityTmp) {
                    LoaderParamsBuilder builder = new LoaderParamsBuilder();
                    builder.setAdWorker(adWorker);
                    builder.setPriority(priorityTmp);
                    builder.setPosition(position);
                    builder.setListener(adListener);
                    builder.setContext(context);
                    builder.setParams(params);
                    builder.setStgId(configBean.getStgId());
                    builder.setSessionId(sessionId);
                    builder.setPositionType(adPositionType);

                    PriorityChain priorityChain;
                    // Every priority chain gets a reference to the same bid chain of its mode, if
                    // that bid chain exists.
                    if (preLoad) {
                        PreloadPriorityChain preloadPriorityChain = new PreloadPriorityChain(builder);
                        if (preloadBidChain != null) {
                            preloadPriorityChain.setBidChain(preloadBidChain);
                        }
                        preloadPriorityChain.setTimeout(leastTimeout);
                        priorityChain = preloadPriorityChain;
                    } else {
                        priorityChain = new StandardPriorityChain(builder);
                        if (bidChain != null) {
                            priorityChain.setBidChain(bidChain);
                        }
                        priorityChain.setTimeout(leastTimeout);
                    }

                    // This appends to a singly linked list: the head is kept for the return value,
                    // and the tail moves to the new chain.
                    if (firstPriorityChain == null) {
                        firstPriorityChain = priorityChain;
                        lastPriorityChain = firstPriorityChain;
                    } else {
                        lastPriorityChain.appendChain(priorityChain);
                        lastPriorityChain = priorityChain;
                    }

                    priority = priorityTmp;
                }
                // lastPriorityChain is non-null here, because the first eligible config always
                // creates a chain before this line.
                lastPriorityChain.addLoader(loader);
                loader.getStatisticsAdBean().setStratifyBestWaiting(lastPriorityChain.getBestWaiting());
            }

        }
        // 若存在当前平台流量已经赢了，需要将ID通知的当前的所有平台广告
        bindTargetCsjIds(bidChain, preloadBidChain, targetCSJPrimeId, randomCsjSeqId, position);

        // The bid chain of the current mode is returned, with the first priority chain attached,
        // when it exists. Otherwise the first priority chain is returned, which is null when no
        // config passed.
        if (preLoad) {
            if (preloadBidChain != null) {
                if (firstPriorityChain != null) {
                    preloadBidChain.setPriorityChain(firstPriorityChain);
                }
                return preloadBidChain;
            }
        } else {
            if (bidChain != null) {
                if (firstPriorityChain != null) {
                    bidChain.setPriorityChain(firstPriorityChain);
                }
                return bidChain;
            }
        }
        return firstPriorityChain;
    }

    // 若存在当前平台流量已经赢了，需要将ID通知的当前的所有平台广告
    private static void bindTargetCsjIds(BidChain bidChain, BidChainBase preloadBidChain, String targetCSJPrimeId, int randomCsjSeqId, String position) {
        {
            // The bid chain is preferred; the preload bid chain is walked only when bidChain is
            // null. Matching loaders receive targetCSJPrimeId even when it is still null, meaning
            // no priority config matched.
            LogUtils.logd(null, StringDecoder.decode("") + position + StringDecoder.decode("") + randomCsjSeqId + StringDecoder.decode("") + targetCSJPrimeId);
            AdLoader adLoader = null;
            if (bidChain != null) {
                adLoader = bidChain.head;
            } else if (preloadBidChain != null) {
                adLoader = preloadBidChain.head;
            }
            while (adLoader != null) {
                String platform = null;
                // A loader without a source gets a null platform, and that never equals the
                // compared name, so the loader is left as it is.
                if (adLoader.getSource() != null) {
                    platform = adLoader.getSource().getSourceType();
                }
                if (StringDecoder.decode("").equals(platform)) {
                    adLoader.targetCSJPrimeId = targetCSJPrimeId;
                    adLoader.randomCsjSeqId = randomCsjSeqId;
                }
                adLoader = adLoader.getNextLoader();
            }
        }
    }

    /**
     * Returns null in two cases, each reported through a throwaway statistics bean: code 501 when
     * no source is registered, and 502 when createLoader ends at the fallback. Otherwise it
     * returns a loader already bound to the request, the worker, the session and the cache expiry
     * time.
     */
    private static AdLoader createPlatformLoader(String sessionId, Context context, PositionConfigBean.PositionConfigItem config, IAdListener2 adListener,
                                                 AdWorkerParams params, KeyedStringPair sceneAdRequest, long requestConfigTimeCost,
                                                 String position, AdWorker adWorker, int cacheExpireTime) {
        String adPlatform = config.getAdPlatform();
        AdSource adSource = SourceManager.getInstance().getAdSource(adPlatform);
        AdLoader loader = null;
        if (adSource == null) {
            LogUtils.loge(null, StringDecoder.decode("") + adPlatform);
            // This fallback loader exists only so its statistics bean can carry the 501 report; it
            // is never returned.
            UnavailableAdSource unavailableAdSource = new UnavailableAdSource(adPlatform);
            loader = new FallbackAdLoader(context, unavailableAdSource, config, adListener, params, sessionId);
            StatisticsReporter.report(loader.getStatisticsAdBean(), 501, StringDecoder.decode(""));
            return null;
        } else {
            loader = AdLoaderFactory.createLoader(context, adSource, config, adListener, params, sessionId);
        }

        loader.setSceneAdRequest(sceneAdRequest);
        loader.setRequestConfigTimeCost(requestConfigTimeCost);
        loader.setTargetWorker(adWorker, sessionId);
        loader.setSessionId(sessionId);
        loader.setCacheExpireTime(cacheExpireTime);

        loader.getStatisticsAdBean().setSessionId(sessionId);

        // The fallback check comes after the setters, so the 502 report carries the session id set
        // just above.
        if (loader instanceof FallbackAdLoader) {
            StatisticsReporter.report(loader.getStatisticsAdBean(), 502, StringDecoder.decode(""));
            return null;
        }
        return loader;
    }

    /**
     * Keeps no state; each check reads the global show-limit config and the live counts from
     * AdStatisticsManager on every call. A missing config means no limit.
     */
    private final static class LimitChecker {

        public boolean isPositionLimitReached(final PositionConfigBean.PositionConfigItem config) {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            String platform = config.getAdPlatform();
            int adPositionType = config.getAdPositionType();
            // One platform is exempt from the position limit; config.getAdPlatform() must be
            // non-null because equals is called on it.
            if (platform.equals(StringDecoder.decode(""))) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                return false;
            }
            final GlobalConfigBean.ShowLimitConfig showLimitConfig = AdConfigManager.getInstance().getShowLimitConfig();
            // If there is no show-limit config or no limits block, the position limit counts as
            // not reached.
            if (showLimitConfig == null ||
                showLimitConfig.getLimits() == null) {
                // 没有配置，直接下一个。
                return false;
            }
            final boolean positionLimitEnabled = showLimitConfig.isPositionLimitEnabled();
            //检查坑位数
            if (positionLimitEnabled){
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                // The recorded count is fetched before checking whether this position type has a
                // configured limit at all.
                final int recordedPositionCount = AdStatisticsManager.getInstance().getPositionCount(adPositionType);
                //检查播放量
                Map<Integer,Integer> positionLimits = showLimitConfig.getPositionLimits();
                if (positionLimits.containsKey(adPositionType)){
                    final Integer positionLimit = positionLimits.get(adPositionType);
                    if (positionLimit != null) {
                        String message = StringDecoder.decode("")+adPositionType+StringDecoder.decode("") + positionLimit;
                        LogUtils.logi(StringDecoder.decode(""), message);
                        String message1 = StringDecoder.decode("")+adPositionType+StringDecoder.decode("") + recordedPositionCount;
                        LogUtils.logi(StringDecoder.decode(""), message1);

                        // A limit of zero or less disables the check. For example, with a limit of
                        // 5, a count of 5 returns true and a count of 4 does not.
                        if (positionLimit > 0) {
                            if (recordedPositionCount >= positionLimit) {
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                return true;
                            }
                            String message2 = StringDecoder.decode("") + adPositionType + StringDecoder.decode("");
                            LogUtils.logi(StringDecoder.decode(""), message2);
                        }
                    }
                }else {
                    String message = StringDecoder.decode("")+adPositionType+StringDecoder.decode("");
                    LogUtils.logi(StringDecoder.decode(""), message);
                }
            }else {
                //不需要检查坑位
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            }
            return false;
        }

        /**
         * 检查全局播放量
         *
         * @param config 广告配置
         */
        public boolean isTotalLimitReached(final PositionConfigBean.PositionConfigItem config) {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            // One platform is exempt from the total limit as well.
            if (config.getAdPlatform().equals(StringDecoder.decode(""))) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                return false;
            }
            GlobalConfigBean.ShowLimitConfig showLimitConfig = AdConfigManager.getInstance().getShowLimitConfig();
            if (showLimitConfig == null) {
                return false;
            }
            GlobalConfigBean.ShowLimitConfig.ShowLimits showLimits = showLimitConfig.getLimits();
            if (showLimits != null) {
                // A totalLimit of zero or less disables the total check.
                final int totalLimited = showLimits.totalLimit;
                //检查播放量
                if (totalLimited > 0) {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                    String message = StringDecoder.decode("") + totalLimited;
                    LogUtils.logi(StringDecoder.decode(""), message);
                    int totalRecordedCount = AdStatisticsManager.getInstance().getTotalCount();
                    // 需从总量中扣除的平台播放量
                    int platformCount = AdStatisticsManager.getInstance().getPlatformCount(StringDecoder.decode(""));
                    String totalCountmessage = StringDecoder.decode("") + totalRecordedCount;
                    LogUtils.logi(StringDecoder.decode(""), totalCountmessage);
                    String platFormMessage = StringDecoder.decode("") + platformCount;
                    LogUtils.logi(StringDecoder.decode(""), platFormMessage);
                    // One platform's shows are subtracted from the total before the comparison.
                    // For example, a total of 30 minus 10 for that platform gives 20, and with
                    // totalLimit 20 the limit is reached.
                    int recordedCount = totalRecordedCount - platformCount;
                    String message1 = StringDecoder.decode("") + recordedCount;
                    LogUtils.logi(StringDecoder.decode(""), message1);
                    if (recordedCount >= totalLimited) {
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                        return true;
                    }
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                } else {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                }
            }
            return false;

        }

        /**
         * 检查单平台播放量
         *
         * @param config 广告配置
         */
        public boolean isPlatformLimitReached(final PositionConfigBean.PositionConfigItem config) {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            String platform = config.getAdPlatform();
            GlobalConfigBean.ShowLimitConfig showLimitConfig = AdConfigManager.getInstance().getShowLimitConfig();
            if (showLimitConfig == null) {
                return false;
            }
            GlobalConfigBean.ShowLimitConfig.ShowLimits showLimits = showLimitConfig.getLimits();
            if (showLimits != null) {

                // 获得当前平台限量
                int limit = -1;
                // 按平台名的哈希值确定平台序号
                int platformIndex;
                // The name is mapped to a slot from 0 to 3 by its hashCode, and equals then
                // confirms the match so a hash collision cannot pick the wrong slot. Any unmatched
                // name gets -1, so limit stays -1 and the check is skipped.
                switch (platform.hashCode()) {
                    case 67034:
                        platformIndex = platform.equals(StringDecoder.decode("")) ? 0 : -1;
                        break;
                    case 70423:
                        platformIndex = platform.equals(StringDecoder.decode("")) ? 1 : -1;
                        break;
                    case 93498907:
                        platformIndex = platform.equals(StringDecoder.decode("")) ? 2 : -1;
                        break;
                    case 1202078029:
                        platformIndex = platform.equals(StringDecoder.decode("")) ? 3 : -1;
                        break;
                    default:
                        platformIndex = -1;
                        break;
                }
                if (platformIndex == 0) {
                    limit = showLimits.firstPlatformLimit;
                } else if (platformIndex == 1) {
                    limit = showLimits.secondPlatformLimit;
                } else if (platformIndex == 2) {
                    limit = showLimits.thirdPlatformLimit;
                } else if (platformIndex == 3) {
                    limit = showLimits.fourthPlatformLimit;
                }

                //检查播放量
                if (limit > 0) {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                    String limitMessage = StringDecoder.decode("") + platform + StringDecoder.decode("") + limit;
                    LogUtils.logi(StringDecoder.decode(""), limitMessage);
                    final int count = AdStatisticsManager.getInstance().getPlatformCount(platform);
                    String platformMessage = StringDecoder.decode("") + count;
                    LogUtils.logi(StringDecoder.decode(""), platformMessage);
                    if (count >= limit) {
                        String countMessage = StringDecoder.decode("") + platform + StringDecoder.decode("");
                        LogUtils.logi(StringDecoder.decode(""), countMessage);
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                        return true;
                    } else {
                        String platformLessMessage = StringDecoder.decode("") + platform + StringDecoder.decode("");
                        LogUtils.logi(StringDecoder.decode(""), platformLessMessage);
                    }
                } else {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                }

            }
            return false;
        }
    }

    /**
     * A plain, mutable holder of the inputs to createLoaderStratifyGroup. Its fields are read once
     * at the start of that method, and positionConfig and adWorker must be set before the call.
     */
    public static final class StratifyRequest {
        public String sessionId;
        public Context context;
        public PositionConfigBean positionConfig;
        public KeyedStringPair sceneAdRequest;
        public long requestConfigTimeCost;
        public boolean preLoad;
        public AdWorker adWorker;
    }
}
