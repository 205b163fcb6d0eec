/*
 * Base dialog that can inflate a layout resource when it is created, tracks whether it is between
 * onStart and onStop, and lazily owns a second progress dialog shown on demand. The constructor
 * casts its context to Activity, so it must be given an Activity. show and dismiss catch and log
 * any exception from the window instead of throwing. Subclasses can replace the progress dialog by
 * overriding createDialog, and showLoadingDialog refuses to show it once this dialog has stopped.
 */
package com.obraren.sceneadsdk.adcore.ad.reward_download.view;

import obfuscation.strings.runtime.StringDecoder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.utils.DialogUtils;

public class CustomDialog extends Dialog {
    private static final String logTag = StringDecoder.decode("");
    protected Activity activity;
    private int layoutId;
    protected Dialog loadingDialog;
    /**
     * True from onStop until the next onStart; false before the first start, so a loading dialog
     * may be shown then.
     */
    private boolean stopped;
    /**
     * Holds the inflated layout or any view later passed to setContentView; stays null when
     * layoutId is 0 and no view is set.
     */
    protected View mView;

    public CustomDialog(Context context) {
        this(context, R.style.SceneSdkCustomDialog, 0);
    }

    public CustomDialog(Context context, int layoutId) {
        this(context, R.style.SceneSdkCustomDialog, layoutId);
    }

    public CustomDialog(Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        // Any Context that is not an Activity fails here with ClassCastException.
        activity = (Activity) context;
        this.layoutId = layoutId;
    }

    /**
     * Called only while loadingDialog is null, so the created dialog is reused for every later
     * showLoadingDialog call.
     */
    protected Dialog createDialog() {
        return DialogUtils.createProcessDialog(activity);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.loge(logTag, e);
        }
    }

    public View getContentView() {
        return mView;
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected boolean isDestroy() {
        return stopped;
    }

    protected boolean isLoadingDialogShow() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout id of 0, as the one-argument constructor passes, skips inflation and leaves
        // content setup to the subclass.
        if (layoutId > 0) {
            // With a null parent, the root element's layout parameters are not applied.
            mView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            setContentView(mView);
        }
    }


    @Override
    protected void onStart() {
        stopped = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        // Keeps mView in step with the content so getContentView also returns views set directly
        // by subclasses; the inflation path in onCreate passes through here too.
        mView = view;
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            LogUtils.logd(logTag, e.getMessage());
        }

    }

    public void showLoadingDialog() {
        // After onStop no loading dialog is created or shown.
        if (stopped) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createDialog();
        }
        // Avoids calling show again on a progress dialog that is already visible.
        if (!isLoadingDialogShow()) {
            loadingDialog.show();
        }
    }
}
