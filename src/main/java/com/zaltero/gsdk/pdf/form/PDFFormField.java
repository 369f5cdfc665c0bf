/*
 * Exposes one named field of a PDF form to Java, passing every query and change through native
 * methods keyed by the owning form's handle and the field name. A field becomes usable only once
 * it has a form: the protected constructor sets it directly, while the public constructor needs a
 * later setForm call, and until then every native-backed method throws PDFException(9999). Each
 * method checks its arguments, then calls its native counterpart, which returns a status code and
 * may fill a boxed holder (Integer, Long, Boolean) or a DefaultAppearance passed to it. A status
 * of 0 is success; many methods also accept -14 and turn it into null, false or -1, while the
 * others throw on any nonzero status. Actions are looked up per trigger and index, and controls
 * per page and index, with controls resolved to Java objects through the form's own map.
 */
package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PDFFormField
{
	/**
	 * Alignment codes read by getAlignment and written by setAlignment, which rejects anything
	 * outside 0..ALIGNMENT_RIGHT (2).
	 */
	public final static int ALIGNMENT_LEFT = 0;
	public final static int ALIGNMENT_CENTER = 1;
	public final static int ALIGNMENT_RIGHT = 2;

	/**
	 * Field kind codes; the public constructor accepts only 0 through TYPE_TEXTFIELD (6), and
	 * getType returns the stored code without asking the native side.
	 */
	public final static int TYPE_UNSPECIFIED = 0;
	public final static int TYPE_PUSHBUTTON = 1;
	public final static int TYPE_CHECKBOX = 2;
	public final static int TYPE_RADIOBUTTON = 3;
	public final static int TYPE_COMBOBOX = 4;
	public final static int TYPE_LISTBOX = 5;
	public final static int TYPE_TEXTFIELD = 6;
	public final static int TYPE_UNKNOWN = 0;

	/**
	 * Bit masks that can be ORed together and passed through getFlags and setFlags; for example
	 * FLAG_READONLY | FLAG_REQUIRED gives 3.
	 */
	public final static int FLAG_READONLY = 1;
	public final static int FLAG_REQUIRED = 2;
	public final static int FLAG_NOEXPORT = 4;
	
	// Text Flag
	public final static int FLAG_TEXT_MULTILINE  = 256;
	public final static int FLAG_TEXT_PASSWORD  = 512;
	public final static int FLAG_TEXT_DONOTSCROLL  = 1024;
	public final static int FLAG_TEXT_COMB  = 2048;
	
	// Choice Flag
	public final static int FLAG_COMBO_EDIT  = 256;
	public final static int FLAG_CHOICE_MULTISELECT  = 256;
	
	// Button Flag
	public final static int FLAG_BUTTON_NOTOGGLETOOFF  = 256;
	/**
	 * The text, choice and button groups reuse the values 256 and 512, so a set bit from getFlags
	 * has to be read against the group that fits this field.
	 */
	public final static int FLAG_BUTTON_RADIOSINUNISON  = 512;

	/**
	 * Action trigger codes; every action method rejects a trigger below 0 or above
	 * TRIGGER_FORMFIELD_FC (3) with error -9 before any native call.
	 */
	public final static int TRIGGER_FORMFIELD_KS  = 0;
	public final static int TRIGGER_FORMFIELD_WF  = 1;
	public final static int TRIGGER_FORMFIELD_WV  = 2;
	public final static int TRIGGER_FORMFIELD_FC  = 3;

	/**
	 * One entry of a choice list: getOptions returns an array of these from native code, and
	 * setOption sends an array of them back, rejecting null entries but not null strings inside an
	 * entry.
	 */
	public static class ChoiceOption
	{
		/** The value of the option. */
		public String optionValue = null;
		/** The label of the option. */
		public String optionLabel = null;
		/** Whether the option is selected. */
		public boolean selected = false;
		/** Whether the option is the default. */
		public boolean defaultSelected = false;
	}

	/**
	 * Input and output of validateKeyStrokeEvent: start and end must satisfy 0 <= start <= end
	 * and, when currentValue is set, must not exceed its length; after the call currentValue holds
	 * the text returned by native code.
	 */
	public static class KeyStrokeEvent
	{
		/** The value after current user input. */
		public String currentValue = null;
		/** The user input value. */
		public String inputValue = null;
		/** The start index in current value to be replaced by user input string.*/
		public int start = 0;
		/** The end index in current value to be replaced by user input string.*/
		public int end = 0;
		/** Whether the user input will be committed when user hit the "Enter" key.*/
		public boolean willCommit = false;
	}
	
	///< private member
	private PDFForm  mForm = null;
	/**
	 * The field name is the only key sent to native code alongside the form handle, so a null or
	 * blank name makes every native-backed method throw 9999.
	 */
	private String   mFieldName = null;
	/**
	 * Only the public constructor sets this; a field made through the protected constructor keeps
	 * TYPE_UNSPECIFIED.
	 */
	private int 	 mFieldType = TYPE_UNSPECIFIED;
	
    /**
     * Binds the field to its form at once, so it can be used straight away; neither argument is
     * checked here, and a null form or blank name is caught later by the per-method guard.
     */
    protected PDFFormField(PDFForm form, String name) 
    {
       mForm = form;
       mFieldName = name;
    }
    
    /**
     * Builds a field that has no form yet; it must be given one through setForm before any
     * native-backed method works. A blank name is rejected with -9 and a type outside 0..6 with
     * -16.
     */
    public PDFFormField(String fieldName, int fieldType) throws PDFException
    {
    	if (fieldName == null || fieldName.trim().length() == 0)
    		throw new PDFException(-9);
    	if (fieldType < 0 || fieldType > TYPE_TEXTFIELD)
    		throw new PDFException(-16);
    	mFieldName = fieldName;
    	mFieldType = fieldType;
    }
    
    /**
     * Attaches or replaces the owning form; every later native call uses this form's handle.
     */
    protected void setForm(PDFForm form)
    {
    	mForm = form;
    }

    /**
     * To get the field Name
     * @return the name of the field
     */
	public String getName()
	{
		return mFieldName;
	}
	 
	/**
	 * Get count actions for the specified field.
	 * 
	 * @param trigger action trigger type
	 * @return count of actions
	 * @throws PDFException
	 */
	public int countActions(int trigger)throws PDFException
	{
        // Same guard as every native-backed method: missing name, missing form or a form handle of
        // 0 all throw 9999 before any native code runs.
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (trigger < 0 || trigger > TRIGGER_FORMFIELD_FC)
            throw new PDFException(-9);
        
        // The native side writes the result into this object, so it must be a fresh instance.
        Integer count = new Integer(-1);
        int ret = Na_countActions(mForm.getHandle(), mFieldName, trigger, count);
        // -14 is not an error here; the method returns whatever the holder then contains, so it is
        // not mapped to a fixed value as getMaxLen does.
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        // Unboxes the holder; since it is never null, this cannot throw.
        return count;
	}
	
	/**
	 * Get action for the specified field.
	 * 
	 * @param trigger    action trigger type
	 * @param index action index, started from 0
	 * @return PDFAction object, return null if failed
	 * @throws PDFException
	 */
	public PDFAction getAction(int trigger, int index)throws PDFException
	{
		PDFAction action = null;
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (trigger < 0 || trigger > TRIGGER_FORMFIELD_FC)
            throw new PDFException(-9);
        // A negative index skips the native call and gives null instead of an exception, unlike a
        // bad trigger, which throws.
        if (index>=0) {
            Long actionHandle = new Long(0L);
            // Native code fills this holder with the action handle; a fresh Long is needed for the
            // same reason as the Integer in countActions.
            int ret = Na_getAction(mForm.getHandle(), mFieldName, trigger, index, actionHandle);
            if (ret != 0 && ret != -14)
                throw new PDFException(ret);
            if (ret != -14) {
            	try {
    				// Builds the PDFAction through its non-public static getAction(long) by
    				// reflection, passing the handle boxed from the holder; any reflection or
    				// invocation failure is printed and leaves action null rather than throwing.
    				Method method = PDFAction.class.getDeclaredMethod("getAction", new Class[]{long.class});
    				method.setAccessible(true);
    				try {
    					action = (PDFAction)method.invoke(null, new Object[]{actionHandle});
	    			} catch (IllegalArgumentException e) {
	    				e.printStackTrace();
	    			} catch (IllegalAccessException e) {
	    				e.printStackTrace();
	    			}	catch (InvocationTargetException e) {
	    				e.printStackTrace();
	    			} 
    				// Restores the accessibility flag; it is reached after invoke because invoke's
    				// exceptions are caught within the inner try.
    				method.setAccessible(false);
    			} catch (SecurityException e) {
					e.printStackTrace();
    			} catch (NoSuchMethodException e) {
    				e.printStackTrace();
    			}
            }
        }
        // Null comes back for a negative index, for a -14 status, or when the reflective call
        // failed.
        return action;
	}
	
	/**
	 * Get alignment of this field.
	 * 
	 * @return alignment: ALIGNMENT_LEFT, ALIGNMENT_CENTER or ALIGNMENT_RIGHT
	 * @throws PDFException
	 */
	public int getAlignment()throws PDFException
	{
	    if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        // Starts at -1; on -14 this value, or whatever native code wrote, is returned as the
        // alignment without being checked against the ALIGNMENT_ constants.
        Integer alignment = new Integer(-1);        
        int ret = Na_getAlignment(mForm.getHandle(), mFieldName, alignment);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return alignment;
	}

	public int getFlags()throws PDFException
	{
	    if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        Integer flag = new Integer(0);
        int ret = Na_getFlags(mForm.getHandle(), mFieldName, flag);
        // Stricter than most getters: -14 is not accepted here and is thrown like any other
        // nonzero status.
        if (ret != 0)
            throw new PDFException(ret);
        return flag;
	}
	
	public int getType()
	{
	    // Answers from the Java-side field, so it gives TYPE_UNSPECIFIED for fields made by the
	    // protected constructor, whatever the document holds.
	    return mFieldType;
	}
	
    public String getDefaultValue() throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        Integer ret = new Integer(0);
        // The string comes back as the return value and the status through the holder, so the
        // status is checked only after the call; on -14 the string is returned as native code gave
        // it.
        String value = Na_getDefaultValue(mForm.getHandle(), mFieldName, ret);
        if (ret.intValue() != 0 && ret.intValue() != -14)
            throw new PDFException(ret);
        return value;
    }
    
    public String getValue() throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        Integer ret = new Integer(0);
        // Same pattern as getDefaultValue: status through the holder, and -14 tolerated without
        // changing the returned string.
        String value = Na_getValue(mForm.getHandle(), mFieldName, ret);
        if (ret.intValue() != 0 && ret.intValue() != -14)
            throw new PDFException(ret);
        return value;
    }

    public int countControls(PDFPage page)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        // The page must be loaded (nonzero handle), because controls are counted per page.
        if (page == null || page.getHandle() == 0) 
            throw new PDFException(-9);

        Integer count = new Integer(0);
        // Counts only this field's controls on the given page, not across the document.
        int ret = Na_countControls(mForm.getHandle(), page.getHandle(), mFieldName, count);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return count;
    }

    /**
     * Retrieve the form control with the index in the page.
     * 
     * @param index index of the control in this page
     * @param page The page that will be retrieved with its index.
     * @return The form control object, or null if it is not found.
     */
    public PDFFormControl getControl(PDFPage page, int index)throws PDFException
    {
    	if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (page == null || page.getHandle() == 0) 
            throw new PDFException(-9);
        
        PDFFormControl control = null;
        if (index>=0) {
            Long formControl = new Long(0L);
            int ret = Na_getControl(mForm.getHandle(), page.getHandle(), mFieldName, index, formControl);
            if (ret != 0 && ret != -14)
                throw new PDFException(ret);
            // A -14 status means no control at that index; otherwise the handle is looked up in
            // the form's map, so the caller gets the form's own PDFFormControl object for it.
            control = (ret == -14)?null:mForm.getFormControlFromMap(formControl);
        }
        return control;
    }

    /**
     * Remove the form control from the form field.
     * 
     * @param control The form control to be removed.
     */
    public void removeControl(PDFFormControl control)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (control == null || control.getHandle() == 0) 
            throw new PDFException(-9);
            
        int ret = Na_removeControl(mForm.getHandle(), mFieldName, control.getHandle());
        // Any nonzero status throws, -14 included, so a control that does not belong to this field
        // is reported as an exception.
        if (ret != 0)
            throw new PDFException(ret);
    }
	
    public DefaultAppearance getDefaultAppearance()throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        DefaultAppearance apperance = new DefaultAppearance();
        int ret = Na_getDefaultAppearance(mForm.getHandle(), mFieldName, apperance);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        // On -14 the appearance filled by native code is dropped and null is returned, so callers
        // must check for null.
        return (ret==-14)?null:apperance;
    }
    
    public String getAlternateName() throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        Integer ret = new Integer(0);
        String alternateName = Na_getAlternateName(mForm.getHandle(), mFieldName, ret);
        // -14 means the field has no alternate name and yields null; any other nonzero status
        // throws.
        if (ret.intValue() == -14)
			alternateName = null;
        else if (ret.intValue() != 0 && ret.intValue() != -14)
            throw new PDFException(ret);
        return alternateName;
    }

    public String getMappingName() throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        Integer ret = new Integer(0);
        String mappingName = Na_getMappingName(mForm.getHandle(), mFieldName, ret);
        if (ret.intValue() == -14)
			mappingName = null;
        else if (ret.intValue() != 0 && ret.intValue() != -14)
            throw new PDFException(ret);
        return mappingName;
    }

    public int getMaxLen()throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        Integer len = new Integer(-1);
        int ret = Na_getMaxLen(mForm.getHandle(), mFieldName, len);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        // -14 is mapped to -1, so callers see -1 when no maximum length is given; for example a
        // field without one returns -1, not 0.
        return (ret == -14)?-1:len;
    }

    public ChoiceOption[] getOptions() throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        Integer ret = new Integer(0);
        ChoiceOption[] option = Na_getOptions(mForm.getHandle(), mFieldName, ret);
        // On -14 the array is set to null even if native code returned one; with status 0 the
        // native array is returned as is.
        if (ret.intValue() == -14)
			option = null;
        else  if (ret.intValue() != 0 && ret.intValue() != -14)
            throw new PDFException(ret);
        return option;
    }

    public int getTopVisibleIndex() throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        Integer index = new Integer(-1);
        int ret = Na_getTopVisibleIndex(mForm.getHandle(), mFieldName, index);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        // Like getMaxLen, -14 becomes -1, so -1 always means there is no top index to report.
        return (ret == -14)?-1:index;
    }

    public boolean setAction(int trigger, int index, PDFAction action)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (trigger < 0 || trigger > TRIGGER_FORMFIELD_FC || action == null || action.getHandle() == 0)
            throw new PDFException(-9);

        boolean bRet = false;
        // A negative index returns false with no native call; true is returned only for status 0
        // and false for -14.
        if (index >= 0) {
            int itemp = Na_setAction(mForm.getHandle(), mFieldName, trigger, index, action.getHandle());

            if (itemp != 0 && itemp != -14)
                throw new PDFException(itemp);
            bRet = (itemp != -14);
        }
        return bRet;
    }
	
	public boolean insertAction(int trigger, int index, PDFAction action)throws PDFException
	{
	    if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (trigger < 0 || trigger > TRIGGER_FORMFIELD_FC || action == null || action.getHandle() == 0)
            throw new PDFException(-9);

        boolean bRet = false;
        if (index >= 0) {
            // Same checks and result rule as setAction; the action must already have a native
            // handle, or -9 is thrown.
            int itemp = Na_insertAction(mForm.getHandle(), mFieldName, trigger, index, action.getHandle());

            if (itemp != 0 && itemp != -14)
                throw new PDFException(itemp);
            bRet = (itemp != -14);
        }
        return bRet;
	}
	
    public boolean removeAction(int trigger, int index)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (trigger < 0 || trigger > TRIGGER_FORMFIELD_FC)
            throw new PDFException(-9);

        boolean bRet = false;
        if (index>=0) {
            // A negative index gives false without a call, and -14 also gives false, so false does
            // not tell the two cases apart.
            int itemp = Na_removeAction(mForm.getHandle(), mFieldName, trigger, index);
            if (itemp != 0 && itemp != -14)
                throw new PDFException(itemp);
            bRet = (itemp != -14);
        }
        return bRet;
    }
    
    public boolean removeAllActions(int trigger)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (trigger < 0 || trigger > TRIGGER_FORMFIELD_FC)
            throw new PDFException(-9);

        boolean bRet = false;
        // No index here, so the native call always runs once the trigger passes its check.
        int itemp = Na_removeAllActions(mForm.getHandle(), mFieldName, trigger);
        if (itemp != 0 && itemp != -14)
            throw new PDFException(itemp);
        bRet = (itemp != -14);
        
        return bRet;
    }

    public boolean validateValue(String value) throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        // Unlike setValue, an empty string is rejected here as well as null.
        if (value == null || value.length() == 0)
            throw new PDFException(-9);

        Boolean isAvail = new Boolean(false);
        int ret = Na_validateValue(mForm.getHandle(), mFieldName, value, isAvail);
        // Any nonzero status throws; the Boolean holder carries the answer only on success.
        if (ret != 0)
            throw new PDFException(ret);
        return isAvail;
    }

    public boolean validateKeyStrokeEvent(KeyStrokeEvent event) throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        // Checks the replaced range before native code sees it: with currentValue "abc", start 1
        // and end 3 pass, while end 4, start -1, or start 2 with end 1 all throw -9. A null
        // currentValue skips the length check.
        if (event == null || event.start > event.end || event.start < 0 || event.end < 0)
            throw new PDFException(-9);
        if (event.currentValue != null && (event.start > event.currentValue.length() || event.end > event.currentValue.length()))
            throw new PDFException(-9);

        Integer ret = new Integer(0);
        Boolean rc = new Boolean(false);

        String value = Na_validateKeyStrokeEvent(mForm.getHandle(), mFieldName, event, rc, ret);
        // currentValue is overwritten before the status check, so the event is changed even when
        // the call then throws.
        event.currentValue = value;
        
        if (ret.intValue() != 0)
            throw new PDFException(ret);
        return rc;
    }

    public void calculate()throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        // Runs the field's calculation in native code; any nonzero status, -14 included, throws.
        int ret = Na_calculate(mForm.getHandle(), mFieldName);
        if (ret != 0)
            throw new PDFException(ret);
    }

    public boolean format()throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        Boolean isFormated = new Boolean(false);
        // The Boolean holder reports whether formatting took place; only status 0 returns it.
        int ret = Na_format(mForm.getHandle(), mFieldName, isFormated);
        if (ret != 0)
            throw new PDFException(ret);
        return isFormated;
    }

    public boolean setAlignment(int alignment)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        // Rejects anything outside ALIGNMENT_LEFT..ALIGNMENT_RIGHT before calling native code.
        if (alignment < 0 || alignment > ALIGNMENT_RIGHT)
            throw new PDFException(-9);
        
        int ret = Na_setAlignment(mForm.getHandle(), mFieldName, alignment);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

	public boolean setFlags(int flags)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        // The flags are passed as given, with no check of which bits are set; combine the FLAG_
        // constants with OR.
        int ret = Na_setFlags(mForm.getHandle(), mFieldName, flags);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

    public boolean setDefaultValue(String value)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        // Only null is rejected; an empty string is passed on to native code.
        if (value == null)
            throw new PDFException(-9);

        int ret = Na_setDefaultValue(mForm.getHandle(), mFieldName, value);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

    public boolean setValue(String value)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (value == null)
            throw new PDFException(-9);

        int ret = Na_setValue(mForm.getHandle(), mFieldName, value);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

    public boolean setDefaultAppearance(DefaultAppearance appearance)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (appearance == null)
            throw new PDFException(-9);
        // Flag 1: font settings are used
        if (((appearance.flags&1) == 1) 
        	&& (appearance.fontSize <= 0 || appearance.font == null 
        		|| appearance.font.getHandle() == 0))
            throw new PDFException(-9);
        
        // Flag 4: text matrix is used
        if (((appearance.flags&4) == 4) 
        	&& appearance.textMatrix == null)
            throw new PDFException(-9);

        // Native code reads the whole appearance object; true is returned only for status 0.
        int ret = Na_setDefaultAppearance(mForm.getHandle(), mFieldName, appearance);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

    public boolean setAlternateName(String alternateName)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        // Null is rejected, but an empty name is passed on unchanged.
        if (alternateName == null)
            throw new PDFException(-9);

        int ret = Na_setAlternateName(mForm.getHandle(), mFieldName, alternateName);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);

    }

    public boolean setMappingName(String mappingName)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        if (mappingName == null)
            throw new PDFException(-9);

        // Same result rule as the other setters: true for 0, false for -14, exception otherwise.
        int ret = Na_setMappingName(mForm.getHandle(), mFieldName, mappingName);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

    public boolean setMaxLen(int maxlen)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        // maxlen is not range-checked here; zero and negative values go straight to native code.
        int ret = Na_setMaxLen(mForm.getHandle(), mFieldName, maxlen);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

    public boolean setOption(ChoiceOption[] options)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);
        // An empty array is rejected as well as null, so this method cannot clear the option list.
        if (options == null || options.length == 0)
            throw new PDFException(-9);
        for (int i=0; i<options.length; i++) {
            if (options[i] == null)
                throw new PDFException(-9);
        }

        // The whole array is handed over in one call, so either status applies to all entries
        // together.
        int ret = Na_setOptions(mForm.getHandle(), mFieldName, options);
        if (ret != 0 && ret != -14)
            throw new PDFException(ret);
        return (ret != -14);
    }

    public boolean setTopVisibleIndex(int index)throws PDFException
    {
        if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) 
            throw new PDFException(9999);

        boolean bRet = false;
        // A negative index returns false without calling native code.
        if (index >= 0) {
            int ret = Na_setTopVisibleIndex(mForm.getHandle(), mFieldName, index);
            if (ret != 0 && ret != -14)
                throw new PDFException(ret);
            bRet = (ret != -14);
        }
        return bRet;
    }
    
    // Native methods
    protected native int Na_countActions(long handle, String field_name, int trigger, Integer pCount);
    
    /**
     * Each native method takes the form handle and field name first; results come back either as
     * the return value or through a fresh boxed holder that native code fills, alongside an int
     * status.
     */
    protected native int Na_getAction(long handle, String field_name, int trigger, int index, Long pAction);
    
    protected native int Na_getAlignment(long handle, String field_name, Integer pAlignment);

    protected native int Na_getFlags(long handle, String field_name, Integer pFlag);
    
    protected native int Na_getType(long handle, String field_name, Integer pType);
    
    protected native String Na_getDefaultValue(long handle, String fieldName, Integer pRet);
    
    protected native String Na_getValue(long handle, String fieldName, Integer pRet);
    
    protected native int Na_countControls(long form_handle, long page_handle, String field_name, Integer pCount);
    
    protected native int Na_getControl(long handle, long page_handle, String field_name, int index, Long pControl);
    
    protected native int Na_removeControl(long handle, String field_name, long control_handle);
    
    protected native int Na_getDefaultAppearance(long handle, String field_name, DefaultAppearance pAppearance);

    protected native String Na_getAlternateName(long handle, String fieldName, Integer pRet);

    protected native String Na_getMappingName(long handle, String fieldName, Integer pRet);

    protected native int Na_getMaxLen(long handle, String fieldName, Integer pLen);

    protected native ChoiceOption[] Na_getOptions(long handle, String fieldName, Integer pRet);

    protected native int Na_getTopVisibleIndex(long handle, String fieldName, Integer pIndex);

    protected native int Na_setAction(long handle, String fieldName, int trigger, int index, long action);

    protected native int Na_insertAction(long handle, String fieldName, int trigger, int index, long action);

    protected native int Na_removeAction(long handle, String fieldName, int trigger, int index);

    protected native int Na_removeAllActions(long handle, String fieldName, int trigger);
    
    protected native int Na_validateValue(long handle, String fieldName, String value, Boolean pIsAvail);
    
    /**
     * Returns the updated text directly and reports both the validation result (pRC) and the
     * status (pRet) through holders.
     */
    protected native String Na_validateKeyStrokeEvent(long handle, String fieldName, 
    		KeyStrokeEvent event, Boolean pRC, Integer pRet);

    protected native int Na_calculate(long handle, String fieldName);
    
    protected native int Na_format(long handle, String fieldName, Boolean pIsFormated);
    
    protected native int Na_setAlignment(long handle, String fieldName, int alignment);
    
    protected native int Na_setFlags(long handle, String fieldName, int flags);
    
    protected native int Na_setDefaultValue(long handle, String fieldName, String value);
    
    protected native int Na_setValue(long handle, String fieldName, String value);

    protected native int Na_setDefaultAppearance(long handle, String fieldName, DefaultAppearance appearance);

    protected native int Na_setAlternateName(long handle, String fieldName, String alternateName);

    protected native int Na_setMappingName(long handle, String fieldName, String mappingName);

    protected native int Na_setMaxLen(long handle, String fieldName, int len);

    protected native int Na_setOptions(long handle, String fieldName, ChoiceOption[] options);

    protected native int Na_setTopVisibleIndex(long handle, String fieldName, int index);
}
