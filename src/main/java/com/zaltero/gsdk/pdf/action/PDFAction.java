package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

import java.lang.reflect.Constructor;

/**
 * This class is the base <CODE>PDFAction</CODE> base class.
 */
public class PDFAction {

	/** No action */
	public static final int TYPE_UNSUPPORTED = 0;
	/** GoTo action */
	public static final int TYPE_GOTO = 1; 
	/** Remote GoTo action */
	public static final int TYPE_REMOTEGOTO = 2;
	/** Embedded GoTo action */
	public static final int TYPE_EMBEDDEDGOTO = 3; 
	/** URI action */
	public static final int TYPE_URI = 4;
	/** Launch action */
	public static final int TYPE_LAUNCH = 5; 
	/** JavaScript action */
	public static final int TYPE_JAVASCRIPT = 6;
	/** Hide action */
	public static final int TYPE_HIDE = 7; 
	/** Named action */
	public static final int TYPE_NAMED = 8; 
	/** Submit-form action */
	public static final int TYPE_SUBMITFORM = 9;
	/** Reset-form action */
	public static final int TYPE_RESETFORM = 10;
	/** Import-data action */
	public static final int TYPE_IMPORTDATA = 11; 
	/** Rendition action */
	public static final int TYPE_RENDITION = 12;
	
	/**
	 * Native action handle; release sets it to 0.
	 */
	protected long dataHandle;
	/**
	 * Stays TYPE_UNSUPPORTED unless a subclass sets it; release sets it back.
	 */
	protected int actionType;
	    
	/**
	 * A constructor.
	 * 
	 * @param handle a native handle
	 */
	protected PDFAction(long handle)
	{
		this.dataHandle = handle;
		this.actionType = PDFAction.TYPE_UNSUPPORTED;
	}
	
	/**
	 * Get a handle to a PDF action object.
	 * 
	 * @return a handle to a PDF action object
	 */
	public long getHandle(){
		return this.dataHandle;
	}
	
	/**
	 * Get an action by handle
	 * 
	 * @param actionHandle the action handle
	 * @return a <CODE>PDFAction</CODE> object
	 * @throws PDFException if there is unknown error
	 */
	private static PDFAction getAction(long actionHandle)throws PDFException
	{
		PDFAction action   = null;
		
		// A 0 handle has no native action behind it, so it is rejected before the type query.
		if (actionHandle == 0) 
		{
			throw new PDFException(-9);
		}

		// the native call writes the action type into the passed Integer
		Integer result = new Integer(0);
		// The status returned by the type query is ignored; if the call fails, the Integer may
		// keep its initial 0, which falls to the default branch and throws -15.
		Na_getActionType(actionHandle, result);
		int type = result;

		switch (type) 
		{
		
			case TYPE_GOTO:
				action = new PDFGotoAction(actionHandle);
				break;
			case TYPE_REMOTEGOTO:
				action = new PDFRemoteGotoAction(actionHandle);
				break;
			case TYPE_EMBEDDEDGOTO:
				action = new PDFEmbeddedGotoAction(actionHandle);
				break;
			case TYPE_URI:
				action = new PDFURIAction(actionHandle);
				break;
			case TYPE_LAUNCH:
				action = new PDFLaunchAction(actionHandle);
				break;
			case TYPE_JAVASCRIPT:
				action = new PDFJavascriptAction(actionHandle);
				break;
			case TYPE_HIDE:
				action = new PDFHideAction(actionHandle);
				break;
			case TYPE_NAMED:
				action = new PDFNamedAction(actionHandle);
				break;
			case TYPE_SUBMITFORM:
				action = new PDFSubmitFormAction(actionHandle);
				break;
			case TYPE_RESETFORM:
				action = new PDFResetFormAction(actionHandle);
				break;
			case TYPE_IMPORTDATA:
				action = new PDFImportDataAction(actionHandle);
				break;
			case TYPE_RENDITION:
				// Rendition actions have a type but no wrapper class, so callers get null and must
				// check for it.
				action = null;
				break;
			default:
				// Any type outside the known ones, including TYPE_UNSUPPORTED (0), throws -15.
				throw new PDFException(-15);
		}

		return action;
	}
	
	/**
	 * Create a <CODE>PDFAction</CODE> action from a destination object.
	 * 
	 * @param dest the destination
	 * @return a <CODE>PDFGotoAction</CODE> object 
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong. 
	 */
	public static PDFAction createGotoAction(PDFDestination dest)
			throws PDFException {
		if(dest==null)
		{
			throw new PDFException(-9);
		}
		
		// Each factory follows the same steps: the native call makes an empty action of the given
		// type, then setters fill it in.
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_GOTO, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFGotoAction action = new PDFGotoAction(obj);
		// If a setter throws after the native action is created, the new handle is not released
		// here.
		action.setDestination(dest);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFHideAction</CODE> action from a list of form fields.
	 *  
	 * @param fields list of form fields
	 * @param hide true or false
	 * @return a <CODE>PDFHideAction</CODE> object 
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createHideAction(String[] fields, boolean hide)
		throws PDFException {
		
		// Fields are not checked here, so null is passed straight to setFields.
		Long obj = new Long(0);
		int result = Na_newAction(TYPE_HIDE, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFHideAction action = new PDFHideAction(obj);
		action.setFields(fields);
		action.setHide(hide);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFJavascriptAction</CODE> action from a script.
	 *  
	 * @param script the JavaScript
	 * @return a <CODE>PDFJavascriptAction</CODE> object 
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createJavascriptAction(String script)
			throws PDFException {
		if(script==null)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0);
		int result = Na_newAction(TYPE_JAVASCRIPT, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFJavascriptAction action = new PDFJavascriptAction(obj);
		action.setJavascript(script);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFURIAction</CODE> action from a URL string and a flag.
	 * 
	 * @param url the url
	 * @param map true or false
	 * @return a <CODE>PDFURIAction</CODE> object 
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createURIAction(String url, boolean map)
			throws PDFException {
		if(url==null)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0);
		int result = Na_newAction(TYPE_URI, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFURIAction action = new PDFURIAction(obj);
		action.setURL(url);
		action.setMapMousePos(map);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFSubmitFormAction</CODE> action from flags, form fields and an attachment.
	 * 
	 * @param flags Form submitting flags.
	 * @param fields list of form fields
	 * @param attachment PDF attachment
	 * @return a <CODE>PDFSubmitFormAction</CODE> object 
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createSubmitFormAction(int flags, String[] fields,
			PDFAttachment attachment) throws PDFException {
		// A submit needs at least one field and an attachment; an empty array is rejected, unlike
		// in createResetFormAction.
		if(fields==null||fields.length==0||attachment==null){
			throw new PDFException(-9);
		}
		
		for(int i=0;i<fields.length;i++){
			// Blank names such as "  " are rejected as well, because trim() leaves them with
			// length 0.
			if(fields[i]==null||fields[i].trim().length()==0)
				throw new PDFException(-9);
		}
		
		Long obj = new Long(0);
		int result = Na_newAction(TYPE_SUBMITFORM, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFSubmitFormAction action = new PDFSubmitFormAction(obj);
		action.setFields(fields);
		action.setFlags(flags);
		action.setAttachment(attachment);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFResetFormAction</CODE> action from flags and form fields.
	 * 
	 * @param flags form reset flags
	 * @param fields list of form fields
	 * @return a <CODE>PDFResetFormAction</CODE> object 
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createResetFormAction(int flags, String[] fields)
			throws PDFException {
		// Only null is rejected; an empty fields array is accepted.
		if(fields==null){
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0);
		int result = Na_newAction(TYPE_RESETFORM, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFResetFormAction action = new PDFResetFormAction(obj);
		action.setFields(fields);
		action.setFlags(flags);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFAction</CODE> action from a PDF attachment.
	 * 
	 * @param attachment PDF attachment
	 * @return a <CODE>PDFImportDataAction</CODE> object
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createImportDataAction(PDFAttachment attachment)
			throws PDFException {
		// An attachment whose handle is 0 has no native object behind it, so it is rejected.
		if(attachment==null||attachment.getHandle()==0L)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_IMPORTDATA, obj);
		if(result!=0)
		{ 
			throw new PDFException(result);
		}
		
		PDFImportDataAction action = new PDFImportDataAction(obj);
		action.setAttachment(attachment);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFRemoteGotoAction</CODE> action 
	 * from a file and a destination object.
	 * 
	 * @param fileName the file name
	 * @param dest the destination
	 * @return a <CODE>PDFRemoteGotoAction</CODE> object
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createRemoteGotoAction(String fileName,
			PDFDestination dest) throws PDFException {
		if(fileName==null||dest==null)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_REMOTEGOTO, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFRemoteGotoAction action = new PDFRemoteGotoAction(obj);
		action.setDestination(dest);
		action.setFileName(fileName);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFRemoteGotoAction</CODE> action 
	 * from a file and a destination name 
	 * 
	 * @param fileName the file name
	 * @param destname the destination name
	 * @return a <CODE>PDFRemoteGotoAction</CODE> object
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createRemoteGotoAction(String fileName,
			String destname) throws PDFException {
		if(fileName==null||destname==null)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_REMOTEGOTO, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFRemoteGotoAction action = new PDFRemoteGotoAction(obj);
		action.setDestName(destname);
		action.setFileName(fileName);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFEmbeddedGotoAction</CODE> action
	 * from a target, a file, a destination name and a flag. 
	 * 
	 * @param target the target object
	 * @param attachment PDF attachment
	 * @param destname the destination name
	 * @param bNewWindow true or false  
	 * @return a <CODE>PDFEmbeddedGotoAction</CODE> object
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createEmbeddedGotoAction(
			PDFEmbeddedGotoActionTarget target, PDFAttachment attachment,
			String destname, boolean bNewWindow) throws PDFException {
		// Only destname is checked; target and attachment may be null and are passed on as they
		// are.
		if(destname==null)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_EMBEDDEDGOTO, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFEmbeddedGotoAction action = new PDFEmbeddedGotoAction(obj);
		action.setDestName(destname);
		action.setTarget(target);
		action.setNewWindow(bNewWindow);
		action.setAttachment(attachment);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFEmbeddedGotoAction</CODE> action 
	 * from a target, a file and a destination. 
	 * 
	 * @param target the target object
	 * @param attachment PDF attachment
	 * @param dest the destination
	 * @param bNewWindow true or false
	 * @return a <CODE>PDFEmbeddedGotoAction</CODE> object
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createEmbeddedGotoAction(
			PDFEmbeddedGotoActionTarget target, PDFAttachment attachment,
			PDFDestination dest, boolean bNewWindow) throws PDFException {
		if(dest==null)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_EMBEDDEDGOTO, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFEmbeddedGotoAction action = new PDFEmbeddedGotoAction(obj);
		action.setDestination(dest);
		action.setTarget(target);
		action.setNewWindow(bNewWindow);
		action.setAttachment(attachment);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFLaunchAction</CODE> action. 
	 * 
	 * @param fileName the file name 
	 * @param defaultPath the default directory
	 * @param operations the operations, like "open","print"
	 * @param parameters the parameter for opening the file
	 * @param bNewWindow true or false
	 * @return a <CODE>PDFLaunchAction</CODE> object
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createLaunchAction(String fileName, String defaultPath,
			String operations, String parameters, boolean bNewWindow)
			throws PDFException {
		// A blank file name is rejected; the path, operation and parameter strings may be null.
		if(fileName==null||fileName.trim().length()==0)
		{
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_LAUNCH, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFLaunchAction action = new PDFLaunchAction(obj);
		action.setFileName(fileName);
		action.setDefaultPath(defaultPath);
		action.setOperation(operations);
		action.setParameters(parameters);
		action.setNewWindow(bNewWindow);
		return action;
	}
	
	/**
	 * Create a <CODE>PDFNamedAction</CODE> action. 
	 * 
	 * @param name the action name 
	 * @return a <CODE>PDFNamedAction</CODE> object
	 * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
	 */
	public static PDFAction createNamedAction(String name) throws PDFException {
		if(name==null){
			throw new PDFException(-9);
		}
		
		Long obj = new Long(0L);
		int result = Na_newAction(TYPE_NAMED, obj);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		PDFNamedAction action = new PDFNamedAction(obj);
		action.setName(name);
		return action;
	}
	
	/**
	 * Get the action type. 
	 *  
	 * @return the action type
	 */
	public int getType() {
		
		return actionType;
	}
	
	/** 
     * Release a <CODE>PDFAction</CODE> action
     * 
     * @throws PDFException If the return value is not e_errSuccess, it means something is wrong.
     */
	public void release() throws PDFException{
		// The handle is not checked for 0 first, so calling release twice passes 0 to native code.
		int result = Na_release(dataHandle);
		if(result!=0)
		{
			throw new PDFException(result);
		}
		
		// Reset only after a successful native release; a failure leaves both fields unchanged.
		this.actionType = TYPE_UNSUPPORTED;
		this.dataHandle = 0L;
	}
	
	/**
	 * Builds a PDFAttachment through reflection because its long constructor is not public from
	 * this package.
	 */
	protected PDFAttachment createAttachment(long Handle) throws Exception{
		
		Constructor<PDFAttachment> cs = PDFAttachment.class.getDeclaredConstructor(new Class[]{long.class});
		cs.setAccessible(true);
		
		Object[] obj = new Object[1];
		// The handle is autoboxed to Long, which matches the long.class parameter of the
		// constructor.
		obj[0] = Handle;
		PDFAttachment attach = cs.newInstance(obj);
		// Access is reset on this Constructor instance only, after the instance has been created.
		cs.setAccessible(false);
		
		return attach;
	}
	
	protected static native int Na_newAction(int actionType, Long action_handle);
	
	protected static native int Na_getActionType(long action_handle,Integer obj);
	
	protected native int Na_release(long action_handle);
}
