package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

import java.lang.reflect.Constructor;

/**
 * The PDFAttachments class represents the attachments of a PDF document.
 * For most commands, input should not null nor empty, otherwise an PDFException that contains an error
 * code (-9) will be thrown.
 */
public class PDFAttachments {
	/**
	 * 0 means released. Every public method then throws 9999.
	 */
	private long mAttachmentsHandle = 0;
	
	/**
	 * Instances are built from a handle obtained elsewhere in this package.
	 */
	protected PDFAttachments(long attachmentsHandle)
	{
		mAttachmentsHandle = attachmentsHandle;
	}
	
	private PDFDocument document = null;
	protected void setDocument(PDFDocument doc){
		this.document = doc;
	}
	
	/**
	 * In a PDF document, counts the attachments.
	 * 
	 * @return int  A non-negative number representing the number of attachments.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachments is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public int countAttachment() throws PDFException {
		if (mAttachmentsHandle == 0)
			throw new PDFException(9999);
		
		Integer count = new Integer(0);
		int nRet = Na_countAttachment(mAttachmentsHandle, count);
		if(nRet != 0)
			throw new PDFException(nRet);
		return count;
	}
	
	/**
	 * In a PDF document, gets the attachment at a given index. 
	 * 
	 * @param nIndex The index of the attachment, starts at zero.
	 * @return PDFAttachment The attachment, or null if there was an error.
	 * 					Null means there is no attachment at the specified index.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachments is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call, except -14 (not exist)</li>
	 * </ul>
	 */
	public PDFAttachment getAttachment(int nIndex) throws PDFException {
		if (mAttachmentsHandle == 0)
			throw new PDFException(9999);
		
		// A negative index returns null without a native call. The released-handle check still
		// comes first, so a released collection throws even then.
		if(nIndex < 0) return null;
		PDFAttachment attach = null;
		Long handle = new Long(0);
		int nRet = Na_getAttachment(mAttachmentsHandle, nIndex, handle);
		// -14 means no attachment exists at the index and becomes a null result. Any other nonzero
		// code is thrown.
		if (nRet != 0 && nRet != -14)
			throw new PDFException(nRet);
		if (nRet != -14)
			try {
				// A wrapping failure is printed and turned into null, so null can mean either no
				// attachment or a reflection error.
				attach = createAttachment(handle);
			} catch (Exception e) {
				attach = null;
				e.printStackTrace();
			}
		return attach;
	}
	
	// The PDFAttachment constructor is private, so it is reached through reflection.
	private PDFAttachment createAttachment(long handle) throws Exception{
		Class<PDFAttachment> cls = PDFAttachment.class;
		// The parameter type must be the primitive long.class to match PDFAttachment(long). The
		// boxed argument below is unwrapped by reflection.
		Constructor<PDFAttachment> constructor =cls.getDeclaredConstructor(new Class[]{long.class});
		constructor.setAccessible(true);
		PDFAttachment attach = constructor.newInstance(new Object[]{handle});
		// Restores the access flag on this Constructor object after use.
		constructor.setAccessible(false);
		return attach;
	}
	
	/**
	 * In a PDF document, releases the specified attachments, and the memory is freed.
	 * 
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachments is invalidate (9999)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void release() throws PDFException{
		if (mAttachmentsHandle == 0)
			throw new PDFException(9999);
		
		int nRet = Na_release(mAttachmentsHandle);
		if(nRet != 0)
			throw new PDFException(nRet);
		
		mAttachmentsHandle = 0;
	}
	
	/**
	 * In a PDF document, inserts an attachment at a given index . 
	 * 
	 * @param index Specified insert a new attachment to an array of attachments in a PDF document.
	 * @param attachment Specified an Attachment for insert to the attachments.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachments is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call</li>
	 * </ul>
	 */
	public void insertAttachment(int index, PDFAttachment attachment) throws PDFException {
		if (mAttachmentsHandle == 0)
			throw new PDFException(9999);
		// Negative indexes are refused here. An index past the end is left to the native call.
		if (attachment == null || 0 == attachment.getHandle() || index < 0)
			throw new PDFException(-9);
		
		int nRet = Na_insertAttachment(mAttachmentsHandle, index, attachment.getHandle());
		if(nRet != 0)
			throw new PDFException(nRet);
	}
	
	/**
	 * In a PDF document, removes an attachment from the document.
	 * 
	 * @param attachment Specified an Attachment for remove it from a PDF document.
	 * @return boolean Returns true if successful, or false if the attachment does not exist.
	 * @exception PDFException The exception with an error code as follows:
	 * <ul>
	 *     <li> Attachments is invalidate (9999)</li>
	 *     <li> Parameter error (-9)</li>
	 *     <li> Any other error code returned by the native call, except -14 (not exist)</li>
	 * </ul>
	 */
	public boolean removeAttachment(PDFAttachment attachment) throws PDFException {
		if (mAttachmentsHandle == 0)
			throw new PDFException(9999);
		if (attachment == null || attachment.getHandle() == 0)
			throw new PDFException(-9);
		
		int nRet = Na_removeAttachment(mAttachmentsHandle, attachment.getHandle());
		// -14 (the attachment is not in the collection) becomes a false result instead of an
		// exception.
		if (nRet != 0 && nRet != -14)
			throw new PDFException(nRet);
		return (nRet != -14);
	}
	
	/** @exclude */
	protected native int Na_countAttachment(long attachmentsHandle, Integer count);
	/** @exclude */
	protected native int Na_getAttachment(long attachmentsHandle, int index, Long attachmentHandle);
	/** @exclude */
	protected native int Na_release(long attachmentsHandle);
	/** @exclude */
	protected native int Na_insertAttachment(long attachmentsHandle, int nIndex, long attachmentHandle);
	/** @exclude */
	protected native int Na_removeAttachment(long attachmentsHandle, long attachmentHandle);
}
