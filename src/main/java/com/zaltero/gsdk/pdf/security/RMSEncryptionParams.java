package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * This class represents RMS encryption parameters which contains all information for encryption.
 * 
 */
public class RMSEncryptionParams extends EncryptionParams
{																
	protected String		publishLicense	= null;
	protected String[]		serverEulList   = null;
	protected int 			irmVersion = 1;

	/**
	 * Type 5 with irmVersion defaulting to 1; publishLicense must be set before
	 * checkEncryptionParams passes.
	 */
	protected RMSEncryptionParams(PDFDocument document)
	{
		this.document = document;
		type = 5;
		filter = "MicrosoftIRMServices";
	}
	
	/**
	 * Constructor.
	 */
	public RMSEncryptionParams()
	{
		this(null);
	}
	
	/**
	 * Set publishing license data when RMS encryption is required.
	 * 
	 * @param	publishLicense		[in]	The publishing license.
	 * 
	 * @return	None.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public void setPublishLicense(String publishLicense) throws PDFException
	{
		if (null == publishLicense || publishLicense.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		this.publishLicense = publishLicense;
	}
	
	/**
	 * Set server End User License data when RMS encryption is required.
	 * 
	 * @param	serverEulList		[in]	The server Eul list, as pairs of server ID and license, e.g.
	 *  									{"server id1","server pl1","server id2","server pl2", ...}
	 * 
	 * @return	None.
	 * 
	 * @exception	refer to {@link EncryptionParams }
	 */
	public void setServerEulList(String[] serverEulList) throws PDFException
	{
		// Null is allowed and clears the list; otherwise the length must be even and at least 2,
		// so that IDs and licenses pair up.
		if (null != serverEulList && (serverEulList.length < 2 || 0 != serverEulList.length % 2))
		{
			throw new PDFException(-9);
		}
		
		this.serverEulList = serverEulList;
	}
	
	/**
	 * Set IRM version when RMS encryption is required.
	 * 
	 * @param	irmVersion		[in]	The irm version. 1 means v1, 2 means v2. The default version is v1
	 * 
	 * @return	None.
	 * 
	 * @exception	None.
	 */
	public void setIrmVersion(int irmVersion)
	{
		// Stored without range checking.
		this.irmVersion = irmVersion;
	}
}
