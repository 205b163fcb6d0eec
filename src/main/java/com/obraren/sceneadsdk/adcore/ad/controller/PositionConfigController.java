/*
 * Fetches ad configuration from the server through PositionConfigNetController and hands parsed
 * beans to caller-supplied listeners. Most request methods parse the JSON response with fastjson
 * into a bean and forward either the bean or the error message. Position configs get extra
 * handling. A successful response is cached in AdCacheStore unless the server asks to reuse the
 * previous strategy, in which case the cached copy is delivered instead. A failed request falls
 * back to the cached copy. Before any delivery, position-level fields are copied onto every ad and
 * bid item. The controller is a lazily created process-wide singleton.
 */
package com.obraren.sceneadsdk.adcore.ad.controller;

import strings.codec.decoder.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.ad.data.AdConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.HighEcpmPositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.IPositionConfigListener;
import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdCacheStore;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdProdID2PosAdIDBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.DefaultConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.GlobalConfigBean;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.net.NetResponseListener;
import com.obraren.sceneadsdk.base.net.StarbabaServerError;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionConfigController {

    private static final String logTag = StringDecoder.decode("");

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * controller to another thread.
     */
    private static volatile PositionConfigController instance;

    private PositionConfigNetController configLoader;

    /**
     * The application context is kept rather than the caller's context, so holding the singleton
     * does not pin an Activity.
     */
    private Context appContext;

    private PositionConfigController(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.configLoader = new PositionConfigNetController(this.appContext);
        init();
    }

    private void init() {

    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it and
     * return the same controller.
     */
    public static PositionConfigController getInstance(Context context) {
        if (instance == null) {
            synchronized (PositionConfigController.class) {
                if (instance == null) {
                    instance = new PositionConfigController(context);
                }
            }
        }
        return instance;
    }

    /**
     * The response is mapped to AdConfigBean; on failure the listener receives the network error's
     * message.
     */
    public void requestAdConfig(NetResponseListener<AdConfigBean> netResponseListener) {
        configLoader.requestAdConfig(
                obj -> parseAdConfig(netResponseListener, obj),
                error -> failAdConfig(netResponseListener, error));
    }

    private static void parseAdConfig(NetResponseListener<AdConfigBean> netResponseListener, JSONObject obj) {
        netResponseListener.onSuccess(JSON.parseObject(obj.toString(), AdConfigBean.class));
    }

    private static void failAdConfig(NetResponseListener<AdConfigBean> netResponseListener, VolleyError error) {
        netResponseListener.onFail(error.getMessage());
    }

    /**
     * Exactly one of the two handlers runs per request. Both pass prodId and positionId so
     * delivered items can be labelled with them.
     */
    public void loadPositionConfig(String prodId, String positionId, IPositionConfigListener configListener) {
        configLoader.requestPositionConfig(positionId, obj -> {
            handleLoadedConfig(positionId, prodId, configListener, obj);
        }, error -> {
            handleLoadError(positionId, prodId, configListener, error);
        });
    }

    /**
     * On failure, a cached config for the position is delivered and flagged as local. callbackSucc
     * only records that the cache went to notifyConfig, which may itself report failure. Either
     * way the listener receives one callback.
     */
    private void handleLoadError(String positionId, final String prodId, IPositionConfigListener configListener, VolleyError error) {
        PositionConfigBean localCache = AdCacheStore.getPositionConfig(positionId);
        boolean callbackSucc = false;
        if (localCache != null) {
            localCache.setLocalCacheConfig(true);
            notifyConfig(prodId, positionId, configListener, localCache);
            callbackSucc = true;
        }
        String errorMsg = error.getMessage();
        // -1 is the code for any failure that is not a server error carrying its own code.
        int errCode = -1;
        if (error instanceof StarbabaServerError) {
            errorMsg = StringDecoder.decode("") + errorMsg;
            errCode = ((StarbabaServerError) error).getErrorCode();
        } else if (error instanceof ParseError) {
            StringBuilder sb = new StringBuilder();
            StackTraceElement[] elements = error.getStackTrace();
            for (StackTraceElement elem : elements) {
                sb.append(StringDecoder.decode("")).append(elem.toString());
            }
            errorMsg += sb.toString();
        }
        if (!callbackSucc) {
            if (configListener != null) {
                configListener.onGetConfigFail(errCode, errorMsg);
            }
        }
    }

    /**
     * Parses the server response. If the response sets usePreStg, the cached config for this
     * position is delivered in place of the new one. When there is no cached copy, the server's
     * config is delivered anyway. A null response leaves both values null, so notifyConfig reports
     * failure with code -1.
     */
    private void handleLoadedConfig(String positionId, String prodId, IPositionConfigListener configListener, JSONObject obj) {
        PositionConfigBean config = null;
        PositionConfigBean cachedConfig = null;

        if (obj != null) {
            config = JSON.parseObject(obj.toString(), PositionConfigBean.class);
            config.setLocalCacheConfig(false);
            // The server asks to keep using the previously cached strategy
            if (config.isUsePreStg()) {
                LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode("") + positionId);
                cachedConfig = AdCacheStore.getPositionConfig(positionId);
                if (cachedConfig != null) {
                    if (AdCoreManager.isDebug()) {
                        LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode("") + JSON.toJSONString(cachedConfig));
                    }
                }
            }

        }

        // The cached config wins whenever it was loaded. For example, with usePreStg set and a
        // cache entry present, the listener receives the cached bean and the server bean is
        // discarded.
        notifyConfig(prodId, positionId, configListener, cachedConfig == null ? config : cachedConfig);

        // A config that asks to reuse the previous strategy is never cached, so the stored entry
        // stays the last one the server actually sent.
        if (config != null && !config.isUsePreStg()) {
            AdCacheStore.savePositionConfig(positionId, config);
        }
    }

    /**
     * Applies the delivery rules shared by the success and fallback paths. A null config fails
     * with -1. An empty config succeeds only if it carries a strategy id, and is then passed on
     * without item labelling. Any other config has its ad and bid items labelled before success.
     * With no listener nothing happens.
     */
    private void notifyConfig(String prodId, String positionId, IPositionConfigListener configListener, PositionConfigBean config) {
        if (configListener == null) {
            return;
        }
        if (config == null) {
            configListener.onGetConfigFail(-1, StringDecoder.decode(""));
            return;
        }
        if (config.isEmpty()) {
            if (!TextUtils.isEmpty(config.getStgId())) {
                configListener.onGetConfigSuccess(config);
                return;
            }
            configListener.onGetConfigFail(-1, StringDecoder.decode(""));
            return;
        }
        // Both lists must be labelled because downstream code reads the position fields from each
        // item rather than from the parent config.
        applyPositionInfo(prodId, positionId, config, config.getAdConfig());
        applyPositionInfo(prodId, positionId, config, config.getBidConfigs());
        configListener.onGetConfigSuccess(config);
    }

    /**
     * Copies the parent config's position, strategy, module and limit fields onto every item, so
     * each item carries everything needed to load and report it on its own. A null list is a
     * no-op.
     */
    private void applyPositionInfo(String prodId, String positionId, PositionConfigBean config, ArrayList<PositionConfigBean.PositionConfigItem> positionConfigs) {
        if (positionConfigs == null) {
            return;
        }
        for (PositionConfigBean.PositionConfigItem item : positionConfigs) {
            item.setVAdPosId(config.getVAdPosId());
            item.setVadPosName(config.getVadPosName());
            item.setAdProductID(prodId);
            item.setAdPositionID(positionId);
            item.setStgId(config.getStgId());
            item.setStgName(config.getStgName());
            item.setCrowdId(config.getCrowdId());
            item.setModuleId(config.getModuleId());
            item.setModuleName(config.getModuleName());
            item.setCpAdPosId(config.getCpAdPosId());
            item.setAdPosName(config.getAdPosName());
            item.setAdPositionType(config.getAdPositionType());
            item.setAdPositionTypeName(config.getAdPositionTypeName());
            // The parent's showLimit is stored on each item as maxShowCount.
            item.setMaxShowCount(config.getShowLimit());
            item.setEcpmLimit(config.getEcpmLimit());
            item.setMuted(config.getMuted());
        }
    }

    /**
     * Follows the same pattern as requestAdConfig, mapping the response to GlobalConfigBean;
     * requestDefaultConfig below does the same for DefaultConfigBean.
     */
    public void requestGlobalConfig(NetResponseListener<GlobalConfigBean> netResponseListener) {
        configLoader.requestGlobalConfig(response -> {
            parseGlobalConfig(netResponseListener, response);
        }, error -> {
            failGlobalConfig(netResponseListener, error);
        });
    }

    private static void failGlobalConfig(NetResponseListener<GlobalConfigBean> netResponseListener, VolleyError volleyError) {
        netResponseListener.onFail(volleyError.getMessage());
    }

    private static void parseGlobalConfig(NetResponseListener<GlobalConfigBean> netResponseListener, JSONObject response) {
        netResponseListener.onSuccess(JSON.parseObject(response.toString(), GlobalConfigBean.class));
    }

    public void requestDefaultConfig(NetResponseListener<DefaultConfigBean> netResponseListener) {
        configLoader.requestDefaultConfig(response -> {
            parseDefaultConfig(netResponseListener, response);
        }, error -> {
            failDefaultConfig(netResponseListener, error);
        });
    }

    private static void parseDefaultConfig(NetResponseListener<DefaultConfigBean> netResponseListener, JSONObject response) {
        netResponseListener.onSuccess(JSON.parseObject(response.toString(), DefaultConfigBean.class));
    }

    private static void failDefaultConfig(NetResponseListener<DefaultConfigBean> netResponseListener, VolleyError volleyError) {
        netResponseListener.onFail(volleyError.getMessage());
    }

    public void requestHighEcpmConfig(NetResponseListener<HighEcpmPositionConfigBean> netResponseListener) {
        configLoader.requestHighEcpmConfig(response -> {
            parseHighEcpmConfig(netResponseListener, response);
        }, error -> {
            failHighEcpmConfig(netResponseListener, error);
        });
    }

    /**
     * Each success and error item serves as its own parent config. Its pool id and name are first
     * copied into the position-id and name fields, then applyPositionInfo copies those fields to
     * its child items. The order matters: labelling before the copy would give children the item's
     * previous values. No product id is known here, so null is passed. The listener's onSuccess is
     * called even when parsing yields null.
     */
    private void parseHighEcpmConfig(NetResponseListener<HighEcpmPositionConfigBean> netResponseListener, JSONObject response) {
        HighEcpmPositionConfigBean highEcpmPositionConfigBean = JSON.parseObject(response.toString(), HighEcpmPositionConfigBean.class);
        if (highEcpmPositionConfigBean != null) {
            if (highEcpmPositionConfigBean.successItems != null) {
                for (HighEcpmPositionConfigBean.SuccessPositionConfigItem item : highEcpmPositionConfigBean.successItems) {
                    item.setCpAdPosId(item.getAdPoolId());
                    item.setVAdPosId(item.getAdPoolId());
                    item.setAdPosName(item.getAdPoolName());
                    applyPositionInfo(null, item.getAdPoolId(), item, item.getAdConfig());
                    applyPositionInfo(null, item.getAdPoolId(), item, item.getBidConfigs());
                }
            }
            if (highEcpmPositionConfigBean.errorItems != null) {
                for (HighEcpmPositionConfigBean.ErrorPositionConfigItem item : highEcpmPositionConfigBean.errorItems) {
                    item.setCpAdPosId(item.getAdPoolId());
                    item.setVAdPosId(item.getAdPoolId());
                    item.setAdPosName(item.getAdPoolName());
                    applyPositionInfo(null, item.getAdPoolId(), item, item.getAdConfig());
                    applyPositionInfo(null, item.getAdPoolId(), item, item.getBidConfigs());
                }
            }
        }
        netResponseListener.onSuccess(highEcpmPositionConfigBean);
    }

    private static void failHighEcpmConfig(NetResponseListener<HighEcpmPositionConfigBean> netResponseListener, VolleyError volleyError) {
        netResponseListener.onFail(volleyError.getMessage());
    }

    public void requestProdIdConfig(NetResponseListener<List<AdProdID2PosAdIDBean>> netResponseListener) {
        configLoader.requestProdIdConfig(
                obj -> parseProdIdConfig(netResponseListener, obj),
                error -> failProdIdConfig(netResponseListener, error));
    }

    /**
     * The product-to-position list is read from an array under a decoded key. If that array is
     * missing, the listener gets onFail with a null message instead of an empty list.
     */
    private static void parseProdIdConfig(NetResponseListener<List<AdProdID2PosAdIDBean>> netResponseListener, JSONObject obj) {
        JSONArray array = obj.optJSONArray(StringDecoder.decode(""));
        if (array == null) {
            netResponseListener.onFail(null);
            return;
        }
        List<AdProdID2PosAdIDBean> list = JSON.parseArray(array.toString(), AdProdID2PosAdIDBean.class);
        netResponseListener.onSuccess(list);
    }

    /**
     * Unlike the other failure handlers, this one passes null rather than the error's message.
     */
    private static void failProdIdConfig(NetResponseListener<List<AdProdID2PosAdIDBean>> netResponseListener, VolleyError error) {
        netResponseListener.onFail(null);
    }

}
