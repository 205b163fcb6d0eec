/*
 * Sends one bid-info POST to the SDK's host and hands either the parsed BidResponse or an error
 * message to the caller's listener. A BidRequest with a single ad slot is serialized with
 * fastjson, converted to an org.json object and posted through RequestBuilder. Callers reach the
 * shared instance through getInstance.
 */
package com.obraren.sceneadsdk.kuaishoucore.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetResponseListener;
import com.obraren.sceneadsdk.base.net.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import strings.codec.util.StringDecoder;

public class AdInfoRequester extends BaseNetRequest {
    /**
     * 请求广告信息
     */
    public final void requestAdInfo(String bidToken, String posId, final NetResponseListener<BidResponse> listener) {
        try {
            String url = buildUrl(StringDecoder.decode(""));
            BidRequest requestEntities = new BidRequest();
            // The bid token goes into positionId, and the position id goes into the single ad
            // slot's posId.
            requestEntities.positionId = bidToken;
            BidRequest.AdSlot adSlotEntities = new BidRequest.AdSlot();
            adSlotEntities.posId = posId;
            List<BidRequest.AdSlot> slotEntities = new ArrayList<>();
            slotEntities.add(adSlotEntities);
            requestEntities.adSlots = slotEntities;
            // fastjson produces the JSON text, which org.json parses again because RequestBuilder
            // takes a JSONObject.
            JSONObject jsonObject = new JSONObject(JSON.toJSONString(requestEntities));
            RequestBuilder requestBuilder = (RequestBuilder) RequestBuilder.builder(context).url(url).json(jsonObject).method(Request.Method.POST).success(response -> {
                // The response text is parsed into a BidResponse before it reaches onSuccess.
                BidResponse result = JSON.parseObject(response.toString(), BidResponse.class);
                listener.onSuccess(result);
            }).fail(error -> listener.onFail(error.getMessage())).build();
            requestBuilder.request();
        } catch (JSONException e) {
            // A JSON conversion failure is reported through onFail right away, and no request is
            // sent.
            listener.onFail(e.getMessage());
        }
    }

    @Override
    protected String getBaseUrl() {
        return NetSeverUtils.getHost();
    }

    @Override
    protected String getApiPath() {
        return StringDecoder.decode("");
    }

    /**
     * Built with the context that AdCoreManager holds at the moment of first use.
     */
    protected AdInfoRequester() {
        super(AdCoreManager.getContext());
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and JVM class
     * initialization guards concurrent first access.
     */
    private static class SingletonHolder {
        private static final AdInfoRequester instance = new AdInfoRequester();
    }

    public static AdInfoRequester getInstance() {
        return AdInfoRequester.SingletonHolder.instance;
    }
}
