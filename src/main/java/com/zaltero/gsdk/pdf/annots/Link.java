package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Link annotation wrapper. Each method first rejects a zero handle with 9999, then checks its
 * arguments, then calls the native back end. A nonzero return code becomes a PDFException, except
 * -14, which some methods treat as "no value".
 */
public class Link extends Annot {

	/**
	 * Constructs a link instance with a specified link handle.
	 * 
	 * @param handle The link handle.
	 */
	protected Link(long handle) {
		super(handle);
	}

	/**
	 * Get link highlight mode.
	 * 
	 * @return "0" means invert the colors within the link's rectangle. <br>
	 *         "1" means invert the border of the link's rectangle. <br>
	 *         "2" means reverse the link's shading: by toggling between a 3%
	 *         grey inset and an 8% grey border on the bottom and right sides
	 *         when the link is opened. <br>
	 *         "3" means toggle the link to display its down appearance state,
	 *         as when the mouse button is pressed on the link. <br>
	 *         "4" means no highlighting.
	 * 
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; otherwise the error code returned by the back end
	 *            (a missing value is not treated as an error).
	 */
	public int getHighlightingMode() throws PDFException {
		// The handle check comes before any argument check, so an invalid link always reports
		// 9999, even when the arguments are also bad.
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// Passed to the native call as an out-parameter. On -14 it keeps its initial 0, so a
		// missing mode reads as 0.
		Integer hlMode = new Integer(0);
		int ret = Na_getHighLightingMode(mAnnotHandle, hlMode);
		// -14 is not an error here; see the initial value above.
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		return hlMode;
	}

	/**
	 * Set link highlight mode.
	 * 
	 * @param hlMode
	 *            "0" means invert the colors within the link's rectangle. <br>
	 *            "1" means invert the border of the link's rectangle. <br>
	 *            "2" means reverse the link's shading: by toggling between a 3%
	 *            grey inset and an 8% grey border on the bottom and right sides
	 *            when the link is opened. <br>
	 *            "3" means toggle the link to display its down appearance
	 *            state, as when the mouse button is pressed on the link. <br>
	 *            "4" means no highlighting.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if the mode is outside 0 to 4; -16 if the mode
	 *            is "4"; otherwise the error code returned by the back end.
	 */
	public void setHighLightingMode(int hlMode) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		if (hlMode > 4 || hlMode < 0) {
			throw new PDFException(-9);
		}

		// Mode 4 passes the range check but is still rejected, so "no highlighting" can be read
		// but never set.
		if (hlMode == 4) {
			throw new PDFException(-16);
		}

		int ret = Na_setHighLightingMode(mAnnotHandle, hlMode);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Get link quadpoints.
	 * 
	 * @return The quadpoints of the link, or null if the link has none.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; otherwise the error code returned by the back end.
	 */
	public QuadpointsF[] getQuadPoints() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		Integer ret = new Integer(0);
		// The status comes back through "ret"; the array is the return value.
		QuadpointsF[] points = Na_getQuadPoints(mAnnotHandle, ret);
		if (ret.intValue() != 0
				&& ret.intValue() != -14) {
			throw new PDFException(ret);
		}

		// On -14 the result is forced to null, whatever array the native call returned.
		if (ret.intValue() == -14) {
			points = null;
		}

		return points;
	}

	/**
	 * Set link quadpoints.
	 * 
	 * @param quadPoints
	 *            The array of quadpoints needed to set.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if "quadPoints" is null, empty or contains a
	 *            null element; otherwise the error code returned by the back
	 *            end.
	 */
	public void setQuadPoints(QuadpointsF[] quadPoints) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		if (quadPoints == null || quadPoints.length == 0) {
			throw new PDFException(-9);
		}

		// Every element is checked before the native call, so the back end never receives a null
		// entry.
		for (int i = 0; i < quadPoints.length; i++) {
			if (quadPoints[i] == null) {
				throw new PDFException(-9);
			}
		}

		int ret = Na_setQuadPoints(mAnnotHandle, quadPoints);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Count link actions of the specified trigger.
	 * 
	 * @param trigger The action trigger, from 0 to 9.
	 * @return The number of actions.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if "trigger" is out of range; otherwise the error
	 *            code returned by the back end.
	 */
	public int countActions(int trigger) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// Valid triggers are 0 to 9 inclusive, ten values in all; the other action methods use the
		// same bounds.
		if (trigger < 0 || 9 < trigger) {
			throw new PDFException(-9);
		}

		Integer count = new Integer(0);
		int ret = Na_countActions(mAnnotHandle, trigger, count);
		if (ret != 0) {
			throw new PDFException(ret);
		}

		return count;
	}

	/**
	 * Get one action of the link annotation.
	 * 
	 * @see #countActions(int)
	 * 
	 * @param trigger
	 *            The action trigger, see {@link #countActions(int)}.
	 * @param index 0 based index, the max value is (action_count - 1). To get
	 *            the count of actions, see function {@link #countActions(int)}.
	 * @return The pdf action object, or null if "index" is negative, there is
	 *         no such action, or the action could not be created.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if "trigger" is out of range; otherwise the error
	 *            code returned by the back end.
	 */
	public PDFAction getAction(int trigger, int index) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		if (trigger < 0 || trigger > 9) {
			throw new PDFException(-9);
		}

		// A negative index returns null without reaching the back end, rather than throwing.
		if (index < 0) {
			return null;
		}

		Long actionDataHandle = new Long(0);
		int ret = Na_getAction(mAnnotHandle, trigger, index, actionDataHandle);
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		PDFAction action = null;
		// On -14 no action is built and null is returned.
		if (ret != -14) {
			// PDFAction.getAction(long) is not public, so it is called by reflection.
			Class<PDFAction> clazz = PDFAction.class;
			try {
				// Any reflection failure is printed and swallowed, so the caller gets null instead
				// of an exception.
				Method method = clazz.getDeclaredMethod("getAction", long.class);
				method.setAccessible(true);
				try {
					// The receiver is null, so getAction(long) must be static. The Long argument
					// is unboxed to match the long parameter.
					action = (PDFAction) method.invoke(null, actionDataHandle);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Still runs after the three caught invoke failures, because the inner block
				// handles them.
				method.setAccessible(false);

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		return action;
	}

	/**
	 * Set one action of the Link annotation.
	 * 
	 * @param trigger
	 *            The action trigger, see {@link #countActions(int)}.
	 * @param index 0 based index, the max value is (action_count - 1). If
	 *            parameter "index" is greater than or equal to action_count,
	 *            then new action will appended to action list, the max value is
	 *            action_count. To get the count of actions, see function
	 *            {@link #countActions(int)}.
	 * @param action New action that to be set.
	 * @return <code>true</code> if the action was set; <code>false</code> if
	 *         "index" is negative or the back end reports no value.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if "trigger" or "action" is invalid; otherwise
	 *            the error code returned by the back end.
	 */
	public boolean setAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		// A non-null action with handle 0 is rejected like a null one.
		if (action == null
				|| action.getHandle() == 0 || trigger < 0 || trigger > 9) {
			throw new PDFException(-9);
		}

		// A negative index returns false without reaching the back end.
		if (index < 0) {
			return false;
		}

		int ret = Na_setAction(mAnnotHandle, trigger, index, action.getHandle());
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		// -14 is reported as false; any other code that got this far is 0.
		return ret != -14 ? true : false;
	}

	/**
	 * Insert one action to link.
	 * 
	 * @param trigger
	 *            The action trigger, see {@link #countActions(int)}.
	 * @param index 0 based index, the max value is (action_count - 1). If
	 *            parameter "index" is greater than or equal to action_count,
	 *            then new action will appended to action list, the max value is
	 *            action_count. To get the count of actions, see function
	 *            {@link #countActions(int)}.
	 * @param action Pdf action object.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if "trigger" or "action" is invalid; otherwise
	 *            the error code returned by the back end.
	 */
	public void insertAction(int trigger, int index, PDFAction action) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		if (action == null
				|| action.getHandle() == 0 || trigger < 0 || trigger > 9) {
			throw new PDFException(-9);
		}

		// Unlike setAction, a negative index is not filtered here and goes to the back end as
		// given.
		int ret = Na_insertAction(mAnnotHandle, trigger, index, action.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Remove one action of the Link annotation.
	 * 
	 * @param trigger
	 *            The action trigger, see {@link #countActions(int)}.
	 * @param index 0 based index, the max value is (action_count - 1).
	 * @return <code>true</code> if the action was removed; <code>false</code>
	 *         if "index" is negative or the back end reports no value.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if "trigger" is out of range; otherwise the error
	 *            code returned by the back end.
	 */
	public boolean removeAction(int trigger, int index) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		if (trigger < 0 || 9 < trigger) {
			throw new PDFException(-9);
		}
		
		// A negative index returns false without reaching the back end.
		if (index < 0) {
			return false;
		}

		int ret = Na_removeAction(mAnnotHandle, trigger, index);
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		return ret != -14 ? true : false;
	}

	/**
	 * Remove all actions of the Link annotation.
	 * 
	 * @param trigger The action trigger, see {@link #countActions(int)}.
	 * @return <code>true</code> if actions were removed; <code>false</code> if
	 *         the back end reports no value.
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; -9 if "trigger" is out of range; otherwise the error
	 *            code returned by the back end.
	 */
	public boolean removeAllActions(int trigger) throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}

		if (trigger < 0 || 9 < trigger) {
			throw new PDFException(-9);
		}

		int ret = Na_removeAllActions(mAnnotHandle, trigger);
		if (ret != 0 && ret != -14) {
			throw new PDFException(ret);
		}

		// -14 maps to false; 0 maps to true.
		return ret != -14 ? true : false;
	}

	/**
	 * Reset the appearance streams of Link annotation.
	 * 
	 * @exception PDFException Error code 9999 if the handle of the link is
	 *            invalid; otherwise the error code returned by the back end.
	 */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		
		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
}
