package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

import app.text.codec.StringDecoder;

/**
 * 百度占位loader
 *
 */
@Deprecated
public class BaiduPlaceholderLoader extends AdLoader {
    public BaiduPlaceholderLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String chainId) {
        super(context, adSource, positionConfigItem, adListener, params, chainId);
    }

    @Override
    protected void doShow(Activity activity) {
        renderNativeView();
    }

    @Override
    protected void loadAfterInit() {
        loadFailStat(StringDecoder.decode(""));
        loadNext();
    }
}
