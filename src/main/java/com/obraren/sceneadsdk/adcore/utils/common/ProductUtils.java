/*
 * Static helpers that map a numeric product ID to one of five main product IDs by range, and that
 * fill placeholders in text with a reward-unit name and the app name. The five main-ID fields
 * start null and must be assigned by the host, or a matching ID maps to null. Both names are
 * cached in static fields after the first lookup. The reward unit can be refreshed by resetting
 * the public sRewardUnit, but sAppName is private and is never reset.
 */
package com.obraren.sceneadsdk.adcore.utils.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.utils.device.DeviceAppInfo;
import strings.codec.runtime.StringDecoder;

public class ProductUtils {

    public static String CZWY_PRD_ID;
    public static String QZX_PRD_ID;
    public static String JDD_PRD_ID;
    public static String FINEVIDEO_PRD_ID;
    public static String SDH_PRD_ID;

    public static String sRewardUnit;
    public static final  String KEY_REWARD_UNIT = StringDecoder.decode("");
    public static final  String KEY_APP_NAME = StringDecoder.decode("");

    private static String sAppName;

    /**
     * 获取 产品ID
     */
    public static String getMainPrdid(String prdId) {
        // A blank ID, or one that is not a number, comes back unchanged; a parse failure is only
        // printed. Ranges are inclusive: 14250 maps to QZX_PRD_ID, 15050 maps to JDD_PRD_ID, and
        // 1600 fits no range and is returned as given.
        if(!StringUtils.isTrimEmpty(prdId)) {
            try {
                int prdidTmp  = Integer.parseInt(prdId);
                if(14000 <= prdidTmp && prdidTmp <= 14499) {
                    prdId = QZX_PRD_ID;
                }else if(15100 <= prdidTmp && prdidTmp <= 15999) {
                    prdId = FINEVIDEO_PRD_ID;
                }else if(-1 <= prdidTmp && prdidTmp <= 1499) {
                    prdId = CZWY_PRD_ID;
                }else if(15000 <= prdidTmp && prdidTmp <= 15099) {
                    prdId =  JDD_PRD_ID;
                }else if(17400 <= prdidTmp && prdidTmp <= 17499) {
                    prdId =  SDH_PRD_ID;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return prdId;

    }

    /**
     * 获取 奖励单位名称
     *
     * @return 要显示的奖励单位
     */
    public static String getRewardUnit() {
        // Once a non-empty unit is cached, it is returned without reading the config again.
        if (!TextUtils.isEmpty(sRewardUnit)) {
            return sRewardUnit;
        }

        String prdId = AdCoreManager.getPrdId();
        String rewardUnit = StringDecoder.decode("");
        String configRewardUnit = AdCoreManager.getConfig() != null ? AdCoreManager.getConfig().getRewardUnit() : "";
        // A non-empty config value wins over the product-ID check. If the config is null or blank
        // and the ID does not match, the default decoded unit set above is kept.
        if (!TextUtils.isEmpty(configRewardUnit)) {
            rewardUnit = configRewardUnit;
        } else if (StringDecoder.decode("").equals(prdId)) {
            rewardUnit = StringDecoder.decode("");
        }

        sRewardUnit = rewardUnit;
        return rewardUnit;
    }

    public static boolean isQzx(){
        boolean isQzx = false;
        try {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric ID, which
            // leaves the result false.
            int prdId = Integer.valueOf(AdCoreManager.getPrdId());
            isQzx = (14000 <= prdId && prdId <= 14499);
        } catch (NumberFormatException e) {

        }

        return isQzx;
    }

    /**
     * 将文本中的应用名占位符替换为当前应用名
     */
    public static String replaceAppName(Context context, String oriStr) {
        if (context == null || TextUtils.isEmpty(oriStr)) {
            return oriStr;
        }

        // The app name is looked up on the first call only and reused after that.
        if (TextUtils.isEmpty(sAppName)) {
            sAppName = DeviceAppInfo.getAppName(context, context.getPackageName());
        }

        // replaceAll reads KEY_APP_NAME as a regular expression and the app name as a replacement
        // string, in which $ and backslash are special.
        return oriStr.replaceAll(KEY_APP_NAME, sAppName);
    }

    /**
     * 替换的奖励单位取自{@link #getRewardUnit()}
     */
    public static void replaceRewardUnit(TextView textView) {
        if (textView == null) {
            return;
        }

        CharSequence text = textView.getText();
        // Only plain String text is rewritten; a Spanned or other CharSequence is left as it is,
        // so its styling is kept.
        if (text instanceof String) {
            String oriText = "" + text;
            textView.setText(oriText.replaceAll(KEY_REWARD_UNIT, getRewardUnit()));
        }
    }

    /**
     * 替换的奖励单位取自{@link #getRewardUnit()}
     */
    public static String replaceRewardUnit(String oriStr) {
        if (TextUtils.isEmpty(oriStr)) {
            return oriStr;
        }

        String replaceUnit = getRewardUnit();
        return oriStr.replaceAll(KEY_REWARD_UNIT, replaceUnit);
    }

}
