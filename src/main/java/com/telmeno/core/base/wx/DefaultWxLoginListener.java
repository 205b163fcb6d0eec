/*
 * Turns WeChat login outcomes into a JSON WxBindResult passed to a web CompletionHandlerWrapper. A
 * failure is reported at once with success false and code -1. A success is first sent to
 * WxBindManager for account binding, and that result is serialized with fastjson and passed back.
 */
package com.telmeno.core.base.wx;

import com.alibaba.fastjson.JSON;
import com.telmeno.core.base.services.IModuleSceneAdService;
import com.telmeno.core.base.services.ModuleService;
import com.telmeno.core.base.utils.log.LogUtils;
import com.telmeno.core.base.web.CompletionHandlerWrapper;

import unnamed.StringDecoder;

public class DefaultWxLoginListener implements IWxLoginResultCallback {

    private final CompletionHandlerWrapper callback;

    public DefaultWxLoginListener(CompletionHandlerWrapper callback) {
        this.callback = callback;
    }

    /**
     * Nothing is sent when no handler was given.
     */
    private void notifyResult(WxBindResult result) {
        if(null != this.callback){
            this.callback.complete(JSON.toJSONString(result));
        }
    }

    @Override
    public void onLoginFail(String message) {
        LogUtils.loge(null, StringDecoder.decode("") + message);
        if(null != callback) {
            WxBindResult result = new WxBindResult();
            result.setSuccess(false);
            result.setCode(-1);
            result.setMsg(message);
            result.setData(null);
            callback.complete(JSON.toJSONString(result));
        }
    }

    @Override
    public void onLoginSuccess(WxUserInfo userInfo) {
        // Binding runs only when the scene-ad service has a WeChat login callback and userInfo is
        // present; otherwise the handler gets no reply.
        if(null != ModuleService.getService(IModuleSceneAdService.class).getWxLoginCallback() && null != userInfo){
            WxBindManager.getInstance().bindWeChatInfoToAccount(userInfo, result -> notifyResult(result));
        }

    }

}
