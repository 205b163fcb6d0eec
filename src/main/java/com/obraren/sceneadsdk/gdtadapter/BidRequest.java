/*
 * Holds the request body that AdRequester serializes with fastjson; each @JSONField name sets the
 * wire key, so renaming a Java field does not change the JSON. Nested types mirror the nested
 * objects: impressions with optional video size and duration limits, app identity, device details
 * with geo and an extension block, and a top-level ext for buyer data. Fields marked @Nullable are
 * optional, and boxed types such as Integer and Boolean let them stay null, which fastjson leaves
 * out by default.
 */
package com.obraren.sceneadsdk.gdtadapter;

import app.text.codec.StringDecoder;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BidRequest {

    @JSONField(name = "id")
    public String id;
    /**
     * The Java name imps is written as the key imp; requestAd always puts exactly one impression
     * here.
     */
    @JSONField(name = "imp")
    public List<Impression> imps;
    @JSONField(name = "app")
    public AppInfo app;
    @JSONField(name = "device")
    public DeviceInfo device;
    /**
     * requestAd never sets this list, so it stays null unless another caller fills it.
     */
    @Nullable
    @JSONField(name = "cur")
    public List<String> currencies;
    @JSONField(name = "ext")
    public ExtInfo ext;

    /**
     * requestAd fills only buyerId; the boxed Boolean flags and openSdkVer stay null unless set
     * elsewhere.
     */
    public static class ExtInfo {
        @JSONField(name = "buyer_id")
        public String buyerId;
        @JSONField(name = "support_h265")
        @Nullable
        public Boolean supportH265;
        @JSONField(name = "support_splash_zoomout")
        @Nullable
        public Boolean supportSplashZoomout;
        // 也可以没
        @JSONField(name = "opensdk_ver")
        @Nullable
        public String openSdkVer;
        @JSONField(name = "wx_installed")
        @Nullable
        public Boolean wxInstalled;
    }

    public static class DeviceInfo {
        @JSONField(name = "ua")
        public String userAgent;
        @JSONField(name = "ip")
        public String ip;
        @JSONField(name = "ipv6")
        public String ipv6;
        /**
         * Width and height are primitive ints, so they serialize as 0 when unset rather than being
         * omitted.
         */
        @JSONField(name = "w")
        public int width;
        @JSONField(name = "h")
        public int height;
        /**
         * 0 = Unknown
         * 1 = Ethernet
         * 2 = WIFI
         * 4 = Cellular, 2G
         * 5 = Cellular, 3G
         * 6 = Cellular, 4G
         */
        @JSONField(name = "connectiontype")
        public int connectionType;
        @JSONField(name = "ifa")
        public String ifa;
        @JSONField(name = "geo")
        @Nullable
        public Geo geo;
        @JSONField(name = "make")
        @Nullable
        public String make;
        @JSONField(name = "model")
        @Nullable
        public String model;
        /**
         * os starts from a decoded default at construction; requestAd then overwrites it with
         * another decoded value.
         */
        @Nullable
        @JSONField(name = "os")
        public String os = StringDecoder.decrypt("");
        @JSONField(name = "osv")
        @Nullable
        public String osVersion;
        @JSONField(name = "devicetype")
        @Nullable
        public String deviceType;
        @JSONField(name = "language")
        @Nullable
        public String language;
        @JSONField(name = "ext")
        public DeviceExt deviceExt;

        public static class Geo {
            @JSONField(name = "country")
            public String country;
            @JSONField(name = "lat")
            public String lat;
            /**
             * The wire key long is a Java keyword and cannot be a field name, hence the field lon.
             */
            @JSONField(name = "long")
            public String lon;
        }

        /**
         * Written under the device object's own ext key, separate from the top-level ExtInfo
         * block.
         */
        public static class DeviceExt {
            @JSONField(name = "android_id")
            public String androidId;
            @JSONField(name = "oaid")
            public String oaid;
            @JSONField(name = "time_zone")
            @Nullable
            public String timeZone;
        }
    }

    public static class AppInfo {
        @JSONField(name = "id")
        public String appId;
        @JSONField(name = "name")
        @Nullable
        public String appName;
        @JSONField(name = "bundle")
        public String bundle;
    }

    public static class Impression {

        @JSONField(name = "id")
        public String impId;
        @JSONField(name = "tagid")
        public String tagId;
        @JSONField(name = "bidfloorcur")
        public String bidFloorCur;
        @JSONField(name = "video")
        @Nullable
        public VideoInfo video;

        /**
         * requestAd sets w and h from the app screen size; the duration limits are boxed so they
         * can stay null and be left out.
         */
        public static class VideoInfo {

            @JSONField(name = "w")
            public int width;
            @JSONField(name = "h")
            public int height;
            /**
             * 最短视频时长
             */
            @JSONField(name = "minduration")
            @Nullable
            public Integer minDuration;
            /**
             * 最长视频时长
             */
            @JSONField(name = "maxduration")
            @Nullable
            public Integer maxDuration;
        }
    }
}
