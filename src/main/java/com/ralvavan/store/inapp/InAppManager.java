package com.ralvavan.store.inapp;

import android.content.Context;

import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.HashMap;
import java.util.List;

/**
 * Main class for InApp 
 *
 */
public abstract class InAppManager {
	
	/**
	 * Public and non-final, so any caller can flip it at runtime; nothing shown here reads it.
	 */
	public static boolean INAPP_IS_CONSUMABLE = false;

	//--------------------------------------------------
	// CONSTANTS
	//--------------------------------------------------
	public static final String DEVELOPER_PAYLOAD_ISSUE_ID = "issueId";
	/**
	 * These keys name the developer payload entries that AmazonInAppManager reads back out of the
	 * receipt payload JSON after a purchase.
	 */
	public static final String DEVELOPER_PAYLOAD_TITLE_ID = "titleId";
	public static final String DEVELOPER_PAYLOAD_SUBSCRIPTION_ID = "subscriptionId";
		
	/**
	 * Restore failures report this code through InAppBillingRestoreListener.onTransactionsFailed.
	 */
	public static final int INAPP_RESTORE_FAILED = 0;
	
	/**
	 * INAPP_ERROR shares the value 0 with INAPP_RESTORE_FAILED, so a code is only meaningful
	 * together with the listener it arrived on.
	 */
	public static final int INAPP_ERROR = 0;
	/**
	 * Purchase error codes passed to InAppBillingPurchaseListener.onInAppPurchaseError; each value
	 * must stay distinct from the others in this group.
	 */
	public static final int INAPP_ERROR_DEVELOPPER_ERROR = 1;
	public static final int INAPP_ERROR_ALREADY_PURCHASED = 2;
	public static final int INAPP_ERROR_USER_CANCEL = 3;
    /**
     * Amazon reports an invalid SKU with this code, with a sandbox hint message only in sandbox
     * mode.
     */
    public static final int INAPP_ERROR_SKU_INVALID = 4;
    /**
     * Not produced by the Amazon manager; kept so callers can match it by value.
     */
    public static final int INAPP_ERROR_CONSUMABLE_ALREADY_PURCHASED = 5;
	//--------------------------------------------------
	// INTERFACE
	//--------------------------------------------------

	/**
	 * {@link InAppBillingSupportedListener} is called after the
	 * {@link InAppManager#requestInAppBillingSupported(InAppBillingSupportedListener)} request callback.
	 */
	public static interface InAppBillingSupportedListener {

		/**
		 * Called with the result of the In-App Billing support check.
		 * @param manager The current InAppManager with supported In-App Billing.
		 * @param isSupported True if the device is on a supported store (issued from {#link InAppStoreProfile}.
		 * @param isSandboxMode True if store is in Sandbox Mode.
		 */
		public void onInAppBillingSupported(InAppManager manager, boolean isSupported, boolean isSandboxMode);
	}

	/**
	 * {@link InAppBillingPurchaseListener} is called after the
	 * {@link InAppManager#requestPurchase(String, InAppItemType, HashMap, InAppBillingPurchaseListener)} request callback.
	 */
	public static interface InAppBillingPurchaseListener {
		
		/**
		 * Call after in app purchase to validate the current purchase response.
		 * @param purchaseData
		 * @return if responseData and/or signature is not valid.
		 * You have to use the {@link InAppBillingPurchaseListener#onInAppPurchaseValidated(String, String)} after your validation.
		 */
		public boolean onRequestShouldBeValidated(PurchaseData purchaseData);
		
		/**
		 * Called when a purchase succeed and is properly validated.
		 * @param responseData wrapped purchase informations
		 * @param signature
		 */
		public void onInAppPurchaseValidated(String responseData, String signature);

		/**
		 * Called when a purchased failed
		 * @param typeError: the type of the error
		 * @param data: the data (may provide more details about the error)
		 */
		public void onInAppPurchaseError(int typeError, String data, boolean displayError);
	}
	
	/**
	 * Use {@link InAppBillingRestoreListener} for restore request callback ({@link InAppManager#requestRestoreTransactions(InAppBillingRestoreListener)})
	 */
	public static interface InAppBillingRestoreListener {
		
		/**
		 * Called in case of successful transactions restoration.
		 * @param transactions: list of restored purchases as TransactionData objects.
		 */
		public void onTransactionsRestored(List<TransactionData> transactions);
		
		/**
		 * Called in case of failed transactions restoration.
		 * @param typeError : type of error that occurred (see {@link InAppManager#INAPP_RESTORE_FAILED})
		 * @param data: data (may provide more details about the error)
		 */
		public void onTransactionsFailed(int typeError, String data);
	}
	
	/**
	 * Use {@link InAppBillingItemDatasListener} for intem data request callback ({@link InAppManager#requestItemData(java.util.List, InAppBillingItemDatasListener)})
	 */
	public static interface InAppBillingItemDatasListener {

		/**
		 * Called when items data are received from the store.
		 * @param itemDatas data or null if failed
		 */
		public void onItemDataReceived(List<ItemData> itemDatas);
	}
	
	/**
	 * Accepted values of items types for in-app purchases 
	 */
	public static enum InAppItemType {
		/**
		 * Value for non-subscription in-app purchase item type 
		 */
		inapp,
		/**
		 * Value for subscription in-app purchase item type 
		 */
		subs;
	}
	
	//--------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------
	
	public InAppManager(Context context) {}
	
	//--------------------------------------------------
	// ABSTRACT METHODS
	//--------------------------------------------------

	/**
	 * @return This InAppManager store profile
	 */
	public abstract InAppManagerFactory.InAppStoreProfile getInAppStoreProfile();
	
	/**
	 * @return Get at runtime if the manager support itemData requests
	 */
	public abstract boolean isItemDataSupported();
	
	/**
	 * @return Get at runtime if the manager support restore transactions requests
	 */
	public abstract boolean isRestoreTransactionsEnabled();
	
	/**
	 * Need to be called first to test if in app billing is supported on the current device
	 * This request is asynchronous
	 * @param listener to get the result
	 */
	public abstract void requestInAppBillingSupported(InAppBillingSupportedListener listener);
	
	/**
	 * Retrieve all item information
	 * @param skuList : the skus of the requested items
	 * @param listener : the InAppBillingItemDatasListener
	 */
	public abstract void requestItemData(List<String> skuList, final InAppBillingItemDatasListener listener);
	
	/**
	 * Request the purchase to the in app platform
	 * This request is asynchronous
	 * @param skuAndroid : the sku stored in item.skuAndroid 
	 * @param inAppItemType : typically InAppItemType.inapp 
	 * @param developerAdditionnalInformation the additional information which enables to recognize the item
	 */
	public abstract void requestPurchase(String skuAndroid, InAppItemType inAppItemType, HashMap<String, String> developerAdditionnalInformation, InAppBillingPurchaseListener inAppPurchaseListener);
	
	/**
	 * Used to restore user transactions for consumable items
	 * @param listener : the InAppBillingRestoreListener
	 */
	public abstract void requestRestoreTransactions(InAppBillingRestoreListener listener);
	
	/**
	 * Used to run the test for this manager.
	 * @param signedData the JSON string representing the transaction ticket
	 * @param signature the signature of the data
	 */
	public abstract void runTest(String signedData, String signature);

}
