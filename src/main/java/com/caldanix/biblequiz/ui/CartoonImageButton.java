/*
 * Image button that plays a sound and shrinks to 90% on touch down, springs back with an overshoot
 * on release, and only then reports the click. setOnClickListener keeps the listener privately and
 * clears the framework's, so clicks come only from the end of the release animation. Below API 12
 * the animations use the nineoldandroids ViewPropertyAnimator, and from API 12 on they use the
 * platform View.animate().
 */
package com.caldanix.biblequiz.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import com.caldanix.biblequiz.util.SoundManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class CartoonImageButton extends ImageButton {

    DecelerateInterpolator sDecelerator = new DecelerateInterpolator();
    /**
     * A tension of 10 makes the release animation swing well past full size before it settles at
     * 1.
     */
    OvershootInterpolator sOvershooter =  new OvershootInterpolator(10f);

    private View.OnClickListener listener;

    private Context context;

    public CartoonImageButton(Context context) {
        super(context);
        init(context);
    }
    public CartoonImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CartoonImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        // Stored only outside the layout editor's preview, where context stays null.
        if (!isInEditMode()){
            this.context = context;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Passing null to super keeps the framework from firing the click itself; onTouchEvent
        // delivers it after the release animation instead.
        super.setOnClickListener(null);
        this.listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Both branches do the same work; only the animator library differs.
        if(Build.VERSION.SDK_INT < 12) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SoundManager.playButton(context);

                //shrink
                ViewPropertyAnimator anim = ViewPropertyAnimator.animate(this);
                // Clears the listener left from an earlier release, so the shrink animation does
                // not fire a click when it ends.
                anim.setListener(null);
                anim.setInterpolator(sDecelerator).scaleX(0.9f).scaleY(0.9f);

                // Consuming the down event makes the view receive the matching up event.
                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                //put back to original
                ViewPropertyAnimator anim = ViewPropertyAnimator.animate(this);
                anim.setInterpolator(sOvershooter).scaleX(1f).scaleY(1f);
                anim.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The click runs at the end of the spring-back, not at the moment of
                        // release.
                        if (listener != null) {
                            listener.onClick(CartoonImageButton.this);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                return true;
            }
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SoundManager.playButton(context);

                //shrink
                android.view.ViewPropertyAnimator anim2 = this.animate();
                anim2.setListener(null);
                anim2.setInterpolator(sDecelerator).scaleX(0.9f).scaleY(0.9f);

                return true;
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                //put back to original
                android.view.ViewPropertyAnimator anim2 = this.animate();
                anim2.setInterpolator(sOvershooter).scaleX(1f).scaleY(1f);
                anim2.setListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        if (listener != null) {
                            listener.onClick(CartoonImageButton.this);
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {

                    }
                });

                return true;
            }
        }

        // Moves and all other actions fall through to ImageButton's own handling.
        return super.onTouchEvent(event);
    }

}
