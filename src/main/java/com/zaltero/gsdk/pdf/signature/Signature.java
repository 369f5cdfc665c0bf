package com.zaltero.gsdk.pdf.signature;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.Constructor;

/**
 * The signature class to represent a signature.
 */
public class Signature {
	
	/**
	 * Constructor (used internally by SDK).
	 */
	protected Signature(PDFDocument document, long sigHandle) {
		mDocument = document;
		mHandle = sigHandle;
	}
	
	/**
	 * Get handle to signature. This handle may be used when passing a signature object to native code.
	 * @return	The handle to signature.
	 */
	public long getHandle() {
		return mHandle;
	}

	/**
	 * Set key store information.
	 * @param ksInfo			[in] The key store information. Its type must be {@link KeyStoreInfo#TYPE_PKCS12}.
	 * @exception PDFException	If <i>ksInfo</i> is null or its type is not PKCS12.
	 */
	public void setKeyStoreInfo(KeyStoreInfo ksInfo) throws PDFException {
		// Only PKCS12 key stores are accepted; a null info or any other type raises error -9, and
		// the stored ksInfo is left unchanged.
		if (null == ksInfo || !KeyStoreInfo.TYPE_PKCS12.equals(ksInfo.getType())) {
			throw new PDFException(-9);
		}
		this.ksInfo = ksInfo;
	}
	
	/** 
	 * Set time-stamp authority server information.
	 * @param tsa	[in] The time-stamp authority server information.
	 */
	public void setTSAClient(TSAClient tsa) {
		this.tsa = tsa;
	}
	
	/**
	 * Register default signature handler. 
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public static void registerDefaultHandler() throws PDFException {
		int ret = Na_registerDefaultHandler();
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Register handler for signature.
	 * @param filter				[in] A string type refers to the filter of handler. 
	 * @param subFilter				[in] A string type refers to the sub filter of handler. 
	 * @param handler				[in] The handler to be used. Refer to class {@link SignatureHandler}.
	 * @exception PDFException		If <i>filter</i> is null or blank, <i>handler</i> is null, or the registration fails.
	 */
	public static void registerHandler(String filter, String subFilter, SignatureHandler handler) 
			throws PDFException { 
		// A blank filter (only whitespace) is rejected like a null one; subFilter is not checked
		// and may be null.
		if (filter == null || filter.trim().length() == 0 || handler == null) {
			throw new PDFException(-9);
		}
		int ret = Na_registerHandler(filter, subFilter, handler);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get appearance flags of a signature.
	 * @return						A long type refers to a combination of one or more of the following flags:<br>
	 * 								{@link #APPEARANCE_FOXITFLAG},<br>
	 * 								{@link #APPEARANCE_LABEL},<br>
	 * 								{@link #APPEARANCE_REASON},<br>
	 * 								{@link #APPEARANCE_DATE},<br>
	 * 								{@link #APPEARANCE_DN},<br>
	 * 								{@link #APPEARANCE_LOCATION},<br>
	 * 								{@link #APPEARANCE_NAME},<br>
	 * 								{@link #APPEARANCE_IMAGE},<br>
	 * 								{@link #APPEARANCE_TEXT}.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public long getAppearanceFlags() throws PDFException {
		// A zero handle means no native signature is attached; every native-backed method checks
		// this first and raises 9999 before touching native code.
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		// The boxed Long is handed to native code as an out-parameter for the flag value; the
		// native side is expected to fill it before it is unboxed on return.
		Long flags = new Long(0L);
		int ret = Na_getFlags(mHandle, KEY_APFLAG, flags);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return flags;
	}
	
	/**
	 * Set appearance flags of a signature.
	 * @param apFlags				[in] A long type refers to a combination of one or more of the following flags:<br>
	 * 								{@link #APPEARANCE_FOXITFLAG},<br>
	 * 								{@link #APPEARANCE_LABEL},<br>
	 * 								{@link #APPEARANCE_REASON},<br>
	 * 								{@link #APPEARANCE_DATE},<br>
	 * 								{@link #APPEARANCE_DN},<br>
	 * 								{@link #APPEARANCE_LOCATION},<br>
	 * 								{@link #APPEARANCE_NAME},<br>
	 * 								{@link #APPEARANCE_IMAGE},<br>
	 * 								{@link #APPEARANCE_TEXT}.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public void setAppearanceFlags(long apFlags) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		int ret = Na_setFlags(mHandle, KEY_APFLAG, apFlags);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Get the bitmap to be used as the signature image.
	 * @return						A {@link Bitmap} object.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public Bitmap getBitmap() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		// This Integer serves as an out-parameter for the native status code; the returned bitmap
		// is used only when that status stays 0.
		Integer ret = new Integer(0);
		Bitmap bitmap = Na_getBitmap(mHandle, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return bitmap;
	}
	
	/**
	 * Set a bitmap as the signature image.
	 * @param bitmap				[in] The bitmap to be set as the signature image.
	 * @exception PDFException		If <i>bitmap</i> is null or the method fails.
	 */
	public void setBitmap(Bitmap bitmap) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == bitmap) {
			throw new PDFException(-9);
		}
		
		int ret = Na_setBitmap(mHandle, bitmap);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set an image as the signature image.
	 * @param img					[in] The image to be set as the signature image.
	 * @exception PDFException		If <i>img</i> is null or invalid, or the method fails.
	 */
	public void setImage(Image img) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == img || 0 == img.getHandle()) {
			throw new PDFException(-9);
		}
		
		int ret = Na_setImage(mHandle, img.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the information of signatory contact.
	 * @return						A string type refers to the information of signatory contact.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getContactInfo() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String contact = Na_getString(mHandle, KEY_CONTACTINFO, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return contact;
	}
	
	/**
	 * Set the information of signatory contact.
	 * @param contactInfo			[in] A string type refers to the information of signatory contact.
	 * @exception PDFException		If <i>contactInfo</i> is null or the method fails.
	 */
	public void setContactInfo(String contactInfo) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == contactInfo) {
			throw new PDFException(-9);
		}
		
		// Contact info is trimmed before storing, so leading and trailing whitespace is never
		// saved.
		int ret = Na_setString(mHandle, KEY_CONTACTINFO, contactInfo.trim());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the distinguished name of the signatory.
	 * @return						A string type refers to the distinguished name.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getDistinguishedName() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String dn = Na_getString(mHandle, KEY_DN, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return dn;
	}
	
	/**
	 * Set the distinguished name of the signatory.
	 * @param dn					[in] A string type refers to the distinguished name to be set.
	 * @exception PDFException		If <i>dn</i> is null or the method fails.
	 */
	public void setDistinguishedName(String dn) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == dn) {
			throw new PDFException(-9);
		}
		
		// The distinguished name is trimmed before storing.
		int ret = Na_setString(mHandle, KEY_DN, dn.trim());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the date and time when the signature creation is executed.
	 * @return						If succeeded, return a {@link DateTime} object.<br>
	 * 								If no creation time is available, return null.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public DateTime getCreationDateTime() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		DateTime tm = new DateTime();
		int ret = Na_getCreationDateTime(mHandle, tm);
		// Native code -14 is read as "no creation time stored" and turned into a null result;
		// every other non-zero code is raised as an exception.
		if (-14 == ret) {
			tm = null;
		} else if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return tm;
	}
	
	/**
	 * Set the date and time when the signature creation is executed.
	 * @param tm					[in] A {@link DateTime} refers to the date and time to be set.
	 * @exception PDFException		If <i>tm</i> is null or the method fails.
	 */
	public void setCreationDateTime(DateTime tm) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == tm) {
			throw new PDFException(-9);
		}
		
		int ret = Na_setCreationDateTime(mHandle, tm);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Set the default length of signature contents.
	 * @param contentsLen			[in] A long type refers to the default length of content to be signed.
	 * 								Values below 8196 (bytes) are raised to 8196.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public void setDefaultContentsLength(long contentsLen) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		final long DefaultContentLen = 8196;
		// Lengths below 8196 are raised to 8196, so the native side never receives a smaller
		// reservation. For example, 4000 becomes 8196, while 20000 is passed through unchanged.
		long l = contentsLen < DefaultContentLen ? DefaultContentLen : contentsLen;
		int ret = Na_setDefaultContentsLength(mHandle, l);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Get the document which the signature belongs to.
	 * @return		A {@link PDFDocument} object.
	 */
	public PDFDocument getDocument() {
		return mDocument;
	}
	
	/**
	 * Get the filter of the signature.
	 * @return						A string type refers to the filter of the signature.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getFilter() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String filter = Na_getString(mHandle, KEY_FILTER, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return filter;
	}
	
	/**
	 * Set the filter of the signature.
	 * @param filter				[in] A string type refers to the type of filter. 
	 * @exception PDFException		If <i>filter</i> is null or the method fails.
	 */
	public void setFilter(String filter) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == filter) {
			throw new PDFException(-9);
		}
		
		// The filter is trimmed before storing.
		int ret = Na_setString(mHandle, KEY_FILTER, filter.trim());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the annotation flags of the signature.
	 * @return						A long type refers to the annotation flags.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public long getAnnotFlags() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Long flag = new Long(0L);
		int ret = Na_getFlags(mHandle, KEY_ANNOTFLAG, flag);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return flag;
	}
	
	/**
	 * Set the annotation flags of the signature.
	 * @param flags				[in] A long type refers to the annotation flags to be set.
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public void setAnnotFlags(long flags) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		int ret = Na_setFlags(mHandle, KEY_ANNOTFLAG, flags);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the location of signature.
	 * @return						A string type refers to the location.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getLocation() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String location = Na_getString(mHandle, KEY_LOCATION, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return location;
	}
	
	/**
	 * Set the location of signature.
	 * @param location			[in] A string type refers to the location to be set.
	 * @exception PDFException	If <i>location</i> is null or the method fails.
	 */
	public void setLocation(String location) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == location) {
			throw new PDFException(-9);
		}
		
		// Unlike contact info, signer and text, the location is stored without trimming.
		int ret = Na_setString(mHandle, KEY_LOCATION, location);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the page index in which the signature appears.
	 * @return					An int type refers to the page index.
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public int getPageIndex() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		// The index starts at -1 and is filled in by native code; it is returned only when the
		// call reports success.
		Integer index = new Integer(-1);
		int ret = Na_getPageIndex(mHandle, index);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return index;
	}
	
	/**
	 * Get the reason of signature.
	 * @return					A string type refers to the reason of signature. 
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getReason() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String reason = Na_getString(mHandle, KEY_REASON, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return reason;
	}
	
	/**
	 * Set the reason of signature.
	 * @param reason			[in] A string type refers to the reason to be set.
	 * @exception PDFException	If <i>reason</i> is null or the method fails.
	 */
	public void setReason(String reason) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == reason) {
			throw new PDFException(-9);
		}
		
		// The reason is stored without trimming.
		int ret = Na_setString(mHandle, KEY_REASON, reason);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the signatory.
	 * @return						A string type refers to the signatory.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getSigner() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String signer = Na_getString(mHandle, KEY_SIGNER, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return signer;
	}

	/**
	 * Set the signatory of the signature.
	 * @param signer			[in] A string type refers to the signatory to be set.
	 * @exception PDFException	If <i>signer</i> is null or the method fails.
	 */
	public void setSigner(String signer) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == signer) {
			throw new PDFException(-9);
		}
		
		// The signer is trimmed before storing.
		int ret = Na_setString(mHandle, KEY_SIGNER, signer.trim());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the state of the signature.
	 * @return					An int type refers to the state of the signature. 
	 * 							Can be {@link #STATE_UNKNOWN} (unknown state), 
	 * 							{@link #STATE_UNSIGNED} (unsigned state), 
	 * 							{@link #STATE_VALID} (valid state), 
	 * 							{@link #STATE_INVALID} (Invalid state).
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public int getState() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		// The state out-parameter starts at STATE_UNKNOWN (0) until native code overwrites it.
		Integer state = new Integer(0);
		int ret = Na_getState(mHandle, state);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		return state;
	}
	
	/**
	 * Get the subfilter of the signature.
	 * @return						A string type refers to the subfilter of the signature. 
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getSubFilter() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String subFilter = Na_getString(mHandle, KEY_SUBFILTER, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return subFilter;
	}
	
	/**
	 * Set the subfilter of the signature.
	 * @param subFilter				[in] A string type refers to the type of subfilter. 
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public void setSubFilter(String subFilter) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		// No null check is made here, so a null subFilter reaches native code unchanged; the value
		// is also not trimmed.
		int ret = Na_setString(mHandle, KEY_SUBFILTER, subFilter);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Get the text of the signature.
	 * @return						A string type refers to the text of the signature.
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public String getText() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String text = Na_getString(mHandle, KEY_TEXT, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return text;
	}
	
	/**
	 * Set the text of the signature.
	 * @param text					[in] A string type refers to the text to be set.
	 * @exception PDFException		If <i>text</i> is null or the method fails.
	 */
	public void setText(String text) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == text) {
			throw new PDFException(-9);
		}
		
		// The text is trimmed before storing.
		int ret = Na_setString(mHandle, KEY_TEXT, text.trim());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Check whether the signature is signed or not.
	 * @return						<i>true</i> means signed, <i>false</i> means not.	
	 * @exception PDFException		If the method fails, the exception will indicate the reason why it failed.
	 */
	public boolean isSigned() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		boolean isSigned = Na_isSigned(mHandle, ret);
		if (ret.intValue() != 0) {
			throw new PDFException(ret);
		}
		
		return isSigned;
	}
	
	/**
	 * Start signing the signature to the specified file and return a signature progress.
	 * @param signedFile			[in] The file to be signed.
	 * @return						A {@link Progress} object, or null if it could not be instantiated.
	 * @exception PDFException		If <i>signedFile</i> is null or invalid, or the method fails.
	 */
	public Progress startSign(FileHandler signedFile) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == signedFile || 0 == signedFile.getHandle()) {
			throw new PDFException(-9);
		}

		Long signProgress = new Long(0);
		int ret = Na_startSign(mHandle, signedFile.getHandle(), signProgress);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		
		// A zero return code alone is not trusted: a zero progress handle is also treated as
		// failure, so callers never get a Progress wrapping a null native handle.
		if (0L == signProgress.longValue()) {
			throw new PDFException(-1);
		}
		
		// Progress has a non-public (long) constructor, so it is created via reflection
		Progress progress = null;
		Class<Progress> clazz = Progress.class;
		Class<?>[] args = new Class[]{long.class};
		Constructor<Progress> constructor = null;
		try {
			constructor = clazz.getDeclaredConstructor(args);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		if (null == constructor) {
			throw new PDFException(-1);
		}
		
		constructor.setAccessible(true);
		Object[] object = new Object[] { signProgress};
		try {
			progress = constructor.newInstance(object);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Accessibility is reset after use, but if getDeclaredConstructor succeeded and
		// newInstance threw, the exception is only printed and null is returned, so callers must
		// check the result for null.
		constructor.setAccessible(false);
		return progress;
	}
	
	/**
	 * Verify the signature and return a signature progress.
	 * @return				A {@link Progress} object, or null if it could not be instantiated.
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public Progress startVerify() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}

		Long verifyProgress = new Long(0);
		int ret = Na_startVerify(mHandle, verifyProgress);
		if (ret != 0) {
			throw new PDFException(ret);
		}
		// As in startSign, a zero progress handle is rejected even when the native call reports
		// success.
		if (0L == verifyProgress.longValue()) {
			throw new PDFException(-1);
		}
		
		// The same reflection path as startSign builds the Progress here; on a failed newInstance
		// the method returns null rather than throwing.
		Progress progress = null;
		Class<Progress> clazz = Progress.class;
		Class<?>[] args = new Class[]{long.class};
		Constructor<Progress> constructor = null;
		try {
			constructor = clazz.getDeclaredConstructor(args);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		if (null == constructor) {
			throw new PDFException(-1);
		}
		
		constructor.setAccessible(true);
		Object[] object = new Object[] { verifyProgress};
		try {
			progress = constructor.newInstance(object);
		}catch(Exception e){
			e.printStackTrace();
		}
		constructor.setAccessible(false);
		return progress;
	}
	
	/**
	 * Clear signature content.
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public void clear() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		int ret = Na_clear(mHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Initialize signature contents.
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public void initValue() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		int ret = Na_initValue(mHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Remove the signature.
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public void remove() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		int ret = Na_remove(mHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Reset appearance of the signature.
	 * @exception PDFException	If the method fails, the exception will indicate the reason why it failed.
	 */
	public void resetAppearance() throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		}
		
		int ret = Na_resetAppearance(mHandle);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}
	
	/**
	 * Draw the signature appearance.
	 * @param context					[in] The rendering context.
	 * @param renderer					[in] A renderer.
	 * @exception PDFException			If <i>context</i> or <i>renderer</i> is null or invalid, or the method fails.
	 */
	public void draw(RenderContext context, Renderer renderer) throws PDFException {
		if (0 == mHandle) {
			throw new PDFException(9999);
		} else if (null == context || null == renderer 
				|| 0 == context.getHandle() || 0 == renderer.getHandle()) {
			throw new PDFException(-9);
		}
		
		int ret = Na_draw(mHandle, context.getHandle(), renderer.getHandle());
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/** 
	 * State: Unknown state. 
	 */
	public static final int STATE_UNKNOWN = 0;
	
	/** 
	 * State: Unsigned state. 
	 */
	public static final int STATE_UNSIGNED = 1;
	
	/**
	 * State: Valid state. 
	 */
	public static final int STATE_VALID = 2;
	
	/**
	 * State: Invalid state. 
	 */
	public static final int STATE_INVALID = 3;
	
	/**
	 * Appearance bits are distinct single-bit masks, so they can be OR-ed together; for example,
	 * LABEL | DATE is 0x0000000A.
	 */
	public static final int APPEARANCE_FOXITFLAG = 0x00000001;
	
	public static final int APPEARANCE_LABEL = 0x00000002;

	public static final int APPEARANCE_REASON = 0x00000004;

	public static final int APPEARANCE_DATE = 0x00000008;

	public static final int APPEARANCE_DN = 0x00000010;

	public static final int APPEARANCE_LOCATION = 0x00000020;

	public static final int APPEARANCE_NAME = 0x00000040;

	public static final int APPEARANCE_IMAGE = 0x00000080;

	public static final int APPEARANCE_TEXT = 0x00000100;
	
	/**
	 * The key store information class to represent key store information.
	 */
	public static class KeyStoreInfo {
		
		/**
		 * Constructor.
		 * @param type		A string type refers to the key store type. Can be {@link #TYPE_PKCS12}.
		 * @param path		A string type refers to the path of the key store.
		 * @param password	A byte[] type refers to the password of key store.
		 */
		public KeyStoreInfo(String type, String path, byte[] password) {
			// Values are stored as given, with no validation; Signature.setKeyStoreInfo enforces
			// the PKCS12 type.
			this.type = type;
			this.path = path;
			this.password = password;
		}

		/**
		 * Get the type of key store.
		 * @return	A string type refers to the key store type. Can be {@link #TYPE_PKCS12}.
		 */
		public String getType() {
			return type;
		}

		/**
		 * Set the type of key store.
		 * @param type	A string type refers to the key store type to be set. Can be {@link #TYPE_PKCS12}.
		 */
		public void setType(String type) {
			this.type = type;
		}

		/**
		 * Get the path of key store.
		 * @return	A string type refers to the path of key store.
		 */
		public String getPath() {
			return path;
		}

		/**
		 * Set the path of key store.
		 * @param path	A string type refers to the path of key store.
		 */
		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * Get the password of key store.
		 * @return	A byte[] type refers to the password of key store.
		 */
		public byte[] getPassword() {
			// The stored array itself is returned, so changes made by the caller alter this
			// object's password.
			return password;
		}

		/**
		 * Set the password of key store.
		 * @param password	A byte[] type refers to the password to be set.
		 */
		public void setPassword(byte[] password) {
			this.password = password;
		}
		
		private String type = null;
		
		private String path = null;
		
		private byte[] password = null;		
		
		/**
		 * Type: PKCS12 key store.
		 */
		public final static String TYPE_PKCS12 = "PKCS12";
	};
	
	/**
	 * These values are kept on the Java object only; nothing in this class reads them after they
	 * are set.
	 */
	private KeyStoreInfo ksInfo = null;
	
	private TSAClient tsa = null;
	
	protected static native int Na_registerDefaultHandler();

	protected static native int Na_registerHandler(String filter, String subFilter, SignatureHandler handler);
	
	protected native int Na_clear(long handle);

	protected native int Na_draw(long handle, long contextHandle, long rendererHandle);

	protected native Bitmap Na_getBitmap(long handle, Integer ret);

	protected native int Na_getCreationDateTime(long handle, DateTime tm);

	protected native int Na_getFlags(long handle, String key, Long flags);

	protected native int Na_getPageIndex(long handle, Integer index);

	protected native int Na_getState(long handle, Integer state);

	protected native String Na_getString(long handle, String key, Integer ret);

	protected native int Na_initValue(long handle);

	protected native boolean Na_isSigned(long handle, Integer ret);
	
	protected native int Na_remove(long handle);
	
	protected native int Na_resetAppearance(long handle);

	protected native int Na_setBitmap(long handle, Bitmap bitmap);

	protected native int Na_setCreationDateTime(long handle, DateTime tm);
	
	protected native int Na_setDefaultContentsLength(long handle, long length);

	protected native int Na_setFlags(long handle, String key, long flags);

	protected native int Na_setImage(long handle, long imageHandle);

	protected native int Na_setString(long handle, String key, String value);

	protected native int Na_startSign(long handle, long signedFileHandle, Long progress);

	protected native int Na_startVerify(long handle, Long progress);

	/**
	 * The document is fixed at construction and returned as given by getDocument.
	 */
	private PDFDocument mDocument = null;
	
	private long mHandle = 0;
	
	/**
	 * These keys select which native property Na_getString, Na_setString, Na_getFlags and
	 * Na_setFlags act on.
	 */
	private static final String KEY_APFLAG = "apFlag";

	private static final String KEY_CONTACTINFO = "contactInfo";
	
	private static final String KEY_DN = "dn";
	
	private static final String KEY_FILTER = "filter";

	private static final String KEY_ANNOTFLAG = "annotFlag";

	private static final String KEY_LOCATION = "location";
	
	private static final String KEY_REASON = "reason";
	
	private static final String KEY_SIGNER = "signer";
	
	private static final String KEY_SUBFILTER = "subFilter";
	
	private static final String KEY_TEXT = "text";
}
