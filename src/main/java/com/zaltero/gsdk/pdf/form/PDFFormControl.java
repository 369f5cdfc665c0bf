package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Widget;

/**
 * Class <CODE>PDFFormControl</CODE> provides method to inherit the base class <code> Widget</code> and
 * to get/set properties of form control.<br>
 */
public class PDFFormControl extends Widget {
	
	/**
	 * A value of 0 means no native control. Every public method except getHandle and
	 * getWidgetAnnot throws 9999 in that case.
	 */
	private long      		mformControlHandle = 0;
	private PDFForm         mForm = null;
	
	/**
	 * Do not allow to create PDFFormControl instance directly.
	 * Instances are cached per form control handle by the owning <CODE>PDFForm</CODE>:
	 * <CODE>getFormControlFromMap</CODE> returns a new PDFFormControl instance if <CODE>formControlHandle</CODE> 
	 * is not cached, otherwise the cached PDFFormControl instance.
	 */
	protected PDFFormControl( PDFForm form, long formControlHandle)
	{
		// The Widget base class gets the same handle, so the widget and form-control views refer
		// to one native object.
		super( formControlHandle );
		mformControlHandle = formControlHandle;
		mForm = form;
	}
	
	/**
	 * Get the current form control's handle.
	 * 
	 * @return <CODE>long</CODE>. The current form control's handle. 
	 */
	@Override
	public long getHandle()
	{
		return mformControlHandle;
	}
	
	/**
	 * Get the widget annotation.
	 * 
	 * @return Widget <CODE>Widget</CODE>. The widget annotation object.
	 */
	public Widget getWidgetAnnot()
	{
		// The control is itself the widget annotation, so no new object or native call is
		// involved.
		return this;
	}	
	
	/**
	 * Get the name of the form field to which the form control belongs.
	 * 
	 * @return String <CODE>String</CODE>. The form field name.
	 * @throws PDFException 
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public String getFieldName() throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String fieldName = Na_getFieldName(mformControlHandle, ret);
		if ( ret != 0 )
			throw new PDFException(ret);
		return fieldName;
	}
	
	/**
	 * Get export value of form control.
	 * 
	 * @return String <CODE>String</CODE>. The form control's export value.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public String getExportValue() throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String exportValue = Na_getExportValue(mformControlHandle, ret);
		// -14 is tolerated, and whatever string the native call returned is passed back without an
		// exception.
		if ( ret != 0 && ret != -14 )
			throw new PDFException(ret);
		return exportValue;
	}
	
	/**
	 * Get whether the form control is selected.
	 * 
	 * @return 	<CODE>true</CODE> means form control is checked, otherwise <CODE>false</CODE> means form control is not checked.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public boolean isChecked() throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		boolean isChecked = Na_isChecked(mformControlHandle, ret);
		if ( ret != 0 )
			throw new PDFException(ret);
		return isChecked;
	}
	
	/**
	 * Get whether the form control is selected by default.
	 * 
	 * @return boolean <CODE>true</CODE> means form control is selected by default, otherwise <CODE>false</CODE> means form control is not selected by default.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public boolean isDefaultChecked() throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		boolean isDefaultChecked = Na_isDefaultChecked(mformControlHandle, ret);
		if ( ret != 0 )
			throw new PDFException(ret);
		return isDefaultChecked;
	}
	
	/**
	 * Set export value of form control.
	 * @param exportValue 	The form control's export value.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	 *							<li>e_ErrParam 		the argument is invalid.
	*							</ul>
	 */
	public void setExportValue(String exportValue) throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		// Empty and whitespace-only values are rejected with -9. Leading and trailing spaces in
		// other values are passed through unchanged.
		if (exportValue == null || exportValue.trim().length() < 1)
			throw new PDFException(-9);
		
		int ret = Na_setExportValue(mformControlHandle, exportValue );
		if ( ret != 0 )
			throw new PDFException(ret);

		
	}
	
	/**
	 * Set form control checked state.
	 * 
	 * @param checked 	<CODE>true</CODE> means form control is checked, otherwise <CODE>false</CODE> means form control is not checked.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public void setChecked(boolean checked) throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		int ret = Na_setChecked(mformControlHandle, checked);
		if ( ret != 0 )
			throw new PDFException(ret);
		
	}
	
	/**
	 * Set form control checked state by default.
	 * 
	 * @param defaultChecked 	<CODE>true</CODE> means form control is selected by default, otherwise <CODE>false</CODE> means form control is not selected by default.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public void setDefaultChecked(boolean defaultChecked) throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		int ret = Na_setDefaultChecked(mformControlHandle, defaultChecked );
		if ( ret != 0 )
			throw new PDFException(ret);
		
	}
	
	/**
	 * Do form control action.
	 * 
	 * @param trigger 			The specified trigger event, from 0 to 9.
	 * @return boolean <CODE>true</CODE> means success, otherwise <CODE>false</CODE> means no corresponding action here.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	 *							<li>e_ErrParam 		the argument is invalid.
	*							</ul>
	 */
	public boolean doJavaScriptAction(int trigger) throws PDFException
	{
		if (mformControlHandle == 0) {
			throw new PDFException(9999);
		}
		
		// trigger must lie in 0..9; anything outside that range is rejected before native code
		// runs.
		if (trigger < 0 || trigger > 9)
			throw new PDFException(-9);
		
		int ret = Na_doJavaScriptAction(mformControlHandle, trigger );
		if ( ret != 0 && ret != -14 )
			throw new PDFException(ret);
		// -14 means the control has no action for this trigger, which is reported as false.
		return ret != -14;
		
	}

	/**
	 * Get the zero based index of the form control in the form defined by <CODE>mForm</CODE>.<br>
	 * 
	 * @return The form control index.
	 * @throws PDFException
	 * 							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 * 
	 */
	public int getIndex() throws PDFException{
		if (mformControlHandle == 0 )
			throw new PDFException(9999);
		
		// The index is relative to the owning form, so both that form's handle and this control's
		// handle must be non-zero. A form detached by clear() makes this throw 9999.
		if (mForm.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// The Integer is an out slot that the native call fills; it is read only after a 0 return.
		Integer index = new Integer(0);
		int ret = Na_getIndex(mForm.getHandle(), mformControlHandle, index);
		if ( ret != 0 )
			throw new PDFException(ret);
		
		return index;
	}
	
    protected native String Na_getFieldName(long formControlHandle, Integer ret);
    protected native String Na_getExportValue(long formControlHandle, Integer ret);
    protected native boolean Na_isChecked(long formControlHandle, Integer ret);
    protected native boolean Na_isDefaultChecked(long formControlHandle, Integer ret);
    protected native int Na_setExportValue(long formControlHandle, String exportValue);
    protected native int Na_setChecked(long formControlHandle, boolean checked);
    protected native int Na_setDefaultChecked(long formControlHandle, boolean defaultChecked);
    protected native int Na_doJavaScriptAction(long formControlHandle, int trigger);
    protected native int Na_getIndex(long formHandle, long formControlHandle, Integer index);
    
  
}
