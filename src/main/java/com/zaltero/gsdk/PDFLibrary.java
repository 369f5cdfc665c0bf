package com.zaltero.gsdk;

/**
 * The SDK library itself: it is initialized with its memory once, then unlocked with the licence
 * id and unlock code it was issued; the native library refuses a key it does not accept.
 */
public class PDFLibrary {

	/**
	 * Created on first use, under getInstance's lock.
	 */
	private static PDFLibrary mInstance = null;

	protected PDFLibrary() {
	}

	/**
	 * Get the single instance of the library.
	 * @return the library instance.
	 */
	public static synchronized PDFLibrary getInstance() {
		// synchronized, so concurrent first calls share one instance.
		if (mInstance == null)
			mInstance = new PDFLibrary();
		return mInstance;
	}

	/**
	 * Initialize the library's memory manager.
	 * @param memorySize the initial memory, in bytes.
	 * @param scalable whether the memory may grow beyond the initial size.
	 * @throws PDFException
	 */
	public void initialize(int memorySize, boolean scalable) throws PDFException {
		// A size of 0 or less is refused with -9 before the native call.
		if (memorySize <= 0)
			throw new PDFException(-9);

		int ret = Na_initialize(memorySize, scalable);
		// Any nonzero native status is thrown as it is.
		if (0 != ret)
			throw new PDFException(ret);
	}

	/**
	 * Unlock the library with its licence.
	 * @param licenseId the licence id.
	 * @param unlockCode the unlock code issued with the licence.
	 * @throws PDFException when the key is refused.
	 */
	public void unlock(String licenseId, String unlockCode) throws PDFException {
		// Null strings are refused with -9 here rather than passed to the native call.
		if (licenseId == null || unlockCode == null)
			throw new PDFException(-9);

		int ret = Na_unlock(licenseId, unlockCode);
		// A key the native library refuses ends here with its status.
		if (0 != ret)
			throw new PDFException(ret);
	}

	protected native int Na_initialize(int memorySize, boolean scalable);
	protected native int Na_unlock(String licenseId, String unlockCode);
}
