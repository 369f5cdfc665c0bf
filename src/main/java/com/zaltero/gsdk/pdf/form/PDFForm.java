package com.zaltero.gsdk.pdf.form;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Class <CODE>PDFForm</CODE> used to process form fields and form controls through the interface.<br>
 */
public class PDFForm
{
	/**
	 * Form Alignment type: Left align.
	 */
	public static final int ALIGNMENT_LEFT = 0;

	/**
	 * Form Alignment type: Center align.
	 */
	public static final int ALIGNMENT_CENTER = 1;

	/**
	 * Form Alignment type: Right align.
	 */
	public static final int ALIGNMENT_RIGHT = 2;

	/**
	 * A value of 0 means no native form is attached. Every public method except endFormFiller
	 * checks this first and throws PDFException(9999) when it is 0.
	 */
	private long 			mFormHandle = 0;
	private PDFDocument 	mDocument = null;

	/**
	 * Save all the form fields which are created from <CODE>PDFForm</CODE> class.
	 */
	protected HashMap<String, Object> 	mFormFileds = null;

	/**
	 * Save all the form controls which are created from <CODE>PDFForm</CODE> class.
	 */
	protected HashMap<Long, Object> 	mFormControls = null;

	/** PDFFormFiller instance. */
	private PDFFormFiller 	mFormFiller = null;


	/**
	 * Binds this wrapper to an existing native form handle. The handle is not validated here, so a
	 * 0 handle yields a form on which every handle-checked call throws 9999.
	 */
	protected PDFForm( PDFDocument doc, long handle )
	{
		mFormHandle = handle;
		mDocument = doc;
		mFormFileds = new HashMap<String, Object>();
		mFormControls = new HashMap<Long, Object>();
	}

	/**
	 * Reads the file's mode through FileHandler's non-public getFileMode by reflection. If the
	 * method cannot be found or invoked, the stack trace is printed and -1 is returned, so callers
	 * see "not mode 1".
	 */
	private int getFileMode( FileHandler file )
	{
		int mode = -1;
		try
		{
			Class<FileHandler> clazz = FileHandler.class;
			// getDeclaredMethod finds the method only when it is declared on FileHandler itself,
			// not when it is inherited.
			Method method =  clazz.getDeclaredMethod("getFileMode");	
			// Needed because the method is not public; without it, invoke throws
			// IllegalAccessException and the result stays -1.
			method.setAccessible(true);
			
			try {
				mode = (Integer) method.invoke(file);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Restores the accessibility flag once the call is made. It is skipped only when
			// getDeclaredMethod itself throws.
			method.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return mode;
	}
	
	/**
	 * Clears only the control cache and leaves both maps in place, unlike clear(), which also
	 * resets the handle and nulls the maps.
	 */
	private void empty()
	{
		synchronized (mFormControls) {
			if ( mFormControls != null && !mFormControls.isEmpty() )
			{
				mFormControls.clear();
			}
		}
	}

	/**
	 * Static factory that builds a form for the given document and native handle. No checks are
	 * made on either argument.
	 */
	private static PDFForm getForm(PDFDocument doc, long handle)
	{
		return new PDFForm(doc, handle);
	}

	/**
	 * Detaches the wrapper. The handle is zeroed first, so any later public call fails fast with
	 * 9999 instead of reaching native code. After this, the maps are null.
	 */
	private  void clear()
	{
		mFormHandle = 0;

		synchronized (mFormControls) {
			mFormControls.clear();
			mFormControls = null;
		}
		synchronized (mFormFileds) {
			mFormFileds.clear();
			mFormFileds = null;
		}
	}

	/**
	 * Keeps exactly one PDFFormControl per native control handle, so repeated lookups of the same
	 * control return the same object. The lock makes the get-then-put step atomic.
	 */
	protected PDFFormControl getFormControlFromMap( Long formControlHandle )
	{
		synchronized (mFormControls) {
			PDFFormControl formControl = (PDFFormControl)mFormControls.get(formControlHandle);
			if ( formControl == null )
			{
				PDFFormControl control = new PDFFormControl( this, formControlHandle);
				mFormControls.put(formControlHandle, control);
				formControl = control;
			}
			return formControl;
		}
	}

	/**
	 * Get the handle of current PDFForm object.
	 *
	 * @return  Native form handle.
	 */
	public long getHandle()
	{
		return mFormHandle;
	}

	/**
	 * Get document which this form belongs to.
	 *
	 * @return <CODE>PDFDocument</CODE>. The form's document.
	 */
	public PDFDocument getDocument()
	{
		return mDocument;
	}

	/**
	 *	Count the form fields which are specified by the <CODE>filter</CODE> parameter.<br>
	 *
	 *	@param	filter		The field filter.
	 *	@return 			The number of form fields which match the filter.
	 *	@throws PDFException
	 *						<ul>
	 *						<li>e_errHandle 	this form is not loaded in a document.
	 *						</ul>
	 */
	public int countFields(String filter) throws PDFException
	{
		// 9999 is the "form not loaded" error that every handle-checked method throws.
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// The Integer is passed to the native call as an out slot and read back after a 0 return.
		Integer count = new Integer(0);
		int ret = Na_countFields(mFormHandle, filter, count);
		if (ret != 0)
			throw new PDFException(ret);

		return count;
	}

	/**
	 *	Get a form field by the filter and its zero based index.<br>
	 *
	 *	@param filter	The field filter.
	 *	@param index	The zero based index of the field. A negative index gives <CODE>null</CODE>.
	 *	@return 		<CODE>PDFFormField</CODE>, or <CODE>null</CODE> if no field is found.
	 *	@throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	*					</ul>
	 */
	public PDFFormField getField(String filter, int index) throws PDFException
	{
		PDFFormField formfield = null;
		if(mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// A negative index never reaches native code; the method simply returns null.
		if(index >= 0)
		{
			Integer fieldType = new Integer(0);
			Integer ret = new Integer(0);
			String fieldName = Na_getField(mFormHandle, filter, index, fieldType, ret);
			// -14 is treated as "no field at this index" and turns into a null result. Any other
			// non-zero code is thrown.
			if ( ret != 0 && ret != -14 )
				throw new PDFException(ret);
			if ( ret != -14 ) {
				// Fields are cached by name, so asking again for the same name returns the same
				// PDFFormField with its form already set.
				synchronized (mFormFileds) {
					formfield = (PDFFormField)mFormFileds.get(fieldName);
					if ( formfield == null ) {
						formfield = new PDFFormField(fieldName, fieldType);
						formfield.setForm(this);
						mFormFileds.put(fieldName, formfield);
					}
				}
			}
		}
		return formfield;
	}

	/**
	 *	Create a new field and add form control to the page.
	 *
	 *	@param 	page	The page to place the form control on.
	 *	@param 	field 	The form field to be added.
	 *	@param	rect	The bounding rectangle for a widget.
	 *	@return 		<CODE>PDFFormControl</CODE> The new created form control comprising the form field.
	 *	@throws 		PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	 *					<li>e_ErrParam 		the argument is invalid.
	*					</ul>
	**/
	public PDFFormControl addField(PDFPage page, PDFFormField field, RectF rect) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// -9 is the parameter error (e_ErrParam). A page whose handle is 0 is rejected the same
		// way as a null page.
		if( page == null || page.getHandle() == 0 || field == null || rect == null) {
			throw new PDFException(-9);
		}

		Long formControlHandle = new Long(0);
		int ret = Na_addField(mFormHandle, page.getHandle(), field.getName(), field.getType(), rect, formControlHandle);
		if ( ret != 0 )
			throw new PDFException(ret);
		// The field is bound to this form only after the native add succeeds. On failure the field
		// is left untouched.
		field.setForm(this);
		// The new control goes through the cache, so a later hit-test on it returns this same
		// object.
		return getFormControlFromMap(formControlHandle);
	}

	/**
	 * Remove the named form field from the document.
	 *
	 * @param field  The form field to be removed.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	*					</ul>
	 */
	public void removeField(PDFFormField field) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		if(field == null)
			throw new PDFException(-9);

		// Only the native field is removed. Any cached PDFFormField or PDFFormControl objects for
		// it stay in the maps.
		int ret = Na_removeField(mFormHandle, field.getName());
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 *	Get form control at specified page position.<br>
	 *
	 *	@param 	page			The specified page.
	 *	@param 	point			Page position relative to the PDF page.
	 *	@param 	tolerance		[in] A distance, in page coordinates, that is used to distinguish real hits on individual
	 *							controls in a complex form field.
	 *	@param 	typeFilter		The form field type filter, from 0 to 6.
	 *	@return 				<CODE>PDFFormControl</CODE> The identified form control,
	 *							or <CODE>null</CODE> if no control is found at the specified position.
	 *	@throws PDFException
	 *							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public PDFFormControl getControlAtPos(PDFPage page, PointF point, float tolerance, int typeFilter) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// typeFilter must lie in 0..6, matching the field type range used by validateFieldName.
		if(page == null || page.getHandle() == 0 || point == null || typeFilter < 0 || typeFilter > 6)
			throw new PDFException(-9);

		Long formControlHandle = new Long(0);
		int ret = Na_getControlAtPos(mFormHandle, page.getHandle(), point.x, point.y, tolerance, typeFilter, formControlHandle);
		if ( ret != 0 && ret != -14 )
			throw new PDFException(ret);
		// -14 means nothing was hit and gives null. Any other success goes through the control
		// cache.
		return ( ret == -14 ) ? null : getFormControlFromMap(formControlHandle);
	}

	/**
	 *	Get form control at specified device position.<br>
	 *
	 *	@param 	page			The specified page.
	 *	@param 	matrix			[in] A transformation matrix that represents the relationship between page coordinate and device coordinate.
	 *	@param 	point			Device position relative to the device's matrix.
	 *	@param 	tolerance		A distance, in device coordinates, that is used to distinguish real hits on individual controls in a complex form field.
	 *	@param 	typeFilter		The form field type filter, from 0 to 6.
	 *	@return 				The identified form control, or <CODE>null</CODE> if no control is found at the specified position.
	 *	@throws PDFException
	 *							<ul>
	 *							<li>e_errHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public PDFFormControl getControlAtDevicePos(PDFPage page, Matrix matrix, Point point, float tolerance, int typeFilter) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// Same rules as getControlAtPos, plus a non-null matrix. The device point is in integer
		// pixels, unlike the float page point.
		if(page == null || page.getHandle() == 0 || point == null || matrix == null || typeFilter < 0 || typeFilter > 6)
			throw new PDFException(-9);

		Long formControlHandle = new Long(0);
		int ret = Na_getControlAtDevicePos(mFormHandle, page.getHandle(), matrix, point.x, point.y, tolerance, typeFilter, formControlHandle);
		if ( ret != 0 && ret != -14 )
			throw new PDFException(ret);

		return ( ret == -14 ) ? null : getFormControlFromMap(formControlHandle);
	}

	/**
	 * Get the default appearance that is used when adding a new form field.<br>
	 *
	 * @return <CODE>DefaultAppearance</CODE>. The form's default appearance.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	*					</ul>
	 */
	public DefaultAppearance getDefaultAppearance() throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		DefaultAppearance apperance = new DefaultAppearance();
		int ret = Na_getDefaultAppearance(mFormHandle, apperance);
		if ( ret != 0 )
			throw new PDFException(ret);
		return apperance;
	}

	/**
	 * Get the alignment of the text in an variable text form field.
	 *
	 * @return 	<CODE>int</CODE> The alignment of the form controls.
	 * @throws PDFException
	 *						<ul>
	 *						<li>e_ErrHandle 	this form is not loaded in a document.
	*						</ul>
	 */
	public int getAlignment() throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		Integer alignment = new Integer(0);
		int ret = Na_getAlignment(mFormHandle, alignment);
		if ( ret != 0 )
			throw new PDFException(ret);

		return alignment;
	}

	/**
	 * Get the boolean value indicating whether the document's interactive form should have its field appearances
	 * generated automatically.
	 *
	 * @return  <CODE>boolean</CODE> <CODE>true</CODE> means the form's field appearances should be generated automatically.
	 * @throws PDFException 
	 * 						<ul>
	 *						<li>e_ErrHandle 	this form is not loaded in a document.
	 *						</ul>
	 */
	public boolean needConstructAppearances() throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		Integer ret = new Integer(0);
		boolean flag = Na_needConstructAppearances(mFormHandle, ret);
		// Errors arrive through the Integer out slot, so the boolean returned by the native call
		// is used only when that slot holds 0.
		if ( ret != 0 )
			throw new PDFException(ret);
		return flag;
	}

	/**
	 * This interface is used to check the field name availability.
	 *
	 * @param  fieldName   			The field name to be validated.
	 * @param  fieldType 			The field's type, from 0 to 6.
	 *
	 * @return  <CODE>boolean</CODE> <CODE>true</CODE> means form field name is allowed, otherwise <CODE>false</CODE> means form field name is not allowed.
	 * @throws PDFException 
	 *							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	 *							<li>e_ErrParam 		the argument is invalid.
	*							</ul>
	 */
	public boolean validateFieldName(String fieldName, int fieldType) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// Names that are empty or whitespace-only are rejected before the native call; fieldType
		// uses the same 0..6 range.
		if(fieldName == null || fieldName.trim().length() == 0 || fieldType < 0 || fieldType > 6)
			throw new PDFException(-9);

		Integer ret = new Integer(0);
		boolean flag = Na_validateFieldName(mFormHandle, fieldName, fieldType, ret);
		if ( ret != 0 )
			throw new PDFException(ret);
		return flag;
	}

	/**
	 * Get form field list in calculation order.
	 *
	 * @return  <CODE>String[]</CODE> The form fields list.
	 * @throws PDFException 
	 *						<ul>
	 *						<li>e_ErrHandle 	this form is not loaded in a document.
	*						</ul>
	 */
	public String[] getFieldsInCalculationOrder() throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		Integer ret = new Integer(0);
		String[] order = Na_getFieldsInCalculationOrder(mFormHandle, ret);
		if ( ret != 0 )
			throw new PDFException(ret);
		return order;
	}

	/**
	 * Reset form fields to their default values.
	 *
	 * @param  fieldNames   	Field names to be included or excluded.
	 * @param  bInclude    	  	<CODE>true</CODE> means the <CODE>fieldNames[]</CODE> list contain fields to 
	 * 							be included, while <CODE>false</CODE> means fields to be excluded. 
	 * @throws PDFException 
	 *							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	*							</ul>
	 */
	public void reset(String[] fieldNames, boolean bInclude) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// No null check is made here, so a null fieldNames array is passed to native code as is.
		int ret = Na_reset(mFormHandle, fieldNames, bInclude);
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 * Set the default appearance used when creating a new form field.<br>
	 * If the font size flag is set, a positive font size and a loaded font are required.
	 *
	 * @param appearance <CODE>DefaultAppearance</CODE> containing a font, font size, and text color.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	 * 					<li>e_ErrParam 		the argument is invalid.
	*					</ul>
	 */
	public void setDefaultAppearance(DefaultAppearance appearance) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		if(appearance == null)
			throw new PDFException(-9);
		// Bit 1 of flags marks the font size as set. In that case a size above 0 and a font with a
		// non-zero handle are required; for example, flags 1 with fontSize 0 throws -9.
		if((appearance.flags & 1) == 1 && (appearance.fontSize <= 0 || appearance.font == null || appearance.font.getHandle() == 0))
			throw new PDFException(-9);

		int ret = Na_setDefaultAppearance(mFormHandle, appearance);
		if (ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Set the alignment of the text in a variable text form field.
	 *
	 * @param	alignment the text alignment, which determines the alignment of the form controls. One of the following values:<br>
	 *						<ul>
	 *						<li>ALIGNMENT_LEFT,		= 0	   Left-justified text.</li>
	 *						<li>ALIGNMENT_CENTER,	= 1    Centered text.</li>
	 *						<li>ALIGNMENT_RIGHT,	= 2	   Right-justified text.</li>
	 * 						</ul>
	 * @throws PDFException
	 * 					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	 *					<li>e_ErrParam 		the argument is invalid.
	*					</ul>
	 */
	public void setAlignment(int alignment) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// Only ALIGNMENT_LEFT, ALIGNMENT_CENTER or ALIGNMENT_RIGHT (0..2) are accepted.
		if( alignment < 0 || alignment > 2 )
			throw new PDFException(-9);

		int ret = Na_setAlignment(mFormHandle, alignment);
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 * Set the boolean value, indicating whether the document's interactive form should have its field appearances
	 * generated automatically.
	 *
	 * @param needConstruct	The flag indicating that the form's field appearances should be generated automatically.
	 * @throws PDFException
	 *							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	 *							</ul>
	 */
	public void setConstructAppearancesFlag(boolean needConstruct) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		int ret = Na_setConstructAppearances(mFormHandle, needConstruct);
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 * Rename field's name with new field's name.
	 *
	 * @param  fieldName   		Original field's name
	 * @param  newFieldName 	New field's name
	 * @return <CODE>boolean</CODE> <CODE>true</CODE> means success, otherwise <CODE>false</CODE> means failed.
	 * @throws PDFException
	 *							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	 *							<li>e_ErrParam 		the argument is invalid.
	*							</ul>
	 */
	public boolean renameField(String fieldName, String newFieldName) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		if(fieldName == null || fieldName.trim().length() == 0 || newFieldName == null || newFieldName.trim().length() == 0)
			throw new PDFException(-9);

		int ret = Na_renameField(mFormHandle, fieldName, newFieldName);
		if ( ret != 0 && ret != -14 )
			throw new PDFException(ret);
		// -14 means the rename was refused, and it is reported as false rather than thrown.
		if( ret == -14 )
			return false;
		// Drops the cache entries for both names, so a later getField that returns newFieldName
		// builds a field object that carries the new name.
		synchronized (mFormFileds) {
			mFormFileds.remove(fieldName);
			mFormFileds.remove(newFieldName);
			return true;
		}

	}

	/**
	 * Set form field's calculation order.
	 *
	 * @param fieldNames An array of fields' names.
	 * @return <CODE>boolean</CODE> <CODE>true</CODE> means success, otherwise <CODE>false</CODE> means failed.
	 * @throws PDFException
	 *							<ul>
	 *							<li>e_ErrHandle 	this form is not loaded in a document.
	 *							<li>e_ErrParam 		the argument is invalid.
	*							</ul>
	 */
	public boolean setFieldsInCalculationOrder(String[] fieldNames) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// An empty array is rejected the same way as null.
		if(fieldNames == null || fieldNames.length <= 0)
			throw new PDFException(-9);

		int ret = Na_setFieldsInCalculationOrder(mFormHandle, fieldNames);
		if ( ret != 0 && ret != -14 )
			throw new PDFException(ret);
		// -14 is reported as false. Every other non-zero code has already been thrown.
		return ret != -14;
	}

	/**
	 * Begins form filling operations.
	 * This is a required step prior to executing any form filling operations.
	 * An already created form filler is returned again.
	 *
	 * @return The current form filler instance.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	*					</ul>
	 */
	public PDFFormFiller beginFormFiller() throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		// A filler created earlier is returned as is until endFormFiller resets mFormFiller.
		if(mFormFiller != null) return mFormFiller;

		Long formFillerHandler = new Long(0);
		int ret = Na_beginFormFiller(mFormHandle, formFillerHandler);
		if ( ret != 0 )
			throw new PDFException(ret);

		mFormFiller = new PDFFormFiller(this, formFillerHandler);
		return mFormFiller;
	}

	/**
	 * Ends form filling.
	 *
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrParam 		the form filler is not begun by {@link PDFForm#beginFormFiller}.
	*					</ul>
	 */
	public void endFormFiller() throws PDFException
	{
		// Only the filler is checked, not mFormHandle, so this can run after the form handle is
		// zeroed as long as a filler exists.
		if(mFormFiller == null || mFormFiller.getHandle() == 0) {
			throw new PDFException(-9);
		}

		int ret = Na_endFormFiller(mFormFiller.getHandle());
		if ( ret != 0 )
			throw new PDFException(ret);
		mFormFiller = null;
	}

	/**
	 * Export form field data to a Forms Data Format(FDF) file.
	 *
	 * @param fdfFile <CODE>FileHandler</CODE> The file to receive the exported data.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	 *					<li>e_ErrParam 		the argument is invalid.
	*					</ul>
	 */
	public void exportToFDF(FileHandler fdfFile) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		if(fdfFile == null || fdfFile.getHandle() == 0)
			throw new PDFException(-9);

		// Exports reject files whose mode is 1. The imports below require mode 1, so one
		// FileHandler cannot serve both directions.
		if(getFileMode(fdfFile) == 1)
			throw new PDFException(-1);
		
		int ret = Na_exportToFDF(mFormHandle, fdfFile.getHandle());
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 * Import form data from a Forms Data Format(FDF) file.
	 *
	 * @param fdfFile The file to provides the form values.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	 *				 	<li>e_errParam 		the argument is invalid.
	*					</ul>
	 */
	public void importFromFDF(FileHandler fdfFile) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		if( fdfFile == null || fdfFile.getHandle() == 0)
			throw new PDFException(-9);

		// The import requires mode 1. A reflection failure gives -1 and is rejected here with -1.
		if(getFileMode(fdfFile) != 1)
			throw new PDFException(-1);
		
		int ret = Na_importFromFDF(mFormHandle, fdfFile.getHandle());
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 * Export form field data to an XML file.
	 *
	 * @param xmlFile The file.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	 *					<li>e_ErrParam 		the argument is invalid.
	*					</ul>
	 */
	public void exportToXML(FileHandler xmlFile) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		if(xmlFile == null || xmlFile.getHandle() == 0)
			throw new PDFException(-9);

		if(getFileMode(xmlFile) == 1)
			throw new PDFException(-1);
		
		int ret = Na_exportToXML(mFormHandle, xmlFile.getHandle());
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 * Import data from an XML file.
	 *
	 * @param xmlFile The file to provides the form values.
	 * @throws PDFException
	 *					<ul>
	 *					<li>e_ErrHandle 	this form is not loaded in a document.
	 *					<li>e_ErrParam 		the argument is invalid.<br>
	*					</ul>
	 */
	public void importFromXML(FileHandler xmlFile) throws PDFException
	{
		if (mFormHandle == 0) {
			throw new PDFException(9999);
		}

		if (xmlFile == null || xmlFile.getHandle() == 0)
			throw new PDFException(-9);

		if(getFileMode(xmlFile) != 1)
			throw new PDFException(-1);
		
		int ret = Na_importFromXML(mFormHandle, xmlFile.getHandle());
		if ( ret != 0 )
			throw new PDFException(ret);
	}

	/**
	 * Replaces any cached control under the same handle, so later lookups return this instance
	 * instead of building a new one.
	 */
	private void setFormControl( PDFFormControl formControl )
	{
		Long handle = new Long(formControl.getHandle());
		synchronized (mFormControls) {
			mFormControls.remove(handle);
			mFormControls.put(handle, formControl);
		}
	}

	/**
	 * Replaces any cached field under the same name, so getField hands back this instance
	 * afterwards.
	 */
	private void setFormField( PDFFormField field )
	{
		String fieldName = field.getName();
		synchronized (mFormFileds) {
			mFormFileds.remove(fieldName);
			mFormFileds.put(fieldName, field);
		}
	}
	/**
	 * Sets the instance that beginFormFiller returns from then on, bypassing the native begin
	 * call.
	 */
	private void setFormFiller(PDFFormFiller filler)
	{
		mFormFiller = filler;
	}

	/**
	 * Native calls that return a value report their error code through the trailing Integer ret.
	 * The others return the code directly, with 0 meaning success.
	 */
	protected native String Na_getField(long formHandle, String filter, int index, Integer fieldtype, Integer ret);
	protected native int Na_getControlAtPos(long formHandle, long pageHandle, float pointx, float pointy, float tolerance, int typeFilter, Long formControlHandle);
	protected native int Na_getControlAtDevicePos(long formHandle, long pageHandle, Matrix matrix, int devicex, int devicey, float tolerance, int typeFilter, Long formControlHandle);
	protected native int Na_countFields(long formHandle, String filter, Integer count);
	protected native int Na_addField(long formHandle, long pageHandle, String fieldName, int type, RectF rect, Long formControlHandle);
	protected native int Na_removeField(long formHandle, String fieldName);
	protected native int Na_getDefaultAppearance(long formHandle, DefaultAppearance appearance);
	protected native int Na_getAlignment(long formHandle, Integer alignment);
	protected native boolean Na_needConstructAppearances(long formHandle, Integer ret);
	protected native boolean Na_validateFieldName(long formHandle, String fieldName, int fieldType, Integer ret);
	protected native String[] Na_getFieldsInCalculationOrder(long formHandle, Integer ret);
	protected native int Na_reset(long formHandle, String[] fieldNames, boolean bInclude);
	protected native int Na_setDefaultAppearance(long formHandle,DefaultAppearance appearance);
	protected native int Na_setAlignment(long formHandle, int alignment);
	protected native int Na_setConstructAppearances(long formHandle, boolean needConstruct);
	protected native int Na_renameField(long formHandle, String fieldName, String newFieldName);
	protected native int Na_setFieldsInCalculationOrder(long formHandle, String[] fieldNames);
	protected native int Na_beginFormFiller(long formHandle, Long formFillerHandle);
	protected native int Na_endFormFiller(long formFillerHandle);
	protected native int Na_exportToFDF(long formHandle, long fdfFileHandle);
	protected native int Na_importFromFDF(long formHandle, long fdfFileHandle);
	protected native int Na_exportToXML(long formHandle, long xmlFileHandle);
	protected native int Na_importFromXML(long formHandle, long xmlFileHandle);

}
