package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * This will be our indexDB helper
 */
public class ZaveIndexDB
{
	/**
	 * Column order matters: processCursor reads these by position, and index 8 is the snippet, so
	 * adding or moving a column shifts every read. The join works only because each PageContent
	 * row shares its rowid with its Page row.
	 */
	final private String SEARCH_QUERRY = "SELECT ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, " +
	                                              "snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>') FROM Page " +
	                                              "JOIN PageContent ON Page.rowid = PageContent.rowid";

	/**
	 * The database that the provider uses as its underlying data store
	 */
	private SQLiteDatabase _db;

	/**
	 * True once the database has been opened.
	 */
	private boolean _isOpened;

	/**
	 * The indexed document
	 */
	private AVEDocument _doc;

	/**
	 * Searched text
	 */
	private static String _searchedText;

	/**
	 * Helper for the local searchDB (used if the document doesn't contain one)
	 */
	private SearchDatabaseOpenHelper maBaseSQLite;

	/**
	 * Constructeur
	 */
	public ZaveIndexDB(Context context, AVEDocument doc)
	{
		this._doc = doc;
		maBaseSQLite = new SearchDatabaseOpenHelper(context, _doc.getLocalSearchDBPath());
	}

	/**
	 * Public Methods
	 */

	public static String getSearchedText()
	{
		return _searchedText;
	}

	public static void release()
	{
		// Cleared to an empty string, not null.
		_searchedText = "";
	}

	/**
	 * Open the DB
	 */
	public void open()
	{
		try
		{
			// If we have a document, we'll use it to fetch the search DB
			if (_doc != null)
			{
					if (_doc.hasZaveSearchIndexDB())
					{
						// A bundled index is opened directly from the document. Otherwise the
						// writable local database from the helper is used.
						_db = SQLiteDatabase.openDatabase(_doc.getSearchDBPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						_isOpened = true;
					}
					else
					{
						_db = maBaseSQLite.getWritableDatabase();
						_isOpened = true;
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// After a failure, search returns null and the other methods leave the database
			// untouched.
			_isOpened = false;
		}
	}


	/**
	 * Close the search DB
	 */
	public void close()
	{
		// Assumes open() assigned _db; calling close() first would throw.
		_db.close();
		_isOpened = false;
	}

	/**
	 * Méthode de traitement du résultat récupéré par un cursor
	 */
	protected List<SearchResult> processCursor(Context context, AVEDocument categoryId, String constraint, Cursor cursor)
	{
		List<SearchResult> results = new ArrayList<SearchResult>();

		while (cursor.moveToNext())
		{
			SearchResult res = new SearchResult();

			res.searchedText = constraint;
			res.articleIndex = cursor.getInt(0);
			res.layout = cursor.getString(1);
			res.spreadIndex = cursor.getInt(2);
			// PageId holds the position of the PDF background within its spread, not a
			// document-wide page number.
			res.pageIndex = cursor.getInt(3);
			res.pdfPageIndex = cursor.getInt(4);
			// The PDF path is stored whole. The stored preview path has the document path
			// stripped, so it is added back here with a '/' separator.
			res.pdfPath = cursor.getString(5);
			res.previewPath = _doc.getDocumentPath() + "/" + cursor.getString(6);
			// Column 7 (IssueId) is skipped; column 8 is the highlighted snippet.
			res.snippet = cursor.getString(8);
			
			// We get the page name based on the current document settings
			// For example, in R1Bis display, some shared page will have 2 names, one attached to each page.
			Page page = categoryId.getPage(context, res.articleIndex, res.spreadIndex);
			// The caption depends on the current display settings, so one shared page can give
			// different names.
			res.pageName = SpreadHelper.getPageCaptionForDisplay(page, res.pageIndex);

			results.add(res);
		}

		cursor.close();
		return results;
	}

	/**
	 * Search the indexed pages for the given text (prefix match)
	 */
	public synchronized List<SearchResult> search(Context context, AVEDocument categoryId, String search)
	{
		// Static, so the last searched text is shared by every instance until release() clears it.
		_searchedText = search;

		List<SearchResult> res = null;
		
		// If the database never opened, this returns null rather than an empty list.
		if (_isOpened)
		{
			Cursor cursor;
				
				// The term is wrapped in quotes with a trailing '*' so the full-text MATCH treats
				// it as one prefix phrase. For example, "sea" becomes "\"sea*\"", which matches
				// "search" and "season".
				cursor = _db.rawQuery(SEARCH_QUERRY	+ " AND PageContent MATCH ?", new String[] { "\"" + search.replace("\"", " ") + "*\"" });
				
			
			res = processCursor(context, categoryId, search, cursor);
		}

		return res;
	}

	/**
	 * Insert the fact that we indexed the document into the DB
	 * @param val
	 */
	public synchronized void setIsIndexed(boolean val)
	{
		// A row is written only once. isIndexed checks whether any row exists, not its value, so
		// even passing false marks the document as indexed.
		if(_db != null && !isIndexed())
		{
			ContentValues insertValues = new ContentValues();
			insertValues.put("IsIndexed", (val ? 1 : 0));
			_db.insert("Indexed", null, insertValues);
		}
	}

	/**
	 * Insert the new page into the database
	 * @param articleIndex
	 * @param layoutCode
	 * @param spreadIndex
	 * @param pageIndex
	 * @param pdfPath
	 * @param previewPath
	 * @param pageName
	 * @param pageIndexInPdf
	 * @param textPart
	 */
	public synchronized long createPage(int articleIndex, String layoutCode, int spreadIndex, int pageIndex, String pdfPath, String previewPath, String pageName, int pageIndexInPdf, String textPart)
	{
		// Stays -1 when the database is not open or the Page insert fails.
		long rowId = -1;
		if(_isOpened)
		{
			_db.beginTransaction();
			try
			{
				// We do not check if the entry already exists
				ContentValues insertValues = new ContentValues();
				insertValues.put("ArticleId", articleIndex);
				insertValues.put("LayoutCode", layoutCode);
				insertValues.put("SpreadId", spreadIndex);
				insertValues.put("PageId", pageIndex);
				insertValues.put("PdfPath", pdfPath);
				insertValues.put("PreviewPath", previewPath);
				insertValues.put("PageName", pageName);
				insertValues.put("IndexInPdf", pageIndexInPdf);
				
				rowId = _db.insert("Page", null, insertValues);
				
	            ContentValues valuesPageContent = new ContentValues();
	            // The content row reuses the Page rowid, which is the key the search join relies
	            // on. If the Page insert returns -1, this row gets rowid -1.
	            valuesPageContent.put("rowid", rowId);
	            valuesPageContent.put("Content", textPart);
	            _db.insert("PageContent", null, valuesPageContent);
	            
				_db.setTransactionSuccessful();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				_db.endTransaction();
			}
		}
		return rowId;
	}

	/**
	 * Check if the page has already been indexed
	 */
	public synchronized boolean exists(int articleIndex, String layoutCode, int spreadIndex, int pageIndex)
	{
		boolean res = false;
		if(_isOpened)
		{
			ContentValues values = new ContentValues();
			values.put("ArticleId", articleIndex);
			values.put("LayoutCode", layoutCode);
			values.put("SpreadId", spreadIndex);
			values.put("Page.PageId", pageIndex);
			Cursor c = _db.query("Page", 
					             new String[] { "ArticleId" }, 
					             "LayoutCode=? AND ArticleId=" + articleIndex + " AND SpreadId="+spreadIndex+" AND Page.PageId="+pageIndex, new String[] { layoutCode }, null, null, null);

			res = c.moveToFirst();
			c.close();
		}
		
		return res;
	}

	/**
	 * Check if the whole document was indexed
	 */
	public synchronized boolean isIndexed()
	{
		boolean res = false;
		if(_isOpened)
		{
			// Any row in Indexed counts as indexed, whatever IsIndexed holds.
			Cursor c = _db.query("Indexed", new String[] { "IsIndexed" }, null, null, null, null, null);
			
			res = c.moveToFirst();
			c.close();
		}
		
		return res;
	}

	/**
	 * Return the last SearchResult in the searchDB (used to get the last article/spread added to the indexDB)
	 */
	public SearchResult getLastPage()
	{
		SearchResult res = null;
		if(_isOpened)
		{
			String selectQuery = "SELECT ArticleId, LayoutCode, SpreadId, Page.PageId From Page";
	 
	        Cursor cursor = _db.rawQuery(selectQuery, null);
	        
	        // The last row the cursor returns is taken as the most recently added page. The query
	        // has no ORDER BY, so this depends on the order SQLite returns the rows.
	        if (cursor.moveToLast())
	        {
	        	res = new SearchResult();
	        	res.articleIndex = cursor.getInt(0);
	        	res.layout = cursor.getString(1);
	        	res.spreadIndex = cursor.getInt(2);
	        	res.pageIndex = cursor.getInt(3);
	        }
	        cursor.close();
		}
		return res;
	}

	/**
	 * Index the document by adding every page in a database
	 */
	public void createIndex()
	{
		try
		{
		
		if(_isOpened && !isIndexed())
		{
				// This measures thread CPU time, not wall-clock time, and is only used for the log
				// line.
				long start = SystemClock.currentThreadTimeMillis();
				
				// If we already indexed part of the doc, we'll continue where we left last time
				SearchResult res = getLastPage();
				int articleIndex = -1;
				int spreadIndex = -1;
				int pageIndex = -1;
				
				// When earlier progress exists, pages are skipped until the stored last page is
				// reached again. That page is not reinserted, because the check runs after the
				// insert step.
				boolean shouldInsert = true;
				
				if(res != null)
				{
					articleIndex = res.getArticleIndex();
					spreadIndex = res.getSpreadIndex();
					pageIndex = res.pageIndex;
					
					// We will only begin to index from there
					shouldInsert = false;
				}
				
				for (Article article : _doc.getArticles())
				{
					for (Layout layout : article.getLayouts())
					{
						for (Page page : layout.getPages())
						{
							// Resets for each spread, so it numbers that spread's PDF backgrounds
							// as 0, 1, ... Non-PDF background elements do not advance it.
							int index = 0;
							
							// Only spreads are indexed
							if(!(page instanceof Spread))
							{
								continue;
							}
							
							for (LayoutElementDescription leDescription : page.getBackgroundElements())
							{
								if (leDescription instanceof LEBackgroundPDFDescription  && page instanceof Spread)
								{
									if(shouldInsert)
									{
										String sourceFilePath = ((LEBackgroundPDFDescription)leDescription).getFileSource().getAbsoluteFilePath();
										
										int indexInPDf = ((LEBackgroundPDFDescription)leDescription).getPageIndex();
	
										{
											ZalteroUtils.DocumentHolder documentHolder = null;
											PDFPage pdfPage = null;
											PDFTextPage textpage = null;
		
											String textPart = null;
											
											try
						                    {
												// We get the text part and insert it into the indexDB
												documentHolder = ZalteroUtils.createDocumentFromPath(sourceFilePath);
												pdfPage = ZalteroUtils.getParsedPage(documentHolder, indexInPDf, true);
												textpage = PDFTextPage.create(pdfPage);
			
					                            int chars_count = textpage.countChars();					
					                            textPart = textpage.getChars(0, chars_count);
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
					                        finally
					                        {
					                        	try
					                            {
					                                // Resources are released innermost first: text page,
					                                // then PDF page, then document. Each step runs only
					                                // if the level it depends on was created.
					                                if (documentHolder != null && documentHolder._document != null)
					                                {
					                                    if (pdfPage != null)
					                                    {
					                                        if (textpage != null)
					                                        {
					                                        	textpage.release();
					                                        }
					
					                                        documentHolder.closePage(pdfPage);
					                                    }
					
					                                    documentHolder.close();
					                                }
					                            }
					                            catch (Exception e)
					                            {
					                                e.printStackTrace();
					                            }
					                        }
			
											// Do not write in the database unless we managed to extract an actual result.
					                        if(!TextUtils.isEmpty(textPart))
					                        {
					                			String previewPath = page.getThumbnailFilePath();

					                			// The thumbnail path may hold one preview per page, separated by ';'
					                			if(!TextUtils.isEmpty(previewPath) && previewPath.contains(";") && index < previewPath.split(";").length)
					                			{
					                				// Picks the preview for this PDF page. For example,
					                				// "a.jpg;b.jpg" with index 1 gives "b.jpg". Paths
					                				// with no ';', or too few entries, keep the whole
					                				// string.
					                				previewPath = previewPath.split(";")[index];
					                			}							
	
					                			// "B" is kept for PDF documents, and for layouts
					                			// that are neither vertical nor horizontal.
					                			String layoutCode = "B";
					                			if (_doc.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
					                			{
					                				layoutCode = "B";
					                			}
					                			else
					                			{
						                			if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
						                			{
						                				layoutCode = "V";
						                			}
						                			else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
						                			{
						                				layoutCode = "H";
						                			}
					                			}
				                				// The document path is removed from the preview so
				                				// it is stored relative; processCursor adds it back.
				                				// The PDF path is stored as given.
				                				createPage(page.getArticleIndex(), layoutCode,
			                							   page.getIndexInArticle(), index, 
			                							   sourceFilePath, previewPath.replace(_doc.getDocumentPath(), ""),
	                									   SpreadHelper.getPageCaptionForDisplay(page, index),indexInPDf,
		                							   	   textPart);
					                        }
										}
									}
									
									// We will stop skipping again if we retrieved the last inserted page
									if(page.getArticleIndex() == articleIndex && page.getIndexInArticle() == spreadIndex && index == pageIndex)
									{
										// From the next PDF background onward, inserting
										// resumes.
										shouldInsert = true;
									}
									
									// Index of the PDF page within the spread
									index++;
								}
							}
						}
					}
				}
				
				// Reached even if some pages produced no text. After this, isIndexed stays true
				// and createIndex does nothing on later calls.
				setIsIndexed(true);
				Log.e("Debug", ">>> Time to index Document " + (SystemClock.currentThreadTimeMillis() - start));
				
				// We remove the document's cached version of the searchdb, it is now obsolete
				_doc.resetSearchIndexDBCache();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
