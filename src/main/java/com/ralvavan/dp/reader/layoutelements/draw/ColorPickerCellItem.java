/*
 * Renders one color picker cell as a rounded button that does not react to input, with a
 * background that stacks a shadow drawable, a fill layer and a border ring. buildUI builds those
 * layers once at construction. updateModel then gives the fill the cell color and makes the border
 * yellow when the cell is selected and white otherwise, so both methods rely on the same layer
 * order.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.adapter.AFItem;

class ColorPickerCellItem extends AFItem<ColorPickerCell> {
    Button                _button;

    public ColorPickerCellItem(Context context) {
        super(context);
        buildUI();
    }

    /**
     * Builds UI widget item composition.
     */
    @SuppressWarnings("deprecation")
    public void buildUI() {
        _button = new Button(getContext());
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(5, 5, 5, 0);
        _button.setLayoutParams(lParams);
        // Not focusable or clickable, so the button does not take focus or consume taps itself.
        _button.setFocusable(false);
        _button.setClickable(false);

        // The eight values are the x and y radii of each of the four corners, here all 10 px.
        float[] radii = new float[8];
        radii[0] = 10f;
        radii[1] = 10f;
        radii[2] = 10f;
        radii[3] = 10f;
        radii[4] = 10f;
        radii[5] = 10f;
        radii[6] = 10f;
        radii[7] = 10f;

        Drawable shadow = getContext().getResources().getDrawable(R.drawable.afdpreaderengine_simpledraw_cellshadow);

        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(radii, null, null));
        bg.getPaint().setColor(Color.RED);

        // The 3 px inset and the inner radii make this layer a 3 px ring rather than a filled
        // shape, so the fill layer stays visible inside it.
        ShapeDrawable border = new ShapeDrawable(new RoundRectShape(radii, new RectF(3f, 3f, 3f, 3f), radii));
        border.getPaint().setColor(Color.WHITE);

        LayerDrawable drawable = new LayerDrawable(new Drawable[] { shadow, bg, border });

        AQViewUtils.setBackgroundDrawable(_button, drawable);
        addView(_button);
    }

    /**
     * Configures the widget item from the current data cell.
     */
    @Override
    public void updateModel(ColorPickerCell model) {
        // Indexes 1 and 2 follow the array order in buildUI (shadow, fill, border); reordering
        // those layers breaks these casts. The cell color is unboxed, so it must not be null.
        LayerDrawable drawable = (LayerDrawable)_button.getBackground();
        ShapeDrawable bg = (ShapeDrawable)drawable.getDrawable(1);
        ShapeDrawable border = (ShapeDrawable)drawable.getDrawable(2);

        bg.getPaint().setColor(model.getColor());
        border.getPaint().setColor(model.isSelected() ? Color.YELLOW : Color.WHITE);
        invalidate();
    }
}
