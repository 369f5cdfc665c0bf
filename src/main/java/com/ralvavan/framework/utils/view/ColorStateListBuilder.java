/*
 * Collects color and state-set pairs in insertion order and turns them into a ColorStateList, a
 * StateListDrawable of solid colors, or a tinted wrapper around an existing drawable. Each append
 * merges its state arrays into one combined requirement, so every listed state must hold. Order
 * matters because both Android types pick the first entry whose states match, so specific
 * combinations must come before general ones.
 */
package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

public class ColorStateListBuilder {

    /**
     * A negated attribute id means the state must be absent, so each constant pair matches
     * opposite cases.
     */
    public static final int[] ENABLED = new int[] { android.R.attr.state_enabled };
    public static final int[] DISABLED = new int[] { -android.R.attr.state_enabled };

    public static final int[] FOCUSED = new int[] { android.R.attr.state_focused };
    public static final int[] UNFOCUSED = new int[] { -android.R.attr.state_focused };

    public static final int[] ACTIVATED = new int[] { android.R.attr.state_activated };
    public static final int[] DEACTIVATED = new int[] { -android.R.attr.state_activated };

    public static final int[] PRESSED = new int[] { android.R.attr.state_pressed };
    public static final int[] UNPRESSED = new int[] { -android.R.attr.state_pressed };

    public static final int[] CHECKED = new int[] { android.R.attr.state_checked };
    public static final int[] UNCHECKED = new int[] { -android.R.attr.state_checked };

    public static final int[] SELECTED = new int[] { android.R.attr.state_selected };
    public static final int[] UNSELECTED = new int[] { -android.R.attr.state_selected };

    /**
     * Kept in insertion order; index order becomes matching priority in both build methods.
     */
    List<Item> _items = new ArrayList<>();

    /**
     * Example: append(red, ENABLED, PRESSED) stores one item with states {state_enabled,
     * state_pressed}, which matches only when both hold. Calling it with no state arrays stores an
     * empty set, and an empty set matches any state.
     */
    public void append(@ColorInt int color, int[]... states) {
        // merge all the given state sets into a single one
        int length = 0;
        for (int[] state : states) {
            length += state.length;
        }
        int[] _states = new int[length];
        int offset = 0;
        for (int[] state : states) {
            System.arraycopy(state, 0, _states, offset, state.length);
            offset += state.length;
        }

        // Inside the anonymous Item's initializer, _states names the Item field rather than this
        // local array, so the values are read through these finals.
        final int finalColor = color;
        final int[] finalStates = _states;

        _items.add(new Item() {
            {
                _color = finalColor;
                _states = finalStates;
            }
        });
    }

    @NonNull
    public ColorStateList build() {
        // Builds parallel arrays where states[i] pairs with colors[i]; each state array is the
        // item's own array, not a copy.
        int count = _items.size();
        int[][] states = new int[count][];
        int[] colors = new int[count];

        for (int i = 0; i < count; i++) {
            Item item = _items.get(i);
            states[i] = item._states;
            colors[i] = item._color;
        }

        return new ColorStateList(states, colors);
    }

    @NonNull
    public StateListDrawable buildDrawable() {
        StateListDrawable result = new StateListDrawable();

        int count = _items.size();
        for (int i = 0; i < count; i++) {
            Item item = _items.get(i);
            result.addState(item._states, new ColorDrawable(item._color));
        }

        return result;
    }

    /**
     * Tints with a ColorStateList built from the current items, so later appends leave the
     * returned drawable unchanged; callers should use the returned wrapper, which can be a
     * different object from input.
     */
    @Nullable
    public Drawable applyTint(@NonNull Drawable input) {
        Drawable d = DrawableCompat.wrap(input);
        DrawableCompat.setTintList(d, build());
        return d;
    }

    /**
     * Holder for one entry; append fills its fields through an anonymous subclass initializer.
     */
    static class Item {
        int _color;
        int[] _states;
    }
}
