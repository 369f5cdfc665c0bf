package com.zaltero.gsdk.pdf.security;

import com.zaltero.gsdk.PDFException;

/**
 * This class represents a callback of certificate handler.
 */
public abstract class CertificateHandler
{	
	/**
	 * The class represents certificate info.
	 */
	public class CertificateInfo
	{
		/**
		 * the certificate file path. e.g. D:/test/certificate.pfx
		 */
		public String		path	= null;
		/**
		 * the certificate password.
		 */
		public byte[]		password	= null;
	};

	/**
	 * User data for this handler.
	 */
	public Object	clientData	= null;
	
	/**
	 * Retrieve the security certificate information (path + password).
	 * 
	 * @param clientData [in] A reference to user's data.
	 * 
	 * @return If success, return certificate info, otherwise return null.
	 * 
	 * @exception refer to {@link PDFException}
	 */
	abstract public CertificateInfo getCertificateInfo(Object clientData) throws PDFException;
}
