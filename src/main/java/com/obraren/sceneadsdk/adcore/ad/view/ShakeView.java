/*
 * Shake-prompt overlay that, once attached, plays a Lottie animation, shrinks to fit if its
 * measured space is smaller than a 270 by 130 dp design size, and hides itself after five seconds.
 * onFinishInflate binds the child views, so it must be inflated from a layout containing
 * lottie_anim_view and tv_title. Attaching starts the animation and posts a delayed hide task on
 * the main thread; detaching cancels both, so the task cannot run against a removed view.
 */
package com.obraren.sceneadsdk.adcore.ad.view;

import obfuscation.strings.runtime.StringDecoder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.base.utils.handler.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.utils.PxUtils;

/**
 * 摇一摇动画view
 */
public class ShakeView extends LinearLayout {
    private LottieAnimationView animationView;
    private TextView titleView;

    /**
     * Stops the animation and collapses the view; posted on attach and removed on detach.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            animationView.cancelAnimation();
            setVisibility(GONE);
        }
    };

    public ShakeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void scaleToFit(int targetWidth, int targetHeight) {
        int width = PxUtils.dip2px(270.0F);
        int height = PxUtils.dip2px(130.0F);
        // Only shrinks: when both measured dimensions already reach the design size, nothing is
        // scaled.
        if (targetWidth >= width && targetHeight >= height) {
            return;
        }

        // 需要缩小的比例
        float scaleX = (float) targetWidth / width;
        float scaleY = (float) targetHeight / height;
        // The smaller ratio keeps the aspect ratio, e.g. at density 2 the design is 540x260 px, so
        // a 540x130 px target gives scaleX 1, scaleY 0.5 and scale 0.5.
        float scale = Math.min(scaleX, scaleY);
        String msg = StringDecoder.decode("") + scaleX + StringDecoder.decode("") + scaleY + StringDecoder.decode("") + scale;
        LogUtils.logd(StringDecoder.decode(""), msg);

        // 对动画进行缩放
        ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
        // The compound assignment casts the float product back to int, dropping fractional pixels,
        // e.g. 300 * 0.5 gives 150.
        layoutParams.width *= scale;
        layoutParams.height *= scale;
        animationView.setLayoutParams(layoutParams);
        // Scales the whole view around its pivot as well as resizing the animation's layout
        // bounds.
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode(""));
        // Measured sizes are not yet known when the view is attached, so scaling waits for the
        // first layout pass; the listener removes itself so it runs once per attach.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String msg = StringDecoder.decode("") + getMeasuredWidth() + StringDecoder.decode("") + getMeasuredHeight();
                LogUtils.logd(StringDecoder.decode(""), msg);
                scaleToFit(getMeasuredWidth(), getMeasuredHeight());
            }
        });
        animationView.playAnimation();
        // Hides the view 5000 ms after attach unless it is detached first.
        ThreadUtils.postDelayedOnMain(hideTask, 5000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode(""));
        animationView.cancelAnimation();
        ThreadUtils.removeMainCallbacks(hideTask);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode(""));
        animationView = findViewById(R.id.lottie_anim_view);
        titleView = findViewById(R.id.tv_title);

        // Only selects the animation; playback starts in onAttachedToWindow.
        animationView.setAnimation(StringDecoder.decode(""));
    }
}
