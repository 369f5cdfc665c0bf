/*
 * Recolors an EditText's text cursor and its three selection handles by reading and writing
 * private fields of TextView and of its editor object through reflection. It reads the resource
 * ids of the current cursor and handle drawables from TextView, loads fresh drawables from those
 * ids, applies the color with SRC_ATOP filters and stores them back into the editor. Any exception
 * along the way, such as a field that does not exist, is caught and logged. Writes made before the
 * failing step stay in place, so the view can end up partly recolored.
 */
package com.ralvavan.framework.utils.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public class EditTextUtils {
    public static void setCursorDrawableColor(EditText editText, int color) {
        try {
            // getDeclaredField only finds fields declared on that exact class, so the lookup is
            // done on TextView and not on the EditText subclass.
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);

            // All four editor fields are resolved before anything is written, so a missing name
            // aborts while the view is still untouched.
            Class<?> editorClass = editor.getClass();
            Field mCursorDrawable = editorClass.getDeclaredField("mCursorDrawable");
            Field mSelectHandleLeft = editorClass.getDeclaredField("mSelectHandleLeft");
            Field mSelectHandleRight = editorClass.getDeclaredField("mSelectHandleRight");
            Field mSelectHandleCenter = editorClass.getDeclaredField("mSelectHandleCenter");

            mCursorDrawable.setAccessible(true);
            mSelectHandleLeft.setAccessible(true);
            mSelectHandleRight.setAccessible(true);
            mSelectHandleCenter.setAccessible(true);

            // The resource ids of the configured cursor and handle drawables are held on TextView
            // itself, not on the editor.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            Field mTextSelectHandleLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
            Field mTextSelectHandleRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
            Field mTextSelectHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");

            mCursorDrawableRes.setAccessible(true);
            mTextSelectHandleLeftRes.setAccessible(true);
            mTextSelectHandleRightRes.setAccessible(true);
            mTextSelectHandleRes.setAccessible(true);

            // getInt reads the ids from this particular EditText, so each view's own configured
            // drawables are the ones recolored.
            int cursorDrawableRes = mCursorDrawableRes.getInt(editText);
            int textSelectHandleLeftRes = mTextSelectHandleLeftRes.getInt(editText);
            int textSelectHandleRightRes = mTextSelectHandleRightRes.getInt(editText);
            int textSelectHandleRes = mTextSelectHandleRes.getInt(editText);

            // The cursor slot receives a two-element array, filled with two separate drawables
            // loaded from the same resource. From Lollipop on, the themed getDrawable overload
            // resolves theme attributes; older versions use the one-argument form.
            Drawable[] drawables = new Drawable[2];
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                drawables[0] = editText.getContext().getResources().getDrawable(cursorDrawableRes, editText.getContext().getTheme());
                drawables[1] = editText.getContext().getResources().getDrawable(cursorDrawableRes, editText.getContext().getTheme());
            } else {
                drawables[0] = editText.getContext().getResources().getDrawable(cursorDrawableRes);
                drawables[1] = editText.getContext().getResources().getDrawable(cursorDrawableRes);
            }
            // SRC_ATOP keeps the drawable's alpha shape and paints the given color over every
            // visible pixel, so the original hue is replaced.
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mCursorDrawable.set(editor, drawables);

            // The same load, filter and store sequence repeats for the left, right and center
            // handles, reusing this one local.
            Drawable drawable;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                drawable = editText.getContext().getResources().getDrawable(textSelectHandleLeftRes, editText.getContext().getTheme());
            } else {
                drawable = editText.getContext().getResources().getDrawable(textSelectHandleLeftRes);
            }
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSelectHandleLeft.set(editor, drawable);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                drawable = editText.getContext().getResources().getDrawable(textSelectHandleRightRes, editText.getContext().getTheme());
            } else {
                drawable = editText.getContext().getResources().getDrawable(textSelectHandleRightRes);
            }
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSelectHandleRight.set(editor, drawable);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                drawable = editText.getContext().getResources().getDrawable(textSelectHandleRes, editText.getContext().getTheme());
            } else {
                drawable = editText.getContext().getResources().getDrawable(textSelectHandleRes);
            }
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mSelectHandleCenter.set(editor, drawable);
        } catch (Exception e) {
            Log.w("EditTextUtils", "Cannot change color in EditText.");
            e.printStackTrace();
        }
    }
}
