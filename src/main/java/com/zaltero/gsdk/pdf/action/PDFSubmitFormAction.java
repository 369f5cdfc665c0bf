package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * class to get/set the attachment and fields for submit form action.
 */
public class PDFSubmitFormAction extends PDFAction {
	/**
	 * actionType 9 marks this wrapper as a submit-form action.
	 */
	protected PDFSubmitFormAction(long handle) {
		super(handle);
		actionType = 9;
	}
	
	/**
	 * Get the attachment for submit action.
	 * 
	 * @return		Returns the attachment object.
	 * @throws PDFException
	 */
    public PDFAttachment getAttachment() throws PDFException {
        if (dataHandle == 0) {
            throw new PDFException(9999);
        }

        // The native call writes the raw attachment handle into task_handle. Zero means the action
        // has no attachment.
        Long task_handle = new Long(0);
        Na_getAttachmentHandle(dataHandle, task_handle);
        
        // No attachment is returned as null, not as an exception.
        if ((task_handle.longValue() == 0)) return null;
        
        PDFAttachment attach = null;
		// createAttachment failures are printed and swallowed. In that case the method returns
		// null, just as it does when there is no attachment.
		try {
			attach = createAttachment(task_handle);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return attach;	
    }

    /**
	 * Set the attachment for submit action.
	 * 
	 * @param attachment    [in] The attachment object.
	 * @throws PDFException
	 */
    public void setAttachment(PDFAttachment attachment) throws PDFException {
        if (dataHandle == 0) {
            throw new PDFException(9999);
        }
        // Null is rejected with -9. The attachment object itself goes to native code, which reads
        // its handle.
        if(attachment==null) {
        	throw new PDFException(-9);        	
        }
        
        Na_setAttachmentHandle(dataHandle, attachment);
    }

	/**
	 * Get the name of fields which will be submitted.
	 * 
	 * @return		Returns the name array of fields.
	 * @throws PDFException
	 */
	public String[] getFields() throws PDFException {
	    if(dataHandle == 0) {
	        throw new PDFException(9999);
	    }

	    Integer ns = new Integer(0);
	    // A null array is returned as is, the same as in PDFResetFormAction.
	    String[] fieldsList = Na_getFields(dataHandle, ns);
	    if (ns.intValue() != 0) {
	        throw new PDFException(ns.intValue());			
	    }
	    return fieldsList;
	}
	
	/**
	 * Set the fields will be submitted in the submit form action.
	 * 
	 * @param fields	[in] The name of fields.
	 * @throws PDFException
	 */
	public void setFields(String[] fields) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}
		// Null or empty input is rejected, so a submit action cannot be given an empty field list
		// here.
		if (fields == null || fields.length == 0) {
			throw new PDFException(-9);
		}
		for (int i = 0; i < fields.length; i++) {
			// Blank names are refused. Trim means a name made only of spaces counts as empty.
			if (fields[i] == null || fields[i].trim().length() == 0) {
				throw new PDFException(-9);
			}
		}
		
		// A nonzero native result becomes the exception code.
		int ret = Na_setFields(dataHandle, fields, fields.length);
		if (ret != 0) {
			throw new PDFException(ret);
		}
	}

	/**
	 * Get the flags of submit form action.
	 * 
	 * @return		Returns the flags of submit form action.
	 * @throws PDFException
	 * @see PDFSubmitFormAction#FLAGS_INCLUDE
	 * @see PDFSubmitFormAction#FLAGS_INCLUDENOVALUEFIELDS
	 * @see PDFSubmitFormAction#FLAGS_EXPORTFORMAT
	 * @see PDFSubmitFormAction#FLAGS_GETMETHOD
	 * @see PDFSubmitFormAction#FLAGS_SUBMITCOORDINATES
	 * @see PDFSubmitFormAction#FLAGS_XFDF
	 * @see PDFSubmitFormAction#FLAGS_INCLUDEAPPENDSAVES
	 * @see PDFSubmitFormAction#FLAGS_INCLUDEANNOTATIONS
	 * @see PDFSubmitFormAction#FLAGS_SUBMITPDF
	 * @see PDFSubmitFormAction#FLAGS_CANONICALFORMAT
	 * @see PDFSubmitFormAction#FLAGS_EXCLNONUSERANNOTS
	 * @see PDFSubmitFormAction#FLAGS_EXCLFKEY
	 * @see PDFSubmitFormAction#FLAGS_EMBEDFORM
	 */
	public long getFlags() throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}
		
		// The -1 default is what comes back if native code writes nothing. The int is widened to
		// the long return type with its sign kept, so -1 stays -1.
		Integer flags = new Integer(-1);
		Na_getFlags(dataHandle, flags);
		// Compare the result against the FLAGS_ constants with a bitwise AND.
		return flags.intValue();
	}	
	
	/**
	 * Set the flags of submit form action.
	 * 
	 * @param flags	[in] The flags of submit form action.
	 * @throws PDFException
	 * @see PDFSubmitFormAction#FLAGS_INCLUDE
	 * @see PDFSubmitFormAction#FLAGS_INCLUDENOVALUEFIELDS
	 * @see PDFSubmitFormAction#FLAGS_EXPORTFORMAT
	 * @see PDFSubmitFormAction#FLAGS_GETMETHOD
	 * @see PDFSubmitFormAction#FLAGS_SUBMITCOORDINATES
	 * @see PDFSubmitFormAction#FLAGS_XFDF
	 * @see PDFSubmitFormAction#FLAGS_INCLUDEAPPENDSAVES
	 * @see PDFSubmitFormAction#FLAGS_INCLUDEANNOTATIONS
	 * @see PDFSubmitFormAction#FLAGS_SUBMITPDF
	 * @see PDFSubmitFormAction#FLAGS_CANONICALFORMAT
	 * @see PDFSubmitFormAction#FLAGS_EXCLNONUSERANNOTS
	 * @see PDFSubmitFormAction#FLAGS_EXCLFKEY
	 * @see PDFSubmitFormAction#FLAGS_EMBEDFORM
	 */
	public void setFlags(int flags) throws PDFException {
		if (dataHandle == 0) {
			throw new PDFException(9999);
		}

		// The setter takes an int while the FLAGS_ constants are long. Combine them and cast, for
		// example (int)(FLAGS_GETMETHOD | FLAGS_XFDF) = 0x28.
		Na_setFlags(dataHandle, flags);
	}
	
	// native methods
	protected native int Na_getAttachmentHandle(long handle, Long attachment);
	protected native int Na_setAttachmentHandle(long handle, PDFAttachment attachment);
	
	protected native String[] Na_getFields(long handle, Integer ns);
	protected native int Na_setFields(long handle, String[] fields, int nLength);
	
	protected native int Na_getFlags(long handle, Integer flags);
	protected native int Na_setFlags(long handle, int flags);
	// native methods end

	/**
	 * Include Field Name and Value pair(s) only for the fields specified. When set, 
	 * Include/Exclude the selected pairs.<br>
	 * When no set, Exclude field name / value pair(s) for the fields specified.
	 */
	public static final long FLAGS_INCLUDE = 0x1;
	/**
	 * Include field names for fields that do not have a value specified.<br>
	 * When not set, fields that do not have a specified value are not submitted.<br>
	 */
	public static final long FLAGS_INCLUDENOVALUEFIELDS = 0x2;
	/**
	 * Submit data in exported format.
	 */
	public static final long FLAGS_EXPORTFORMAT = 0x4;
	/**
	 * Submit using an HTTP GET request.<br>
	 * When not set, submit using HTTP POST.
	 */
	public static final long FLAGS_GETMETHOD = 0x8;
	/**
	 * Submit the coordinates, value pair(s) that indicates where the mouse 
	 * was clicked.
	 */
	public static final long FLAGS_SUBMITCOORDINATES = 0x10;
	/**
	 * Submit field selected in the XFDF format.
	 */
	public static final long FLAGS_XFDF = 0x20;
	/**
	 * Include the version history to submit.
	 */
	public static final long FLAGS_INCLUDEAPPENDSAVES = 0x40;
	/**
	 * Include annotations to submit.
	 */
	public static final long FLAGS_INCLUDEANNOTATIONS = 0x80;
	/**
	 * Submit the document encoded using PDF document format.
	 */
	public static final long FLAGS_SUBMITPDF = 0x100;
	/**
	 * Encode all field names and string values as UTF-8.
	 */
	public static final long FLAGS_CANONICALFORMAT = 0x200;
	/**
	 * Exclude all non-user annotations.
	 */
	public static final long FLAGS_EXCLNONUSERANNOTS = 0x400;
	/**
	 * Exclude the F key.
	 */
	public static final long FLAGS_EXCLFKEY = 0x800;
	/**
	 * Embed everything.
	 */
	public static final long FLAGS_EMBEDFORM = 0x2000;
}
