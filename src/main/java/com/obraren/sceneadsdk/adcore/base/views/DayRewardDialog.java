/*
 * Full-screen, non-cancelable reward dialog that picks one of three style views from an
 * AdModuleExcitationBean and serves as their callback. Callers go through show(bean, ...), which
 * stores the bean before the base show triggers onCreate, where the style view is built, set as
 * content and given the bean. The style view calls back to close the dialog, finish the host
 * activity or open a URL. onCreate runs only on the first show of a dialog instance, so a later
 * show with another bean keeps the first style and data.
 */
package com.obraren.sceneadsdk.adcore.base.views;

import obfuscation.strings.runtime.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obraren.sceneadsdk.BouncedStyleView;
import com.obraren.sceneadsdk.DefaultStyleView;
import com.obraren.sceneadsdk.NormalStyleView;
import com.obraren.sceneadsdk.RewardDialogCallback;
import com.obraren.sceneadsdk.RewardStyleView;
import com.obraren.sceneadsdk.adcore.ad.reward_download.view.CustomDialog;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;
import com.obraren.sceneadsdk.base.beans.AdModuleExcitationBean;
import com.obraren.sceneadsdk.statistics.StatisticsManager;
import com.obraren.sceneadsdk.utils.StatusBarUtil;

public class DayRewardDialog extends CustomDialog implements RewardDialogCallback {

    private AdModuleExcitationBean bean;
    private boolean autoPop;

    public DayRewardDialog(Context context) {
        super(context);

        // Back presses cannot close the dialog, so requestClose is the way out.
        setCancelable(false);
    }

    private RewardStyleView createStyle(AdModuleExcitationBean bean) {
        // A null bean or any usable award yields the normal style; with none left, bouncedStyle 1
        // gives the bounced style and any other value the default, e.g. count 0 and style 2 gives
        // DefaultStyleView.
        if (bean == null || bean.getUsableAwardCount() > 0) {
            return new NormalStyleView(getContext(), null, this);
        } else if (bean.getBouncedStyle() == 1) {
            return new BouncedStyleView(getContext(), null, this);
        }
        return new DefaultStyleView(getContext(), null, this);
    }

    private void applyFullScreen() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Runs after content is set in onCreate, and the MATCH_PARENT sizes take effect only when
        // setAttributes is called.
        StatusBarUtil.translateDialog(window);
        window.setAttributes(wl);
    }

    @Override
    public void finishPage() {
        // Finishes the host activity passed to the constructor, not just this dialog.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void handleJump(String url) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Adds entry-source parameters to the URL before launching it.
        AdCoreManager.launch(getContext(), StatisticsManager.addEnterFromToLaunchParam(url, StringDecoder.decode(""), StringDecoder.decode("")));
    }

    @Override
    public boolean isAutoPop() {
        return autoPop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardStyleView styleView = createStyle(bean);
        setContentView(styleView.getView());
        styleView.bindData(bean);

        applyFullScreen();
    }

    @Override
    public void requestClose() {
        dismiss();
    }

    public void show(AdModuleExcitationBean bean) {
        show(bean, false);
    }

    public void show(AdModuleExcitationBean bean, boolean autoPop) {
        // Both fields must be set before super.show, because onCreate and isAutoPop read them.
        this.bean = bean;
        this.autoPop = autoPop;

        super.show();
    }
}
