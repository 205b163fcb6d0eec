/*
 * For a device that is not yet activated, caches the privacy text whose input category matches the
 * given partition. The work runs on a background thread. An assets file is read and parsed as a
 * list of PrivacyConfigBean, and the first matching entry is formatted with its output category
 * and content. The result is written into an MMKV store.
 */
package com.obraren.sceneadsdk.privacyAgreement;

import text.codec.support.StringDecoder;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ResourceUtils;
import com.obraren.sceneadsdk.adcore.utils.common.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.handler.AsyncExecutor;
import com.obraren.sceneadsdk.deviceActivate.DeviceActivateManager;
import com.obraren.sceneadsdk.privacyAgreement.bean.PrivacyConfigBean;

import java.util.List;

public class PrivacyConfigLoader {
    public static void cachePrivacyConfig(String activatePartition) {
        // Nothing is done once the device is activated or when the partition is null or empty.
        if (!DeviceActivateManager.getInstance().isActivated() && !TextUtils.isEmpty(activatePartition)) {
                AsyncExecutor.runInBackground(() -> {
                // 从 assets 读取配置，缓存第一项与分区匹配的配置
                String fileName = StringDecoder.decode("");
                String configContent = ResourceUtils.readAssets2String(fileName);
                // A null result means the asset could not be read, so nothing is cached.
                if (configContent != null) {
                    try {
                        List<PrivacyConfigBean> configs = JSON.parseArray(configContent, PrivacyConfigBean.class);
                        for (PrivacyConfigBean bean : configs) {
                            // Null entries are skipped, and equals is called on the checked
                            // partition, so a null categoryIn simply fails to match.
                            if (bean != null && activatePartition.equals(bean.categoryIn)) {
                                String content = String.format(StringDecoder.decode(""), bean.categoryOut, bean.content);
                                MMKVUtils.mmkvWithID(StringDecoder.decode("")).encode(StringDecoder.decode(""), content);
                                // Only the first match is kept; later entries for the same
                                // partition are ignored.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A malformed file, or a null list from parseArray, lands here and leaves
                        // the cache unchanged.
                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
