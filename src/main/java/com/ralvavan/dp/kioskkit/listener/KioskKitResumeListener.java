package com.ralvavan.dp.kioskkit.listener;

/**
 * The boolean result decides whether onResume goes on to initialise the ads and shop controllers.
 */
public interface KioskKitResumeListener
{
	/**
	 * Called when onResume is called but we need to check if the user has not just been disconnected from another device.<br/> 
	 * This callback is then responsible to call the client session registration service and, given the answer from the server, determine if the user has been disconnected remotely and, so, 
	 * create an empty account (an guest one) for them and reset the local database. This is done with the <code>EmptyCache.Options.ENTITIES_AND_AUDITS</code>,
	 * plus we need to call the <code>kioskKitController.createEmptyAccount()</code> method.<br/>
	 * Eventually, this method must return true, in order for the onResume method to continue its work and init everything (ads and shop controllers) 
	 * @return true if the onResume is allowed to continue the init. False if onResume has not to do anymore (an issue has been triggered, or anything like that, to prevent some
	 * crash of the application) 
	 */
	boolean onAccountRemotelyDisconnected();
	
}
