/*
 * Builds and queries a per-issue full-text search index kept in a shared CentralizedIndexDB. The
 * constructors that take a Context derive an issue id from the document folder name and get the
 * database instance for that folder's parent. indexIssue then walks articles, layouts and pages,
 * pulls text out of PDF pages and stores it under slash-separated path keys. Documents that ship
 * their own search database are not walked; they are copied only when the copy flag is on.
 * Indexing reports percent progress through the PriorityListener and may stop between articles,
 * and only a full pass marks the issue complete. search and queryIndexedWordsStartingWith reopen
 * the database before querying, and the last searched text is kept in a static field shared by all
 * instances.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZaveIndex {

    // Attributs

	private static final String TAG = "ZaveIndex_Debug";
	private static final Boolean ENABLE_LOG = false;
	private static final Boolean ENABLE_CA_DB_COPY = false;
    /**
     * Shared by every instance; search overwrites it and release resets it to an empty string.
     */
    private static String _searchedText = null;
	
	private AVEDocument _aveDocument;

	private String _existingDatabasePath;
	private String _issueId;

	/**
	 * True only for the two Context constructors; the document-only constructor leaves it false
	 * and leaves _centralizedIndexDB null.
	 */
	private boolean _DBInitialized;
	/**
	 * Set only through the Context plus AVEDocument constructor, via checkExistingDB.
	 */
	private boolean _hasExistingDB;

	private CentralizedIndexDB _centralizedIndexDB;
	/**
	 * Optional; when null, no progress is sent and indexing never stops early.
	 */
	private PriorityListener _priorityListener;


	// Constructors

    public ZaveIndex(Context context, AVEDocument document) {
    	initialize(context, document);
	}

	/**
	 * With only a path, _aveDocument stays null, so indexIssue logs an error and does nothing, and
	 * search passes a null document to the database.
	 */
	public ZaveIndex(Context context, String documentPath) {
		initialize(context, documentPath);
	}

	/**
	 * No database is attached here, so isAlreadyIndexed returns false and search returns an empty
	 * list.
	 */
	public ZaveIndex(AVEDocument document) {
	    _aveDocument = document;
    }
	
	// Initializer
	
	private void initialize(@NonNull Context context, @NonNull AVEDocument document) {
	    _aveDocument = document;
        checkExistingDB(document);
        initialize(context, document.getDocumentPath()) ;
	}
	
	private void initialize(@NonNull Context context, @NonNull String documentPath) {
        _DBInitialized = true;

        // Example: for a document at /x/issues/shop_42 the issue id is "42" and the database
        // folder is /x/issues.
        _issueId = getIssueNameFromAveDocFolder(documentPath);
		String issuesFolder = getCacheFolderFromAveDoc(documentPath);

        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, issuesFolder);
	}

	private void checkExistingDB(@NonNull AVEDocument document) {
		// Remember the search database shipped with the document, if any
		if (document.hasSearchIndexDB()) {
			_hasExistingDB = true ;
			_existingDatabasePath = document.getSearchDBPath() ;
		}
	}

	private String getCacheFolderFromAveDoc(@NonNull String aveDocumentIssuePath) {
		File aveDocumentIssueFile = new File(aveDocumentIssuePath) ;
		return aveDocumentIssueFile.getParentFile().getAbsolutePath() ;
	}

	private String getIssueNameFromAveDocFolder(@NonNull String aveDocumentIssuePath) {
		// A folder name made of exactly two "_"-separated parts keeps only the second part,
		// any other folder name is used as is
		String aveIssueName = new File(aveDocumentIssuePath).getName();
		// split drops trailing empty strings, so "abc_" gives one part and is kept whole, while
		// "a_b_c" gives three parts and is also kept whole.
		String aveIssueNames[] = aveIssueName.split("_");

		String issueName;
		if (aveIssueNames.length == 2) {
			issueName = aveIssueNames[1];
		} else {
			issueName = aveIssueName;
		}

		return issueName;
	}


	// Management

    public void open(){
    	// Only the Context constructors set the flag, so open does nothing but log for the
    	// document-only constructor.
    	if (_DBInitialized)
    		_centralizedIndexDB.openDatabase();
    	else
    		Log.e(TAG, "Do not try to open database with Zave(AveDocument) constructor");
    }

    public void close(){
        _centralizedIndexDB.closeDatabase();
    }

	public void setPriorityListener(PriorityListener priorityListener) {
		this._priorityListener = priorityListener;
	}

	public boolean isAlreadyIndexed() {
	    boolean isAlreadyIndexed = false ;

	    if (_centralizedIndexDB != null) {

	        Cursor issueResultCursor = _centralizedIndexDB.issueCursor(_issueId);
	        // The issue counts as indexed only if a row exists and its third column equals 1.
	        if (issueResultCursor.moveToFirst() && issueResultCursor.getInt(2) == 1) {
				isAlreadyIndexed = true;
			}

	        issueResultCursor.close();
	    } else {
			Log.e(TAG, "Do not try to open database with Zave(AveDocument) constructor");
		}
	    return isAlreadyIndexed;
    }

	public boolean hasExistingDB() {
		return _hasExistingDB;
	}

	public boolean haveToCentralizedDoc() {
	    AVEDocumentType type = _aveDocument.getDocumentType();
	    // True for documents with a shipped index and for the PDF and MAG types.
	    return _aveDocument.hasSearchIndexDB() || type.equals(AVEDocumentType.AVEDocumentTypePdf) || type.equals(AVEDocumentType.AVEDocumentTypeMag);
	}

	public void indexIssue() {
	    if (_aveDocument != null) {
	        // A shipped database takes priority, so no text is extracted for such documents even
	        // while the copy flag is off.
	        if (_hasExistingDB) {
                if (ENABLE_CA_DB_COPY) {
                    _centralizedIndexDB.copyIndexIssue(_existingDatabasePath, _issueId);
                }
	        } else if (!isAlreadyIndexed()) {
				if (_aveDocument.getDocumentType().equals(AVEDocumentType.AVEDocumentTypePdf)) {
					if (ENABLE_LOG) {
						Log.d(TAG, "Create Index for PDF");
					}
					createIndexPDF();
				} else if (_aveDocument.getDocumentType().equals(AVEDocumentType.AVEDocumentTypeMag)) {
					if (ENABLE_LOG) {
						Log.d(TAG, "Create Index for MAG");
					}
					createIndexMAG();
				}
	        }
	    } else {
			Log.e(TAG, "Cannot index issue with the the Zave(AveDocument) or Zave(Context, String) constructors");
		}
	}

	// Priority utils
	private void setProgressToReader(int progress)
	{
		// Both the listener and its result receiver must exist before a progress bundle is sent.
		if (_priorityListener != null && _priorityListener.getResultReceiver() != null)
		{
			Bundle resultData = new Bundle();
			resultData.putInt("AndroidRalvavan.IndexationInProgress", progress);
			_priorityListener.getResultReceiver().send(KioskSearchIntentService.INDEXATION_IN_PROGRESS, resultData);
		}
	}

	private boolean isNewPriorityRetrievedFromService()
	{
		boolean newPriority = false;
		// Polled once per article, so a stop request takes effect only at the next article
		// boundary.
		if (_priorityListener != null && _priorityListener.stopIndexation())
		{
			newPriority = true;
		}
		return newPriority;
	}

	// PDF created Index

	private void createIndexPDF(){
		try{
			if (_centralizedIndexDB.databaseIsOpen()) {
				// Thread CPU time, not wall-clock time, is what the final log reports.
				long start = SystemClock.currentThreadTimeMillis();
				// Read once before the walk so paths stored by an earlier, interrupted run are not
				// extracted again.
				List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);
	
				boolean receiveNewPriority = false;
				int nbArticle = _aveDocument.getArticles().size();
				int numArticle = 0;

				for (final Article article : _aveDocument.getArticles()) {
					numArticle++;
					// Example: with 4 articles the reports are 25, 50, 75 and 100; progress for an
					// article is sent before the stop check, so it is sent even when the loop then
					// breaks. With no articles the loop body never runs, so nothing is divided by
					// zero.
					setProgressToReader((numArticle * 100) / nbArticle);

					receiveNewPriority = isNewPriorityRetrievedFromService();
					if (receiveNewPriority)
					{
						break;
					}

					for (final Layout layout : article.getLayouts()) {
						for (final Page page : layout.getPages()) {
	
							// Reset per page; it counts every background element of the spread,
							// PDF or not, so it is the element's position within the spread.
							int pageId = 0;
							// Only spreads are indexed; other page kinds are skipped entirely.
							if (!(page instanceof Spread)) {
								continue;
							}

							for (final LayoutElementDescription leDescription : page.getBackgroundElements()) {
								if (leDescription instanceof LEBackgroundPDFDescription && page instanceof Spread) {
									String rootPath;
									String path;
	
									String layoutCode = "B";

									int articleId = page.getArticleIndex();
									int spreadId = page.getIndexInArticle();
	
									// createIndexPDF is reached only for PDF documents from
									// indexIssue, so the "B" branch is the one taken.
									if (_aveDocument.getDocumentType() == AVEDocumentType.AVEDocumentTypePdf) {
										layoutCode = "B";
									} else {
										if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
											layoutCode = "V";
	
										} else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
											layoutCode = "H";
										}
									}
	
									// Example: article 3, spread 2, second background element
									// gives "3/B/2/1".
									path = articleId + "/" + layoutCode + "/" + spreadId + "/" + pageId;
									rootPath = path;
	
									if (!allIndexedPath.contains(path)) {

										String pageName = SpreadHelper.getPageCaptionForDisplay(page, pageId);

										String pdfPath = ((LEBackgroundPDFDescription)leDescription).getFileSource().getAbsoluteFilePath();

										int indexInPdf = ((LEBackgroundPDFDescription)leDescription).getPageIndex();

										String text = null;
										ZalteroUtils.DocumentHolder holder = null;
										PDFPage pdfPage = null;
										PDFTextPage txtPage = null;
										// There is no catch here, so a failed extraction reaches
										// the outer catch and ends the whole pass without marking
										// the issue complete.
										try {
											holder = ZalteroUtils.createDocumentFromPath(pdfPath);
											pdfPage = ZalteroUtils.getParsedPage(holder, indexInPdf, true);
											txtPage = PDFTextPage.create(pdfPage);
											int count = txtPage.countChars();
											text = txtPage.getChars(0, count);
										} finally {
											// Resources are released in reverse order of creation:
											// text page, then page, then document.
											if (holder != null && holder._document != null) {
												if (pdfPage != null) {
													if (txtPage != null) {
														txtPage.release();
													}
													holder.closePage(pdfPage);
												}
												holder.close();
											}
										}

										if (!TextUtils.isEmpty(text)) {
											String previewPath = page.getThumbnailFilePath();
											// A thumbnail value may list several ";"-separated
											// paths, one per background element. Example:
											// "a.jpg;b.jpg" with pageId 1 gives "b.jpg"; an index
											// past the end keeps the whole string.
											if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";")) {
												String[] pathTab = previewPath.split(";");
												if (pageId < pathTab.length)
													previewPath = pathTab[pageId];
											}
	
											// Stored relative to the document folder so the index
											// does not depend on where the issue sits.
											previewPath = previewPath.replace(_aveDocument.getDocumentPath(), "");
											_centralizedIndexDB.centralizeIssuePageAndText(_issueId, path, pdfPath, indexInPdf, previewPath, pageName, rootPath, text);
										}
									}
								}
								pageId++;
							}
						}
					}
				}
	
				// Only an uninterrupted pass sends 100 and sets the completion flag; an
				// interrupted one resumes later through getIndexedPath.
				if (!receiveNewPriority)
				{
					setProgressToReader(100);
					_centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
					Log.e("Search_Debug", ">>> Time to create index PDF "+(SystemClock.currentThreadTimeMillis() - start));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// MAG created Index

	public void createIndexMAG() {
		try {
			if (_centralizedIndexDB.databaseIsOpen()) {

				long start = SystemClock.currentThreadTimeMillis();
				List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);

				boolean receiveNewPriority = false;
				int nbArticle = _aveDocument.getArticles().size();
				int numArticle = 0;
				// Counts pages across all articles and layouts, starting at 1, and serves as the
				// caption when a page has none.
				int numPage = 1;

				for (final Article article : _aveDocument.getArticles()) {
					numArticle++;
					setProgressToReader((numArticle * 100) / nbArticle);

					receiveNewPriority = isNewPriorityRetrievedFromService();
					if (receiveNewPriority)
					{
						break;
					}

					for (final Layout layout : article.getLayouts()) {

						// Reset per layout, unlike the PDF walk where it restarts for each page.
						int pageId = 0;

						for (final Page page : layout.getPages()) {

							int enrichementNumber = 0;
							String rootPath;
							String path;
							String layoutCode = "B";

							int articleId = page.getArticleIndex();
							int spreadId = page.getIndexInArticle();

							if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
								layoutCode = "V";

							} else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
								layoutCode = "H";
							}

							// Example: article 0, horizontal layout, spread 4, sixth page of the
							// layout gives "0/H/4/5"; an orientation that is neither vertical nor
							// horizontal keeps "B".
							path = articleId + "/" + layoutCode + "/" + spreadId + "/" + pageId;
							rootPath = path;

							// The check covers only the page row, so enrichments of a page stored
							// earlier are not revisited.
							if (!allIndexedPath.contains(path)) {

								String pageName = SpreadHelper.getPageCaptionForDisplay(page, pageId);

								if (TextUtils.isEmpty(pageName)) {
									pageName = Integer.toString(numPage);
								}

								String previewPath = page.getPreviewFilePath().replace(_aveDocument.getDocumentPath(), "");
								// The page row is stored before its enrichment text, which is
								// keyed under the same root path.
								_centralizedIndexDB.centralizeIssuePage(_issueId, path, previewPath, pageName);

								indexEnrichmentText(page, enrichementNumber, rootPath, rootPath, allIndexedPath);
							}

							pageId++;
							numPage++;
						}
					}
				}

				if (!receiveNewPriority) {
					setProgressToReader(100);
					_centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
					Log.e("Search_Debug", ">>> Time to create index MAG " + (SystemClock.currentThreadTimeMillis() - start));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Recursive: PDF elements are stored as "#n" entries under currentPath, and sub-layout pages
	 * are walked with a longer path but the same pageRootPath, so every hit maps back to its top
	 * page.
	 */
	public void indexEnrichmentText(Page page, int enrichementNumber, String pageRootPath, String currentPath, List<String> allIndexedPath){

		// Shared by all sub-layouts of this page, so their "#n" numbers never repeat within the
		// page.
		int subPageNumber = 0;

		for (LayoutElementDescription leDesc : page.getLayoutElements()) {
			if (leDesc instanceof LEPDFDescription) {
				
				String path = currentPath + "/#" + enrichementNumber;
				String rootPath = pageRootPath;

				String pdfPath = ((LEPDFDescription) leDesc).getFileSource().getAbsoluteFilePath();
				int indexInPdf = ((LEPDFDescription) leDesc).getPageIndex();

				String text = null;
				ZalteroUtils.DocumentHolder holder = null;
				PDFPage pdfPage = null;
				PDFTextPage txtPage = null;
				try {
					holder = ZalteroUtils.createDocumentFromPath(pdfPath);
					pdfPage = ZalteroUtils.getParsedPage(holder, indexInPdf, true);
					txtPage = PDFTextPage.create(pdfPage);
					int count = txtPage.countChars();
					text = txtPage.getChars(0, count);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (holder != null && holder._document != null) {
							if (pdfPage != null) {
								if (txtPage != null) {
									txtPage.release();
								}
								holder.closePage(pdfPage);
							}
							holder.close();
						}
					} catch (Exception innerException) {
						innerException.printStackTrace();
					}
				}
				if (!TextUtils.isEmpty(text)) {
					_centralizedIndexDB.centralizeIssueEnrichment(_issueId, path, pdfPath, indexInPdf, rootPath, text);
					// Advances only when text was stored, so elements without text use up no
					// number.
					enrichementNumber++;
				}

			} else if (leDesc instanceof LESubLayoutDescription) {
				int nbPage = 0;
				for (final Page subPage : ((LESubLayoutDescription)leDesc).getPages()) {

					String layoutCode = "N";

					// Example: currentPath "1/V/0/2", third sub-page of this page, second in its
					// own sub-layout gives "1/V/0/2/#2/N/1/0".
					String path = currentPath + "/#" + subPageNumber + "/" + layoutCode +
							"/" + nbPage + "/" + 0;

					subPageNumber++;
					nbPage++;

					// Each sub-page restarts its enrichment numbering at 0 under its own path.
					indexEnrichmentText(subPage, 0, pageRootPath, path, allIndexedPath);
				}
			}
		}
	}

	// Search in index

	public synchronized List<SearchResult> search(String searchedText, List<SearchResult> currentSearchResults) {
	    List<SearchResult> searchResults = new ArrayList<>();

	    if (_centralizedIndexDB != null) {
	    	_centralizedIndexDB.openDatabase();
            _searchedText = searchedText;
	        searchResults = _centralizedIndexDB.getIssueSearchResults(_issueId, searchedText, currentSearchResults, _aveDocument);
	    }

	    return searchResults;
	}

	@Nullable
	public List<String> queryIndexedWordsStartingWith(@NonNull String wordStart) {
		// Null, rather than an empty list, signals that no database is attached.
		if (_centralizedIndexDB == null)
			return null ;

		_centralizedIndexDB.openDatabase();
		return _centralizedIndexDB.queryIndexedWordsStartingWith(wordStart) ;

	}
	
	public void setIndexIssueCompleted() {
        // Only marks completion when the database is already open; nothing is opened here.
        if (_centralizedIndexDB.databaseIsOpen())
            _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
	}

    public static String getSearchedText() {
        return _searchedText;
    }

    public static void setSearchedText(String searchedText) {
        _searchedText = searchedText;
    }

    public static void release() {
        _searchedText = "";
    }

}
