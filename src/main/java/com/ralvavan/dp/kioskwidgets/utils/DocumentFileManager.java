package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.model.DocumentFileItem;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DocumentFileManager {

    /**
     * Set once from the first non-null context's external cache dir, ending with a separator; it
     * stays null if only a null context has been seen.
     */
    public static String DOCUMENT_PATH_DIR = null;

    /**
     * One shared single thread, so downloads run one at a time in order.
     */
    private static IExecutor _executor = new SingleThreadExecutor();

    private static DocumentFileManager _instance;

    private Context _context;
    private List<String> _pendingIdentifiers = new ArrayList<>();
    private Task<DocumentFileItem, Void> _task;

    private DocumentFileManager(Context context) {
        if (context != null) {
            _context = context;

            if (DOCUMENT_PATH_DIR == null) {
                // getExternalCacheDir can return null when external storage is unavailable, which
                // would throw here.
                DOCUMENT_PATH_DIR = _context.getExternalCacheDir().getAbsolutePath() + File.separator;
            }
        }
    }

    public static DocumentFileManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new DocumentFileManager(context);
        }
        return _instance;
    }

    /**
     * Method to get the path of the document or content associated to the document
     *
     * @param fileName identify the file name stored in the local filesystem
     * @return the local path of the file, or an empty string if fileName is empty
     */
    public String documentFilePath(String fileName) {
        return !TextUtils.isEmpty(fileName) ? DOCUMENT_PATH_DIR + fileName : "";
    }

    /**
     * Method used to indicate if a file already exist in your filesystem
     * @param fileName name of the file stored locally
     * @return true if the file exist, false otherwise
     */
    public boolean documentFileExist(String fileName) {
        boolean documentFileExist = false;
        if (!TextUtils.isEmpty(fileName)) {
            String filePath = documentFilePath(fileName);
            File file = new File(filePath);
            if (file != null && file.exists()) {
                documentFileExist = true;
            }
        }

        return documentFileExist;
    }

    /**
     * @param identifier Identify the content
     * @return true if the identifier is empty or its download is pending, false otherwise
     */
    public boolean isPendingDownload(String identifier) {
        return TextUtils.isEmpty(identifier) || _pendingIdentifiers.contains(identifier);
    }

    /**
     * Method to download a document file in skipping document already download or duplicating the download tasks
     *
     * @param identifier Identify the content
     * @param fileName   Name of the file locally stored
     * @param urlPath    Path of the document on the internet
     * @return true if the download task is asked, false otherwise
     */
    public boolean downloadFile(String identifier, String fileName, String urlPath) {
        boolean success = false;

        if (!TextUtils.isEmpty(identifier) && !_pendingIdentifiers.contains(identifier)) {
            downloadFileInTask(identifier, fileName, urlPath);
            success = true;
        }

        return success;
    }

    private void downloadFileInTask(String identifier, String fileName, String urlPath) {
        if (!TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(urlPath)) {
            DocumentFileItem newFile = new DocumentFileItem(identifier, fileName, urlPath);
            // Marked pending before the task runs so repeat calls during the download are refused.
            _pendingIdentifiers.add(newFile.getIdentifier());

            _task = new Task<DocumentFileItem, Void>(newFile) {
                @Override
                public Void doInBackground() {
                    try {
                        URL url = new URL(_data.getURL());

                        File file = new File(DOCUMENT_PATH_DIR + _data.getFileName());

                        // An existing file counts as downloaded, so a partial file left by a
                        // failed copy is never fetched again.
                        if (!file.exists()) {
                            URLConnection ucon = url.openConnection();

                            BufferedInputStream is = null;
                            FileOutputStream os = null;

                            try {
                                is = new BufferedInputStream(ucon.getInputStream());
                                os = new FileOutputStream(file);
                                IOUtils.copy(is, os);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                IOUtils.closeQuietly(is);
                                IOUtils.closeQuietly(os);
                            }
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    return null;
                }

                @Override
                public void postExecute(Void aVoid) {
                    // Runs after success or failure, so a failed download can be asked for again.
                    _pendingIdentifiers.remove(_data.getIdentifier());
                }
            };
            _task.executeOnExecutor(_executor);
        }
    }
}
