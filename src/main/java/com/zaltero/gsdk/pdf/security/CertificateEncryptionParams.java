package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * This class represents encryption parameters based on the certificate handler.
 */
public class CertificateEncryptionParams extends EncryptionParams
{
	protected String			certFilePath	= null;

	/**
	 * Fixes the type at 2 and presets filter and sub filter, so callers of this class only supply
	 * a file path and a cipher.
	 */
	protected CertificateEncryptionParams(PDFDocument document)
	{
		this.document = document;
		type = 2;
		filter = "Adobe.PubSec";
		subFilter = "adbe.pkcs7.s5";
	}
	
	/**
	 * Constructor.
	 */
	public CertificateEncryptionParams()
	{
		this(null);
	}
	
	/**
	 * Set the certificate file path.
	 * 
	 * @param filePath [in] certificate file path, E.g. D:/test/certificate.pfx.
	 * 
	 * @return None.
	 * 
	 * @exception refer to {@link EncryptionParams }
	 */
	public void setFilePath(String filePath) throws PDFException
	{
		// A blank path such as "  " is rejected as well as null, matching the check in
		// checkEncryptionParams.
		if (null == filePath || filePath.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		certFilePath = filePath;
	}
	
	/**
	 * Set cipher type.
	 * 
	 * @param	cipher		[in]	The cipher type, RC4 or AES.
	 * 
	 * @return	None.
	 * 
	 * @exception refer to {@link EncryptionParams }
	 */
	public void setCipher(int cipher) throws PDFException
	{
		// Only AES and RC4 are accepted; CIPHER_NONE is rejected here even though it is the
		// inherited default.
		if (EncryptionParams.CIPHER_AES != cipher && EncryptionParams.CIPHER_RC4 != cipher)
		{
			throw new PDFException(-9);
		}
		
		this.cipher = cipher;
	}
}
