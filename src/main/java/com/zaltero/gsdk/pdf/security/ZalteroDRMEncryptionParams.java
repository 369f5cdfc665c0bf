package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

import java.util.HashMap;

/**
 * This class represents Zaltero DRM encryption parameters which tell how the document is to be encrypted.
 */
public class ZalteroDRMEncryptionParams extends EncryptionParams
{
	/**
	 * The cryption parameters for encrypting or decrypting the document.
	 */
	protected ZalteroDRMHandler.CryptionParams	cryptionParams	= null;
	protected HashMap<String, String> drmParamMap = null;
	
	/**
	 * Type 3 presets the filter; the sub filter and cryption params must still be set before
	 * checkEncryptionParams passes.
	 */
	protected ZalteroDRMEncryptionParams(PDFDocument document)
	{
		this.document = document;
		type = 3;
		filter = "ZalteroDRM";
	}
	
	/**
	 * Constructor.
	 */
	public ZalteroDRMEncryptionParams()
	{
		this(null);
	}
	
	/**
	 * Verify if the Zaltero DRM encryption parameters is valid.
	 * 
	 * @param	None.
	 * 
	 * @return	true means the Zaltero DRM encryption parameters is valid, otherwise false is returned.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public boolean verifyDRMParams() throws PDFException
	{
		if (null == document || 0 == document.getHandle())
		{
			return false;
		}
		
		// The native call writes its verdict into ret; the int return only signals call failure.
		Boolean ret = new Boolean(false);
		
		int errcode = Na_verifyZalteroDRMEncryptionParams(document.getHandle(), ret);
		if (errcode != 0)
		{
			throw new PDFException(errcode);
		}
		
		return (boolean) ret;
	}

	/**
	 * Retrieve the DRM parameter value for a given name.
	 * 
	 * @param	param		[in]	The DRM parameter name.
	 * 
	 * @return	The DRM parameter value which corresponds to the 'param', or null if there is no document.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public String getDRMParam(String param) throws PDFException
	{
		if (null == document || 0 == document.getHandle())
		{
			return null;
		}
		
		if (null == param || param.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		Integer ret = new Integer(0);
		
		String paramValue = Na_getZalteroDRMEncryptionParamValue(document.getHandle(), param, ret);
		// Unlike the base class getters, -14 is not tolerated here; any non-zero code throws.
		if (ret.intValue() != 0)
		{
			throw new PDFException(ret);
		}
		
		return paramValue;
	}
	
	/**
	 * Check a DRM parameter name. The name must not be empty; the value is not stored.
	 * 
	 * @param	param		[in]	The DRM parameter name.
	 * @param	paramValue	[in]	The DRM parameter value which corresponds to the 'param'.
	 * 
	 * @return	None.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public void setDRMParam(String param, String paramValue) throws PDFException
	{
		if (null == param || param.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
	}
	
	/**
	 * Set the cryption parameters for encrypting or decrypting the document.
	 * 
	 * @param	cryptionParams		[in]	The cryption parameters for encrypting or decrypting the document.
	 * 
	 * @return	None.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public void setCryptionParams(ZalteroDRMHandler.CryptionParams cryptionParams) throws PDFException
	{
		// A null value is rejected so that, once set, cryptionParams stays non-null for the cipher
		// check in checkEncryptionParams.
		if (null == cryptionParams)
		{
			throw new PDFException(-9);
		}
		
		this.cryptionParams = cryptionParams;
	}
	
	/**
	 * Set the name of sub filter.
	 * 
	 * @param	subFilter		[in]	The name of sub filter. 
	 * 
	 * @return	None.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public void setSubFilter(String subFilter) throws PDFException
	{
		if (null == subFilter || subFilter.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		this.subFilter = subFilter;
	}
	
	private native String Na_getZalteroDRMEncryptionParamValue(long document, String param, Integer ret);
	
	private native int Na_verifyZalteroDRMEncryptionParams(long document, Boolean isPass);
}
