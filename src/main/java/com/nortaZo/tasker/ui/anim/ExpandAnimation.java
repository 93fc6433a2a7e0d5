/*
 * Picks the direction once, in the constructor, from the current layout height, and then on each
 * frame sets the height between the start and end values and requests a new layout.
 */
package com.nortaZo.tasker.ui.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Unfolds a collapsed view to the full height of its content, or folds an unfolded one back to
 * nothing, over the given duration.
 */
public class ExpandAnimation extends Animation {
    private View view;
    private ViewGroup.LayoutParams layoutParams;
    private int startHeight;
    private int endHeight;

    public ExpandAnimation(View view, int durationMs) {
        this.view = view;
        this.layoutParams = view.getLayoutParams();
        setDuration(durationMs);
        startHeight = layoutParams.height;
        if (startHeight == 0) {
            // Measures at exactly the parent's width with no height limit, so wrapped content
            // reports its full height; the parent must already have been laid out for its width to
            // be non-zero.
            int width = ((View) view.getParent()).getWidth();
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            endHeight = view.getMeasuredHeight();
        } else {
            // Any non-zero starting height leads to a collapse to 0.
            endHeight = 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With start 0, end 200 and interpolatedTime 0.5, the height is 100; the cast truncates
        // any fraction.
        layoutParams.height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }
}
