/*
 * Checks the shape of AnimationUtil's animations on a Robolectric activity: the Animation types
 * each set holds, their durations and interpolators, and the shake applied to a view. It also
 * checks that the height and like-button animators fire their end listeners, and that the
 * transition options come back as a bundle.
 */
package com.telmeno.core.base.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationUtilTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The set must hold exactly one part, of the given type and duration in milliseconds.
     */
    private static void assertOne(AnimationSet set, Class<?> type, long duration) {
        List<Animation> parts = set.getAnimations();
        assertEquals(1, parts.size());
        assertTrue(type.isInstance(parts.get(0)));
        assertEquals(duration, parts.get(0).getDuration());
    }

    @Test
    public void animationSetsAreBuiltWithTheirDurationsAndInterpolators() {
        assertOne(AnimationUtil.getBottomTranslateInAnimation(activity), TranslateAnimation.class, 250);
        assertOne(AnimationUtil.getBottomTranslateOutAnimation(activity), TranslateAnimation.class, 250);

        AnimationSet cycle = AnimationUtil.getCenterScaleCycleInAnimation(activity);
        assertOne(cycle, ScaleAnimation.class, 3000);
        // The cycle's single scale part keeps its end state and uses a BounceInterpolator.
        assertTrue(cycle.getAnimations().get(0).getFillAfter());
        assertTrue(cycle.getAnimations().get(0).getInterpolator() instanceof BounceInterpolator);

        // The scale-in set has a 100 ms AlphaAnimation first and a 150 ms part second, and the
        // BounceInterpolator is set on the set itself, not on its parts.
        AnimationSet in = AnimationUtil.getCenterScaleInAnimation(activity);
        assertTrue(in.getAnimations().get(0) instanceof AlphaAnimation);
        assertEquals(100, in.getAnimations().get(0).getDuration());
        assertEquals(150, in.getAnimations().get(1).getDuration());
        assertTrue(in.getInterpolator() instanceof BounceInterpolator);
        // For scale-out, only the OvershootInterpolator on the set is checked.
        assertTrue(AnimationUtil.getCenterScaleOutAnimation(activity).getInterpolator() instanceof OvershootInterpolator);
    }

    @Test
    public void shakeRunsOnTheView() {
        View view = new View(activity);
        AnimationUtil.shakeLeftAndRight(view);
        // The shake is set on the view itself, so getAnimation returns it without a draw pass.
        Animation shake = view.getAnimation();
        assertTrue(shake instanceof TranslateAnimation);
        assertEquals(100, shake.getDuration());
        // Three repeats after the first 100 ms run, in REVERSE mode, give four legs back and
        // forth, 400 ms in all.
        assertEquals(3, shake.getRepeatCount());
        assertEquals(Animation.REVERSE, shake.getRepeatMode());
    }

    @Test
    public void heightGrowsToTheTargetAndTheListenerHearsTheEnd() {
        View view = new View(activity);
        // The view starts 10 wide and 0 high; 80 below is the height it must end at.
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 0));
        AtomicInteger ends = new AtomicInteger();
        AnimationUtil.variedHeight(view, 80, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ends.incrementAndGet();
            }
        });
        AnimationUtil.animateLikeButton(new TextView(activity), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ends.incrementAndGet();
            }
        });
        // Moving the main looper on by 1 s lets both animators run to their end, so each listener
        // counts once and ends reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(80, view.getLayoutParams().height);
        assertEquals(2, ends.get());
    }

    @Test
    public void transitionOptionsGiveABundle() {
        // A Bundle comes back both with a shared view and, below, with a null view.
        Bundle withView = AnimationUtil.transitionOptions(activity, new View(activity), "name");
        assertNotNull(withView);
        assertNotNull(AnimationUtil.transitionOptions(activity, null, "name"));
    }
}
