package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.form.PDFForm;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;
import com.zaltero.gsdk.pdf.security.CertificateHandler;
import com.zaltero.gsdk.pdf.security.EncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMEncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMHandler;
import com.zaltero.gsdk.pdf.security.SecurityHandler;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents a PDF document.
 */
public class PDFDocument {
	
	/** No special display mode. */
	public static final int DISPLAYMODE_USENONE = 0;
	
	/** Display the PDF document outlines (bookmarks) after exiting full-screen mode. */
	public static final int DISPLAYMODE_USEOUTLINES = 1;
	
	/** Display the PDF document thumbnail images after exiting full-screen mode. */
	public static final int DISPLAYMODE_USETHUMBS = 2;
	
	/** Open the PDF document in full-screen mode. */
	public static final int DISPLAYMODE_FULLSCREEN = 3;
	
	/** Display the optional content (PDF Layers) groups after exiting full-screen mode. */
	public static final int DISPLAYMODE_USEOC = 4;
	
	/** Display the attachments panel after exiting full-screen mode. */
	public static final int DISPLAYMODE_USEATTACHMENTS = 5;
	
	/** The document has not been password protected and needs no password verification. */
	public static final int PASSWORDTYPE_NOPASSWORD = 0;
	
	/** The user password is verified. */
	public static final int PASSWORDTYPE_USERPASSWORD = 1;
	
	/** The owner password is verified. */
	public static final int PASSWORDTYPE_OWNERPASSWORD = 2;
	
	/** The password type is invalid. */
	public static final int PASSWORDTYPE_INVALID = -1;
	
	/** No encryption. */
	public static final int ENCRYPTTYPE_NOENCRYPT = 0;
	
	/** Password encryption type. */
	public static final int ENCRYPTTYPE_PASSWORD = 1;
	
	/** Certificate encryption type. */
	public static final int ENCRYPTTYPE_CERTIFICATE = 2;
	
	/** ZalteroDRM encryption type. */
	public static final int ENCRYPTTYPE_FOXITDRM = 3;
	
	/** Customized security handler type, see also @SecurityHandler see also @PDFDocument#registerSecurityHandler. */
	public static final int ENCRYPTTYPE_CUSTOM = 4;
	
	/** RMS encryption type. */
	public static final int ENCRYPTTYPE_RMS = 5;
	
	/** Load flag: no stream caches. */
	public static final int LOADFLAG_NOSTREAMCACHES = 1;
	
	/** Flag for incremental saving. */
	public static final int SAVEFLAG_INCREMENTAL = 1;
	
	/** Flag for full saving. */
	public static final int SAVEFLAG_NOORIGINAL = 2;
	
	/** Flag for removing the security. */
	public static final int SAVEFLAG_REMOVESECURITY = 4;
	
	/** Enable the object stream so as to reduce the output file size. */
	public static final int SAVEFLAG_OBJECTSTREAM = 8;
	
	/** Save as a linearized(Fast Web View) PDF. */
	public static final int SAVEFLAG_LINEARIZED = 64;
	
	/** Print the document. */
	public static final int PERMISSION_PRINT = 4;
	
	/** Modify: Modify the contents of the document by operations other than those controlled by ::PERMISSION_ANNOTFORM and ::PERMISSION_ASSEMBLE. */
	public static final int PERMISSION_MODIFY = 8;
	
	/** Extract, for text and graphics. */
	public static final int PERMISSION_EXTRACT = 16;
	
	/** Add or modify text annotations, fill in interactive form fields, and, if ::PERMISSION_MODIFY is also set, create or modify interactive form fields (including signature fields). */
	public static final int PERMISSION_ANNOTFORM = 32;
	
	/** Fill in existing interactive form fields (including signature fields), even if ::PERMISSION_ANNOTFORM is not set. */
	public static final int PERMISSION_FILLFORM = 256;
	
	/** Extract pages from the document. */
	public static final int PERMISSION_EXTRACTACCESS = 512;
	
	/** Assemble the document (insert, rotate, or delete pages and create bookmarks or thumbnail images), even if ::PERMISSION_MODIFY is not set. */
	public static final int PERMISSION_ASSEMBLE = 1024;
	
	/** Print the document to a representation from which a faithful digital copy of the PDF content could be generated. */
	public static final int PERMISSION_PRINT_HIGH = 2048;
	
	/** From left to right reading direction. */
	public static final int READDIRECT_L2R = 0;
	
	/** From right to left reading direction. */
	public static final int READDIRECT_R2L = 1;
	
	/** Trigger document will close. */
	public static final int TRIGGER_DOC_WC = 1;
	
	/** Trigger document will save. */
	public static final int TRIGGER_DOC_WS = 2;
	
	/** Trigger document did save. */
	public static final int TRIGGER_DOC_DS = 3;
	
	/** Trigger document will print. */
	public static final int TRIGGER_DOC_WP = 4;
	
	/** Trigger document did print. */
	public static final int TRIGGER_DOC_DP = 5;
	
	/** Trigger document did open. */
	public static final int TRIGGER_DOC_DO = 0;

	/**
	 * Native document handle. 0 means no open document, and instance methods then throw instead of
	 * calling native code.
	 */
	private long documentHandle = 0;
	/**
	 * Single cached form wrapper. createForm and loadForm return it once set, and releaseForm
	 * clears it.
	 */
	private PDFForm mForm = null;
	/**
	 * One-shot flag: createPage sets it and getPDFPageFromHandle consumes it for the next wrapper
	 * it builds.
	 */
	private boolean isPageNewCreated = false;
	
	/**
	 * @brief PDFDocument construct.
	 * 
	 * @param[in] handle A document handle that represents current PDF document's native object.
	 */
	protected PDFDocument(long handle)
	{
		documentHandle = handle;
		// Field initializers run before the constructor body, including the "mPages = null"
		// written further down, so the map assigned here is the one kept. The map is also the lock
		// for every access to the page cache in this class.
		mPages = new HashMap<Long, Object>();
	}
	
	/** PDFPage instances hash map, the key is native object address, the value is associated PDFPage instance. */
	protected HashMap<Long, Object> mPages = null;
	
	/**
	 * Returns the cached wrapper for pageHandle, or builds and caches a new one. pageIndex is
	 * recorded only when the wrapper is first built. A later call with another index for the same
	 * handle gets the earlier wrapper unchanged.
	 */
	private PDFPage getPDFPageFromHandle(int pageIndex, Long pageHandle)
	{
		synchronized (mPages) {
			PDFPage pdfPage = (PDFPage)mPages.get(pageHandle);
			
			if(null != pdfPage)
				return pdfPage;
			
			pdfPage = new PDFPage(this, pageHandle, pageIndex);
			
			// The pending flag is consumed only when a new wrapper is built here, and then reset,
			// so it marks exactly one page. If pageHandle is already cached, the flag is left
			// pending.
			if(isPageNewCreated)
			{
				pdfPage.isNewCreated = true;
				isPageNewCreated = false;
			}
			
			mPages.put(pageHandle, pdfPage);
			
			return pdfPage;
		}
	}
	
	/**
	 * @brief Remove the map value of the PDFPage instance for the mPages hashMap.
	 * 
	 * @param[in] page Destination PDFPage instance.
	 */
	private void removePageFromHash(PDFPage page)
	{
		// A null page is ignored.
		synchronized (mPages) {
			if(null == page)
				return;
			
			mPages.remove(page.getHandle());
		}
	}
	
	/**
	 * @brief Clear all PDFPage and PDFForm instances for the current PDFDocument.
	 * 
	 * @return None.
	 */
	private void empty()
	{
		synchronized (mPages) {
			if (null != mPages && !mPages.isEmpty())
			{
				Iterator<Long> it = mPages.keySet().iterator();
				PDFPage page = null;
				while (it.hasNext()) {
					page = (PDFPage)mPages.get(it.next());
					// Every cached page is reset. Pages created in this session (isNewCreated) are
					// also dropped from the cache and their flag cleared. Opened pages stay cached
					// under their handle.
					page.empty();
					if(page.isNewCreated)
					{
						page.isNewCreated = false;
						// Removing through the iterator is the only way to drop an entry while
						// walking keySet without a ConcurrentModificationException.
						it.remove();
					}
				}
			}
		}

		if(null != mForm)
		{
			try {				
				Class<PDFForm> cls = PDFForm.class;
				// PDFForm.empty is looked up by reflection and made accessible for this call only.
				// Every failure is printed and ignored, so the page reset above stands even when
				// the form can't be reset.
				Method m_empty = cls.getDeclaredMethod("empty", new Class[]{});
				m_empty.setAccessible(true);
				try {
					m_empty.invoke(mForm, new Object[]{});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				m_empty.setAccessible(false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Calls FileHandler.getFileMode by reflection. Returns -1 when the lookup or the call fails.
	 * Callers here compare only against 1 or 2, so -1 matches neither.
	 */
	protected int getFileMode(FileHandler file)
	{
		int fileMode = -1;
		
		try {				
			Class<FileHandler> cls = FileHandler.class;
			Method m_getFileMode = cls.getDeclaredMethod("getFileMode", new Class[]{});
			m_getFileMode.setAccessible(true);
			try {
				fileMode = (Integer)m_getFileMode.invoke(file, new Object[]{});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			m_getFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return fileMode;
	}

	/**
	 * @brief Create a PDFDocument instance( a "blank" PDF document).
	 * 
	 * @return PDFDocument instance.
	 * @exception Throw a PDFException if fail to create it.
	 */
	public static PDFDocument create() throws PDFException
	{
		// A fresh Long via new, not autoboxing: the handle is read back from this object after the
		// native call, and Long.valueOf may hand out a cached instance that is shared across the
		// JVM. The same holds for every boxed Integer, Long or Boolean passed to a native call
		// below.
		Long docHandle = new Long(0);
		int ret = Na_create(docHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// docHandle is unboxed to long here, after the native call has written it.
		PDFDocument doc = new PDFDocument(docHandle);
		
		return doc;
	}
	
	/**
	 * @brief Get the handle of this document.
	 * 
	 * @return document handle.
	 */
	public long getHandle()
	{
		return documentHandle;
	}
	
	/**
	 * @brief Open pdf file.
	 * 
	 * @param[in] file The file ( @ref FileHandler instance, file mode must not be write-only) which wraps file stream.
	 * @param[in] password User or owner password, this parameter can be NULL.
	 * 
	 * @return PDFDocument instance.
	 * 
	 * @exception Throw a PDFException if fail to open the file. Please refer to @ref ErrorCode.
	 */
	public static PDFDocument open(FileHandler file, byte[] password) throws PDFException
	{
		if(null == file || 0 == file.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// Treated as write-only if the file mode can't be read.
		int fileMode = 2;
		// open is static and can't call the instance method getFileMode. It repeats the lookup
		// here, with 2 rather than -1 as the fallback.
		try {				
			Class<FileHandler> cls = FileHandler.class;
			Method m_getFileMode = cls.getDeclaredMethod("getFileMode", new Class[]{});
			m_getFileMode.setAccessible(true);
			try {
				fileMode = (Integer)m_getFileMode.invoke(file, new Object[]{});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			m_getFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// Mode 2 is refused, the write-only mode the doc comment rules out. It uses the same -9
		// code as a missing file.
		if(2 == fileMode)
		{
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		int ret = Na_open(file.getHandle(), password, handle);
		
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		PDFDocument doc = new PDFDocument(handle);
			
		return doc;
	}
	
	/**
	 * @brief Open pdf file.
	 * 
	 * @param[in] file The file ( @ref FileHandler instance, file mode must not be write-only) which wraps file stream.
	 * @param[in] password User or owner password, this parameter can be NULL.
	 * @param[in] flag The load flags (0 or @ref LOADFLAG_NOSTREAMCACHES).
	 * 
	 * @return PDFDocument instance.
	 * 
	 * @exception Throw a PDFException if fail to open the file. Please refer to @ref ErrorCode.
	 */
	public static PDFDocument open(FileHandler file, byte[] password, int flag) throws PDFException
	{
		// flag accepts only 0 and LOADFLAG_NOSTREAMCACHES (1). Any other value, such as 2 or -1,
		// is rejected before the file mode is read.
		if(null == file || 0 == file.getHandle() || flag < 0 || flag > 1)
		{
			throw new PDFException(-9);
		}
		
		// Treated as write-only if the file mode can't be read.
		int fileMode = 2;
		try {				
			Class<FileHandler> cls = FileHandler.class;
			Method m_getFileMode = cls.getDeclaredMethod("getFileMode", new Class[]{});
			m_getFileMode.setAccessible(true);
			try {
				fileMode = (Integer)m_getFileMode.invoke(file, new Object[]{});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			m_getFileMode.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		if(2 == fileMode)
		{
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		int ret = Na_openWithFlag(file.getHandle(),  password, flag, handle);
		
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		PDFDocument doc = new PDFDocument(handle);
			
		return doc;
	}
	
	/**
	 * @brief Re-open a pdf file and keep current PDFDocument instance
	 * 
	 * @param[in] file The file ( @ref FileHandler instance, file mode must not be write-only) which wraps file stream.
	 * @param[in] password User or owner password, this parameter can be NULL.
	 * 
	 * @return None.
	 * 
	 * @exception Throw a PDFException if fail to open the file. Please refer to @ref ErrorCode.
	 */
	public void reopen(FileHandler file, byte[] password) throws PDFException
	{
		// The document keeps this instance and its handle value. Only the file behind it changes.
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null == file || 0 == file.getHandle())
		{
			throw new PDFException(-9);
		}
		
		if(2 == getFileMode(file))
		{
			throw new PDFException(-9);
		}

        int ret = Na_reopen(documentHandle, file.getHandle(), password);
        if(ret != 0)
        {
            throw new PDFException(ret);
        }		
        empty();
        mForm = null;
	}
	
	/**
	 * @brief Close the PDFDocument and release all the related memory
	 * 
	 * @return None.
	 * 
	 * @exception Throw a PDFException if fail to close the file. Please refer to @ref ErrorCode.
	 */
	public void close() throws PDFException
	{
		// Closing an already closed document throws 9999 rather than doing nothing.
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		int ret = Na_close(documentHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// Cleared only after a successful native close. From then on every instance method that
		// checks the handle throws.
		documentHandle = 0;
	}
	
	/**
	 * @brief Get the PDFPage of the PDFDocument.
	 * 
	 * @param[in] pageIndex (0-based index) The page index at the PDF document.
	 * @return A PDFPage instance if the PDFPage instance for specified index exists, otherwise returns null.
	 * @exception Throw a PDFException if fail to retrieve the target page. Please refer to @ref ErrorCode.
	 */
	public PDFPage getPage(int pageIndex) throws PDFException
	{
		PDFPage page = null;
		
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A negative index returns null without calling native code.
		if(pageIndex >= 0)
		{
			Long pageHandle = new Long(0);
			int ret = Na_getPage(documentHandle, pageIndex, pageHandle);
			// -14 is not an error here and yields null instead of an exception.
			if(ret != 0 && ret != -14)
			{
				throw new PDFException(ret);
			}
			if(ret == -14)
			{
				page = null;
			}
			else
			{
				// The same handle always returns the cached wrapper, so one page maps to one
				// PDFPage instance.
				page = getPDFPageFromHandle(pageIndex, pageHandle);
			}
		}
		return page;
	}
	
	/**
	 * @brief Get the page count of this PDF document.
	 * 
	 * @return The page count of this PDF document.
	 * @exception Throw a PDFException if fail to get the count. Please refer to @ref ErrorCode.
	 */
	public int countPages() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countPages(documentHandle, count);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return count.intValue();		
	}

	/**
	 * @brief Close an existed PDFPage instance.
	 * 
	 * @param[in] page The destination PDFPage instance.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to close the PDFPage instance. Please refer to @ref ErrorCode.
	 */
	public void closePage(PDFPage page) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A page that was already closed has handle 0 and is rejected here.
		if(null == page || 0 == page.getHandle())
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_closePage(page.getHandle());
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// Native close comes first, so a failed close leaves the page cached. The cache entry is
		// then removed while getHandle still returns its key. Only after that is the handle
		// zeroed.
		removePageFromHash(page);
		
		// With a zero handle, later closePage or deletePage calls on this wrapper throw -9.
		page.setHandle(0);
	}
	
	/**
	 * @brief Get the password type for the PDFDocument.
	 * 
	 * @return The password type. Please refer to @ref PDFDocument.PASSWORDTYPE.
	 * @exception Throw a PDFException if fail to get the password type. Please refer to @ref ErrorCode.
	 */
	public int getPasswordType() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nType = new Integer(0);
		int ret = Na_getPasswordType(documentHandle, nType);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return nType.intValue();
	}
	
	/**
	 * @brief Get the encryption type for the PDFDocument.
	 * 
	 * @return The encryption type. Please refer to @ref PDFDocument.ENCRYPTTYPE.
	 * @exception Throw a PDFException if fail to get the encryption type. Please refer to @ref ErrorCode.
	 */
	public int getEncryptionType() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nType = new Integer(0);
		int ret = Na_getEncryptionType(documentHandle, nType);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return nType.intValue();
	}
	
	/**
	 * @brief Get user permissions of PDFDocument.
	 * 
	 * @return The user permissions for the PDFDocument. Please refer to @ref PDFDocument.PERMISSION.
	 * @exception Throw a PDFException if fail to get the user permissions. Please refer to @ref ErrorCode.
	 */
	public int getUserPermissions() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nPermissions = new Integer(0);
		int ret = Na_getUserPermissions(documentHandle, nPermissions);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return nPermissions.intValue();
	}
	
	/**
	 * @brief Get the display mode for the PDFDocument.
	 * 
	 * @return The display mode for the PDFDocument. Please refer to @ref PDFDocument.DISPLAYMODE.
	 * @exception Throw a PDFException if fail to get the preferred display mode. Please refer to @ref ErrorCode.
	 */
	public int getDisplayMode() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nMode = new Integer(0);
		int ret = Na_getDisplayMode(documentHandle, nMode);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return nMode.intValue();
	}
	
	/**
	 * @brief Get PDF file's version.
	 * 
	 * @return PDF file's version.
	 * @exception Throw a PDFException if fail to get the file's version. Please refer to @ref ErrorCode.
	 */
	public int getFileVersion() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nFileVersion = new Integer(0);
		int ret = Na_getFileVersion(documentHandle, nFileVersion);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return nFileVersion.intValue();
	}
	
	/**
	 * @brief Get the reading direction of a PDF document.
	 * 
	 * @return The reading direction of a PDF document. Please refer to @ref PDFDocument.READDIRECT.
	 * @exception Throw a PDFException if fail to get the reading direction. Please refer to @ref ErrorCode.
	 * @note See also @ref PDFDocument#setReadingDirection.
	 */
	public int getReadingDirection() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nDirection = new Integer(0);
		int ret = Na_getReadingDirection(documentHandle, nDirection);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return nDirection.intValue();
	}
	
	/**
	 * @brief Get the print scale for the PDFDocument.
	 * 
	 * @return The print scale.
	 * @exception Throw a PDFException if fail to get the preferred scale that should be used when the document is printed.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public String getPrintScale() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		// The string is the return value and the error code comes back through ret. Unlike the
		// encryption getters, -14 is not tolerated here.
		String strScale = Na_getPrintScale(documentHandle, ret);
		if(ret.intValue() != 0)
		{
			throw new PDFException(ret);
		}
		
		return strScale;
	}
	
	/**
	 * @brief Get number of copies to be printed.
	 * 
	 * @return The number of copies.
	 * @exception Throw a PDFException if fail to get the preferred number of copies to be used for printing this file. Please refer to @ref ErrorCode.
	 */
	public int getPrintCopies() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nCopies = new Integer(0);
		int ret = Na_getPrintCopies(documentHandle, nCopies);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return nCopies.intValue();
	}
	
	/**
	 * @brief Get the encryption filter dictionary value.
	 * 
	 * @return The value of the encryption filter dictionary.
	 * @exception Throw a PDFException if fail to get the value of the encryption filter dictionary.
	 * 			 Please refer to @ref ErrorCode.
	 */
	public String getEncryptionFilter() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String strFilter = Na_getEncryptionFilter(documentHandle, ret);
		// -14 is accepted, and the string from the native call is returned as it is.
		if(ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		return strFilter;
	}
	
	/**
	 * @brief Get the encryption subfilter dictionary value.
	 * 
	 * @return The value of the encryption subfilter dictionary.
	 * @exception Throw a PDFException if fail to get the value of the encryption subfilter dictionary.
	 * 			 Please refer to @ref ErrorCode.
	 */
	public String getEncryptionSubFilter() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String strSubFilter = Na_getEncryptionSubFilter(documentHandle, ret);
		// Same rule as getEncryptionFilter: -14 is accepted and the string is returned as it is.
		if(ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		return strSubFilter;
	}
	
	/**
	 * @brief Get the parameter value by the specified key inside the encryption dictionary.
	 * 
	 * @param[in] key Key string to retrieve the parameter value
	 * 
	 * @return The value of the parameter.
	 * @exception Throw a PDFException if fail to get the parameter value with the specified key or params are wrong.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public String getEncryptionParam(String key) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A null, empty or blank key such as "  " is rejected before native code.
		if(null == key || key.trim().length() < 1)
		{
			throw new PDFException(-9);
		}
		
		Integer ret = new Integer(0);
		String strParam = Na_getEncryptionParam(documentHandle, key, ret);
		if(ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		return strParam;
	}
	
	/**
	 * @brief Get the encryption parameters of PDF document.
	 * @return @ref EncryptionParams instance if the PDF document is in an encrypted state, returns null is the PDF document is not encrypted.
	 * @exception Throw a PDFException if fail to get encryption param. Please refer to @ref ErrorCode.
	 */
	public EncryptionParams getEncryptionParams() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer nType = new Integer(0);
		// Calls native code directly rather than getEncryptionType, since the handle has just been
		// checked.
		int ret = Na_getEncryptionType(documentHandle, nType);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		EncryptionParams eps = null;
		// Unencrypted documents give null without building parameters.
		if(nType.intValue() != PDFDocument.ENCRYPTTYPE_NOENCRYPT)
		{
			try {				
				Class<EncryptionParams> cls = EncryptionParams.class;
				// EncryptionParams.create(PDFDocument, int) is static and called by reflection,
				// with access granted for this call only. Any failure, including an exception
				// thrown inside create, becomes PDFException(-1).
				Method mCreate = cls.getDeclaredMethod("create", new Class[]{PDFDocument.class, int.class});
				mCreate.setAccessible(true);
				eps = (EncryptionParams)mCreate.invoke(null, new Object[]{this, nType});
				mCreate.setAccessible(false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PDFException(-1);
			} 
		}
		return eps;
	}
	
	/**
	 * @brief Get the description of the Wrapper File's data.
	 * 
	 * @return The current Wrapper File's data description information (see also @ref PDFWrapperData).
	 * 		   If the description information of the Wrapper File does not exist, returns null.
	 * @exception Throw a PDFException if fail to get the description information of the Wrapper File.
	 * 			 Please refer to @ref ErrorCode.
	 */
	public PDFWrapperData getWrapperData() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// The native call fills in this preallocated object. -14 turns the result into null.
		PDFWrapperData wrapper = new PDFWrapperData();
		int ret = Na_getWrapperData(documentHandle, wrapper);
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		if(ret == -14)
			wrapper = null;
		
		return wrapper;
	}
	
	/**
	 * @brief Get offset to the real PDF file of the wrapped PDF file.
	 * 
	 * @return The offset.
	 * @exception Throw a PDFException if fail to get the offset.
	 * 			 Please refer to @ref ErrorCode.
	 */
	public long getWrapperOffset() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Long offset = new Long(0);
		int ret = Na_getWrapperOffset(documentHandle, offset);
		// On -14 the offset is returned as held in the boxed value: 0, unless the native call
		// changed it.
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		return offset.longValue();
	}
	
	/**
	 * @brief Judge whether a PDF file is a Wrapper File or not(also see @ref PDFWrapperData).
	 * 
	 * @return If a PDF file is a Wrapper File,returns true; else returns false.
	 * @exception Throw a PDFException if fail to judge whether a PDF file is a Wrapper File or not.
	 * 			 Please refer to @ref ErrorCode.
	 */
	public boolean isWrapper() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A new Boolean, not Boolean.FALSE: the result is read back from this object after the
		// call, and the shared constant must not be the one passed to native code.
		Boolean isWrapper = new Boolean(false);
		int ret = Na_isWrapper(documentHandle, isWrapper);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return isWrapper.booleanValue();
	}
	
	/**
	 * @brief Create a @ref PDFBookmarkIterator instance for iterating through the bookmarks of this PDF document.
	 * 
	 * @return A @ref PDFBookmarkIterator instance for iterating through the bookmarks of this PDF document.
	 * 
	 * @exception Throw a PDFException if fail. Please refer to @ref ErrorCode.
	 */
	public PDFBookmarkIterator createBookmarkIterator() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Long bookmarkHandle = new Long(0);
		int ret = Na_createBookmarkIterator(documentHandle, bookmarkHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		PDFBookmarkIterator bookmarkItr = new PDFBookmarkIterator(this, bookmarkHandle);
		
		return bookmarkItr;
	}
	
	/**
	 * @brief Get a @ref PDFMetadata instance for the PDF document.
	 * 
	 * @return The metadata of the PDF document.
	 * @exception Throw a PDFException if the document is closed.
	 */
	public PDFMetadata getMetadata() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		PDFMetadata metaData = new PDFMetadata(this);
		return metaData;
	}
	
	/**
	 * @brief Determine if the document has been modified.
	 * 
	 * @return If the document has been modified return true, return false if has not been modified.
	 * @exception Throw a PDFException if fail to judge whether the document has been modified or not.
	 * 			 Please refer to @ref ErrorCode.
	 */
	public boolean isModified() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Boolean isModified = new Boolean(false);
		int ret = Na_isModified(documentHandle, isModified);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return isModified.booleanValue();
	}
	
	/**
	 * @brief Retrieve text label for a specified page.
	 * 
	 * @param[in] index 0-based index of the page.
	 * 
	 * @return Text label.
	 * 
	 * @exception Throw a PDFException if the index invalid.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public String pageIndexToPageLabel(int index) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}		
		
		if(index < 0)
		{
			throw new PDFException(-9);
		}
		
		Integer ret = new Integer(-1);
		String lable = Na_pageIndexToPageLabel(documentHandle, index, ret);
		if(ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		// On -14 the label is returned as the native call produced it.
		return lable;
	}
	
	/**
	 * @brief Finds the index of the page based on a given label.
	 * 
	 * @param[in] isCase True for case sensitive, or false for insensitive.
	 * @param[in] label Page label to search.
	 * 
	 * @return The 0-based index of the page.
	 * 
	 * @exception Throw a PDFException if the label invalid.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public int pageLabelToPageIndex(boolean isCase, String label) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A blank label is rejected like null.
		if(null == label || label.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		Integer index = new Integer(-1);
		int ret = Na_pageLabelToPageIndex(documentHandle, label, isCase, index);
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		// On -14 the index is returned as held in the boxed value: -1, unless the native call
		// changed it.
		return index.intValue();
	}
	
	/**
	 * @brief Get the visibility of the UI element with the specified label.
	 * 
	 * @param[in] uiItem Specified UI information item.
	 * 
	 * @return If the element exists, and the specified label is visible returns true, else returns false.
	 * 
	 * @exception Throw a PDFException if the label invalid.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public boolean getUIVisibility(String uiItem) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A blank item is rejected like null.
		if(null == uiItem || uiItem.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		Boolean uiVisible = new Boolean(false);
		int ret = Na_getUIVisibility(documentHandle, uiItem, uiVisible);
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		// On -14 the result is returned as held in the boxed value: false, unless the native call
		// changed it.
		return uiVisible.booleanValue();
	}
	
	/**
	 * @brief Get the current area type.
	 * 
	 * @param[in] areaItem Specified Area information item.
	 * 
	 * @return The area type.
	 * @exception Throw a PDFException if fail to get the current area type.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public int getAreaType(String areaItem) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(-9);
		}
		
		// A blank item is rejected like null.
		if(null == areaItem || areaItem.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		Integer type = new Integer(-1);
		int ret = Na_getAreaType(documentHandle, areaItem, type);
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		// On -14 the type is returned as held in the boxed value: -1, unless the native call
		// changed it.
		return (type.intValue());
	}
	
	/**
	 * @brief Get the page mode when the document is not in full screen mode.
	 * 
	 * @return The page mode.
	 * @exception Throw a PDFException if fail to get the page mode.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public int getNonFullScreenPageMode() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer mode = new Integer(-1);
		int ret = Na_getNonFullScreenPageMode(documentHandle, mode);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return mode.intValue();
	}
	
	/**
	 * @brief Load PDF attachements.
	 * 
	 * @return @ref PDFAttachments instance. See also @ref PDFAttachments.
	 * @exception Throw a PDFException if fail to load attachments of the PDFDocument.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public PDFAttachments loadAttachments() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Long attachmentsHandle = new Long(0);
		int ret = Na_loadAttachments(documentHandle, attachmentsHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		PDFAttachments attachments = new PDFAttachments(attachmentsHandle);
		// The attachments object gets a back reference to this document.
		attachments.setDocument(this);
		
		return attachments;
	}
	
	/**
	 * @brief Create and set up a new PDF form object in this document.
	 * 
	 * @attention 		Only one PDF form object is kept for the current PDFDocument; if it already exists, it is returned.
	 * @return 		A PDF form object instance. See also PDFForm.
	 * @exception 	Throw a PDFException if fail to create form module.
	 * 				Please refer to @ref ErrorCode.
	 */
	public PDFForm createForm() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// One form per document: once mForm is set, later calls return it without creating another
		// native form.
		if(null != mForm)
			return mForm;
		
		Long formHandle = new Long(0);
		int ret = Na_createForm(documentHandle, formHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		Class<PDFForm> cls = PDFForm.class;
		Method m_getForm = null;
		try {
			m_getForm = cls.getDeclaredMethod("getForm", new Class[]{PDFDocument.class, long.class});
			m_getForm.setAccessible(true);
			// Reflection ignores the receiver argument only for a static method, so getForm must
			// stay static for this call to work. If the call fails, the error is only printed and
			// null is returned. mForm then stays null, so a later call runs Na_createForm again.
			mForm = (PDFForm) m_getForm.invoke(cls, new Object[]{this, formHandle});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mForm;
	}
	
	/**
	 * @brief Load the PDF form module and related form-fill environment for this document.
	 * 
	 * @return 		A PDF form object instance. See also PDFForm. If there is no form, returns null.
	 * @exception 	Throw a PDFException if fail to load form module.
	 * 				Please refer to @ref ErrorCode.
	 */
	public PDFForm loadForm() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null != mForm)
			return mForm;
		
		Long formHandle = new Long(0);
		int ret = Na_loadForm(documentHandle, formHandle);
		// -14 means the document has no form. null is returned and nothing is cached, so the next
		// call asks native code again.
		if(ret == -14)
		{
			return null;
		}
		else if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		Class<PDFForm> cls = PDFForm.class;
		Method m_getForm = null;
		try {
			m_getForm = cls.getDeclaredMethod("getForm", new Class[]{PDFDocument.class, long.class});
			m_getForm.setAccessible(true);
			// Same reflective static factory as in createForm. A failure leaves mForm null and
			// returns null.
			mForm = (PDFForm) m_getForm.invoke(cls, new Object[]{this, formHandle});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mForm;
	}
	
	/**
	 * @brief Determine whether there's form data or not.
	 * 
	 * @return True if there's form data, false if there's no form data.
	 * @exception Throw a PDFException if fail to judge whether there's form data or not.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public boolean hasForm() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Boolean hasForm = new Boolean(false);
		int ret = Na_hasForm(documentHandle, hasForm);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return hasForm.booleanValue();
	}
	
	/**
	 * @brief Unload PDF form module and all related form-fill environment that loaded in this document.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to release the form. Please refer to @ref ErrorCode.
	 */
	public void releaseForm() throws PDFException
	{
		// Calling this with no loaded form throws 9999, the same code as for a closed document.
		if(0L == documentHandle || null == mForm)
		{
			throw new PDFException(9999);
		}
		
		// The native form is released first and the wrapper's clear runs next. mForm is dropped
		// last, so a later loadForm or createForm builds a new wrapper.
		int ret = Na_releaseForm(mForm.getHandle());
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		try {				
			Class<PDFForm> cls = PDFForm.class;
			Method m_clear = cls.getDeclaredMethod("clear", new Class[]{});
			m_clear.setAccessible(true);
			try {
				m_clear.invoke(mForm, new Object[]{});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		mForm = null;
	}
	
	/**
	 * @brief Start a progressive loop to import specific PDF pages from a source PDF document into specified PDF document.
	 * 
	 * @param[in] dstDoc The destination document (the importing PDFDocument instance).
	 * @param[in] startIndex (0-based) The page index at which the first page will be imported. Pages that follow will be placed in order after that page.
	 * 						 If set a negative integer here, then return null.
	 * @param[in] srcDoc The source document (the imported PDFDocument instance).
	 * @param[in] pageRanges Optional: pairs of page indexes (0-based) of the pages to import from the source document.
	 * 						 If NULL, all pages will be imported.
	 * @param[in] layerName The name of the layer(Optional Content Group name) to copy its contents from the source document. <br />
	 * 						If NULL, pages are imported without a layer name.
	 * 
	 * @return The progress for importing a PDF document into specified position.
	 * @exception Throw a PDFException if fail to import pages.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public static Progress startImportPages(PDFDocument dstDoc, int startIndex, PDFDocument srcDoc, int[] pageRanges, String layerName) throws PDFException
	{
		// Static because both documents are arguments. Either one being closed (handle 0) counts
		// as an argument error, not 9999.
		if(null == dstDoc || null == srcDoc || 0L == dstDoc.getHandle() || 0L == srcDoc.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// pageRanges must hold whole pairs: {0, 2} passes, while {0} or {0, 2, 5} throw -9. null
		// means all pages.
		if(null != pageRanges && (pageRanges.length < 2 || pageRanges.length % 2 != 0))
		{
			throw new PDFException(-9);
		}
		
		// A negative startIndex returns null without error, but only after the checks above have
		// passed.
		if(startIndex < 0)
			return null;
		
		Progress progress = null;
		Long progressHandle = new Long(0);
		int ret = -1;
		
		// Only a null layerName selects the plain import. Any other name, even an empty one, goes
		// to the layer-aware call.
		if(null == layerName)
		{
			ret = Na_startImportPages(dstDoc.getHandle(), startIndex, srcDoc.getHandle(), pageRanges, progressHandle);
		}
		else
		{
			ret = Na_startImportPagesWithLayers(dstDoc.getHandle(), startIndex, srcDoc.getHandle(), layerName, pageRanges, progressHandle);
		}
		
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		// -14 gives a null Progress rather than an exception, so callers must check for null
		// before stepping it.
		if(ret == -14)
		{
			progress = null;
		}
		else
		{
			progress = new Progress(progressHandle.longValue());
		}
		
		return progress;
	}
	
	/**
	 * @brief Start a progressive loop to save modified PDF document into the file specified by file interface.
	 * 
	 * @param[in] file The file will be written into. The file mode of the file must not be read-only.
	 * @param[in] flag 文档保存方式, See also @ref SAVEFLAG.
	 * 
	 * @return The progress for saving a PDF document into a file.
	 * @exception Throw a PDFException if fail to save the modified PDF document. Please refer to @ref ErrorCode.
	 */
	public Progress startSaveToFile(FileHandler file, int flag) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null == file || 0 == file.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// flag must equal exactly one of the five values. A combination such as
		// SAVEFLAG_INCREMENTAL | SAVEFLAG_OBJECTSTREAM (1 | 8 = 9) is rejected, and so is 0.
		if(flag != SAVEFLAG_NOORIGINAL && flag != SAVEFLAG_INCREMENTAL 
				&& flag != SAVEFLAG_OBJECTSTREAM && flag != SAVEFLAG_REMOVESECURITY
				&& flag != SAVEFLAG_LINEARIZED)
		{
			throw new PDFException(-9);
		}
		
		// Mode 1 is refused for output. The check runs after flag validation, so a bad flag
		// reports -9 before a bad file mode reports -1.
		if(1 == getFileMode(file))
		{
			throw new PDFException(-1);
		}
		Long progressHandle = new Long(0);
		int ret = Na_startSaveToFile(documentHandle, file.getHandle(), flag, progressHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// The Progress wraps the handle the native call filled in.
		Progress progress = new Progress(progressHandle);
		
		return progress;
	}
	
	/**
	 * @brief Save the document as a Wrapper File.
	 * 
	 * @param[in] file The file will be written into. The file mode of the file must not be read-only.
	 * @param[in] data Wrapper data information. See also @ref PDFWrapperData.
	 * @param[in] userPermissions It determines what operations that users can do after open the document. See also @ref PERMISSION.
	 * @param[in] ownerPassword The owner password.

	 * @return None.
	 * @exception Throw a PDFException if fail to save the document as a Wrapper File.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void saveAsWrapperFile(FileHandler file, PDFWrapperData data, int userPermissions, String ownerPassword) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null == file || 0 == file.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// Mode 1 is refused because the wrapper file is written to.
		if(1 == getFileMode(file))
		{
			throw new PDFException(-1);
		}
		
		// ownerPassword is passed as a String here, and as a byte array in saveAsWrapper.
		int ret = Na_saveAsWrapperFile(documentHandle, file.getHandle(), data, userPermissions, ownerPassword);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Save the document as a Wrapper File.
	 * 
	 * @param[in] file The file will be written into. The file mode of the file must not be read-only.
	 * @param[in] data Wrapper data information. See also @ref PDFWrapperData.
	 * @param[in] userPermissions It determines what operations that users can do after open the document. See also @ref PERMISSION.
	 * @param[in] ownerPassword (byte array)The owner password.

	 * @return None.
	 * @exception Throw a PDFException if fail to save the document as a Wrapper File.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void saveAsWrapper(FileHandler file, PDFWrapperData data, int userPermissions, byte[] ownerPassword) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null == file || 0 == file.getHandle())
		{
			throw new PDFException(-9);
		}
		
		if(1 == getFileMode(file))
		{
			throw new PDFException(-1);
		}
		
		// Same checks as saveAsWrapperFile. Only the password type differs.
		int ret = Na_saveAsWrapperFile_New(documentHandle, file.getHandle(), data, userPermissions, ownerPassword);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Set an action for specific document trigger event.
	 * 
	 * @param[in] trigger One of trigger values. See also @ref PDFDocument.TRIGGER.
	 * @param[in] index (0-based) Index of the set action for the specific document trigger event.
	 * 					If index <0, then do nothing, and return false.
	 * @param[in] action Action object. See also @ref PDFAction.
	 * 
	 * @return Boolean value representing the result of setting an action.
	 * 		   If no action for @p index, the return value is false.
	 * @exception Throw a PDFException if fail to set an action for specific document trigger event.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public boolean setAction(int trigger, int index, PDFAction action) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// TRIGGER_DOC_DO is 0 and TRIGGER_DOC_DP is 5, so the valid range is 0..5 even though DO
		// is declared last.
		if(null == action || trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP)
		{
			throw new PDFException(-9);
		}
		
		// A negative index returns false without a native call. -14 from native code also gives
		// false.
		if(index < 0)
		{
			return false;
		}
		
		int ret = Na_setAction(documentHandle, trigger, index, action.getHandle());
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		boolean result = (ret != -14);
		return result;
	}
	
	/**
	 * @brief Insert an action for specific document trigger event.
	 * 
	 * @param[in] trigger One of trigger values. See also @ref PDFDocument.TRIGGER.
	 * @param[in] index (0-based)Index of the insert action for the specific document trigger event.
	 * @param[in] action Action object. See also @ref PDFAction.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to insert an action for specific document trigger event.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void insertAction(int trigger, int index, PDFAction action) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null == action || trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP)
		{
			throw new PDFException(-9);
		}
		
		// Unlike setAction, index is passed on unchecked, negative values included.
		int ret = Na_insertAction(documentHandle, trigger, index, action.getHandle());
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Remove an action for specific document trigger event.
	 * 
	 * @param[in] trigger One of trigger values. See also @ref PDFDocument.TRIGGER.
	 * @param[in] index (0-based) Index of the action to be removed for the specific document trigger event.
	 * 					If index <0, then return false.
	 * 
	 * @return Boolean value representing the result of removing an action.
	 * @exception Throw a PDFException if fail to remove an action for specific document trigger event.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public boolean removeAction(int trigger, int index) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP)
		{
			throw new PDFException(-9);
		}
		
		if(index < 0)
		{
			return false;
		}
		
		int ret = Na_removeAction(documentHandle, trigger, index);
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		// -14 means nothing was removed and gives false instead of an exception.
		return (ret == -14 ? false : true);
	}
	
	/**
	 * @brief Remove all actions for specific document trigger event.
	 * 
	 * @param[in] trigger One of trigger values. See also @ref PDFDocument.TRIGGER.
	 * 
	 * @return Boolean value representing the result of removing all actions.
	 * @exception Throw a PDFException if fail to remove all actions for specific document trigger event.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public boolean removeAllActions(int trigger) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_removeAllActions(documentHandle, trigger);
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		// -14 gives false, as in removeAction.
		return (ret == -14 ? false : true);
	}
	
	/**
	 * @brief Set visibility of a specific UI element.
	 * 
	 * @param[in] uiItem Specified UI information item.
	 * @param[in] uiVisible To control whether specified label to be visible.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to set visibility of specified UI element.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void setUIVisibility(String uiItem, boolean uiVisible) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A blank item is rejected like null.
		if(null == uiItem || uiItem.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_setUIVisibility(documentHandle, uiItem, uiVisible);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Set the page display mode when the document is not in full screen mode.
	 * 
	 * @param[in] mode Page mode.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to set the page mode.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void setNonFullScreenPageMode(int mode) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		int ret = Na_setNonFullScreenPageMode(documentHandle, mode);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Set the reading direction of a PDF document.
	 * 
	 * @param[in] direction The reading direction, it should be one of the values in READDIRECT (L2R or R2L).
	 * 
     * @note See also @ref PDFDocument#getReadingDirection.
	 * @exception Throw a PDFException if fail to set the reading direction.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void setReadingDirection(int direction) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// Only READDIRECT_L2R (0) and READDIRECT_R2L (1) pass. A value such as 2 throws -9.
		if((READDIRECT_R2L != direction) && (READDIRECT_L2R != direction))
		{
			throw new PDFException(-9);
		}
		
		int nRet = Na_setReadingDirection(documentHandle, direction);
		if(0 != nRet)
		{
			throw new PDFException(nRet);
		}
	}
	
	/**
	 * @brief Set the area type.
	 * 
	 * @param[in] uiItem Specified area information item.
	 * @param[in] types The area type, from 0 to 4.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to set the area type.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void setAreaType(String uiItem, int types) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// types outside 0..4, such as 5, throw -9. A blank item is rejected like null.
		if(null == uiItem || uiItem.trim().length() == 0 || types < 0 || types > 4)
		{
			throw new PDFException(-9);
		}
		
		int nRet = Na_setAreaType(documentHandle, uiItem, types);
		if(0 != nRet)
		{
			throw new PDFException(nRet);
		}
	}
	
	/**
	 * @brief Set the preferred scale that should be used when the document is printed.
	 * 
	 * @param[in] printScale The print scale.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to set the preferred scale that should be used when the document is printed.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void setPrintScale(String printScale) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// Blank scale strings are rejected before native code.
		if(null == printScale || printScale.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		int nRet = Na_setPrintScale(documentHandle, printScale);
		if(0 != nRet)
		{
			throw new PDFException(nRet);
		}
	}
	
	/**
	 * @brief Set number of copies to be printed.
	 * 
	 * @param[in] copies The preferred number of copies to be used for printing this file.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to set the number of copies to be used when the document is printed.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void setPrintCopies(int copies) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// copies is not range-checked here. The native call decides what it accepts.
		int nRet = Na_setPrintCopies(documentHandle, copies);
		if(0 != nRet)
		{
			throw new PDFException(nRet);
		}
	}
	
	/**
	 * @brief Get the print page ranges.
	 * 
	 * @return The print page ranges.
	 * @exception Throw a PDFException if fail to get print ranges. Please refer to @ref ErrorCode.
	 */
	public int[] getPrintRanges() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		int[] ranges = Na_getPrintRanges(documentHandle, ret);
		// -14 is accepted, and the array is returned as the native call produced it.
		if(ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		return ranges;
	}
	
	/**
	 * @brief Set the print page ranges.
	 * 
	 * @param[in] pageRanges The print page ranges.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to set print ranges. Please refer to @ref ErrorCode.
	 * @see	#getPrintRanges
	 */
	public void setPrintRanges(int[] pageRanges) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// An empty array is rejected, but unlike startImportPages the length need not be even.
		if(null == pageRanges || pageRanges.length == 0)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_setPrintRanges(documentHandle, pageRanges);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Create a blank PDFPage at the specified position for current PDFDocument.
	 * 
	 * @param[in] pageIndex The position (0-based index) of the added page at the PDF document.
	 * @return The PDFPage instance.
	 * @exception Throw a PDFException if fail to create the blank PDFPage instance. Please refer to @ref ErrorCode.
	 */
	public PDFPage createPage(int pageIndex) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		Long pageHandle = new Long(0);
		int ret = Na_createPage(documentHandle, pageIndex, pageHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// Set only after the native create succeeds. The wrapper built next is then marked new,
		// and empty() drops it from the cache. pageIndex is not range-checked here.
		isPageNewCreated = true;
		return getPDFPageFromHandle(pageIndex, pageHandle);
	}

	/**
	 * @brief Delete a PDFPage from a PDF document.
	 * 
	 * @param[in] page The page to be deleted.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to delete the specified page. Please refer to @ref ErrorCode.
	 */
	public void deletePage(PDFPage page) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null == page || 0L == page.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// The cache entry is removed by its handle key before the native delete runs.
		removePageFromHash(page);
		int ret = Na_deletePage(page.getHandle());
		
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		page.setHandle(0);
	}

	/**
	 * @brief Count actions for specific document trigger event.
	 * 
	 * @param[in] trigger One of trigger values. See also @ref PDFDocument.TRIGGER.
	 * 
	 * @return The count of the actions.
	 * @exception Throw a PDFException if fail to count the actions for specific document trigger event. Please refer to @ref ErrorCode.
	 */
	public int countActions(int trigger) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP)
		{
			throw new PDFException(-9);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countActions(documentHandle, trigger, count);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return count.intValue();
	}
	
	/**
	 * @brief Get an action for specific document trigger event.
	 * 
	 * @param[in] trigger 	One of trigger values. See also @ref PDFDocument.TRIGGER.
	 * @param[in] index 	(0-based) Index of the action for the specific document trigger event.
	 * 						If @p index < 0 or no action exists at it, then return null.
	 * 
	 * @return Action object. See also @ref PDFAction.
	 * @exception Throw a PDFException if fail to get the action for specific document trigger event.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public PDFAction getAction(int trigger, int index) throws PDFException
	{
		PDFAction action = null;
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP)
		{
			throw new PDFException(-9);
		}
		
		// A negative index gives null without a native call. -14 gives null as well.
		if(index >= 0)
		{
			Long actionHandle = new Long(0);
			int ret = Na_getAction(documentHandle, trigger, index, actionHandle);
			if(ret != 0 && ret != -14)
			{
				throw new PDFException(ret);
			}
			if(ret != -14)
			{
				Class<PDFAction> cls = PDFAction.class;
				Method m_getAction = null;
				try {
					// PDFAction.getAction(long) is static and called by reflection. Failures are
					// printed and null is returned.
					m_getAction = cls.getDeclaredMethod("getAction", new Class[]{long.class});
					m_getAction.setAccessible(true);
					try {
						action = (PDFAction)m_getAction.invoke(null, new Object[]{actionHandle});
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					m_getAction.setAccessible(false);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		return action;
	}
	
	/**
	 * @brief Initiate JavaScript, so user can call related APIs with specific triggered actions of this PDF document.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to initiate JavaScript of the PDF document.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void initiateJavaScript() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// Must succeed before doJavaScriptAction is used on this document's triggers.
		int ret = Na_initiateJavaScript(documentHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Perform a JavaScript action for a specified trigger.
	 * 
	 * @param[in] trigger A Javascript action type. See also @ref PDFDocument.TRIGGER.
	 * 
	 * @return Boolean value representing whether specified JavaScript action triggered or not.
	 * @exception Throw a PDFException if fail.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public boolean doJavaScriptAction(int trigger) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(trigger < TRIGGER_DOC_DO || trigger > TRIGGER_DOC_DP)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_doJavaScriptAction(documentHandle, trigger);
		if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		// -14 means no action ran for the trigger and gives false.
		return (ret == -14 ? false : true);
	}
	
	/**
	 * @brief Export of annotations in page (Paired with #importAnnotsFromFDF)
	 * 
	 * @param[in] pdfPath PDF file path.
	 * @param[in] fdfFile FDF file will be written into. The file mode of @p fdfFile must not be read-only.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to export the annotations.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void exportAnnotsToFDF(String pdfPath, FileHandler fdfFile) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A blank path such as "  " is rejected like null.
		if(null == pdfPath || pdfPath.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		if(null == fdfFile || 0 == fdfFile.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// Mode 1 is refused because the FDF file is written to.
		if(1 == getFileMode(fdfFile))
		{
			throw new PDFException(-1);
		}
		
		int ret = Na_exportAnnotsToFDF(documentHandle, pdfPath, fdfFile.getHandle());
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Import of annotations in page (Paired with #exportAnnotsToFDF)
	 * 
	 * @param[in] fdfFile FDF file that is to be imported. The file mode of @p fdfFile must be read-only.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to import the annotations.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public void importAnnotsFromFDF(FileHandler fdfFile) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		if(null == fdfFile || 0 == fdfFile.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// Import requires mode 1, the reverse of export. Any other mode, including the -1 from a
		// failed lookup, throws -1.
		if(1 != getFileMode(fdfFile))
		{
			throw new PDFException(-1);
		}
		
		int ret = Na_importAnnotsFromFDF(documentHandle, fdfFile.getHandle());
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Get the count of digital signatures.
	 * 
	 * @return The count of digital signatures.
	 * @exception Throw a PDFException if fail to get the count of digital signatures.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public int countSignatures() throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0);
		int ret = Na_countSignatures(documentHandle, count);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		return count.intValue();
	}
	
	/**
	 * @brief Get a digital signature object by the index of the signature.
	 * 
	 * @param[in] index The index of signatures.
	 * 					If <p>index<0</p>, return null.
	 * 
	 * @return The signature object which is the @ref Signature instance. If no, return null.
	 * @exception Throw a PDFException if fail to get a digital signature object by the index of the signature.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public Signature getSignature(int index) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// A negative index returns null before any native call.
		if(index < 0)
		{
			return null;
		}
		
		Long sigHandle = new Long(0);
		
		int ret = Na_getSignature(documentHandle, index, sigHandle);
		if(0 != ret)
		{
			// -14 means no signature at this index and gives null.
			if(-14 == ret)
			{
				return null;
			}
			
			throw new PDFException(ret);
		}
		
		// A success code with a zero handle is still treated as a failure.
		if(0L == sigHandle)
		{
			throw new PDFException(-1);
		}
		
		Constructor<Signature> ct = null;
		Signature sig = null;
		
		try {
			Class<Signature> cls = Signature.class;
			// The Signature constructor (PDFDocument, long) is reached by reflection. Any failure
			// is printed and null is returned.
			ct = cls.getDeclaredConstructor(new Class[]{PDFDocument.class, long.class});
			if(null != ct)
			{
				ct.setAccessible(true);
				try {
					sig = ct.newInstance(new Object[]{this, sigHandle});
					ct.setAccessible(false);
				} catch (Exception e) {
					e.printStackTrace();
					sig = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sig;
	}
	
	/**
	 * @brief Create a layer context.
	 * 
	 * @param[in] usType The State(usage state) of optional content groups, from 0 to 3.
	 * 
	 * @return The created layer context instance. See also @ref LayerContext.
	 * @exception Throw a PDFException if fail to create a layer context.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public LayerContext createLayerContext(int usType) throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// usType outside 0..3, such as 4, throws -9.
		if(usType < 0 || usType > 3)
		{
			throw new PDFException(-9);
		}
		
		Long lcHandle = new Long(0);
		int ret = Na_createLayerContext(documentHandle, usType, lcHandle);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		
		LayerContext layerContext = null;
		
		try {
			Class<LayerContext> cls = LayerContext.class;
			// The argument order is (long, PDFDocument), the reverse of the Signature
			// constructor's.
			Constructor<LayerContext> cons = cls.getDeclaredConstructor(new Class[]{long.class, PDFDocument.class});
			cons.setAccessible(true);
			try {
				layerContext = cons.newInstance(new Object[]{lcHandle, this});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			cons.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return layerContext;
	}

	/**
	 * @brief Get layers iteratively.
	 * 
	 * @return The root layer node, or null if there are no layers. See also @ref LayerNode.
	 * @exception Throw a PDFException if fail to enumerate the layers. Please refer to @ref ErrorCode.
	 */
	public LayerNode enumLayers() throws PDFException
	{
		if(0 == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		Long nodeHandle = new Long(0);
		int ret = Na_enumLayers(documentHandle, nodeHandle);
		LayerNode node = null;
		// -14 means the document has no layers and gives null.
		if(ret == -14)
		{
			return null;
		}
		else if(ret != 0 && ret != -14)
		{
			throw new PDFException(ret);
		}
		
		try {
			Class<LayerNode> cls = LayerNode.class;
			Constructor<LayerNode> cons = cls.getDeclaredConstructor(new Class[]{long.class, boolean.class});
			cons.setAccessible(true);
			try {
				// If the reflective construction fails, the error is printed and null is returned,
				// the same as for a document without layers.
				node = cons.newInstance(new Object[]{nodeHandle, true});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			cons.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return node;
	}	
	
	/**
	 * @brief Register security handler for a specific filter.
	 * 
	 * @param[in] filter The name of the security handler filter.
	 * @param[in] securityHandler The implementation of the security-handler extension.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to register security handler. Please refer to @ref ErrorCode.
	 */
	public static void registerSecurityHandler(String filter, SecurityHandler securityHandler) throws PDFException
	{
		
		// Static: the handler is registered under the filter name, not for one document. A blank
		// filter is rejected.
		if(null == filter || filter.trim().length() == 0 || null == securityHandler)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_registerSecurityHandler(filter, securityHandler);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Unregister security handler of a specific filter.
	 * 
	 * @param[in] filter The name of the security handler filter.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to unregister security handler. Please refer to @ref ErrorCode.
	 */
	public static void unregisterSecurityHandler(String filter) throws PDFException
	{
		// Only null is rejected here. An empty or blank filter is passed on, unlike in
		// registerSecurityHandler.
		if(null == filter)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_unregisterSecurityHandler(filter);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Register a certificate security handler to the SDK library.
	 * 
	 * @param[in] certificateHandler (@ref CertificateHandler) A certificate security handler.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to register certificate security handler.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public static void setCertificateHandler(CertificateHandler certificateHandler) throws PDFException
	{
		// Static like registerSecurityHandler. A null handler throws -9 before any native call.
		if(null == certificateHandler)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_setCertificateHandler(certificateHandler);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Register a ZalteroDRM security handler to the SDK library.
	 * 
	 * @param[in] zalteroDRMHandler (@ref ZalteroDRMHandler) A ZalteroDRM security handler.
	 * 
	 * @return None.
	 * @exception Throw a PDFException if fail to set ZalteroDRM security handler.
	 * 			  Please refer to @ref ErrorCode.
	 */
	public static void setZalteroDRMHandler(ZalteroDRMHandler zalteroDRMHandler) throws PDFException
	{
		// A null handler throws -9 before any native call.
		if(null == zalteroDRMHandler)
		{
			throw new PDFException(-9);
		}
		
		int ret = Na_setZalteroDRMHandler(zalteroDRMHandler);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
	}
	
	/**
	 * @brief Start a progressive loop to encrypt PDF document.
	 * 
	 * @param[in] params PDF encryption parameters. See also @ref EncryptionParams.
	 * @param[in] encryptedFile Target PDF file will be encrypted into. The file mode of the file must not be read-only. 
	 * @param[in] flag Save flag. See also @ref SAVEFLAG.
	 * 
	 * @return The Progress for encrypting this PDF document.
	 * @exception Throw a PDFException if <p>params</p> is invalid or the encryption fails. Please refer to @ref ErrorCode.
	 */
	public Progress startEncryption(EncryptionParams params, FileHandler encryptedFile, int flag) throws PDFException
	{
		if(0L == documentHandle)
		{
			throw new PDFException(9999);
		}
		
		// Params of type ENCRYPTTYPE_NOENCRYPT can't start an encryption and count as an argument
		// error.
		if(null == params || params.getType() == PDFDocument.ENCRYPTTYPE_NOENCRYPT
				|| null == encryptedFile || 0L == encryptedFile.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// Only three flags are accepted here. SAVEFLAG_REMOVESECURITY (4) and SAVEFLAG_LINEARIZED
		// (64), which startSaveToFile allows, throw -9. Combined values such as 1 | 8 = 9 also
		// fail.
		if(flag != SAVEFLAG_NOORIGINAL && flag != SAVEFLAG_INCREMENTAL 
				&& flag != SAVEFLAG_OBJECTSTREAM)
		{
			throw new PDFException(-9);
		}
		
		int ret = 0;
		try {
			Class<EncryptionParams> cls = EncryptionParams.class;
			// checkEncryptionParams returns an error code and is called by reflection. Any
			// reflection failure, including an exception thrown inside it, becomes
			// PDFException(-1).
			Method m_checkEncryptionParams = cls.getDeclaredMethod("checkEncryptionParams", new Class[]{});
			m_checkEncryptionParams.setAccessible(true);
			ret = (Integer)m_checkEncryptionParams.invoke(params, new Object[]{});
			m_checkEncryptionParams.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PDFException(-1);
		}
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// ZalteroDRM values are kept in the drmParamMap field of ZalteroDRMEncryptionParams. They are
		// written into the native document one entry at a time before encryption starts. HashMap
		// iteration order is unspecified, so no order among entries holds.
		if(PDFDocument.ENCRYPTTYPE_FOXITDRM == params.getType())
		{
			try {
				Class<ZalteroDRMEncryptionParams> cls = ZalteroDRMEncryptionParams.class;
				Field f_drmParamMap = cls.getDeclaredField("drmParamMap");
				f_drmParamMap.setAccessible(true);
				@SuppressWarnings("unchecked")
				HashMap<String, String> drmParamMap = (HashMap<String, String>)f_drmParamMap.get(params);
				// A null map skips the copy, and encryption goes on with the values already in the
				// native document.
				if(null != drmParamMap)
				{
					Iterator<Map.Entry<String, String>> it = drmParamMap.entrySet().iterator();
					Map.Entry<String, String> entry = null;
					while(ret == 0 && it.hasNext())
					{
						entry = it.next();
						ret = Na_setZalteroDRMEncryptionParamValue(documentHandle, entry.getKey(), entry.getValue());
					}
				}
				f_drmParamMap.setAccessible(false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PDFException(-1);
			}
		}
		
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// The target's file mode is checked only after the DRM values have been written to the
		// native document. Mode 1 throws -1.
		if(1 == getFileMode(encryptedFile))
		{
			throw new PDFException(-1);
		}
		
		Long encryptProgress = new Long(0);
		// The flag checks above and the parameter check are done before this call, so native code
		// gets only the three accepted flags.
		ret = Na_startEncryption(documentHandle, params, encryptedFile.getHandle(), flag, encryptProgress);
		if(ret != 0)
		{
			throw new PDFException(ret);
		}
		
		// The Progress wraps the handle the native call filled in.
		return new Progress(encryptProgress);
	}
	
	/**
	 * @brief Create a blank document.
	 * 
	 * @param[out] documentHandle The created document handle.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	protected native static int Na_create(Long documentHandle);
	
	/**
	 * @brief Create a layer context.
	 * 
	 * @param[in] $documentHandle Document module handle.
	 * @param[in] $usType The State(usage state) of optional content groups.
	 * @param[out] $layerContextHandle The created layer context handle.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	private native int Na_createLayerContext(long documentHandle, int usType, Long layerContextHandle);
	
	/**
	 * @brief Get layers iteratively.
	 * 
	 * @param[in] documentHandle Document module handle.
	 * @param[out] $layerNodeHandle The root layer node handle.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	private native int Na_enumLayers(long documentHandle, Long layerNodeHandle);
	
	/**
	 * @brief Open pdf file.
	 * 
	 * @param[in] $fileHandler The file handle.
	 * @param[in] passWord Password, this parameter can be NULL.
	 * @param[out] $doc A handle of the FS_PDFDoc instance.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	protected native static int Na_open(long fileHandler, byte[] passWord, Long docHandle);
	
	/**
	 * @brief Open pdf file.
	 * 
	 * @param[in] $fileHandler The file handle.
	 * @param[in] passWord Password, this parameter can be NULL.
	 * @param[in] flag The load flags. See also @ref LOADFLAG.
	 * @param[out] $doc A handle of the FS_PDFDoc instance.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	protected native static int Na_openWithFlag(long fileHandler, byte[] passWord, 
			int flag, Long docHandle);
	
	/**
	 * @brief Register security handler of a specific filter.
	 * 
	 * @param[in] filter The name of the security handler filter.
	 * @param[in] securityHandler The implementation of the security-handler extension. See also @ref SecurityHandler .
	 * 
	 * @return Error code. See also @ref Error.
	 */
	private native static int Na_registerSecurityHandler(String filter, SecurityHandler securityHandler);
	
	/**
	 * @brief Register a certificate security handler to the SDK library.
	 * 
	 * @param [in] certificateHandler A certificate security handler. 
	 * 		See also @ref CertificateHandler.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	private native static int Na_setCertificateHandler(CertificateHandler certificateHandler);
	
	/**
	 * @brief Register a ZalteroDRM security handler to the SDK library.
	 * 
	 * @param[in] zalteroDRMHandler (@ref ZalteroDRMHandler) A ZalteroDRM security handler.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	private native static int Na_setZalteroDRMHandler(ZalteroDRMHandler zalteroDRMHandler);
	
	/**
	 * @brief Re-open a pdf file and keep current FS_PDFDoc instance.
	 * 
	 * @param[in] docHandle Document module handle.
	 * @param[in] $fileHandler The file handle.
	 * @param[in] passWord Password or null.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	protected native static int Na_reopen(long docHandle, long fileHandler, byte[] passWord);
	
	/**
	 * @brief Unregister security handler of a specific filter.
	 * 
	 * @param[in] filter The name of the security handler filter.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	private native static int Na_unregisterSecurityHandler(String filter);
	
	/**
	 * @brief Start a progressive loop to encrypt the PDF document into the file specified by file interface.
	 * 
	 * @param[in] docHandle Document module handle.
	 * @param[in] encryptParams The encryption parameters.
	 * @param[in] encryptToFileStream The Target File interface will be written into.
	 * @param[in] Xref The save flag.
	 * @param[out] $progress The created progress handle.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	private native int Na_startEncryption(long docHandle, EncryptionParams encryptParams, long encryptToFileStream, int Xref, Long progress);

	private native int Na_setZalteroDRMEncryptionParamValue(long docHandle, String key, String value);
	
	/**
	 * @brief Start a progressive loop to import specific PDF pages from a source PDF document into specified PDF document.
	 * 
	 * @param[in] docHandle Destination document module handle.
	 * @param[in] nIndex Start index of importing.
	 * @param[in] srcHandle Document module handle.
	 * @param[in] pPageList Page list to be imported.
	 * @param[out] $progress The created progress handle.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	protected native static int Na_startImportPages(long docHandle, int nIndex, long srcHandle, int[] pPageList, Long progress);
	
	/**
	 * @brief Start a progressive loop to import specific PDF pages from a source PDF document into specified PDF document.
	 * 
	 * @param[in] docHandle Destination document module handle.
	 * @param[in] nIndex Start index of importing.
	 * @param[in] srcHandle Document module handle.
	 * @param[in] scrLayerNameSet Source page's layer name
	 * @param[in] pPageList Page list to be imported.
	 * @param[out] $progress The created progress handle.
	 * 
	 * @return Error code. See also @ref Error.
	 */
	protected native static int Na_startImportPagesWithLayers(long docHandle, int nIndex, long srcHandle, String scrLayerNameSet, int[] pPageList, Long progress);
	
	//JNI API
	protected native int Na_close(long docHandle);
	
	/**
	 * The native calls below return 0 on success and an error code otherwise. Results are read
	 * back from the boxed Integer, Long or Boolean argument afterwards.
	 */
	protected native int Na_closePage(long pageHandle);
	
	protected native int Na_countActions(long docHandle, int trigger, Integer count);
	
	protected native int Na_countPages(long docHandle, Integer count);
	
	protected native int Na_countSignatures(long docHandle, Integer count);
	
	protected native int Na_createBookmarkIterator(long docHandle, Long iterator);
	
	protected native int Na_createForm(long docHandle, Long formHandle);
	
	protected native int Na_createPage(long docHandle, int nPageIndex, Long pageHandle);
	
	protected native int Na_deletePage(long pageHandle);
	
	protected native int Na_doJavaScriptAction(long docHandle, int trigger);
	
	protected native int Na_exportAnnotsToFDF(long docHandle, String pdfPath, long file);
	
	protected native int Na_getAction(long docHandle, int trigger, int index, Long action);
	
	protected native int Na_getAreaType(long docHandle, String item, Integer type);
	
	protected native int Na_getCatalog(long docHandle, Long object);
	
	protected native int Na_getDisplayMode(long docHandle, Integer mode);
	
	protected native int Na_getEncryptDict(long docHandle, Long dict);
	
	/**
	 * These return the value itself and report their error code through the Integer argument
	 * instead.
	 */
	protected native String Na_getEncryptionFilter(long docHandle, Integer ret);
	
	protected native String Na_getEncryptionParam(long docHandle, String key, Integer ret);
	
	protected native String Na_getEncryptionSubFilter(long docHandle, Integer ret);
	
	protected native int Na_getEncryptionType(long docHandle, Integer encryptType);
	
	protected native int Na_getFileVersion(long docHandle, Integer versionID);
	
	protected native int Na_getInfoDict(long docHandle, Long dict);
	
	protected native int Na_getNonFullScreenPageMode(long docHandle, Integer mode);
	
	protected native int Na_getPage(long docHandle, int pageIndex, Long page);
	
	protected native int Na_getPasswordType(long docHandle, Integer passwordType);
	
	protected native int Na_getPrintCopies(long docHandle, Integer ret);
	
	protected native int[] Na_getPrintRanges(long docHandle, Integer ret);
	
	protected native String Na_getPrintScale(long docHandle, Integer ret);
	
	protected native int Na_getReadingDirection(long docHandle, Integer direction);
	
	protected native int Na_getSignature(long docHandle, int index, Long sig);
	
	protected native int Na_getUIVisibility(long docHandle, String item, Boolean isVisible);
	
	protected native int Na_getUserPermissions(long docHandle, Integer accessPermissions);
	
	/**
	 * Writes into the PDFWrapperData object it is given.
	 */
	protected native int Na_getWrapperData(long docHandle, PDFWrapperData wrapper);
	
	protected native int Na_getWrapperOffset(long docHandle, Long offset);
	
	protected native int Na_hasForm(long docHandle, Boolean hasForm);
	
	protected native int Na_importAnnotsFromFDF(long docHandle, long file);
	
	protected native int Na_initiateJavaScript(long docHandle);
	
	protected native int Na_insertAction(long docHandle, int trigger, int index, long action);
	
	protected native int Na_isModified(long docHandle, Boolean isModified);
	
	protected native int Na_isWrapper(long docHandle, Boolean isWrapper);
	
	protected native int Na_loadAttachments(long docHandle, Long attachments);
	
	protected native int Na_loadForm(long docHandle, Long formHandle);

	protected native String Na_pageIndexToPageLabel(long docHandle, int nPageIndex, Integer ret);

	
	protected native int Na_pageLabelToPageIndex(long docHandle, String label, boolean bCasesensitive, Integer index);
	
	protected native int Na_releaseForm(long formHandle);
	
	protected native int Na_removeAction(long docHandle, int trigger, int index);
	
	protected native int Na_removeAllActions(long docHandle, int trigger);
	
	protected native int Na_saveAsWrapperFile(long docHandle, long fileStream, PDFWrapperData wrapperInfo, int dwFlags, String szOwnerWord);
	
	protected native int Na_saveAsWrapperFile_New(long docHandle, long fileStream, PDFWrapperData wrapperInfo, int dwFlags, byte[] ownerWord);
	
	protected native int Na_setAction(long docHandle, int trigger, int index, long action);
	
	protected native int Na_setAreaType(long docHandle, String item, int type);
	
	protected native int Na_setNonFullScreenPageMode(long docHandle, int mode);
	
	protected native int Na_setPrintCopies(long docHandle, int copies);
	
	protected native int Na_setPrintRanges(long docHandle, int[] pPageList);
	
	protected native int Na_setPrintScale(long docHandle, String scale);
	
	protected native int Na_setReadingDirection(long docHandle, int direction);
	
	protected native int Na_setUIVisibility(long docHandle, String item, boolean isVisible);
	
	protected native int Na_startSaveToFile(long docHandle, long file, int flags, Long progress);
	
	/**
	 * <p>This structure contains the wrapper information of a PDF document.</p>
	 */
	public static class PDFWrapperData
	{
		/**
		 * <p>Version of the wrapped PDF file.</p>
		 */
		public int version = 0;
		
		/**
		 * <p>Wrapped type of the wrapped PDF file.</p>
		 */
		public String type = null;
		
		/**
		 * <p>The id to identify the application that create the wrapper file.</p>
		 */
		public String appID = null;
		
		/**
		 * <p>URI information of the wrapper file.</p>
		 */
		public String uri = null;
		
		/**
		 * <p>Description information of the wrapper file.</p>
		 */
		public String description = null;
	}
}
