package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The class PDFAttachment is Attachment in a PDF document.
 * For most commands, input should not null nor empty, otherwise an PDFException that contains an error
 * code (-9) will be thrown.
 */
public class PDFAttachment {
	/**
	 * Native handle. 0 means not created or already released, and every instance method then
	 * throws 9999 before any native call.
	 */
	private long mAttachmentHandle = 0;
	
	/**
	 * Gets handle which returned by Zaltero PDF SDK. 
	 *
	 * @return long return handle of the attachment.
	 */
	public long getHandle() {return mAttachmentHandle;}

	/**
	 * Instances come only from create() or from PDFAttachments, which finds this constructor by
	 * reflection through its single long parameter. Changing the signature breaks that lookup.
	 */
	private PDFAttachment(long attachmentHandle) {
		mAttachmentHandle = attachmentHandle;
	}

	/**
	 * In a PDF document, creates a new Attachment to the specified document.
	 *
	 * @param document A specified PDF document to which the new attachment will be added.
	 * @return PDFAttachment returns an object of PDFAttachment.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public static PDFAttachment create(PDFDocument document) throws PDFException {
		if (document == null || document.getHandle() == 0)
			throw new PDFException(-9);
		
		// The new handle comes back through this boxed object, which is read after the call. It is
		// built with new rather than valueOf, so a value written into it cannot land in a shared
		// cached instance.
		Long attachmentHandle = new Long(0);
		int nRet = Na_create(document.getHandle(), attachmentHandle);
		if (nRet != 0)
			throw new PDFException(nRet);
		// The Long is unboxed into the constructor's long parameter.
		return new PDFAttachment(attachmentHandle);
	}

	/**
	 * In a PDF document, releases the specified attachment, and the memory is freed.
	 *
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void release() throws PDFException { 
		// A second release throws 9999 instead of passing an already cleared handle to native
		// code.
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		int nRet = Na_release(mAttachmentHandle);
		if(nRet != 0)
			throw new PDFException(nRet);
		
		// The handle is cleared only after a successful native release. On failure it stays set,
		// so release can be called again.
		mAttachmentHandle = 0;
	}
	
	/**
	 * Check whether this attachment is embedded in the document
	 *
	 * @return boolean If the attachment is embedded in the document. 
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public boolean isEmbedded() throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		// A fresh Boolean for the native call to fill in, following the same out-parameter pattern
		// as create.
		Boolean bEmbedded = new Boolean(false);
		int nRet = Na_isEmbedded(mAttachmentHandle, bEmbedded);
		if(nRet != 0)
			throw new PDFException(nRet);
		return bEmbedded;
	}
	
	/**
	 * Sets the file name for the attached file.
	 *
	 * @param fileName [in] A string spec the file name.
	 * @param bURL [in] If it is use a URL for the attachment, this parameter is true, otherwise, it is false.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void setFileName(String fileName, boolean bURL) throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		// Whitespace-only names are refused like empty ones. A name that is not blank is passed on
		// untrimmed.
		if (fileName == null || fileName.trim().length() == 0)
			throw new PDFException(-9);
		
		int nRet = Na_setFileName(mAttachmentHandle, fileName, bURL);
		if(nRet != 0)
			throw new PDFException(nRet);
	}

	/**
	 * Gets the file name for the specified attachment.
	 *
	 * @return String The file name for the specified attachment.
	 */
	public String getFileName() throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		// For string results the error code comes back through this boxed Integer and the string
		// is the return value. The string counts only when the code stays 0.
		Integer refError = new Integer(0);
		String fileName = Na_getFileName(mAttachmentHandle, refError);
		if (refError != 0)
			throw new PDFException(refError);
		return fileName;
	}

	/**
	 * Sets the description for the specified attachment.
	 *
	 * @param description [in] A string spec the description.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void setDescription(String description) throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		if (description == null || description.trim().length() == 0)
			throw new PDFException(-9);
		
		int nRet = Na_setDescription(mAttachmentHandle, description);
		if(nRet != 0)
			throw new PDFException(nRet);
	}
	
	/**
	 * Gets the description for the specified attachment.
	 *
	 * @return String The description for the attachment.
	 */
	public String getDescription() throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		Integer refError = new Integer(0);
		String description = Na_getDescription(mAttachmentHandle, refError);
		if (refError != 0)
			throw new PDFException(refError);
		return description;
	}
	
	/**
	 * Gets the file size of the specified attachment.
	 *
	 * @return long Returns the file size of the specified attachment in bytes. 
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public long getSize() throws PDFException{
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		Long size = new Long(0);
		int nRet = Na_getSize(mAttachmentHandle, size);
		if(nRet != 0)
			throw new PDFException(nRet);
		return size;
	}
	
	/**
	 * Sets the checksum for the specified attachment.
	 *
	 * @param checkSum [in] An array of the checksum bytes; each value is stored as a byte.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void setCheckSum(int[] checkSum) throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		// An empty array is a parameter error, so this method cannot clear a checksum.
		if (checkSum == null || checkSum.length <= 0)
			throw new PDFException(-9);
		
		// Each int keeps only its low 8 bits. For example, 255 becomes byte -1 and 256 becomes
		// byte 0, so values outside 0..255 wrap without error.
		byte byCheckSum[] = new byte[checkSum.length];
		for(int i = 0; i < byCheckSum.length; i++){
			byCheckSum[i] = (byte) checkSum[i];
		}
		int nRet = Na_setCheckSum(mAttachmentHandle, byCheckSum);
		if(nRet != 0)
			throw new PDFException(nRet);
	}
	
	/**
	 * Gets the checksum of the specified attachment.
	 *
	 * @return int[]  The checksum of the specified attachment, each byte as an unsigned value.
	 */
	public int[] getCheckSum() throws PDFException{
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		Integer refError = new Integer(0);
		byte[] checkSum = Na_getCheckSum(mAttachmentHandle, refError);
		if (refError != 0)
			throw new PDFException(refError);
		
		// Java bytes are signed. Masking with 255 maps them back to 0..255, so byte -16 becomes
		// 240, the same range setCheckSum takes.
		int[] newCheckSum = new int[checkSum.length];
		for(int i = 0;i < checkSum.length;i++){
			if(checkSum[i] < 0)
				newCheckSum[i] = (checkSum[i] & 255);
			else newCheckSum[i] = checkSum[i];
		}
		return newCheckSum;
	}
	
	/**
	 * Sets the creation date and time for the attachment.
	 *
	 * @param date [in] A DateTime specified the creation date and time for the attachment.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void setCreationDateTime(DateTime date) throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		if (date == null)
			throw new PDFException(-9);
		
		int nRet = Na_setCreationDateTime(mAttachmentHandle, date);
		if(nRet != 0)
			throw new PDFException(nRet);
	}
	
	/**
	 * Gets the creation date and time for the specified attachment.
	 *
	 * @return DateTime A DateTime specified the creation date and time for the attachment.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public DateTime getCreationDateTime() throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		// A fresh DateTime that the native call fills in. The caller receives this object.
		DateTime date = new DateTime();
		int nRet = Na_getCreationDateTime(mAttachmentHandle, date);
		if (nRet != 0)
			throw new PDFException(nRet);
		return date;
	}
	
	/**
	 * Sets the last modification date and time for the specified attachment.
	 *
	 * @param date [in] A DateTime specified the last modification date and time for the attachment.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void setModifiedDateTime(DateTime date) throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		if (date == null)
			throw new PDFException(-9);
		
		int nRet = Na_setModifiedDateTime(mAttachmentHandle, date);
		if(nRet != 0)
			throw new PDFException(nRet);
	}
	
	/**
	 * Gets the last modification date and time for the attachment.
	 *
	 * @return DateTime A DateTime specified the last modification date and time for the attachment.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public DateTime getModifiedDateTime() throws PDFException{
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		
		DateTime date = new DateTime();
		int nRet = Na_getModifiedDateTime(mAttachmentHandle, date);
		if (nRet != 0)
			throw new PDFException(nRet);
		return date;
	}

	/**
	 * Updates the file data for the attachment with the given file.
	 *
	 * @param file [in] A FileHandler that specifies the file to be embedded in a PDF document.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void setFile(FileHandler file) throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		if (file == null || file.getHandle() == 0)
			throw new PDFException(-9);
		
		int nRet = Na_setFile(mAttachmentHandle, file.getHandle());
		if(nRet != 0)
			throw new PDFException(nRet);
	}
	
	/**
	 * Writes the contents of the file for the attachment to a specified file.
	 *
	 * @param file [in] A FileHandler Specifies the file to output the file contents of the attachment.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachment is invalidate (9999)</li>
	 *     <li> Parameter error (-9), also when the file was opened with mode 1</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void writeToFile(FileHandler file) throws PDFException {
		if (mAttachmentHandle == 0)
			throw new PDFException(9999);
		if (file == null || file.getHandle() == 0)
			throw new PDFException(-9);
		
		// The mode starts at 1, the refused value. If reading the mode by reflection fails for any
		// reason, the call ends in -9 and nothing is written.
		int nFileMode = 1;
		try {  
            Class<FileHandler> cls = FileHandler.class;  
            Method method;  
            // getFileMode is looked up by name with no parameters. Renaming it or adding a
            // parameter makes every call here fail with -9.
            method = cls.getDeclaredMethod("getFileMode");
            method.setAccessible(true);  
            try {  
            	nFileMode = (Integer) method.invoke(file);  
            } catch (IllegalArgumentException e) {   
                e.printStackTrace();  
            } catch (IllegalAccessException e) {   
                e.printStackTrace();  
            } catch (InvocationTargetException e) {  
                e.printStackTrace();  
            }  
            // The access flag is reset only when the lookup succeeded. The invoke errors above are
            // printed, not rethrown.
            method.setAccessible(false);  
        } catch (SecurityException e) {   
            e.printStackTrace();  
        } catch (NoSuchMethodException e) {  
            e.printStackTrace();  
        } 
		// A file handler opened with mode 1 cannot receive the attachment contents.
		if (nFileMode == 1) {
			throw new PDFException(-9);
		}
		int nRet = Na_writeToFile(mAttachmentHandle, file.getHandle());
		if(nRet != 0)
			throw new PDFException(nRet);
	}

	/** @exclude */
	protected native static int Na_create(long documentHandle, Long attachmentHandle);
	/** @exclude */
	protected native int Na_release(long attachmentHandle);
	/** @exclude */
	protected native int Na_isEmbedded(long attachmentHandle, Boolean bEmbedded);
	/** @exclude */
	protected native int Na_setFileName(long attachmentHandle, String fileName, boolean bURL);
	/** @exclude */
	protected native String Na_getFileName(long attachmentHandle, Integer refError);
	/** @exclude */
	protected native int Na_setDescription(long attachmentHandle, String description);
	/** @exclude */
	protected native String Na_getDescription(long attachmentHandle, Integer refError);
	/** @exclude */
	protected native int Na_getSize(long attachmentHandle, Long size);
	/** @exclude */
	protected native int Na_setCheckSum(long attachmentHandle, byte[] iChecksum);
	/** @exclude */
	protected native byte[] Na_getCheckSum(long attachmentHandle, Integer refError);
	/** @exclude */
	protected native int Na_setCreationDateTime(long attachmentHandle, DateTime date);
	/** @exclude */
	protected native int Na_getCreationDateTime(long attachmentHandle, DateTime date);
	/** @exclude */
	protected native int Na_setModifiedDateTime(long attachmentHandle, DateTime date);
	/** @exclude */
	protected native int Na_getModifiedDateTime(long attachmentHandle, DateTime date);
	/** @exclude */
	protected native int Na_setFile(long attachmentHandle, long file);
	/** @exclude */
	protected native int Na_writeToFile(long attachmentHandle, long file);
}
