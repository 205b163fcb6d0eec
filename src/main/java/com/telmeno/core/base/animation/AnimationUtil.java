/*
 * Static helpers for view animation. Some build and return an AnimationSet for the caller to
 * start, some start animators on the given view at once, and one returns an options Bundle for a
 * shared-element activity transition. animateLikeButton reuses interpolators held in static
 * fields, while the other methods create their own.
 */
package com.telmeno.core.base.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import java.util.ArrayList;

import unnamed.StringDecoder;

/**
 * 动画工具类
 */


public class AnimationUtil {

    /**
     * Throws on every instantiation, so the class is used only through its static members.
     */
    public AnimationUtil() {
        throw new UnsupportedOperationException(StringDecoder.decode(""));
    }


    private static BounceInterpolator bounceInterpolator = new BounceInterpolator();
    private static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * A tension of 4 makes the overshoot past the end value larger than the default tension of 2.
     */
    private static OvershootInterpolator overshootInterpolator = new OvershootInterpolator(4);


    /**
     * Builds three 250 ms animators on the view, whose property names come from StringDecoder at
     * run time. Only the third animator carries the caller's listener, so its callbacks mark the
     * end of the whole sequence.
     */
    public static void animateLikeButton(TextView likeButton,AnimatorListenerAdapter animatorListenerAdapter) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator introAnim = ObjectAnimator.ofFloat(likeButton, StringDecoder.decode(""), 0f, 360f);
        introAnim.setDuration(250);
        introAnim.setInterpolator(accelerateInterpolator);

        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(likeButton, StringDecoder.decode(""), 0.2f, 1f);
        bounceAnim.setDuration(250);
        bounceAnim.setInterpolator(overshootInterpolator);

        ObjectAnimator listenedBounceAnim = ObjectAnimator.ofFloat(likeButton, StringDecoder.decode(""), 0.2f, 1f);
        listenedBounceAnim.setDuration(250);
        listenedBounceAnim.setInterpolator(overshootInterpolator);
        listenedBounceAnim.addListener(animatorListenerAdapter);

        // The two 0.2-to-1 animators start together once the 0-to-360 one ends, so the sequence
        // lasts about 500 ms and the listener's end callback fires then.
        animatorSet.play(bounceAnim).with(listenedBounceAnim).after(introAnim);
        animatorSet.start();
    }


    /**
     * 从底部进入的动画
     */
    public static AnimationSet getBottomTranslateInAnimation(Context context) {
        AnimationSet set = new AnimationSet(context, null);

        // Y runs from 1.0 to 0 of the view's own height: a 200 px tall view starts 200 px below
        // its place and slides up to it in 250 ms.
        TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        inAnim.setDuration(250);
        set.addAnimation(inAnim);
        return set;
    }


    public static AnimationSet getBottomTranslateOutAnimation(Context context) {
        AnimationSet set = new AnimationSet(context, null);
        // Mirror of the entering slide. fillAfter is not set, so once it ends the view is drawn at
        // its layout position again unless its visibility is changed.
        TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        outAnim.setDuration(250);
        set.addAnimation(outAnim);
        return set;
    }


    public static AnimationSet getCenterScaleCycleInAnimation(Context context) {
        AnimationSet set = new AnimationSet(context, null);
        // Grows from half to full size about the view's center over 3 s. fillAfter keeps the final
        // scale, and fillBefore false leaves the start scale unapplied before the animation
        // begins.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnim.setDuration(3000);
        scaleAnim.setFillAfter(true);
        scaleAnim.setFillBefore(false);
        scaleAnim.setInterpolator(new BounceInterpolator());
        set.addAnimation(scaleAnim);
        return set;
    }

    public static AnimationSet getCenterScaleInAnimation(Context context) {
        AnimationSet set = new AnimationSet(context, null);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        ScaleAnimation scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        // No duration is set on the set, so each child keeps its own: the fade ends at 100 ms and
        // the scale at 150 ms, and both start together.
        alphaAnimation.setDuration(100);
        scaleAnim.setDuration(150);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnim);
        // The bounce interpolator is set on the set as a whole, not on each child.
        set.setInterpolator(new BounceInterpolator());
        return set;
    }


    public static AnimationSet getCenterScaleOutAnimation(Context context) {
        AnimationSet set = new AnimationSet(context, null);
        // Reverse of the scale-in: fades out in 100 ms while shrinking to 80 percent about the
        // center in 150 ms, with the default overshoot tension.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        alphaAnimation.setDuration(100);
        scaleAnim.setDuration(150);
        set.addAnimation(alphaAnimation);
        set.addAnimation(scaleAnim);
        set.setInterpolator(new OvershootInterpolator());
        return set;
    }


    public static void shakeLeftAndRight(View view){
        //横向抖动
        TranslateAnimation toRightTranslateAnimation = new TranslateAnimation(0, -5, 0, 0);
        // Offsets are absolute pixels, so X goes from 0 to -5. A repeat count of 3 in REVERSE mode
        // gives four 100 ms runs (out, back, out, back), so the view ends at rest after 400 ms.
        toRightTranslateAnimation.setInterpolator(new OvershootInterpolator());
        toRightTranslateAnimation.setDuration(100);
        toRightTranslateAnimation.setRepeatCount(3);
        toRightTranslateAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(toRightTranslateAnimation);
    }



    /**
     * 共享元素的动画设置
     */
    public static Bundle transitionOptions(Activity activity, View nameView, String sharedElementName) {
        ArrayList<Pair<View, String>> exitingViewPairs = new ArrayList<>();
        // With a null view the array is empty, so the Bundle still asks for a scene transition but
        // shares no element.
        if (nameView != null) {
            exitingViewPairs.add(Pair.create(nameView, sharedElementName));
        }
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(activity, exitingViewPairs.toArray(new Pair[exitingViewPairs.size()]));
        return activityOptionsCompat.toBundle();
    }


    public static void variedHeight(final View v, final int targetHeight, final long duration, Animator.AnimatorListener listener) {
        // getHeight returns the current laid-out height, which is 0 for a view that has not been
        // laid out yet.
        final int startHeight = v.getHeight();
        // Animates an int from 1 to 100 and divides it by 100, so the fraction runs from 0.01 to
        // 1.0.
        ValueAnimator valueAnime = ValueAnimator.ofInt(1, 100);
        valueAnime.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = ((int) valueAnimator.getAnimatedValue()) / 100f;
                IntEvaluator evaluator = new IntEvaluator();
                // IntEvaluator interpolates from the height captured at call time: starting at 100
                // with a target of 300, a value of 50 gives fraction 0.5 and height 200.
                // requestLayout is needed for the new height to be measured and drawn.
                v.getLayoutParams().height = evaluator.evaluate(value,startHeight,targetHeight);
                v.requestLayout();
            }
        });
        // A null listener is skipped; the duration is in milliseconds.
        if (listener != null){
            valueAnime.addListener(listener);
        }
        valueAnime.setDuration(duration).start();
    }

}
