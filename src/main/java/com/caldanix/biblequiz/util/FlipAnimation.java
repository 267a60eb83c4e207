package com.caldanix.biblequiz.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card holder half a turn around its vertical axis. Half-way, when the card is edge-on,
 * the front page is hidden (GONE) and the back page shown (VISIBLE), taking over the front
 * page's scale so the card keeps its size while the hidden page returns to full size.
 */
public class FlipAnimation extends Animation
{
    private final Camera camera = new Camera();
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;
    private boolean swapped = false;

    public FlipAnimation(View fromView, View toView)
    {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(500);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Turns back the other way, from toView to fromView.
     */
    public void reverse()
    {
        forward = false;
        View temp = toView;
        toView = fromView;
        fromView = temp;
    }

    /**
     * Same as setAnimationListener, except that null keeps the current listener.
     */
    public void setListener(AnimationListener listener)
    {
        if (listener != null)
        {
            setAnimationListener(listener);
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f)
        {
            // The second half shows the back page, so it is mirrored to face the viewer.
            degrees -= 180f;
            if (!swapped)
            {
                swapped = true;
                toView.setScaleX(fromView.getScaleX());
                toView.setScaleY(fromView.getScaleY());
                fromView.setScaleX(1f);
                fromView.setScaleY(1f);
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
            }
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(forward ? degrees : -degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
