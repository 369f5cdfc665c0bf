package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * This base class represents encryption parameters which contains all information for encryption.
 */
public class EncryptionParams
{
	/**
	 * AES cipher.
	 */
	public static final int		CIPHER_AES					= 2;
	/**
	 * No cipher.
	 */
	public static final int		CIPHER_NONE					= 0;
	/**
	 * RC4 cipher.
	 */
	public static final int		CIPHER_RC4					= 1;
	
	protected PDFDocument document = null;
	protected int		type	= 0;
	protected String	filter	= null;
	protected String	subFilter = null;
	protected int		cipher = EncryptionParams.CIPHER_NONE;	
	protected int		keyLen = -1;
	protected boolean	encryptMetadata = false;
	
	/**
	 * Internal.
	 */
	protected static EncryptionParams create(PDFDocument doc, int type)
	{
		if (null == doc || 0 == doc.getHandle() || 0 == type)
		{
			return null;
		}
		
		EncryptionParams params = null;
		switch (type)
		{
			case 1: // password
				params = new PasswordEncryptionParams(doc);
				break;
				
			case 2: // certificate
				params = new CertificateEncryptionParams(doc);
				break;
				
			case 3: // Zaltero DRM
				params = new ZalteroDRMEncryptionParams(doc);
				break;
			
			case 4: // custom
				params = new CustomEncryptionParams(doc);
				break;
				
			case 5: // RMS
				params = new RMSEncryptionParams(doc);
				break;
		}
		
		return params;
	}

	/**
	 * Checks key length in bytes against the cipher: RC4 takes 5 to 16, e.g. 16 passes and 17
	 * fails; AES takes exactly 16 or 32. CIPHER_NONE passes only when isCanBeNone is true.
	 */
	protected boolean checkCipher(int cipher, int keyLen, boolean isCanBeNone)
	{
		boolean bCheck = true;
		if (EncryptionParams.CIPHER_RC4 == cipher)
		{
			if (keyLen < 5 || keyLen > 16)
			{
				bCheck = false;
			}
		}
		else if (EncryptionParams.CIPHER_AES == cipher)
		{
			if (keyLen != 16 && keyLen != 32)
			{
				bCheck = false;
			}
		}
		else if (EncryptionParams.CIPHER_NONE == cipher)
		{
			bCheck = isCanBeNone;
		}
		else
		{
			bCheck = false;
		}
		
		return bCheck;
	}

	protected int checkEncryptionParams()
	{
		int errcode = 0;
		
		if (null == this)
		{
			errcode = -9;
		}
		else
		{
			// Each cast below relies on type having been set by the matching subclass constructor;
			// the type codes must stay paired with their classes.
			int type = getType();
			switch (type)
			{
			case 1: // password
				PasswordEncryptionParams tmpPWDParams = (PasswordEncryptionParams)this;
				if (!checkCipher(tmpPWDParams.cipher, tmpPWDParams.keyLen, false))
				{
					errcode = -16;
				}
				break;
			case 2: // certificate
				CertificateEncryptionParams tmpCertParam = (CertificateEncryptionParams)this;
				if (null == tmpCertParam.certFilePath || tmpCertParam.certFilePath.trim().length() == 0)
				{
					errcode = -9;
				}
				break;
			case 3: // Zaltero DRM
				ZalteroDRMEncryptionParams tmpZalteroDRMParams = (ZalteroDRMEncryptionParams)this;
				if (null == tmpZalteroDRMParams.subFilter || tmpZalteroDRMParams.subFilter.trim().length() == 0 || null == tmpZalteroDRMParams.cryptionParams)
				{
					errcode = -9;
				}
				// Runs even after a -9 above, so when both checks fail the cipher error -16 is the
				// one returned.
				if (null != tmpZalteroDRMParams.cryptionParams && !this.checkCipher(tmpZalteroDRMParams.cryptionParams.cipher, tmpZalteroDRMParams.cryptionParams.keyLen, false))
				{
					errcode = -16;
				}
				break;
			case 4: // custom
				CustomEncryptionParams tmpCustomParams = (CustomEncryptionParams)this;
				if (null == tmpCustomParams.filter || tmpCustomParams.filter.trim().length() == 0)
				{
					errcode = -9;
				}
				break;
			case 5: // RMS
				RMSEncryptionParams tmpRMSParams = (RMSEncryptionParams)this;
				// A server list is optional, but when present it must hold whole pairs: length 2
				// or 4 passes, 1 or 3 fails.
				if (null == tmpRMSParams.publishLicense || (null != tmpRMSParams.serverEulList && (tmpRMSParams.serverEulList.length < 2 || 0 != tmpRMSParams.serverEulList.length % 2)))
				{
					errcode = -9;
				}
				break;
			default:
				errcode = -9;
				break;
			}
		}
		
		return errcode;
	}
	
	/**
	 * Retrieve type of the encryption.
	 * 
	 * @param	None.
	 * 
	 * @return	The encryption type.
	 * 
	 * @exception	None.
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * Retrieve the predefined filter used in the document.
	 * 
	 * @param	None.
	 * 
	 * @return	The predefined filter.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public String getFilter() throws PDFException
	{
		// Without an open document there is nothing to read, so null is returned rather than an
		// error; -14 from native also yields the returned value without throwing.
		if (null == document || 0 == document.getHandle())
		{
			return null;
		}
		
		Integer ret = new Integer(0);
		
		String filter = Na_getEncryptionFilter(document.getHandle(), ret);
		if (ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		return filter;
	}
	
	/**
	 * Retrieve the predefined sub filter used in the document.
	 * 
	 * @param	None.
	 * 
	 * @return	The predefined sub filter.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public String getSubFilter() throws PDFException
	{
		if (null == document || 0 == document.getHandle())
		{
			return null;
		}
		
		Integer ret = new Integer(0);
		
		String subFilter = Na_getEncryptionSubFilter(document.getHandle(), ret);
		if (ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		return subFilter;
	}
	
	/**
	 * Retrieve the predefined encryption param according to the key.
	 * 
	 * @param	key		[in]	The key.
	 * 
	 * @return	The predefined encryption param.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public String getParam(String key) throws PDFException
	{
		if (null == document || 0 == document.getHandle())
		{
			return null;
		}
		
		// A whitespace-only key counts as empty and is rejected.
		if (null == key || key.trim().length() < 1)
		{
			throw new PDFException(-9);
		}
		
		Integer ret = new Integer(0);
		
		String param = Na_getEncryptionParam(document.getHandle(), key, ret);
		if (ret.intValue() != 0 && ret.intValue() != -14)
		{
			throw new PDFException(ret);
		}
		
		return param;
	}
	
	/**
	 * Set the encrypt metadata option which represents whether metadata is to be encrypted.
	 * 
	 * @param	isEncrypt		[in]	true means metadata will be encrypted, false means metadata won't be encrypted.
	 * 
	 * @return	None.
	 * 
	 * @exception	None.
	 */
	public void setEncryptMetadata(boolean isEncrypt)
	{
		this.encryptMetadata = isEncrypt;
	}

	protected native String Na_getEncryptionFilter(long document, Integer ret);
	
	protected native String Na_getEncryptionSubFilter(long document, Integer ret);
	
	protected native String Na_getEncryptionParam(long document, String key, Integer ret);
}
