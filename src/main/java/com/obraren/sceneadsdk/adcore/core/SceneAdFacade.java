/*
 * Bridges the user service and an ISceneAdObserver: coin and user-info requests go to
 * IUserService, and results come back as UserEvent posts on the EventBus, which handleEvent turns
 * into observer callbacks on the main thread. The constructor registers with the default EventBus,
 * so each instance must be released with onDestroy or it stays registered and keeps receiving
 * events.
 */
package com.obraren.sceneadsdk.adcore.core;

import obfuscation.strings.runtime.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.base.common.account.UserEvent;
import com.obraren.sceneadsdk.base.common.account.UserInfoBean;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.ServiceFactory;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneAdFacade {

    private Context context;
    private IUserService userService;
    private ISceneAdObserver observer;

    public SceneAdFacade(Context context, ISceneAdObserver observer) {
        this.context = context;
        this.observer = observer;
        EventBus.getDefault().register(this);
        userService = ServiceFactory.getService(IUserService.class);
    }

    public void addCoin(int modelName, int dataType, String data) {
        // Passes no callback, so results reach the observer only through UserEvent posts.
        userService.addCoin(modelName, dataType, data, null);
    }

    public void getUserInfo() {
        userService.getUserInfoFromNet(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(UserEvent event) {
        if (event == null) {
            return;
        }
        if (observer == null) {
            return;
        }
        int what = event.getWhat();

        LogUtils.logd(null, StringDecoder.decode("") + what);
        // Code 2 carries user info; 12 reports the awarded coins, then the new balance; 13 carries
        // a String error; 22 reports a subtraction, then the balance; 23 a failed subtraction;
        // other codes are ignored. Each cast requires the payload type to match its code.
        switch (what) {
            case 2:
                UserInfoBean userInfoBean = (UserInfoBean) event.getData();
                observer.userStateReturned(userInfoBean);
                break;

            case 12:
                UserInfoBean coinBean = (UserInfoBean) event.getData();
                observer.onAddCoinSucceed(coinBean.getAwardCoin());
                observer.onCoinChanged(coinBean.getUserCoin());
                break;
            case 13:
                String error = (String) event.getData();
                observer.onAddCoinFailed(error);
                break;
            case 22:
                // The success callback fires before the balance is read from the payload.
                observer.onMinusCoinSucceed();
                UserInfoBean subtractBean = (UserInfoBean) event.getData();
                observer.onCoinChanged(subtractBean.getUserCoin());
                break;
            case 23:
                observer.onMinusCoinFailed();
                break;
            default:
                break;
        }
    }

    public void minusCoin(int modelName, int dataType, String data) {
        userService.subtractCoin(modelName, dataType, data);
    }

    public void onDestroy() {
        // After this no further events reach the observer.
        EventBus.getDefault().unregister(this);
    }
}
