/*
 * Sends the WeChat binding request. bindWx packs four values into a JSON body under decoded keys
 * and posts it to a fixed path through the base controller's request builder. The response and any
 * error go to the caller's Volley listeners. URLs for this controller are built against the
 * commerce host from NetSeverUtils.
 */
package com.telmeno.core.base.wx;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.telmeno.core.base.net.BaseNetController;
import com.telmeno.core.base.net.NetSeverUtils;

import org.json.JSONObject;

import unnamed.StringDecoder;

public class WxBindNetController extends BaseNetController {

    private static final String bindWxPath = StringDecoder.decode("");

    protected WxBindNetController(Context context) {
        super(context);
    }


    @Override
    protected String getFunName() {
        return StringDecoder.decode("");
    }

    @Override
    protected String getUrl(String path, String param) {
        // path and param are joined onto the commerce host; the host is the only choice this
        // override makes.
        return NetSeverUtils.getUrl(NetSeverUtils.getHostCommerceNew(), path, param);
    }

    public void bindWx(String firstValue, String secondValue , String thirdValue , String fourthValue ,
                                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        JSONObject json = new JSONObject();
        // A failed put is only printed, and the request is still sent with whatever keys were
        // added.
        try {
            json.put(StringDecoder.decode(""),firstValue);
            json.put(StringDecoder.decode(""),secondValue);
            json.put(StringDecoder.decode(""),thirdValue);
            json.put(StringDecoder.decode(""),fourthValue);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sent as a POST with the JSON body; the Volley listeners get either the response or the
        // error.
        requestBuilder().Url(getUrl(bindWxPath))
                .Json(json)
                .Success(listener)
                .Fail(errorListener)
                .Method(Request.Method.POST)
                .build().request();
    }

}
