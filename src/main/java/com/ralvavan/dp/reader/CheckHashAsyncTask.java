/*
 * Checks a downloaded document folder against an expected hash on a background thread and reports
 * a yes/no result to a listener. doInBackground builds two candidate package hashes from the
 * folder's files, salts each one with the app package name and the issue ID, hashes it again and
 * compares the result with the expected value. Any match counts as success.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Task for get hash from the Document.
 */
final class CheckHashAsyncTask extends AsyncTask<Void, Integer, Boolean> {
	
	private static final String LOG_TAG = "CheckHashAsyncTask";
	
	/**
	 * Files with these extensions are hashed in full. Every other file is hashed only up to
	 * MAX_SIZE bytes.
	 */
	private static final List<String> EXTENSIONS = new ArrayList<String>(Arrays.asList(new String[] {".proj",".xml"}));
	private static final int MAX_SIZE = 40 * 1024;
	
	public interface OnHashCheckedListener {
		public void onHashChecked(boolean success);
	}
	
	private Context _context;
	private OnHashCheckedListener _onHashCheckedListener;
	
	private String _documentPath;
	private String _issueID;
	private String _hashAndroid;
	
	public CheckHashAsyncTask(Context c, OnHashCheckedListener onHashCheckedListener, String documentPath, String issueID, String hashAndroidFileName) {
		_context = c;
		_onHashCheckedListener = onHashCheckedListener;
		
		_documentPath = documentPath;
		_issueID = issueID;
		_hashAndroid = hashAndroidFileName;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// Files with these names are skipped, so their contents never affect the hash.
		List<String> excludeFiles = new ArrayList<String>();
		excludeFiles.add(".nomedia");
		excludeFiles.add(".readerpersistence");

		List<String> hashes = generatePackageHash(_documentPath, excludeFiles);
		boolean isSuccess  = false;
		
		// The loop stops at the first candidate that matches. An empty list leaves isSuccess
		// false, as does an empty expected hash.
		for (String h : hashes) {
			String hashUserBundle = androidHash(_context, _issueID, h);
			isSuccess = ((hashUserBundle.equals(_hashAndroid)) && (_hashAndroid.length() > 0));
			if (isSuccess) {
				break;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Returns two hashes. Element 0 is the MD5 of the per-file MD5s joined in sorted file order.
	 * Element 1 is the MD5 of the same digests joined after sorting the digests themselves. The
	 * list is empty if the path is not a directory or a read fails.
	 */
	private List<String> generatePackageHash(String zaveDirectoryPath, List<String> excludeFiles) {
		List<String> packageHash = new ArrayList<String>();
		List<String> hashes = new ArrayList<String>();
		
		File zaveDir = new File(zaveDirectoryPath);
		// One 40960-byte buffer is shared by every file that large or larger.
		byte[] maxBuff = new byte[MAX_SIZE];
		
		try {
			if (zaveDir.isDirectory()) {
				List<File> files = FileUtils.listFiles(zaveDir, null, new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						boolean isAccepted = false;
						
						isAccepted = pathname.isDirectory() && !pathname.getName().startsWith(".");
						
						return isAccepted;
					}
				}, true);
				// Sorting makes hashV1 independent of the listing order.
				Collections.sort(files);

				StringBuilder hashTmp = new StringBuilder();
				StringBuilder hashV1 = new StringBuilder();

				for (File zaveFile : files) {
					if (excludeFiles != null && excludeFiles.contains(zaveFile.getName())) {
						continue;
					}

					hashTmp.setLength(0);
					InputStream is = null;

					try {
						is = InputStreamFactory.getInstance().createInputStream(zaveFile.getAbsolutePath());
						byte buffer[];

						if (EXTENSIONS.contains(FileUtils.getExtension(zaveFile))) {
							buffer = new byte[(int) zaveFile.length()];
							IOUtils.read(is, buffer);
						} else {
							// For example, a 100000-byte file gives min(100000, 40960) = 40960 and
							// reuses maxBuff, so only its first 40960 bytes are hashed. A 10-byte
							// file gets a 10-byte buffer.
							int size = Math.min((int) zaveFile.length(), MAX_SIZE);
							if (size < MAX_SIZE) {
								buffer = new byte[size];
							} else {
								buffer = maxBuff;
							}
							IOUtils.read(is, buffer);
						}
						
						hashTmp.append(CryptoUtils.md5(buffer));
						hashV1.append(hashTmp.toString());
						hashes.add(hashTmp.toString());
					} finally {
						// The stream is closed even if the read throws. The IOException is then
						// caught below and ends the whole scan.
						IOUtils.closeQuietly(is);
					}
				}

				// Sorting the digests makes hashV2 depend only on the file contents, not on their
				// paths.
				Collections.sort(hashes);
				StringBuilder hashV2 = new StringBuilder();
				
				for (String h : hashes) {
					hashV2.append(h);
				}
				
				packageHash.add(MD5.getHashString(hashV1.toString()));
				packageHash.add(MD5.getHashString(hashV2.toString()));
			}
			
		} catch (IOException e) {
			Log.e("Manifest", "Error when create Package hash : " + e.getMessage());
		}
		
		return packageHash;
	}
	
	private String androidHash(Context c, String issueId, String hash) {
		// Concatenates package name, issue ID and package hash, in that order, before hashing.
		String androidHash = c.getPackageName() + issueId + hash;
		return MD5.getHashString(androidHash);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// onPostExecute runs on the UI thread, so the listener is called there.
		performHashChecked(result);
	}
	
	public void performHashChecked(boolean success) {
		if (_onHashCheckedListener != null) {
			_onHashCheckedListener.onHashChecked(success);
		}
	}
	

}
