/*
 * Handles search-index requests one intent at a time on top of AFPriorityService, choosing the
 * action from the REQUEST_IN extra. A centralization request asks ZaveIndex whether the issue at
 * DOC_PATH is already indexed. If it is not, the service parses the document asynchronously and
 * indexes it, reporting START_INDEXATION and END_INDEXATION through an optional ResultReceiver. A
 * delete request removes one issue from the CentralizedIndexDB in the cache folder. A copy request
 * scans the cache folder for issue directories holding a local index file and copies each into
 * that database. The inherited _highRequestReceived flag can interrupt both indexation and the
 * copy loop, and most branches end by calling the inherited addMessageInQueue.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This service handles search index requests: centralization of an issue index,
 * deletion of an issue index and copy of the extracted issues indexes.
 */
public class KioskSearchIntentService extends AFPriorityService {
	
	static {
		// Loads the same native library as IndexationManager, at class initialization.
		System.loadLibrary("sqliteX");
	}
	
    private static final String DEBUG_NAME = "search_debug";

    /**
     * hasIndexDB builds a path with this name, but only localSearchDB decides its result.
     */
    public static final String searchDB = "search.db";

    /**
     * An issue folder counts as indexed for the copy request when it holds a file with this name.
     */
    public static final String localSearchDB = ".search.db";

    public static final String CENTRALIZED_INDEX = "AndroidRalvavan.SearchRequest_Centralization";
    public static final String DELETE_INDEX = "AndroidRalvavan.SearchRequest_Delete";
    public static final String DOC_PATH = "AndroidRalvavan.SearchRequest_AveDocumentPath";
    public static final String ISSUE_ID = "AndroidRalvavan.SearchRequest_IssueID";
    public static final String CACHE_PATH = "AndroidRalvavan.SearchRequest_CachePath";
    public static final String COPY_INDEX = "AndroidRalvavan.SearchRequest_CopyIndex";

    public static final String REQUEST_IN = "AndroidRalvavan.SearchRequestIN";
    
    public static final String REQUEST_RESULT_RECEIVER = "AndroidRalvavan.SearchRequest_ResultReceiver";
    
    // Value for update during centralization
    public final static int INDEXATION_ALREADY_IN_PROGRESS = 3; 
    
    public final static int START_INDEXATION = 2;
    
    public final static int INDEXATION_IN_PROGRESS = 4;
    
    public final static int END_INDEXATION = 1;
    
    public final static String IN_PROGRESS_VALUE_KEY = "AndroidRalvavan.IndexationInProgress";
    
    public static final String COMPLETE_REQUEST = "AndroidRalvavan.SearchRequest_CompleteIndex";
    
    /**
     * These are the values of COMPLETE_REQUEST; a missing extra reads as INDEX_NO_COMPLETE.
     */
    public static final int INDEX_COMPLETE = 1;
    
    public static final int INDEX_NO_COMPLETE = 0;

    private CentralizedIndexDB _centralizedIndexDB;

    private String _cacheFolderPath;

    /**
     * Maps each local index file path to its issue folder name; hasBeenIndexed fills it and
     * initService reads it. Nothing here removes entries, so they stay across requests.
     */
    public Map<String, String> _infoIndexedIssues;
    
    /**
     * Overwritten on each centralization request, with null when the intent carries no receiver.
     * The asynchronous parse callback reads the value held when it runs.
     */
    private ResultReceiver _searchResultReceiver;

    private boolean LOG_ENABLED = false;

    public KioskSearchIntentService() {
        super("KioskSearchIntentService");

        _infoIndexedIssues = new HashMap<String, String>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String requestService = intent.getStringExtra(REQUEST_IN);

        if (!TextUtils.isEmpty(requestService)) {
            if (LOG_ENABLED) {
                Log.d(DEBUG_NAME, "Search Request : " + requestService);
            }

            if (requestService.equals(CENTRALIZED_INDEX)) {
            	_searchResultReceiver = (ResultReceiver) intent.getParcelableExtra(REQUEST_RESULT_RECEIVER);
            	
            	final int completeIndex = intent.getIntExtra(COMPLETE_REQUEST, INDEX_NO_COMPLETE);
            	
            	final String aveDocPath = intent.getStringExtra(DOC_PATH);
            	if (!TextUtils.isEmpty(aveDocPath)) {

            		// A short-lived index on the path, opened only to record completion and read
            		// the indexed state, then closed before any parsing.
            		ZaveIndex zaveIndexTmp = new ZaveIndex(this, aveDocPath);
            		zaveIndexTmp.open();
            		if (completeIndex == INDEX_COMPLETE) {
            			if (LOG_ENABLED) {
                			Log.d(DEBUG_NAME, "Index completed");
                		}
            			// Completion is recorded before the check, so a complete request marks the
            			// issue even when it is already indexed.
            			zaveIndexTmp.setIndexIssueCompleted();
            		}
            		final boolean isAlreadyIndexed = zaveIndexTmp.isAlreadyIndexed();
            		zaveIndexTmp.close();

            		if (!isAlreadyIndexed) {
                		if (LOG_ENABLED) {
                			Log.d(DEBUG_NAME, "Zave must be indexed (Path : " + aveDocPath + ")");
                		}

                		if (_searchResultReceiver != null) {
                			Bundle infoBundle = new Bundle();
                			infoBundle.putString(DOC_PATH, aveDocPath);
                			_searchResultReceiver.send(START_INDEXATION, infoBundle);
                		}

                		AVEDocumentController documentController = new AVEDocumentController(this, aveDocPath);
                		// Runs once parseDocumentAsync has finished. All later work depends on the
                		// parsed document, so the queue is advanced here and not after
                		// parseDocumentAsync returns.
                		documentController.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
                			@Override
                			public void onAVEDocumentParsed(boolean success, AVEDocument aveDocument) {
                				// When parsing fails, the interrupt flag is reset and the queue
                				// advanced, with no indexing and no END_INDEXATION.
                				if (!success || aveDocument == null) {
                					_highRequestReceived = false;
                					addMessageInQueue();
                					return;
                				}
                				ZaveIndex zaveIndex = new ZaveIndex(KioskSearchIntentService.this, aveDocument);
                				zaveIndex.open();
                				// The listener gives ZaveIndex the interrupt flag and the current
                				// receiver for use during indexIssue.
                				zaveIndex.setPriorityListener(new PriorityListener() {

                					@Override
                					public boolean stopIndexation() {
                						return _highRequestReceived;
                					}

                					@Override
                					public ResultReceiver getResultReceiver() {
                						return _searchResultReceiver;
                					}
                				});
                				if (LOG_ENABLED) {
                					Log.d(DEBUG_NAME, "Launch indexation");
                				}
                				zaveIndex.indexIssue();
                				zaveIndex.close();

                				// END_INDEXATION is skipped when _highRequestReceived is set, so
                				// that issue gets no end event.
                				if (!_highRequestReceived
                						&& _searchResultReceiver != null) {
                					Bundle infoBundle = new Bundle();
                					infoBundle.putString(DOC_PATH, aveDocPath);
                					_searchResultReceiver.send(END_INDEXATION, infoBundle);
                				}
                				// The flag is reset so the next request starts uninterrupted.
                				_highRequestReceived = false;
                				addMessageInQueue();
                			}
                		});
                		documentController.parseDocumentAsync();
                	}
            		else {
            			// The issue is already indexed, so no parsing is needed and the queue
            			// moves on.
            			addMessageInQueue();
            		}
            	}
            }
            else if (requestService.equals(DELETE_INDEX)) {
            	
            	final String issueId = intent.getStringExtra(ISSUE_ID);
            	final String cachePath = intent.getStringExtra(CACHE_PATH);
            	
            	if (!TextUtils.isEmpty(issueId)
            			&& !TextUtils.isEmpty(cachePath)) {
            		CentralizedIndexDB centralizedIndexDB = CentralizedIndexDB.getInstance(this, cachePath);
                	centralizedIndexDB.openDatabase();
                	
                	centralizedIndexDB.deleteIndexedIssueById(issueId);
                	
                	centralizedIndexDB.closeDatabase();
            	}
            	// The queue advances even when the id or path was empty and nothing was deleted.
            	addMessageInQueue();
            }
            else if (requestService.equals(COPY_INDEX)) {
                // Kept in a field because initService reads it.
                _cacheFolderPath = intent.getStringExtra(CACHE_PATH);
                if (!TextUtils.isEmpty(_cacheFolderPath)) {
                    initService();
                }
                
                addMessageInQueue();
            }
        }
    }

    /**
     * Requires _cacheFolderPath to be set. Opens the centralized database, collects index paths
     * from the issue subfolders, copies them while not interrupted, and closes the database
     * whether or not the folder exists.
     */
    public void initService() {
        _centralizedIndexDB = CentralizedIndexDB.getInstance(this, _cacheFolderPath);
        _centralizedIndexDB.openDatabase();
        File cacheFolder = new File(_cacheFolderPath);
        if (cacheFolder.exists() && cacheFolder.isDirectory()) {
            if (LOG_ENABLED) {
                Log.d(DEBUG_NAME, "Extracted folder exists");
            }
            File[] files = cacheFolder.listFiles();
            String extractedIssueName;
            File extractedIssueFolder;
            String pathToCurrentExtractedIssueFolder;
            for (int i = 0; i < files.length; i++) {
                extractedIssueFolder = files[i];
                extractedIssueName = extractedIssueFolder.getName();
                // Only directories without a dot in their name count as extracted issues.
                if (extractedIssueFolder.isDirectory() && isCorrect(extractedIssueName)) {
                    pathToCurrentExtractedIssueFolder = _cacheFolderPath + File.separator + extractedIssueName;
                    hasBeenIndexed(pathToCurrentExtractedIssueFolder, extractedIssueName);
                }
            }
            if (_infoIndexedIssues != null && _infoIndexedIssues.size() > 0) {
                for (Map.Entry<String, String> entry : _infoIndexedIssues.entrySet()) {
                	// The flag is checked before each copy. On interrupt, it is reset and the
                	// remaining entries are not copied by this request.
                	if (!_highRequestReceived) {
                		_centralizedIndexDB.copyIndexIssue(entry.getKey(), entry.getValue());
                	}
                	else {
                		_highRequestReceived = false;
                		break;
                	}
                }
            }
        }
        _centralizedIndexDB.closeDatabase();
    }

    /**
     * Returns true when the name holds no dot: "4521" passes, while "4521.zip" and ".hidden" fail.
     */
    public boolean isCorrect(String extractedIssueName) {
        int dotIndex = extractedIssueName.indexOf(".");
        if (dotIndex < 0) {
            return true;
        }
        return false;
    }

    public void hasBeenIndexed(String extractedIssuesPath, String extractedIssueName) {
        String indexDBPath = hasIndexDB(extractedIssuesPath);
        if (!TextUtils.isEmpty(indexDBPath)) {
            _infoIndexedIssues.put(indexDBPath, extractedIssueName);
        }
    }

    /**
     * Returns the path of ".search.db" inside the folder when that file exists, else null; for
     * "/cache/4521" the result is "/cache/4521/.search.db".
     */
    public String hasIndexDB(String extractedIssuesPath) {
        String searchDBPath = extractedIssuesPath + File.separator + searchDB;
        String localSearchDBPath = extractedIssuesPath + File.separator + localSearchDB;

        File searchDB = new File(searchDBPath);
        File localSearchDB = new File(localSearchDBPath);

        if (!localSearchDB.exists()) {
            localSearchDBPath = null;
        }
        return localSearchDBPath;
    }
}
