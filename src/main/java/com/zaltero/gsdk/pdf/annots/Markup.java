package com.zaltero.gsdk.pdf.annots;

/**
*<p><strong>Description:</strong></p>
*<blockquote>&nbsp;Base class for the markup annotations; holds the native calls several of them
*share (inner rect margin, icon name, line ending styles, vertices).</blockquote>
*/
public class Markup extends Annot {
	/**
	 * Only subclasses construct it; the handle names the native annotation these calls act on.
	 */
	protected Markup(long annotHandle) {
		super(annotHandle);
	}

	/**
	 * The handle is passed on every call rather than read back from Annot.
	 */
	protected native int Na_getInnerRectMargin(long annotHandle, float[] margins);
	protected native int Na_setInnerRectMargin(long annotHandle, float[] margins);
	protected native String Na_GetIconName(long annotHandle, Integer ret);
	protected native int Na_setIconName(long annotHandle, String iconName);
	protected native String[] Na_getLineEndingStyles(long annotHandle, Integer ret);
	protected native int Na_setLineEndingStyles(long annotHandle, String startingStyle, String endingStyle);
	protected native float[] Na_getVertices(long annotHandle, Integer ret);
	protected native int Na_setVertices(long annotHandle, float[] vertices);
}
