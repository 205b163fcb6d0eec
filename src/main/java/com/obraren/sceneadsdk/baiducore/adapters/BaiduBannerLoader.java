/*
 * Fills the Baidu banner slot without ever requesting an ad. Loading records a failure with code
 * -100 and then calls loadNext. Showing only makes the banner container from the worker params
 * visible, and caching is declined.
 */
package com.obraren.sceneadsdk.baiducore.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

import java.util.concurrent.atomic.AtomicBoolean;

import app.text.codec.StringDecoder;

/**
 * 百度广告加载器
 *
 */
@Deprecated
public class BaiduBannerLoader extends AdLoader {
    private final AtomicBoolean cacheEnabled = new AtomicBoolean(false);

    public BaiduBannerLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String chainId) {
        super(context, adSource, positionConfigItem, adListener, params, chainId);
    }

    @Override
    protected void doShow(Activity activity) {
        ViewGroup container = params.getBannerContainer();
        container.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadAfterInit() {
        // Code -100 and the decoded message go to loadFailStat before loadNext is called, so this
        // loader's failure is recorded first.
        loadFailStat(-100, StringDecoder.decode(""));
        loadNext();
    }

    @Override
    public boolean isSupportCache() {
        // Returning false tells the base loader that this result is not to be cached.
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
