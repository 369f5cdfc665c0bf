package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * This class represents a callback of security handler.
 */
public abstract class SecurityHandler
{
	/**
	 * The class represents cipher info.
	 */
	public class CipherInfo
	{
		/**
		 * The cipher method.
		 */
		public int		cipher;
		/**
		 * Key.
		 */
		public byte[]	key;
	};
	
	/**
	 * User data for this handler.
	 */
	public Object	clientData	= null;

	/**
	 * The callback method of creating one context for encrypt or decrypt.
	 * 
	 * @param	clientData : [in] A reference to user's data.
	 * @param	docProvider : [in] A reference to {@link FileHandler} , to provide file operator for the security handler object.
	 * @param	filterName : [in] The filter name which identifies the security handler.
	 * @param	subFilterName : [in] The sub filter name which identifies the security handler.
	 * @param	param : [in] The param which is an input for the security handler.
	 * 
	 * @return	null for failure. Context for the security handler object.
	 * 
	 * @exception	refer to {@link PDFException}
	 */
	abstract public Object createContext(Object clientData, FileHandler docProvider, String filterName, String subFilterName,
			String param) throws PDFException;

	/**
	 * 	Release the context.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	context : [in] The context for the security handler object.
	 *
	 * @return	none.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public void releaseContext(Object clientData, Object context) throws PDFException;
		
	/**
	 * 	Get all user permissions.
	 *
	 * @param	clientData : [in] A reference to user's data. 
	 * @param	context : [in] The context for the security handler object.
	 * @param	nDefault : [in] The original permissions of the document.
	 *
	 * @return	The permissions associated with the current user.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public long getUserPermissions(Object clientData, Object context, long nDefault) throws PDFException;

	/**
	 * 	Check whether the current user is the document owner.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	context : [in] The context for the security handler object.
	 *
	 * @return	true for user is the document owner, or else false.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public boolean isOwner(Object clientData, Object context) throws PDFException;
	  
	/**
	 * 	Request the decrypted size of a given input buffer.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	context : [in] The context for the security handler object.
	 * @param	nDefault : [in] Size of the input buffer.
	 *
	 * @return	Size of the decrypted buffer.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public long getDecryptedSize(Object clientData, Object context, long nDefault) throws PDFException;
	
	/**
	 * 	Start to decrypt a given input buffer. The callback function can perform one pre-initialization for decryptor.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	context : [in] The context for the security handler object.
	 * @param	objNum : [in] Objnum for the decryptor.
	 * @param	version : [in] Version of the decryptor.
	 * 
	 * @return	null for failure, or else for successful creation of decryptor.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public Object startDecryptor(Object clientData, Object context, int objNum, int version) throws PDFException;

	/**
	 * 	Finish decrypting data.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	decryptor : [in] The decryptor.
	 *
	 * @return	The finishing data to be appended, or null for no data need to be appended.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public byte[] finishDecryptor(Object clientData, Object decryptor) throws PDFException;

	/**
	 * 	Decrypt the input data.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	decryptor : [in] The decryptor.
	 * @param	srcData : [in] The input source data.
	 *
	 * @return	The decrypted data.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public byte[] decryptData(Object clientData, Object decryptor, byte[] srcData) throws PDFException;

	/**
	 * 	Get the size of the buffer of encrypted data when it needs to be encrypted.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	context : [in] The context for the security handler object.
	 * @param	objNum : [in] Objnum of the data.
	 * @param	version : [in] Version of the object.
	 * @param	srcData : [in] The input source data.
	 *
	 * @return	Size of the encrypted buffer.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public long getEncryptedSize(Object clientData, Object context, int objNum, int version, byte[] srcData)
			throws PDFException;

	/**
	 * 	Get the encrypted data.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	context : [in] The context for the security handler object.
	 * @param	objNum : [in] Objnum of the data.
	 * @param	version : [in] Version of the object.
	 * @param	srcData : [in] The input source data.
	 *
	 * @return	The encrypted data.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public byte[] encryptData(Object clientData, Object context, int objNum, int version, byte[] srcData)
			throws PDFException;
	
	/**
	 * 	Get cipher method and key.
	 *
	 * @param	clientData : [in] A reference to user's data.
	 * @param	context : [in] The context for the security handler object.
	 *
	 * @return	Cipher method and key, null if can't found any.
	 *
	 * @exception	refer to {@link PDFException}
	 */
	abstract public CipherInfo getCipherInfo(Object clientData, Object context) throws PDFException;
}
