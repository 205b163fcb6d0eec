/*
 * Holds fixed string identifiers for statistics reporting, grouped by screen: the lock screen, its
 * full-screen ad and the OutsideAdTablePlaqueActivity group each get page, module and activity
 * values. Every value is computed once when the class is first initialized and is final after
 * that.
 */
package com.obraren.sceneadsdk.adcore.base.other;

import obfuscation.strings.runtime.StringDecoder;

public class StatisticsConstant {

    private static final String logTag = StringDecoder.decode("");

    /**
     * 【锁屏页面】的常量
     * Page：页面常量
     * Module：模块常量
     * Activity：活动常量
     */
    public static final String LockerScreen_Page = StringDecoder.decode("");
    public static final String LockerScreen_Module = StringDecoder.decode("");
    public static final String LockerScreen_Activity = StringDecoder.decode("");

    /**
     * 【锁屏页面全屏广告】的常量
     * Page：页面常量
     * Module：模块常量
     * Activity：活动常量
     */
    public static final String LockerScreen_FullAd_Page = StringDecoder.decode("");

    public static final String LockerScreen_FullAd_Module = StringDecoder.decode("");

    public static final String LockerScreen_FullAd_Activity = StringDecoder.decode("");

    /**
     * Page：页面常量
     * Module：模块常量
     * Activity：活动常量
     */
    public static final String OutsideAdTablePlaqueActivity_Page = StringDecoder.decode("");
    public static final String OutsideAdTablePlaqueActivity_Module = StringDecoder.decode("");
    public static final String OutsideAdTablePlaqueActivity_Activity = StringDecoder.decode("");


    /**
     * Activity：活动常量
     */
    public static final String BqGameRewardDialog_Activity = StringDecoder.decode("");

    /**
     * Stands outside the page, module and activity groups and uses upper-case naming instead of
     * the screen-prefix style.
     */
    public static final String COMMON_FUNCTIONS_GUIDE_ACTIVITY = StringDecoder.decode("");
}
