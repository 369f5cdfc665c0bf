package com.ralvavan.store.inapp;

import android.content.Context;

import java.util.ArrayList;

/**
 * Instantiate the right {@link InAppManager} for the current device. 
 */
public class InAppManagerFactory {
	
	/**
	 * Receives one callback per store profile whose manager was created and answered the billing
	 * support check.
	 */
	public static interface OnInAppManagerInitializedListener {
		
		/**
		 * Called when {@link InAppManager} has been initialized.
		 * @param manager the new instantiated {@link InAppManager}
		 * @param isSandboxMode is sandbox mode open.
		 */
		public void onInAppManagerInitialized(InAppManager manager, boolean isSandboxMode);
		
	}
	
	/**
	 * An empty list means every profile is allowed, not none.
	 */
	private ArrayList<InAppStoreProfile> _allowedStores;
	
	/**
	 * Starts with no allowed stores, which createInAppManager treats as allowing all profiles.
	 */
	public InAppManagerFactory() {
		_allowedStores = new ArrayList<InAppStoreProfile>();
		
	}

	/**
	 * Add a {@link InAppStoreProfile} to the factory list of allowed stores for {@link InAppManager}
	 * @param storeProfile valid {@link InAppStoreProfile}
	 */
	public void addAllowedStoreProfile(InAppManagerFactory.InAppStoreProfile storeProfile) {
		// Duplicates are harmless because createInAppManager only tests membership with contains.
		_allowedStores.add(storeProfile);
		
	}
	
	/**
	 * Try to create {@link InAppManager} from available store profile.
	 * @param context context of {@link InAppManager} creation
	 * @param onStoreInitializedListener listener called for each InAppManager that is initialized
	 */
	public void createInAppManager(Context context, final OnInAppManagerInitializedListener onStoreInitializedListener) {
		// Profiles are visited in enum order, so the listener may fire for several managers, in
		// that order when the checks answer synchronously.
		for (final InAppManagerFactory.InAppStoreProfile profile : InAppStoreProfile.values()) {
			// An empty allow list lets every profile through.
			if (_allowedStores.isEmpty() || _allowedStores.contains(profile)) {
				InAppManager manager = instantiateInAppManager(context, profile);
				if (manager != null) {
					// The support result itself is not forwarded; a manager that reports
					// isSupported false still reaches the listener.
					manager.requestInAppBillingSupported(new InAppManager.InAppBillingSupportedListener() {
						
						@Override
						public void onInAppBillingSupported(InAppManager manager, boolean isSupported, boolean isSandboxMode) {
							if (onStoreInitializedListener != null) {
								onStoreInitializedListener.onInAppManagerInitialized(manager, isSandboxMode);
							}
							
						}
					});
				}
			}
		}
	
	}
	
	/**
	 * Loads the manager by class name through reflection, so the store module only needs to be on
	 * the classpath; the class must declare a public (Context) constructor.
	 */
	private InAppManager instantiateInAppManager(Context context, InAppManagerFactory.InAppStoreProfile currentStore) {
		InAppManager currentManager = null;
		// UNDEFINED and NONE have no class path, so they never produce a manager.
		if (currentStore.getManagerClassPath() != null) {
			try {
				currentManager = (InAppManager) Class.forName(currentStore.getManagerClassPath())
						.getDeclaredConstructor(Context.class)
						.newInstance(context);
				
			} catch (Exception e) {
				// Any reflection failure, such as a missing store module, yields null, and the
				// profile is skipped.
				e.printStackTrace();
			}
		}
		return currentManager;
	}
	
	/**
	 * Profile of supported stores for in app billing
	 */
	public static enum InAppStoreProfile {
		/**
		 *  Android devices without specified store or not handled 
		 */
		UNDEFINED(null, "Application Store"),
		
		/**
		 *  Google Play Store Android devices 
		 */
		GOOGLE("com.ralvavan.store.inapp.google.GoogleInAppBillManager", "Google Play Store"),
		
		/**
		 * Amazon Store Android devices 
		 */
		AMAZON("com.ralvavan.store.inapp.amazon.AmazonInAppManager", "Amazon App-Shop"),
		
		/**
		 * No store (Non-Android devices without specified and/or handled store) 
		 */
		NONE(null, "Application Store");

		private String _managerClassPath;
		private String _displayName;
		
		private InAppStoreProfile(String managerClassPath, String displayName) {
			_managerClassPath = managerClassPath;
			_displayName = displayName;
		}
		
		public String getManagerClassPath() {
			return _managerClassPath;
		}
		
		/**
		 * Enum constants are shared for the whole process, so changing the class path here affects
		 * every later factory.
		 */
		public void setManagerClassPath(String StoreImplementationPath) {
			this._managerClassPath = StoreImplementationPath;
		}
		
		public void setDisplayName(String displayName) {
			_displayName = displayName;
		}
		
		public String getDisplayName() {
			return _displayName;
		}		
	}
	
	
}
