/*
 * Contract for share back ends: post sends the content, and IShareCallback reports start,
 * completion and error.
 */
package com.ralvavan.utils.share;

import android.net.Uri;

public interface IShare {
	public interface IShareCallback {
		void onStart();

		void onComplete();

		void onError();
	}

	public void post(CharSequence textToSend, CharSequence subject, String URL, Uri item, IShareCallback callback);
}
