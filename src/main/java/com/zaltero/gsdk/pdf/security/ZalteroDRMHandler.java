package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * This class represents a callback of Zaltero DRM handler.
 */
public abstract class ZalteroDRMHandler
{
	/**
	 * The class represents decryption parameters
	 */
	public class CryptionParams
	{
		/**
		 * Whether the user is the document owner.
		 */
		public boolean	isOwner		= false;
		/**
		 * The user permission of the document.
		 */
		public long		userPermission	= 0;
		/**
		 * The cipher method.
		 */
		public int		cipher			= 0;
		/**
		 * Key length.
		 */
		public int		keyLen			= 0;
		/**
		 * The document ID.
		 */
		public String	fileID			= "";
		/**
		 * The initial key used for decryption.
		 */
		public String	initialKey		= "";
	}
	
	/**
	 * User data for this handler.
	 */
	public Object	clientData	= null;

	/**
	 * Retrieve decryption parameters for the document.
	 * 
	 * @param clientData [in] A reference to user's data.
	 * @param handler [in] A reference to {@link FileHandler} to provide file operator for the decryptor object.
	 * @param param [in] The encryption parameter.
	 * 
	 * @return One {@link CryptionParams} object, or null, if fail.
	 */
	public abstract CryptionParams getDecryptionParams(Object clientData, FileHandler handler, String param) throws PDFException;
}
