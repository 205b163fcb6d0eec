/*
 * Base for service controllers that send JSON requests through a shared Volley queue. The
 * constructor keeps the application context and a queue from NetWorker. Subclasses name their
 * service through getFunName, and the URL helpers join a host, that name and a method name with
 * NetSeverUtils.getUrl. get and post hand everything to RequestUtil.request with the matching HTTP
 * method.
 */
package com.telmeno.core.base.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONObject;

import unnamed.NetResult;
import unnamed.ResultCallback;

public abstract class BaseNetController {
    protected Context mContext;
    protected RequestQueue mRequestQueue;
    /**
     * Holding the application context keeps a controller from retaining an Activity.
     */
    protected BaseNetController(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = NetWorker.getRequestQueue(mContext);
    }

    /**
     * The filter accepts every request, so all pending requests on this queue are cancelled, not
     * only this controller's. Afterwards both fields are null, and later calls to get, post or
     * requestBuilder pass those nulls on.
     */
    public void destroy() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            mRequestQueue = null;
        }
        mContext = null;
    }

    public <T extends BaseModel> void get(Object obj, String action, Class<T> clz, @Nullable ResultCallback<JSONObject> jsonCallback, @NonNull ResultCallback<NetResult<T>> callback) {
        RequestUtil.request(BaseNetController.this, obj, Request.Method.GET, action, clz, jsonCallback, callback);
    }

    /**
     * Uses the runtime subclass's simple name, so different controller subclasses get different
     * tags.
     */
    public String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * @return 服务名称
     */
    protected abstract String getFunName();

    protected String getHost() {
        return NetSeverUtils.getBaseHost();
    }

    /**
     * Example: getUrl("list") becomes NetSeverUtils.getUrl(getHost(), getFunName(), "list").
     * Overriding getHost changes this path but not getNewUrl or the other fixed-host helpers.
     */
    protected String getUrl(String methodName) {
        return getUrl(getFunName(), methodName);
    }

    protected String getUrl(String serverName, String methodName) {
        return NetSeverUtils.getUrl(getHost(), serverName, methodName);
    }

    protected String getNewUrl(String methodName) {
        return NetSeverUtils.getUrl(NetSeverUtils.getNewHost(), getFunName(), methodName);
    }

    protected String getHostXmsensors(String methodName) {
        return NetSeverUtils.getUrl(NetSeverUtils.getHostXmsensors(), getFunName(), methodName);
    }

    protected String getHostCommerceNew(String methodName) {
        return NetSeverUtils.getUrl(NetSeverUtils.getHostCommerceNew(), getFunName(), methodName);
    }

    /**
     * Builders share this controller's context and queue, so destroy also cancels their requests.
     */
    protected NetRequest.NetRequestBuilder requestBuilder() {
        return NetRequest.NetRequestBuilder.create(mContext, mRequestQueue);
    }

    public <T extends BaseModel> void post(Object obj, String action, Class<T> clz, @Nullable ResultCallback<JSONObject> jsonCallback, @NonNull ResultCallback<NetResult<T>> callback) {
        RequestUtil.request(BaseNetController.this, obj, Request.Method.POST, action, clz, jsonCallback, callback);
    }

}
