package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * This class represents Custom encryption parameters which contains information for encryption.
 */
public class CustomEncryptionParams extends EncryptionParams
{				
	protected String		encryptInfo	= null;

	protected SecurityHandler securityHandler = null;
	
	/**
	 * Type 4 leaves filter unset, so setFilter must be called before checkEncryptionParams will
	 * pass.
	 */
	protected CustomEncryptionParams(PDFDocument document)
	{
		this.document = document;
		type = 4;
	}
	
	/**
	 * Constructor.
	 */
	public CustomEncryptionParams()
	{
		this(null);
	}
	
	/**
	 * Set the name of filter used in encryption dictionary. 
	 * 
	 * @param	filter		[in]	The name of filter.
	 * 
	 * @return	None.
	 * 
	 * @exception refer to {@link EncryptionParams }
	 */
	public void setFilter(String filter) throws PDFException
	{
		if (null == filter || filter.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		this.filter = filter;
	}
	
	/**
	 * Set the name of sub filter used in encryption dictionary.
	 * 
	 * @param	subFilter		[in]	The name of sub filter.
	 * 
	 * @return	None.
	 */
	public void setSubFilter(String subFilter)
	{
		// Unlike setFilter, no validation is applied, so null or empty values are stored as given.
		this.subFilter = subFilter;
	}
	
	/**
	 * Set the encryption info.
	 * 
	 * @param	encryptInfo		[in]	Extended data which is required by custom security handler.
	 * 
	 * @return	None.
	 */
	public void setEncryptInfo(String encryptInfo)
	{
		this.encryptInfo = encryptInfo;
	}
}
