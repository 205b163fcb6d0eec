/*
 * Static helpers for the networking layer, with no state of their own: each call looks up
 * IModuleSceneAdService through ModuleService and reads its net mode to pick one of several fixed
 * server bases, or pulls device, app and user values from it. getUrl joins a base, type and path
 * and ends the result with a timestamp. getPheadJson collects identifiers, channel, version and
 * Build data into one JSON object. The getParam/parseParam methods wrap a payload under a single
 * key and read it back out.
 */
package com.telmeno.core.base.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.telmeno.core.base.beans.wx.WxUserLoginResult;
import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.IUserService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.device.AppUtils;
import com.telmeno.core.base.utils.device.Machine;
import com.telmeno.core.encode.AESUtils;
import com.telmeno.core.encode.EncodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringDecoder;

public class NetSeverUtils {
    /**
     * Looked up again on every call; nothing here caches the service, so each host getter sees the
     * current net mode.
     */
    private static IModuleSceneAdService getSceneAdService() {
        return ModuleService.getService(IModuleSceneAdService.class);
    }

    // 域名
    public static String getBaseHost() {
        String host = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        // Each branch calls getNetMode again instead of keeping the result; modes 0, 2 and 3 have
        // their own constant, and mode 1 or any unlisted value falls to the final else.
        if (moduleService.getNetMode() == 0) {
            host = StringDecoder.decode("");

        } else if (moduleService.getNetMode() == 2) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 3) {
            host = StringDecoder.decode("");
        } else {
            host = StringDecoder.decode("");
        }
        return host;
    }

    /**
     * The three parts are joined as given, with no separator added between them, so host, type and
     * path must carry their own delimiters.
     */
    public static String getUrl(String host, String type, String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(host);
        sb.append(type);
        sb.append(path);
        // Which of the two constants is appended depends on whether the joined string already
        // contains the searched constant, so a path that already has it gets the second form
        // rather than a repeat of the first.
        if(sb.indexOf(StringDecoder.decode("")) == -1) {
            sb.append(StringDecoder.decode(""));
        }else{
            sb.append(StringDecoder.decode(""));
        }     
        // The closing constant and the current millisecond time are appended on every call, so two
        // calls give different URLs whenever the clock has moved.
        sb.append(StringDecoder.decode(""));
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Same net-mode switch as getBaseHost, but it selects from its own set of constants.
     */
    public static String getNewHost() {
        String host = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        if (moduleService.getNetMode() == 0) {
            host = StringDecoder.decode("");

        } else if (moduleService.getNetMode() == 2) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 3) {
            host = StringDecoder.decode("");
        } else {
            host = StringDecoder.decode("");
        }
        return host;
    }

    /**
     * Another independent net-mode switch: mode 0, 2, 3, or anything else.
     */
    public static String getHost3() {
        String host = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        if (moduleService.getNetMode() == 0) {
            host = StringDecoder.decode("");

        } else if (moduleService.getNetMode() == 2) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 3) {
            host = StringDecoder.decode("");
        } else {
            host = StringDecoder.decode("");
        }
        return host;
    }
    // jPush host
    public static String getJPush() {
        String jPush = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        if (moduleService.getNetMode() == 0) {
            jPush = StringDecoder.decode("");

        } else if (moduleService.getNetMode() == 2) {
            jPush = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 3) {
            jPush = StringDecoder.decode("");
        } else {
            jPush = StringDecoder.decode("");
        }
        return jPush;
    }

    public static String getHuSanHost() {
        // Only two cases here: mode 0 selects the first constant, and every other mode, including
        // 2 and 3, selects the second.
        return StringDecoder.decode(getSceneAdService().getNetMode() == 0 ? "" : "");
    }

    public static String getWebHost() {
        String host = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        if (moduleService.getNetMode() == 0) {
            host = StringDecoder.decode("") ;
        } else if (moduleService.getNetMode() == 2) {
            host = StringDecoder.decode("") ;
        } else if (moduleService.getNetMode() == 3) {
            host = StringDecoder.decode("") ;
        } else {
            host = StringDecoder.decode("") ;
        }
        return host;
    }

    public static String getWebUrl(String appendUrl) {
        // Plain concatenation with nothing inserted between the parts; a null appendUrl becomes
        // the text "null" by Java string rules.
        return getWebHost()+appendUrl;
    }

    /**
     * Net-mode switch kept separate from the other hosts, so each service's base address can
     * differ per mode.
     */
    public static String getHostXmsensors() {
        String host = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        if (moduleService.getNetMode() == 0) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 2) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 3) {
            host = StringDecoder.decode("");
        } else {
            host = StringDecoder.decode("");
        }
        return host;
    }

    public static String getHostSdkYingzhong() {
        String host = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        if (moduleService.getNetMode() == 0) {
            host = StringDecoder.decode("");

        } else if (moduleService.getNetMode() == 2) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 3) {
            host = StringDecoder.decode("");

        } else {
            host = StringDecoder.decode("");
        }
        return host;
    }


    /**
     * The service's device id is preferred; TextUtils.isEmpty treats both null and "" as missing,
     * and only then does it fall back to Machine.getAndroidId.
     */
    public static String getAndroidId(Context context) {
        String androidId = ModuleService.getService(IModuleSceneAdService.class).getMidInfoDeviceId();
        if(TextUtils.isEmpty(androidId)) {
            androidId = Machine.getAndroidId(context);
        }
        return androidId;
    }

    // 商城 host
    public static String getHostCommerceNew() {
        String host = "";
        IModuleSceneAdService moduleService =  getSceneAdService();
        if (moduleService.getNetMode() == 0) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 2) {
            host = StringDecoder.decode("");
        } else if (moduleService.getNetMode() == 3) {
            host = StringDecoder.decode("");
        } else {
            host = StringDecoder.decode("");
        }
        return host;
    }

    /**
     * With a null context nothing is added and an empty JSONObject is returned; callers get an
     * object in every case, never null.
     */
    public static JSONObject getPheadJson(Context mContext) {
        JSONObject pjson = new JSONObject();

        IModuleSceneAdService moduleService = ModuleService.getService(IModuleSceneAdService.class);
        IUserService userService = ModuleService.getService(IUserService.class);
        if (null != mContext) {
            try {
                String androidId = "";
                // When the service disables the Android id, a fixed constant replaces the real id,
                // and that constant then goes through the same encryption below.
                if(moduleService.isDisableAndroidId()) {
                    androidId = StringDecoder.decode("");
                }else {
                    androidId = moduleService.getMidInfoDeviceId();
                    if(TextUtils.isEmpty(androidId)) {
                        androidId = Machine.getAndroidId(mContext);
                    }
                }

                // This inner try is kept apart so that an encryption failure loses only the id
                // fields while the rest of the header is still filled.
                try {
                    String encryptedAndroidId;
                    if (!TextUtils.isEmpty(androidId)) {
                        encryptedAndroidId = AESUtils.encrypt(androidId);
                    } else {
                        encryptedAndroidId = "";
                    }
                    pjson.put(StringDecoder.decode(""), encryptedAndroidId);
                    String encodedAndroidId;
                    // The same id is stored twice, once AES-encrypted and once through
                    // EncodeUtils.c; an empty id yields "" for both rather than dropping the keys.
                    if (!TextUtils.isEmpty(androidId)) {
                        encodedAndroidId = EncodeUtils.c(androidId);
                    } else {
                        encodedAndroidId = "";
                    }
                    pjson.put(StringDecoder.decode(""), encodedAndroidId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The IMEI has its own try, so a failure reading or encrypting it does not stop
                // the fields that follow.
                try {
                    String imei = Machine.getIMEI(mContext);
                    String encryptedImei;
                    if (!TextUtils.isEmpty(imei)) {
                        encryptedImei = AESUtils.encrypt(imei);
                    } else {
                        encryptedImei = "";
                    }
                    pjson.put(StringDecoder.decode(""), encryptedImei);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                pjson.put(StringDecoder.decode(""), StringDecoder.decode(""));

                // From here on, any exception jumps to the outer catch and skips every later put,
                // leaving a partly filled object that is still returned.
                pjson.put(StringDecoder.decode(""), moduleService.getPrdId());
                pjson.put(StringDecoder.decode(""), moduleService.getActivityChannel());
                pjson.put(StringDecoder.decode(""), moduleService.getCurChannel());
                pjson.put(StringDecoder.decode(""), moduleService.getSDKVersionName());
                pjson.put(StringDecoder.decode(""), moduleService.getSDKVersionCode());

                pjson.put(StringDecoder.decode(""), AppUtils.getAppVersionName(mContext, mContext.getPackageName()));
                pjson.put(StringDecoder.decode(""), AppUtils.getAppVersionCode(mContext, mContext.getPackageName()));
                pjson.put(StringDecoder.decode(""), moduleService.getAppPversionCode());

                // Android's JSONObject.put removes the key when the value is null, so a missing
                // OAID means the key is absent instead of null.
                pjson.put(StringDecoder.decode(""),moduleService.getOaId());
                String startFrom = moduleService.getStartFrom();

                // The start-from value is URL-encoded with the charset named by the decoded
                // constant; an unknown charset raises UnsupportedEncodingException, caught below.
                pjson.put(StringDecoder.decode(""), TextUtils.isEmpty(startFrom) ? "" : URLEncoder.encode(startFrom, StringDecoder.decode("")));
                pjson.put(StringDecoder.decode(""), Build.BRAND);
                pjson.put(StringDecoder.decode(""), Build.MANUFACTURER);
                pjson.put(StringDecoder.decode(""), Build.MODEL);
                pjson.put(StringDecoder.decode(""), Build.VERSION.RELEASE);

                pjson.put(StringDecoder.decode(""), mContext.getPackageName());
                // The key is added only when a value exists, so the server sees it absent rather
                // than empty.
                if (!TextUtils.isEmpty(moduleService.getCdId())) {
                    pjson.put(StringDecoder.decode(""), moduleService.getCdId());
                }
                // 用户信息参数
                WxUserLoginResult userinfoModel = null;
                // The user id is included only when a user service is registered and it returns a
                // login result; otherwise the key is left out.
                if(null!=userService) {
                    userinfoModel =  userService.getWxUserInfo();
                }
                if (null!=userinfoModel) {
                    pjson.put(StringDecoder.decode(""), userinfoModel.getUserId());
                }

                // Put last, so it is lost if any earlier step in this block threw.
                pjson.put(StringDecoder.decode(""), moduleService.getShumeiDeviceId());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }


        }
        return pjson;
    }

    /**
     * Nests the header object under one key, giving the outer request shape that
     * parseParamJsonObject reads back.
     */
    public static JSONObject getParamJsonObject(JSONObject pjson) {
        JSONObject json  = new JSONObject();
        try {
            json.put(StringDecoder.decode(""), pjson);
        } catch (Exception ex) {
            // on failure the given object is returned unwrapped
            return pjson;
        }
        return json;
    }

    @Nullable
    public static JSONObject parseParamJsonObject(JSONObject json) {
        if (null == json) {
            return null;
        }

        // optJSONObject returns null both when the key is missing and when its value is not an
        // object, so callers must handle null.
        return json.optJSONObject(StringDecoder.decode(""));
    }

    /**
     * Unlike getParamJsonObject, a failure here returns the new, empty wrapper rather than the
     * input array.
     */
    public static JSONObject getParamJsonArray(JSONArray array) {
        JSONObject json  = new JSONObject();
        try {
            json.put(StringDecoder.decode(""), array);
        } catch (Exception ex) {

        }
        return json;
    }


}
