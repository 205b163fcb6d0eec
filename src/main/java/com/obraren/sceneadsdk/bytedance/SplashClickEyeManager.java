/*
 * A process-wide singleton that shrinks a splash ad view into a small floating window in a corner
 * of a container. bind must come first: it keeps the ad through a soft reference, records the
 * anchor's screen location and the reference view's size, and computes the window size.
 * attachToContainer animates the view from full size to the window's corner over animDuration ms.
 * When the animation ends, it moves the view into a wrapper FrameLayout sized to the window and
 * translated to that spot. reset drops the ad and view, and the shown flag is only stored for
 * callers.
 */
package com.obraren.sceneadsdk.bytedance;

import strings.codec.core.StringDecoder;

import android.animation.Animator;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.obraren.sceneadsdk.adcore.core.AdCoreManager;

import java.lang.ref.SoftReference;

public class SplashClickEyeManager {
    private static final String TAG = StringDecoder.decode("");
    private static volatile SplashClickEyeManager instance;
    private int alignment;
    /**
     * Held softly, so once the ad is collected the size falls back to the default ratio.
     */
    private SoftReference<CSJSplashAd> splashAd;
    private int[] anchorLocation = new int[2];
    private int marginX;
    private int marginY;
    private int clickEyeWidth;
    private int clickEyeHeight;
    private int anchorWidth;
    private int anchorHeight;
    private View clickEyeView;
    private int animDuration;
    private boolean shown = false;

    /**
     * The default margins are 16dp from the side and 100dp from the bottom. Alignment 1 puts the
     * window on the right, because attachToContainer treats 0 as left and any other value as
     * right.
     */
    private SplashClickEyeManager() {
        final Application application = AdCoreManager.getApplication();
        this.marginX = DisplayUtils.dp2px(application, 16.0f);
        this.marginY = DisplayUtils.dp2px(application, 100.0f);
        this.alignment = 1;
        this.animDuration = 300;
    }

    /**
     * Uses the dp size reported by the ad when present. Otherwise the width is 30% of the shorter
     * screen side and the height is 16/9 of that width. For example, a shorter side of 1080 gives
     * 324 by 576.
     */
    private void calcClickEyeSize(final Context context) {
        final int screenMin = Math.min(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
        if (this.splashAd != null && this.splashAd.get() != null && this.splashAd.get().getSplashClickEyeSizeToDp() != null) {
            this.clickEyeWidth = DisplayUtils.dp2px(context, this.splashAd.get().getSplashClickEyeSizeToDp()[0]);
            this.clickEyeHeight = DisplayUtils.dp2px(context, this.splashAd.get().getSplashClickEyeSizeToDp()[1]);
        }
        else {
            this.clickEyeWidth = Math.round(screenMin * 0.3f);
            this.clickEyeHeight = Math.round(this.clickEyeWidth * 16 / 9.0f);
        }
    }

    /**
     * Double-checked locking over the volatile field creates the instance only once across
     * threads.
     */
    public static SplashClickEyeManager getInstance() {
        if (instance == null) {
            synchronized (SplashClickEyeManager.class) {
                if (instance == null) {
                    instance = new SplashClickEyeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null view or container. A container not laid out yet (zero size) uses the
     * size recorded by bind instead.
     */
    public ViewGroup attachToContainer(final View view, final ViewGroup container, final ClickEyeCallback callback) {
        if (view == null || container == null) {
            return null;
        }
        final int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        final Context context = container.getContext();
        final int width = view.getWidth();
        final int height = view.getHeight();
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        if (containerWidth == 0) {
            containerWidth = this.anchorWidth;
        }
        if (containerHeight == 0) {
            containerHeight = this.anchorHeight;
        }
        // Scale factors shrink the view to the window size. For example, a 1080-wide view and a
        // 324-wide window give 0.3.
        final float moveX = this.clickEyeWidth / (float)width;
        final float moveY = this.clickEyeHeight / (float)height;
        final float targetX;
        if (this.alignment == 0) {
            targetX = this.marginX;
        }
        else {
            // Right alignment places the window's left edge at the container width minus the
            // margin and the window width. For example, 1080 - 48 - 324 = 708.
            targetX = (containerWidth - this.marginX - this.clickEyeWidth);
        }
        final float targetY = (containerHeight - this.marginY - this.clickEyeHeight);
        // The view is re-added to the container at its full size so the animation starts from
        // there. The pivot at 0,0 makes the target x and y the top-left corner of the shrunk view.
        DisplayUtils.removeFromParent(view);
        container.addView(view, new FrameLayout.LayoutParams(width, height));
        final FrameLayout viewWrapper = new FrameLayout(context);
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.animate().scaleX(moveX).scaleY(moveY).x(targetX).y(targetY).setInterpolator(new OvershootInterpolator(0.0f)).setDuration(this.animDuration).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(final Animator animator) {
                if (callback != null) {
                    callback.onMoveStart(animDuration);
                }
            }

            // The view is reset to its full scale and zero position and then fills the
            // window-sized wrapper. The wrapper is shifted to the target, adjusted by the
            // difference between the view's original screen position and the container's screen
            // position.
            public void onAnimationEnd(final Animator animator) {
                DisplayUtils.removeFromParent(view);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.setX(0.0f);
                view.setY(0.0f);
                final int[] containerLocation = new int[2];
                container.getLocationOnScreen(containerLocation);
                final float translationX = targetX - containerLocation[0] + viewLocation[0];
                final float translationY = targetY - containerLocation[1] + viewLocation[1];
                viewWrapper.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(clickEyeWidth, clickEyeHeight);
                container.addView(viewWrapper, layoutParams);
                viewWrapper.setTranslationX(translationX);
                viewWrapper.setTranslationY(translationY);
                if (callback != null) {
                    callback.onMoveEnd();
                }
            }

            public void onAnimationCancel(final Animator animator) {
            }

            public void onAnimationRepeat(final Animator animator) {
            }
        });
        // The wrapper is returned at once, before the animation ends, and stays empty until the
        // end callback adds the view.
        return viewWrapper;
    }

    public void reset() {
        this.splashAd = null;
        this.clickEyeView = null;
    }

    /**
     * Both views must be non-null because they are read directly. The window size is computed from
     * the application context each time bind runs.
     */
    public void bind(final CSJSplashAd csjSplashAd, final View clickEyeView, final View view) {
        this.splashAd = new SoftReference<>(csjSplashAd);
        this.clickEyeView = clickEyeView;
        clickEyeView.getLocationOnScreen(this.anchorLocation);
        this.anchorWidth = view.getWidth();
        this.anchorHeight = view.getHeight();
        this.calcClickEyeSize(AdCoreManager.getApplication());
    }

    public void setShown(final boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return this.shown;
    }

    public interface ClickEyeCallback {
        void onMoveStart(final int duration);

        void onMoveEnd();
    }
}
