/*
 * Wraps the withdrawal server calls: submitting a withdrawal, querying and updating the payout
 * account, querying records and reporting a message. Each method builds its URL, puts its
 * arguments into a JSON body under fixed keys and posts it through the base class's request
 * builder, passing the caller's Volley listeners straight through. The first four methods join two
 * path segments onto the NetSeverUtils commerce host, while reportWithdraw uses buildRequestUrl
 * and sets option 1. Exceptions during setup are printed and swallowed, so in that case neither
 * listener runs and the caller gets no signal.
 */
package com.obraren.sceneadsdk.support.functions.withdraw.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

import text.encoding.decoder.StringDecoder;

public class WithdrawRequest extends BaseNetRequest {

    /**
     * Tag used only when reportWithdraw fails to build its request.
     */
    private static final String tag = StringDecoder.decode("");

    public WithdrawRequest(Context context) {
        super(context);
    }

    /**
     * 提交提现请求
     *
     * @param rewardType    提现类型
     * @param aliAccountNo  提现账户
     * @param aliAccountStr 提现的用户昵称
     */
    public void submitWithdraw(int rewardType,
                               String aliAccountNo, String aliAccountStr,
                               Response.Listener<JSONObject> successListener,
                               Response.ErrorListener errorListener
    ) {
        // Commerce host joined with two fixed segments, without going through buildRequestUrl or
        // getFunName.
        String url = NetSeverUtils.joinUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));

        try {
            JSONObject jo = new JSONObject();
            jo.put(StringDecoder.decode(""), aliAccountNo);
            jo.put(StringDecoder.decode(""), aliAccountStr);
            // rewardType is sent as a JSON number here, whereas queryRecord sends its type as a
            // string.
            jo.put(StringDecoder.decode(""), rewardType);

            requestBuilder()
                    .url(url)
                    .json(jo)
                    .success(successListener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询账号信息
     */
    public void queryAccount(String openId,
                             Response.Listener<JSONObject> successListener,
                             Response.ErrorListener errorListener) {
        // The body carries only the openId, under one fixed key.
        String url = NetSeverUtils.joinUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));

        try {
            JSONObject jo = new JSONObject();
            jo.put(StringDecoder.decode(""), openId);

            requestBuilder()
                    .url(url)
                    .json(jo)
                    .success(successListener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * 更新账号信息
     *
     * @param aliAccountNo   账户
     * @param aliAccountName 名称
     */
    public void updateAccount(String aliAccountNo, String aliAccountName,
                              Response.Listener<JSONObject> successListener,
                              Response.ErrorListener errorListener) {

        // Same URL scheme as the other account calls; the body holds the new account number and
        // name.
        String url = NetSeverUtils.joinUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));
        try {
            JSONObject jo = new JSONObject();
            jo.put(StringDecoder.decode(""), aliAccountNo);
            jo.put(StringDecoder.decode(""), aliAccountName);

            requestBuilder()
                    .url(url)
                    .json(jo)
                    .success(successListener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询提现记录
     *
     * @param rewardType 红包类型
     */

    public void queryRecord(String rewardType,
                            Response.Listener<JSONObject> successListener,
                            Response.ErrorListener errorListener) {

        String url = NetSeverUtils.joinUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));

        try {
            JSONObject jo = new JSONObject();
            // The type is put as a string, so the body carries it quoted, e.g. "1" rather than 1.
            jo.put(StringDecoder.decode(""), rewardType);

            requestBuilder()
                    .url(url)
                    .json(jo)
                    .success(successListener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportWithdraw(String msg, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // Unlike the other methods, this URL comes from the base class's buildRequestUrl rather
        // than the commerce host.
        String url = buildRequestUrl(StringDecoder.decode(""));

        try {
            JSONObject jo = new JSONObject();
            jo.put(StringDecoder.decode(""), msg);
            // This is the only request here that also passes option(1) to the builder.
            requestBuilder()
                    .url(url)
                    .json(jo)
                    .success(successListener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .option(1)
                    .build()
                    .request();
        } catch (Exception e) {
            // Failures here are also written to the log under the class tag, besides the printed
            // stack trace.
            LogUtils.loge(tag, e);
            e.printStackTrace();
        }
    }

    /**
     * Fixed function name supplied to BaseNetRequest.
     */
    @Override
    protected String getFunName() {
        return StringDecoder.decode("");
    }
}
