package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.objects.Dictionary;

import java.lang.reflect.Constructor;

/**
 * Wraps a marked content handle together with its page. Every native call also takes the page
 * handle, so both must be live, or the call throws 9999.
 */
public class MarkedContent {

	/**
	 * Item parameter types. addItem accepts only 0 to 2, and getItemType may also return -1.
	 */
	public static final int PARAMTYPE_NONE 			= 0;							/**< None. */
	public static final int PARAMTYPE_PROPERTIESDICT = 1;							/**< A properties dictionary. */
	public static final int PARAMTYPE_DIRECTDICT 		= 2;							/**< A direct dictionary. */

	private long mcHandle = 0;
	private PDFPage pdfPage = null;
	
	/**
	 * PageObject.getMarkedContent builds instances by reflection against this private (PDFPage,
	 * long) signature.
	 */
	private MarkedContent(PDFPage page, long mcHandle) {
		this.mcHandle = mcHandle;
		this.pdfPage = page;
	}
	
	/**
	 * Get the number of items contained in a marked content object.
	 * 
	 * @return If marked content has no items, the return value will be 0.
	 * @throws PDFException if the marked content is invalid or the native call fails.
	 */
	public int countItems() throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// A fresh Integer from new, read back after the call. Autoboxing could hand the native
		// side a shared cached instance instead.
		Integer count = new Integer(0);
		int error = Na_countItems(pdfPage.getHandle(), mcHandle, count);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return count;
	}
	
	/**
	 * Get the tag of a specified item.
	 * 
	 * @param index 				[in] The zero-based index of the item, ranging from 0 to countItems()-1.
	 * @return The tag name of item as required, if value of index exceeds the range of the total number of child items, this function will return null.
	 * @throws PDFException if the marked content is invalid or the native call fails.
	 */
	public String getTagName(int index) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		// A negative index returns null without a native call, the same result as an index past
		// the end.
		if (index < 0) {
			return null;
		}
		
		String tagName = null;
		Integer error = new Integer(0);
		tagName = Na_getTagName(pdfPage.getHandle(), mcHandle, index, error);
		// -14 maps to null, matching the documented out-of-range result; any other nonzero code
		// throws.
		if (error == -14) {
			return null;
		}
		
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return tagName;
	}
	
	/**
	 * Check if this marked content has an item with a specific tag name.
	 * 
	 * @param tagName 				[in] The tag name of the item.
	 * @return If have an item with the tag, the return value will be true. otherwise return false.
	 * @throws PDFException if the marked content or the tag name is invalid, or the native call fails.
	 */
	public boolean hasTag(String tagName) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (tagName == null || tagName.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		// The error comes back through this object, not the return value, so it must be checked
		// before hasTag is used.
		Integer error = new Integer(0);
		boolean hasTag = Na_hasTag(pdfPage.getHandle(), mcHandle, tagName, error);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return hasTag;
	}
	
	private Dictionary createDictionary(PDFDocument pdfDocument, long dictionaryHandle) throws Exception{
		
		// Dictionary's constructor is not public, so it is invoked through reflection
		Class<Dictionary> clazz = Dictionary.class;
		Class[] params = new Class[]{PDFDocument.class, long.class};
		// Throws on any reflection failure; createItemObject turns that into PDFException(-1).
		Constructor<Dictionary> con = clazz.getDeclaredConstructor(params);
		con.setAccessible(true);
		Object[] cparams = new Object[]{pdfDocument, dictionaryHandle};
		Dictionary dictionary = con.newInstance(cparams);
		con.setAccessible(false);
		
		return dictionary;
	}
	
	private Object createItemObject(Integer paramType, Long paramHandle) throws PDFException
	{
		Object itemObj = null;
		
		// Unboxes paramType. PARAMTYPE_NONE and unknown types yield null. Both dictionary types
		// are wrapped as a Dictionary bound to the page's document.
		switch (paramType) {
		case PARAMTYPE_NONE:
			break;
		case PARAMTYPE_PROPERTIESDICT:
		case PARAMTYPE_DIRECTDICT:
		{
			try {
				itemObj = createDictionary(this.pdfPage.getDocument(), paramHandle);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PDFException(-1);
			}
		}
			break;
		default:
			break;
		}
		
		return itemObj;
	}
	
	/**
	 * Get item value of a specified tag name.
	 * 
	 * @param tagName 				[in] The tag name of the item.
	 * @return the return object maybe as below status:
	 * <table cellspacing="0" cellpadding="0" border="0" >
	 * <th class="memberName">
	 * <td>null</td>
	 * <td>if the item has no value which will return nothing</td>
	 * </th>
	 * <th class="memberName">
	 * <td>Dictionary object instance</td>
	 * <td>if the type of item's value is dictionary, will return Dictionary object</td>
	 * </th>
	 * </table>
	 * @throws PDFException if the marked content or the tag name is invalid, or the native call fails.
	 */
	public Object getItemValue(String tagName) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (tagName == null || tagName.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		Integer paramType = new Integer(PARAMTYPE_NONE);
		// Unlike getItemType, a missing tag (-14) is not special-cased here and throws.
		int error = Na_getItemParam(pdfPage.getHandle(), mcHandle, tagName, paramType, handle);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		Object itemValue = createItemObject(paramType, handle);
		
		return itemValue;
	}
	
	/**
	 * Get the type of the item.
	 * 
	 * @param tagName 				[in] The tag name of the item.
	 * @return If the item with the tag exists, the return value will be one of the PARAMTYPE_ constants.
	 * <table cellspacing="0" cellpadding="0" border="0" >
	 * <th class="memberName">
	 * <td>PARAMTYPE_NONE</td>
	 * <td>if the item has no value</td>
	 * </th>
	 * <th class="memberName">
	 * <td>PARAMTYPE_PROPERTIESDICT or PARAMTYPE_DIRECTDICT</td>
	 * <td>if the type of item's value is dictionary</td>
	 * </th>
	 * <th class="memberName">
	 * <td>-1</td>
	 * <td>if the item with the corresponding key does not exist, will return -1</td>
	 * </th>
	 * </table>
	 * @throws PDFException if the marked content or the tag name is invalid, or the native call fails.
	 */
	public int getItemType(String tagName) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (tagName == null || tagName.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		Integer paramType = new Integer(PARAMTYPE_NONE);
		int error = Na_getItemParam(pdfPage.getHandle(), mcHandle, tagName, paramType, handle);
		// -14 maps to the documented -1 result instead of an exception.
		if (error == -14) {
			return -1;
		}
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return paramType;
	}
	
	/**
	 * Add an item at the end of a marked content object.
	 * 
	 * @param tagName 				[in] The tag name of this item. The length of tagName cannot be 0 or null.
	 * @param paramType 			[in] The type of this item's parameter: PARAMTYPE_NONE, PARAMTYPE_PROPERTIESDICT or PARAMTYPE_DIRECTDICT.
	 * @param param 				[in] The parameter of item: required to input a Dictionary object (when the type is a dictionary type, parameter cannot be null), or required to be null (when the type is PARAMTYPE_NONE).
	 * @throws PDFException if the marked content or a parameter is invalid, or the native call fails.
	 */
	public void addItem(String tagName, int paramType, Object param) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (tagName == null || tagName.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		// The checks run in this order: range, a dictionary type with null, PARAMTYPE_NONE with a
		// non-null param, then the Dictionary type check. Only the last throws -15 rather than -9.
		if (paramType < 0 || paramType > PARAMTYPE_DIRECTDICT) {
			throw new PDFException(-9);
		}
		
		if ((PARAMTYPE_PROPERTIESDICT == paramType || PARAMTYPE_DIRECTDICT == paramType) && param == null) {
			throw new PDFException(-9);
		}
		
		if (paramType == PARAMTYPE_NONE && param != null) {
			throw new PDFException(-9);
		}
		
		if ((PARAMTYPE_PROPERTIESDICT == paramType || PARAMTYPE_DIRECTDICT == paramType)
				&& !(param instanceof Dictionary)) {
			throw new PDFException(-15);
		}
		
		// PARAMTYPE_NONE sends handle 0; the dictionary types send the Dictionary's own handle.
		Long handle = new Long(0);
		if (paramType != PARAMTYPE_NONE) {
			handle = ((Dictionary)param).getHandle(); 
		}
		
		int error = Na_addItem(pdfPage.getHandle(), mcHandle, tagName, paramType, handle);
		if (error != 0) {
			throw new PDFException(error);
		}
		
	}
	
	/**
	 * Delete a specific item in a marked content object.
	 * 
	 * @param tagName 				[in] The tag name of the item.
	 * @throws PDFException if the marked content or the tag name is invalid, or the native call fails.
	 */
	public void deleteItem(String tagName) throws PDFException {
		if (mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0) {
			throw new PDFException(9999);
		}
		
		if (tagName == null || tagName.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		int error = Na_deleteItem(pdfPage.getHandle(), mcHandle, tagName);
		if (error != 0) {
			throw new PDFException(error);
		}
		
	}

	protected native int Na_countItems(long pageHandle, long mcHandle, Integer count);
	
	protected native String Na_getTagName(long pageHandle, long mcHandle, int index, Integer error);
	
	protected native boolean Na_hasTag(long pageHandle, long mcHandle, String tagName, Integer error);
	
	protected native int Na_getItemParam(long pageHandle, long mcHandle, String tagName, Integer paramType, Long paramHandle);
	
	protected native int Na_addItem(long pageHandle, long mcHandle, String tagName, int paramType, long paramHandle);
	
	protected native int Na_deleteItem(long pageHandle, long mcHandle, String tagName);
}
