/*
 * Describes a toolbar docked on one side of the screen through public fields: the side, a
 * background colour, a size and a list of layout elements. The nested Side enum turns integer
 * codes into sides and sides into Android Gravity constants. equals compares all four fields, so
 * two descriptions with the same content match.
 */
package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;
import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class SideToolbarDescription
{
    public Side _side;
    public int _backgroundColor;
    public int _dpSize;
    public List<LayoutElementDescription> _layoutElements;

    /**
     * Only the colour and the list are initialised here; _side stays null and _dpSize stays 0
     * until a caller sets them.
     */
    public SideToolbarDescription()
    {
        _backgroundColor = Color.WHITE;
        _layoutElements = new ArrayList<LayoutElementDescription>();
    }

    public enum Side
    {
		RIGHT(0),
		LEFT(1),
		TOP(2),
        BOTTOM(3);

        private int _value;
        private Side(int rawValue) {
            this._value = rawValue;
        }

        public int getRawValue() {
            return this._value;
        }

        /**
         * Maps codes 0 to 3 onto the enum in the same order as getRawValue, so
         * decodeSide(s.getRawValue()) returns s; any other code, such as 7, falls back to RIGHT.
         */
        public static Side decodeSide(int XMLCode)
            {
            Side result = RIGHT;
            switch (XMLCode) {
                case 0:
                    result = RIGHT;
                    break;
                case 1:
                    result = LEFT;
                    break;
                case 2:
                    result = TOP;
                    break;
                case 3:
                    result = BOTTOM;
                    break;
                default:
                    break;
            }
            return result;
        }

        public static Side decodeFromShowPopupSide(int showPopupSide) {
            Side result = Side.decodeSide(showPopupSide);
            return result;
        }

        /**
         * LEFT has no case of its own and keeps the initial Gravity.LEFT through the default
         * branch.
         */
        public int getGravityEquivalent() {
            int result = Gravity.LEFT;

            switch (this)
            {
                case RIGHT :
                    result = Gravity.RIGHT;
                    break;
                case TOP :
                    result = Gravity.TOP;
                    break;
                case BOTTOM :
                    result = Gravity.BOTTOM;
                    break;

                default:
                   break;
            }

            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o == null || !(o instanceof SideToolbarDescription)) {
            return result;
        }

        SideToolbarDescription so = (SideToolbarDescription)o;

        // The layout element lists are compared element by element through List.equals.
        result =    so._dpSize == this._dpSize &&
                    so._side == this._side &&
                    so._backgroundColor == this._backgroundColor &&
                    so._layoutElements.equals(this._layoutElements);

        return result;
    }
}
