/*
 * Makes the rows shown by an expand fade in and slide down into place one after another.
 * Collapsing is not animated.
 */
package com.ralvavan.framework.utils.widgets.treelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * A {@link TreeListView} whose newly shown children fade and slide in when an item is expanded.
 */
public class AnimatedTreeListView extends TreeListView {

    /**
     * Length of each row's fade and slide, in milliseconds.
     */
    private static final long DURATION = 250L;

    public AnimatedTreeListView(Context context) {
        super(context);
    }

    public AnimatedTreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onToggled(final int position, final int count, boolean expanding) {
        if (expanding) {
            // The new rows exist only after the next layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    // Child views map to list rows through getFirstVisiblePosition, and only new
                    // rows now on screen animate: position 3 with count 4 covers rows 4 to 7,
                    // ranks 1 to 4.
                    for (int i = 0; i < getChildCount(); i++) {
                        int row = getFirstVisiblePosition() + i;
                        if (row > position && row <= position + count) {
                            animateIn(getChildAt(i), row - position);
                        }
                    }
                }
            });
        }
    }

    private void animateIn(View row, int rank) {
        // true makes the set share one interpolator across both animations.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Each row starts half its own height above its place and moves down to it.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(DURATION);
        // Rows follow one another, 30 ms apart.
        set.setStartOffset(30L * (rank - 1));
        // Rank 1 starts at once and rank 4 after 90 ms, each animation lasting DURATION.
        row.startAnimation(set);
    }
}
