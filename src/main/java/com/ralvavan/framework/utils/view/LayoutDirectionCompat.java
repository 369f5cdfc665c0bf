/*
 * Resolves a view's layout direction to LTR or RTL for views that implement
 * LayoutDirectionViewCompat; every other view resolves to LTR. LOCALE always gives LTR, and
 * INHERIT takes the parent's result recursively.
 */
package com.ralvavan.framework.utils.view;

import android.view.View;

public class LayoutDirectionCompat {

    public enum Directions {
        LTR,
        RTL,
        INHERIT,
        LOCALE
    }

    public interface LayoutDirectionViewCompat {
        Directions getLayoutDirectionCompat();
        void setLayoutDirectionCompat(Directions layoutDirection);
    }

    /**
     * A null direction means use the view's own declared one, which is how the recursive parent
     * call works.
     */
    public static Directions resolveLayoutDirection(View v, Directions layoutDirection) {
        Directions direction = Directions.LTR;
        if (LayoutDirectionViewCompat.class.isInstance(v)) {
            LayoutDirectionViewCompat ldviewCompat = (LayoutDirectionViewCompat) v;

            if (layoutDirection == null) {
                layoutDirection = ldviewCompat.getLayoutDirectionCompat();
            }

            int ordinal = layoutDirection.ordinal();
            int directionInheritOrdinal = Directions.INHERIT.ordinal();
            if (layoutDirection == Directions.LOCALE) {
                direction = Directions.LTR;
            } else if (layoutDirection == Directions.INHERIT && v.getParent() instanceof View) {
                direction = resolveLayoutDirection((View) v.getParent(), null);
            } else if (ordinal == directionInheritOrdinal) {
                direction = Directions.LTR;
            } else {
                direction = layoutDirection;
            }
        }

        return direction;
    }
}
