/*
 * Behaves as a plain FrameLayout: each constructor, and both onMeasure and onLayout, pass straight
 * to the superclass, so measuring and the placement of child views are unchanged.
 */
package com.caldanix.biblequiz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GameboardAnswerGridItem extends FrameLayout {

    public GameboardAnswerGridItem(Context context) {
        super(context);
    }

    public GameboardAnswerGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameboardAnswerGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
