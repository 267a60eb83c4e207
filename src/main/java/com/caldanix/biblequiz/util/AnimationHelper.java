package com.caldanix.biblequiz.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;

/**
 * One-shot view animations. Each starts after startDelayMs and, when the listener is not null,
 * calls it with the animated view at the end.
 */
public class AnimationHelper
{
    private static final int DURATION = 400;
    private static final int KEEP_VISIBILITY = -1;
    private static final float ZOOMED_OUT = 0.9f;

    public interface AnimationDoneListener
    {
        void onAnimationDone(View view);
    }

    /** Fades alpha from its current value to 1. */
    public static void fadeIn(View view, int startDelayMs, AnimationDoneListener listener)
    {
        run(view, ObjectAnimator.ofFloat(view, "alpha", 1f), startDelayMs, KEEP_VISIBILITY, listener);
    }

    /** Makes a hidden view visible at alpha 0 and fades it in. */
    public static void fadeInFromGone(View view, int startDelayMs, AnimationDoneListener listener)
    {
        ViewHelper.setAlpha(view, 0f);
        view.setVisibility(View.VISIBLE);
        fadeIn(view, startDelayMs, listener);
    }

    /** Fades alpha to 0, then sets the view GONE. */
    public static void fadeOutToGone(View view, int startDelayMs, AnimationDoneListener listener)
    {
        run(view, ObjectAnimator.ofFloat(view, "alpha", 0f), startDelayMs, View.GONE, listener);
    }

    /** Fades alpha to 0, then sets the view INVISIBLE. */
    public static void fadeOutToInvisible(View view, int startDelayMs, AnimationDoneListener listener)
    {
        run(view, ObjectAnimator.ofFloat(view, "alpha", 0f), startDelayMs, View.INVISIBLE, listener);
    }

    /** Scales the view back to its full size. */
    public static void zoomInAnimation(View view, int startDelayMs, AnimationDoneListener listener)
    {
        run(view, scale(view, 1f), startDelayMs, KEEP_VISIBILITY, listener);
    }

    /** Scales the view down to 90 %, where it stays until zoomInAnimation. */
    public static void zoomOutAnimation(View view, int startDelayMs, AnimationDoneListener listener)
    {
        run(view, scale(view, ZOOMED_OUT), startDelayMs, KEEP_VISIBILITY, listener);
    }

    /**
     * The view swings down around its top-left corner, then drops and fades out. It ends
     * INVISIBLE and unrotated at its place, with alpha 0.
     */
    public static void hingeAnimation(View view, int startDelayMs, AnimationDoneListener listener)
    {
        ViewHelper.setPivotX(view, 0f);
        ViewHelper.setPivotY(view, 0f);
        Animator swing = ObjectAnimator.ofFloat(view, "rotation", 80f);
        swing.setInterpolator(new BounceInterpolator());
        Animator fall = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationY", 2f * view.getHeight()),
                PropertyValuesHolder.ofFloat("alpha", 0f));
        fall.setInterpolator(new AccelerateInterpolator());
        AnimatorSet hinge = new AnimatorSet();
        hinge.playSequentially(swing, fall);
        run(view, hinge, startDelayMs, View.INVISIBLE, listener);
    }

    private static Animator scale(View view, float scale)
    {
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", scale),
                PropertyValuesHolder.ofFloat("scaleY", scale));
    }

    /**
     * Starts the animator. At its end a view that it hides gets endVisibility and loses any
     * rotation and drop, then the listener is called.
     */
    private static void run(final View view, Animator animator, int startDelayMs, final int endVisibility,
            final AnimationDoneListener listener)
    {
        animator.setDuration(DURATION);
        animator.setStartDelay(startDelayMs);
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (endVisibility != KEEP_VISIBILITY)
                {
                    view.setVisibility(endVisibility);
                    ViewHelper.setRotation(view, 0f);
                    ViewHelper.setTranslationY(view, 0f);
                }
                if (listener != null)
                {
                    listener.onAnimationDone(view);
                }
            }
        });
        animator.start();
    }
}
