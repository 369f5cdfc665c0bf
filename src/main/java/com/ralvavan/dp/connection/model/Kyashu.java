/*
 * Groups two enums of image request options, each constant carrying the lowercase text that its
 * toString returns. The private constructor keeps the holder class itself from being instantiated.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;

public final class Kyashu {

    public enum ScaleType
    {
        /**
         * Compute the best size ie. fit to contain whole bounds.
         */
        FIT("fit"),

        /**
         * Compute the best size ie. filling bounds and cropping content if necessary.
         */
        FILL("fill");

        private String _text;

        ScaleType(String text)
        {
            this._text = text;
        }

        @Override
        public String toString()
        {
            return _text;
        }

        /**
         * Compares input against each constant's text ignoring case, so FIT, Fit and fit all give
         * FIT. Any other text throws IllegalArgumentException instead of returning null.
         */
        public static ScaleType parse(@NonNull final String input)
        {
            for (ScaleType op : ScaleType.values()) {
                if (op.toString().equalsIgnoreCase(input))
                    return op;
            }

            throw new IllegalArgumentException("Can't parse ScaleType");
        }
    }

    /**
     * Unlike ScaleType, Format has no parse method, so its text only ever flows out through
     * toString.
     */
    public enum Format
    {
        PNG("png"),
        JPG("jpg"),
        ORIGINAL("");

        private String _text;

        Format(String text)
        {
            this._text = text;
        }

        @Override
        public String toString()
        {
            return _text;
        }
    }


    private Kyashu ()
    {}
}
