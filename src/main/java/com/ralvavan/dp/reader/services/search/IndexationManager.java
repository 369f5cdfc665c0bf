/*
 * Builds Intents for KioskSearchIntentService and starts it, asking it to centralize an issue
 * index, copy extracted issue indexes from a cache folder, or delete an issue's index. Each
 * request sets REQUEST_IN to an action constant and adds a priority extra: 1 for a completed
 * centralization, 2 for an incomplete one, and 3 for copy and delete. An optional ResultReceiver
 * is forwarded once so the service can report indexation progress. UnzipListener ties a download
 * manager to these requests: a completed download asks for centralization of the unzipped issue,
 * and a canceled one asks for deletion of its index. release clears the context, and every request
 * method needs that context, so none should run after release.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;

/**
 * This class handles requests on {@link KioskSearchIntentService}. It is dedicated to the creation requests
 * and removal requests of each magazine available in kiosk.
 */
public class IndexationManager {
    
    static {
        // Loads the native library named sqliteX when the class is first initialized, before any
        // instance exists.
        System.loadLibrary("sqliteX");
    }
    
    /**
     * Becomes true once the receiver has been put on an intent; later centralization intents go
     * out without it.
     */
    private boolean _resultReceiverBind;
    
    private Context _context;
    
    private ResultReceiver _resultReceiver;

    public IndexationManager(Context context) {
        _resultReceiverBind = false;
        
        _context = context;
    }

    public IndexationManager(Context context, ResultReceiver resultReceiver) {
        _resultReceiverBind = false;
        
        _context = context;

        _resultReceiver = resultReceiver;
    }

    /**
     * aveDocumentPath is sent as DOC_PATH. indexCompleted picks INDEX_COMPLETE with priority 1, or
     * INDEX_NO_COMPLETE with priority 2.
     */
    public void requestCentralization(String aveDocumentPath, boolean indexCompleted) {

    	// Call a KioskSearchIntentService seperately and efficiently through Intents
        Intent indexIntent = new Intent(_context, KioskSearchIntentService.class);
        
        // For sending progression update during indexation
        if(_resultReceiver != null && !_resultReceiverBind) {
        	// Only the first centralization request of this manager carries the receiver. The
        	// service reads the receiver afresh from each centralization intent, so for later
        	// requests it gets null and sends no START_INDEXATION or END_INDEXATION.
        	indexIntent.putExtra(KioskSearchIntentService.REQUEST_RESULT_RECEIVER, _resultReceiver);
        	
        	_resultReceiverBind = true;
        }
        
        // Explain what is the parameter send, and what the service needs to do
        indexIntent.putExtra(KioskSearchIntentService.REQUEST_IN,
        		KioskSearchIntentService.CENTRALIZED_INDEX);
        if (indexCompleted) {
        	indexIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 1);
         	indexIntent.putExtra(KioskSearchIntentService.COMPLETE_REQUEST,
        		KioskSearchIntentService.INDEX_COMPLETE);
        }
        else {
        	indexIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 2);
         	indexIntent.putExtra(KioskSearchIntentService.COMPLETE_REQUEST,
        		KioskSearchIntentService.INDEX_NO_COMPLETE);       	
        }
        indexIntent.putExtra(KioskSearchIntentService.DOC_PATH, aveDocumentPath);
        // startService returns without waiting, and the service handles the intent later on its
        // own worker.
        _context.startService(indexIntent);
    }
    
    /**
     * Asks the service to copy the local index of each extracted issue folder under cachePath into
     * its centralized database.
     */
    public void requestDBCopy(String cachePath) {
        Intent searchIntent = new Intent(_context, KioskSearchIntentService.class);

        // Explain what is the parameter send, and what the service needs to do
        searchIntent.putExtra(KioskSearchIntentService.REQUEST_IN,
                KioskSearchIntentService.COPY_INDEX);
        searchIntent.putExtra(KioskSearchIntentService.CACHE_PATH, cachePath);
        searchIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 3);
        _context.startService(searchIntent);
    }
    
    /**
     * The service skips the deletion unless both issueId and cachePath are non-empty.
     */
    public void requestDeleteIssueDB(String issueId, String cachePath) {
    	Intent searchIntent = new Intent(_context, KioskSearchIntentService.class);

        // Explain what is the parameter send, and what the service needs to do
        searchIntent.putExtra(KioskSearchIntentService.REQUEST_IN,
        		KioskSearchIntentService.DELETE_INDEX);
        searchIntent.putExtra(KioskSearchIntentService.ISSUE_ID, issueId);
        searchIntent.putExtra(KioskSearchIntentService.CACHE_PATH, cachePath);
        searchIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 3);
        _context.startService(searchIntent);        
    }
    
    /**
     * The returned listener builds issue paths by appending the download id to cacheFolder.
     */
    public ZaveDownloadManager.ZaveDownloadManagerListener addCompleteUnzipListener(String cacheFolder) {
    	return new UnzipListener(cacheFolder);
    }
    
    public void release() {
    	_context = null;
    	_resultReceiver = null;
    }
    
    class UnzipListener implements ZaveDownloadManager.ZaveDownloadManagerListener {
    	
    	private String _cacheFolder;
    	
    	public UnzipListener(String cacheFolder) {
    		super();
    		
    		_cacheFolder = cacheFolder;
    	}
    	
		@Override
		public void onCompleted(String id, HashMap<String, Object> tags) {
			// This is plain concatenation: with cacheFolder "/cache/" and id "123" the path is
			// "/cache/123", so cacheFolder needs a trailing separator.
			String issuePath = _cacheFolder + id;
    		// Passing true marks the issue complete, so the request goes out with priority 1.
    		requestCentralization(issuePath, true);
		}

		@Override
		public void onCanceled(String id, HashMap<String, Object> tags) {
			// The download id is used as the issue id, and the cache folder locates the
			// centralized database.
			requestDeleteIssueDB(id, _cacheFolder);
		}

		/**
		 * Errors, progress and first-part events trigger no index request.
		 */
		@Override
		public void onExceptionOccurred(String id, HashMap<String, Object> tags, Exception e) {}

		@Override
		public void onProgressChanged(String id, HashMap<String, Object> tags, int progressionFirstPart, int progressionSecondPart) {}

		@Override
		public void onFirstPartCompleted(String id, HashMap<String, Object> tags, boolean isSecondPartByTrack) {}

    }
}
