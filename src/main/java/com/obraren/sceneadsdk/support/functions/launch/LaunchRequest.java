/*
 * Posts a launch-info request for one type, with the product id and the type as a JSON body, to a
 * URL built by the base class from a fixed path. The caller's Volley listeners receive the result
 * directly. An exception while building the body or the request is printed and swallowed, so in
 * that case neither listener runs.
 */
package com.obraren.sceneadsdk.support.functions.launch;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.services.IModuleSceneAdService;
import com.obraren.sceneadsdk.base.services.ServiceFactory;

import org.json.JSONObject;

import text.encoding.decoder.StringDecoder;

public class LaunchRequest extends BaseNetRequest {

    /**
     * Package-visible path handed to buildRequestUrl on every request.
     */
    String endpoint = StringDecoder.decode("");

    protected LaunchRequest(Context context) {
        super(context);
    }


    protected void requestInfo(int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = buildRequestUrl(endpoint);

        try {
            JSONObject jsonObject = new JSONObject();
            // The product id comes from whichever implementation ServiceFactory returns for
            // IModuleSceneAdService.
            IModuleSceneAdService service =
                    ServiceFactory.getService(IModuleSceneAdService.class);
            jsonObject.put(StringDecoder.decode(""), service.getPrdId());
            jsonObject.put(StringDecoder.decode(""), type);
            requestBuilder()
                    .url(url)
                    .json(jsonObject)
                    .success(listener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build()
                    .request();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Supplies the fixed function name that BaseNetRequest asks subclasses for.
     */
    @Override
    protected String getFunName() {
        return StringDecoder.decode("");
    }
}
