package com.zaltero.gsdk.pdf;

import android.graphics.Matrix;

/**
 * The class <code>DefaultAppearance</code> contains information for an annotation's default appearance.
 */
public class DefaultAppearance {
    /** The flag to indicate if field contains font information. */
    public static final int DA_FONT			= 0x0001;
    /** The flag to indicate if field contains text color information. */
    public static final int DA_TEXTCOLOR	= 0x0002;
    /** The flag to indicate if field contains text matrix information. */
    public static final int DA_TEXTMATRIX	= 0x0004;

    /** A flag identifying which fields of the <code>DefaultAppearance</code> structure are valid. */
    public int	flags		= 0;
    /**
     * No DA_* bit covers this field. In flags, DA_FONT | DA_TEXTCOLOR gives 0x0003, marking font
     * and text color as valid.
     */
    public int	reserved	= 0;
    /** The font. */
    public Font		font		= null;
    /** The font size. */
    public float	fontSize	= 0;
    /** The text color. */
    public long		textColor	= 0;
    /** The text matrix. */
    public Matrix	textMatrix	= null;
}
