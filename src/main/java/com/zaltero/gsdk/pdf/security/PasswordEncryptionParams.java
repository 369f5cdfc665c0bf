package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * This class represents password encryption parameters which contains all information for standard encryption.
 */
public class PasswordEncryptionParams extends EncryptionParams
{	
	protected long userPermissions = 0;
	protected byte[] userPassword = null;
	protected byte[] ownerPassword = null;

	/**
	 * Type 1 with the "Standard" filter; the cipher stays CIPHER_NONE until setCipher, which
	 * checkEncryptionParams rejects.
	 */
	protected PasswordEncryptionParams(PDFDocument doc)
	{
		document = doc;
		type = 1;
		filter = "Standard";
	}
	
	/**
	 * Constructor.
	 */
	public PasswordEncryptionParams()
	{
		this(null);
	}

	/**
	 * Check the given password against the PDFDocument.
	 * 
	 * @param	password		[in]	The password to check.
	 * 
	 * @return	The password type, or -1 if there is no document.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public int checkPassword(byte[] password) throws PDFException
	{
		int ret = -1;
		if (null == document || 0 == document.getHandle())
		{
			return ret;
		}
		
		// An empty array is rejected as well as null, so there is always at least one byte to pass
		// to native code.
		if (null == password || password.length == 0)
		{
			throw new PDFException(-9);
		}
		
		Integer passwordType = new Integer(0);
		
		int errcode = Na_checkPassword(document.getHandle(), password, passwordType);
		if (errcode != 0)
		{
			throw new PDFException(errcode);
		}
		
		return (int) passwordType;
	}
	
	/**
	 * Set permissions for the user password.
	 * 
	 * @param	permissions		[in]	The permissions corresponding to the user password.
	 *
	 * @return	None.
	 * 
	 * @exception	None.
	 */
	public void setUserPermissions(long permissions)
	{
		this.userPermissions = permissions;
	}
	
	/**
	 * Set the user password. A null or empty password is ignored.
	 * 
	 * @param	password		[in]	The user password.
	 * 
	 * @return	None.
	 * 
	 * @exception	None.
	 */
	public void setUserPassword(byte[] password)
	{
		if (null == password || password.length <= 0)
		{
			return;
		}
		
		// The bytes are copied into a new array, so later changes to the caller's array do not
		// alter the stored password.
		userPassword = new byte[password.length];
		System.arraycopy(password, 0, userPassword, 0, password.length);
	}

	/**
	 * Set the owner password. A null or empty password is ignored.
	 * 
	 * @param	password		[in]	The owner password.
	 * 
	 * @return	None.
	 * 
	 * @exception	None.
	 */
	public void setOwnerPassword(byte[] password)
	{
		if (null == password || password.length <= 0)
		{
			return;
		}
		
		ownerPassword = new byte[password.length];
		System.arraycopy(password, 0, ownerPassword, 0, password.length);
	}
	
	/**
	 * Set cipher method and key length for the password encryption.
	 * 
	 * @param	cipher		[in]	The cipher method, RC4 or AES.
	 * @param	keyLen		[in]	The key length. RC4 takes 5 to 16, AES takes 16 or 32.
	 * 
	 * @return	None.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public void setCipher(int cipher, int keyLen) throws PDFException
	{
		// Uses the same rule as checkEncryptionParams with NONE disallowed, so values accepted
		// here also pass that later check.
		if (!checkCipher(cipher, keyLen, false))
		{
			throw new PDFException(-16);
		}
		
		this.cipher = cipher;
		this.keyLen = keyLen;
	}
	
	private native int Na_checkPassword(long document, byte[] password, Integer passwordType);;
}
