package com.zaltero.gsdk.pdf.signature;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.FileHandler;

/**
 * <p>Handler for signature.</p>
 */
public abstract class SignatureHandler {
	 /**
     * Continue to calculate digest for block of data.
     * @param digestContext	[in] The digest context which was returned by method {@link #startCalcDigest}.
     * @param privateKey	[in] The private key context.
     * @param dataLength	[in] The data length of data buffer.
     * @return				Zero: success; Non-zero: error code.
     * @exception PDFException	If calculating the digest fails.
     */
    public abstract int continueCalcDigest(Object digestContext, Object privateKey, int dataLength) throws PDFException;

    /**
     * Finish calculate digest and get the sign data.
     * @param digestContext	[in] The digest context which was returned by method {@link #startCalcDigest}.
     * @param privateKey	[in] The private key context.
     * @return				A string type refers to the sign data for the digest.
     * @exception PDFException	If finishing the digest fails.
     */
    public abstract String finishCalcDigest(Object digestContext, Object privateKey) throws PDFException;

    /**
     * Start to calculate digest by digest context.
     * @param new_digestContext		[in] The digest context to be used.
     * @param sig					[in] The signature to be used.
     * @param signedFile			[in] The file to be signed.
     * @param byteRange				[in] The offsets and lengths of the file that are included in the digest.
     * @return						The digest context used by the following digest calls.
     * @exception PDFException	If starting the digest fails.
     */
    public abstract Object startCalcDigest(Object new_digestContext, Signature sig, 
    		FileHandler signedFile, int[] byteRange) throws PDFException;
    
    /**
     * Sign a signature.
     * @param clientData			[in] The client data.
     * @param privateKey			[in] The private key context.
     * @param sig					[in] The signature to be signed.
     * @param hashAlgorithm			[in] The hash algorithm to be used.
     * @return						A string type refers to the content signed.
     * @exception PDFException	If signing fails.
     */
    public abstract String sign(Object clientData, Object privateKey, 
    		Signature sig, String hashAlgorithm) throws PDFException;
    
    /**
     * Verify the contents of a signature.
     * @param clientData		[in] The client data.
     * @param privateKey		[in] The key context.
     * @param sig				[in] A signature.
     * @param docFilePath		[in] Path name of the document file.
     * @param contents			[in] The signed contents.
     * @exception PDFException	If verification fails.
     */
    public abstract void verify(Object clientData, Object privateKey, 
    		Signature sig, String docFilePath, String contents) throws PDFException;

	/**
	 * Client data.
	 */
	public Object clientData = null;
}
