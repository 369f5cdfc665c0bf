/*
 * Base for the reader's page transition effects. transformPage picks transformPageVertical when
 * the orientation is 1 and transformPageHorizontal for any other value, then calls fadePage if
 * fading is on. Subclasses supply those three steps and use resetView to return pages outside the
 * animated range to neutral, and _useRotation marks subclasses whose effect rotates pages.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

public abstract class AdjustablePageTransformer implements IAdjustablePageTransformer {
    /**
     * Starts at 0, so a new transformer runs the horizontal branch until setOrientation(1) is
     * called.
     */
    private int _orientation = 0;
    /**
     * Off by default; when on, fadePage runs after the transform step, so any alpha it sets
     * replaces the alpha set by the transform.
     */
    private boolean useFade = false;

    protected boolean _useRotation = false;

    @Override
    public int getOrientation() {
        return _orientation;
    }

    @Override
    public void setOrientation(int orientation) {
        this._orientation = orientation;
    }

    public boolean isUseFade() {
        return useFade;
    }

    public void setUseFade(boolean useFade) {
        this.useFade = useFade;
    }

    public boolean getUseRotation() {
        return _useRotation;
    }

    protected abstract void fadePage(View page, float position);

    protected abstract void transformPageHorizontal(View page, float position);

    protected abstract void transformPageVertical(View page, float position);

    /**
     * Set the current view properties as if it was at the center (value by default)
     */
    protected void resetView(final View toReset) {
        toReset.setAlpha(1);
        toReset.setScaleX(1);
        toReset.setScaleY(1);
        toReset.setRotationX(0);
        toReset.setRotationY(0);
        toReset.setRotation(0);
        toReset.setTranslationX(0);
        toReset.setTranslationY(0);
        // setTranslationZ exists only from API 21, so older devices skip this reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toReset.setTranslationZ(0);
    }

    @Override
    public void transformPage(View page, float position) {
        // A null page is ignored rather than passed to the subclass steps.
        if (page == null) {
            return;
        }

        // 1 is the vertical orientation
        if (_orientation == 1) {
            transformPageVertical(page, position);
        } else {
            transformPageHorizontal(page, position);
        }

        if (isUseFade())
            fadePage(page, position);
    }
}
