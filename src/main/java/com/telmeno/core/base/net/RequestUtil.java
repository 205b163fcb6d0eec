/*
 * Sends a JSON request through a controller's request builder and turns the reply into a
 * Gson-parsed model wrapped in NetResult. Every outcome reaches the single result callback. The
 * params callback fills the request body before sending, and server status errors become a model
 * that carries the error code.
 */
package com.telmeno.core.base.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import unnamed.NetResult;
import unnamed.ResultCallback;

public class RequestUtil {

    /**
     * Gives the caller an empty JSONObject to fill; with no callback the request is sent with an
     * empty body.
     */
    private static JSONObject toJsonObject(@Nullable ResultCallback<JSONObject> paramsCallback) {
        JSONObject jsonObject = new JSONObject();
        if (paramsCallback == null) {
            return jsonObject;
        }
        // If the callback throws, the exception is printed and whatever was already put into the
        // object is still sent.
        try {
            paramsCallback.accept(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The URL is resolved through the controller, the body comes from toJsonObject, and both
     * listeners report to resultCallback, so the caller sees exactly one result per request.
     */
    public static <T extends BaseModel> void request(BaseNetController controller, Object tag, int method, String url, final Class<T> clazz,
                                                     @Nullable ResultCallback<JSONObject> paramsCallback, @NonNull final ResultCallback<NetResult<T>> resultCallback) {
        controller.requestBuilder().Url(controller.getUrl(url))
                .Json(toJsonObject(paramsCallback))
                .Success(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Gson gson = new GsonBuilder().create();
                            // The reply is mapped onto clazz by field names; a new Gson instance
                            // is built for each response.
                            T t = gson.fromJson(jsonObject.toString(), clazz);
                            t.setSuccess(true);
                            resultCallback.accept(NetResult.success(clazz.cast(t)));
                        } catch (Exception e) {
                            e.printStackTrace();
                            resultCallback.accept(NetResult.failure());
                        }
                    }
                })
                .Fail(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A server status error is still reported as NetResult.success, but with a
                        // fresh model whose success flag is false and whose code is the server
                        // status, e.g. status 500 gives a model with code 500. This needs clazz to
                        // have an accessible no-arg constructor; otherwise it falls through to
                        // failure.
                        if (error instanceof StarbabaServerError) {
                            try {
                                StarbabaServerError serverError = (StarbabaServerError) error;
                                T t = clazz.newInstance();
                                t.setCode(serverError.getErrorCode());
                                t.setSuccess(false);
                                resultCallback.accept(NetResult.success(clazz.cast(t)));
                                return;
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        // Every other Volley error, including timeouts and parse errors, ends here
                        // as a plain failure.
                        resultCallback.accept(NetResult.failure());
                    }
                }).Method(method).build().request();
    }

    public static <T> void post(final Object tag, final String url, final Class<T> clazz,
                                ResultCallback<JSONObject> paramsCallback, final ResultCallback<NetResult<T>> resultCallback) {

    }
}
