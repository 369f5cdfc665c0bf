/*
 * Background thread that sets up a thumbnail folder inside a document folder and hands every page
 * of the document to processPages, then reports success or failure to a listener. run first
 * computes a scale that fits the best layout's page onto the screen, then creates the folder and
 * walks each article's layouts. The listener callbacks run on this worker thread.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;
import java.util.List;

public class PDFThumbLoaderBackgroundThread extends Thread {
	
	public interface OnLoadingThumbnailsListener {
		public void onFinishedThumbnailsLoading(Object sender);
		public void onFailedThumbnailsLoading(Object sender, Exception e);
	}
	
	private float _scaleInitial;
	private StringBuilder _pathBuilder;
	private String _thumbDirPath;	
	
	private Context _context;
	private AVEDocument _document;
	private String _documentPath;
	
	private Exception _exception;
	private OnLoadingThumbnailsListener _onLoadingThumbnailsListener;
	
	public PDFThumbLoaderBackgroundThread(Context c, AVEDocument document, String documentPath, OnLoadingThumbnailsListener onLoadingThumbnailsListener) {
		_context = c;
		_document = document;
		_documentPath = documentPath;
		
		_onLoadingThumbnailsListener = onLoadingThumbnailsListener;
		
		_exception = null;
		_pathBuilder = new StringBuilder();
	}
	
	@Override
	public void run() {	
		boolean success = true;
		// Thumbnails go in a "___thumbnails" subfolder. The trailing separator lets file names be
		// appended directly.
		_thumbDirPath = _documentPath + File.separator + "___thumbnails" + File.separator;
		
		// Initial scale fitting the page into the screen
		Constants.Size pageSize = _document.getBestLayout(_context).getSize();
		Point screenSize = DeviceUtils.getDisplaySize(_context);
		// Takes the smaller of the width and height ratios so that the whole page fits on the
		// screen.
		if (screenSize.x / pageSize.width < screenSize.y / pageSize.height) {
			_scaleInitial = (float) (screenSize.x / pageSize.width);
		}
		else {
			_scaleInitial = (float) (screenSize.y / pageSize.height);
		}
		
		new File(_thumbDirPath).mkdirs();

		for (Article article : _document.getArticles()) {
			for (Layout layout : article.getLayouts()) {
				// &= keeps success false once any batch fails, but the remaining layouts are still
				// processed.
				success &= processPages(layout.getPages());
			}
		}
		
		if (success) {
			performFinishedThumbnailsLoading();
		}
		else {
			performFailedThumbnailsLoading(_exception);
		}
	}

	/**
	 * As shown it always returns true. Because it is protected, it can be overridden; a false
	 * return makes run call the failure callback with _exception.
	 */
	protected boolean processPages(List<Page> pages) {
		return true;
	}
	
	public void setOnLoadingListener(OnLoadingThumbnailsListener onLoadingThumbnailsListener) {
		// Replaces the listener given to the constructor. Call it before start so that the
		// callbacks reach the new listener.
		_onLoadingThumbnailsListener = onLoadingThumbnailsListener;
	}
	
	public void performFinishedThumbnailsLoading() {
		if(_onLoadingThumbnailsListener != null) {
			_onLoadingThumbnailsListener.onFinishedThumbnailsLoading(this);
		}
	}
	
	public void performFailedThumbnailsLoading(Exception exception) {
		if(_onLoadingThumbnailsListener != null) {
			_onLoadingThumbnailsListener.onFailedThumbnailsLoading(this, exception);
		}
	}
}
