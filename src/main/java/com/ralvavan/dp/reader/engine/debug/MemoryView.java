/*
 * Overlays memory readings on a reader document: five labels show, in megabytes, the memory size
 * reported by the current page's status and by its four neighbours, and a sixth shows their sum,
 * Java heap figures and the bitmap cache size. The constructor builds the labels, then subscribes
 * to the current-page and memory properties of every page in every layout of every article. When a
 * page becomes current, or the current page's memory changes, initAllPagesFromCurrentPage
 * re-derives the neighbours and updateMemoryTextView rewrites the labels; a memory change on any
 * other page only rewrites the labels.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.utils.cache.BitmapCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Lint's ViewConstructor warning is silenced because the only constructor also needs an
 * AVEDocument, so the view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class MemoryView extends FrameLayout {

	private AVEDocument _aveDocument;
	/**
	 * Neighbours of _currentPage: top and bottom are the previous and next page of its article,
	 * left and right the current page of the previous and next article; a null neighbour blanks
	 * its label.
	 */
	private Page _bottomPage;
	private TextView _bottomMemoryTxtView;
	private TextView _memoryTxtView;
	private Page _rightPage;
	private TextView _rightBottomMemoryTxtView;
	private Page _leftPage;
	private TextView _leftMemoryTxtView;
	private Page _topPage;
	private TextView _topMemoryTxtView;
	private Page _currentPage;
	private TextView _rightMemoryTxtView;

	public MemoryView(Context context, AVEDocument aveDocument) {
		super(context);

		_aveDocument = aveDocument;
		// init UI
		buildUI();

		// Must follow buildUI, because a firing listener calls updateMemoryTextView, which writes
		// to the labels.
		registerMemoryChangedListeners();
	}

	/*********************
	 * Layout
	 *********************/

	protected void buildUI() {
		// Creates six wrap-content labels placed by gravity at the center, left, top, right,
		// bottom-right and bottom, all translucent red except the green bottom-right summary with
		// black text.
		Context context = getContext();

		_memoryTxtView = new TextView(context);
		LayoutParams txtParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParam.gravity = Gravity.CENTER;
		_memoryTxtView.setLayoutParams(txtParam);
		_memoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		addView(_memoryTxtView);

		_leftMemoryTxtView = new TextView(context);
		LayoutParams txtParamLeft = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParamLeft.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		_leftMemoryTxtView.setLayoutParams(txtParamLeft);
		_leftMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		addView(_leftMemoryTxtView);

		_topMemoryTxtView = new TextView(context);
		LayoutParams txtParamTop = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParamTop.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		_topMemoryTxtView.setLayoutParams(txtParamTop);
		_topMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		addView(_topMemoryTxtView);

		_rightMemoryTxtView = new TextView(context);
		LayoutParams txtParamRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParamRight.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		_rightMemoryTxtView.setLayoutParams(txtParamRight);
		_rightMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		addView(_rightMemoryTxtView);

		_rightBottomMemoryTxtView = new TextView(context);
		LayoutParams txtParamRightBottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParamRightBottom.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		_rightBottomMemoryTxtView.setLayoutParams(txtParamRightBottom);
		_rightBottomMemoryTxtView.setBackgroundColor(Color.argb(150, 0, 255, 0));
		_rightBottomMemoryTxtView.setTextColor(Color.BLACK);
		addView(_rightBottomMemoryTxtView);

		_bottomMemoryTxtView = new TextView(context);
		LayoutParams txtParamBottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtParamBottom.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		_bottomMemoryTxtView.setLayoutParams(txtParamBottom);
		_bottomMemoryTxtView.setBackgroundColor(Color.argb(150, 255, 0, 0));
		addView(_bottomMemoryTxtView);
	}

	/**
	 * Listeners are attached only to the pages the document lists at this point; both take the
	 * Page from the event source, so any other source would make the cast throw.
	 */
	protected void registerMemoryChangedListeners() {
		List<Article> articles = _aveDocument.getArticles();
		for (Article article : articles) {
			List<Layout> layouts = article.getLayouts();
			for (Layout layout : layouts) {
				List<Page> pages = layout.getPages();
				for (Page page : pages) {
					// Final copy so the anonymous listeners can capture it.
					final Page currentPage = page;
					currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.CURRENTPAGE.toString(), new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							Page p = (Page) evt.getSource();
							// if the page is current page
							if (p.getStatus().isCurrentPage()) {
								// A page losing current status is ignored; only the page becoming
								// current recomputes the neighbours and labels.
								_currentPage = p;
								// init other pages
								initAllPagesFromCurrentPage();
								updateMemoryTextView();
							}
						}
					});
					currentPage.getStatus().addPropertyChangeListener(PageStatus.Properties.MEMORY.toString(), new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							Page p = (Page) evt.getSource();
							// if the page is current page
							if (p.getStatus().isCurrentPage()) {
								// if modified page is not the computed current
								// page
								if (_currentPage != p) {
									_currentPage = p;
									// init other pages
									initAllPagesFromCurrentPage();
								}
							}
							// Runs for a memory change on any page, so a neighbour's label updates
							// without recomputing the neighbours.
							updateMemoryTextView();
						}
					});
				}
			}
		}
	}

	/**
	 * Requires _currentPage to be set; reads its article index and its index within that article.
	 */
	private void initAllPagesFromCurrentPage() {
		Context context = getContext();
		Article currentArticle = _aveDocument.getArticles().get(_currentPage.getArticleIndex());
		int articleIndex = _currentPage.getArticleIndex();
		int pageIndex = _currentPage.getIndexInArticle();

		_topPage = currentArticle.getPage(context, pageIndex - 1);
		_bottomPage = currentArticle.getPage(context, pageIndex + 1);
		// A null article clears that side neighbour, so updateMemoryTextView blanks its label.
		Article art = _aveDocument.getArticle(articleIndex - 1);
		if (art != null) {
			_leftPage = art.getCurrentPage(context);
		} else {
			_leftPage = null;
		}
		art = _aveDocument.getArticle(articleIndex + 1);
		if (art != null) {
			_rightPage = art.getCurrentPage(context);
		} else {
			_rightPage = null;
		}
	}

	/**
	 * update memory view with infos from current pages.
	 */
	public void updateMemoryTextView() {
		// The pattern prints two to four significant digits: 3.14159 gives 3.142 and 0.5 gives
		// 0.50.
		DecimalFormat f = new DecimalFormat("@@##");
		// Bytes per megabyte, 1024 * 1024 = 1048576; 2621440 bytes shows as 2.5 MB.
		float currentMemToMByte = 1024 * 1024;
		float total = 0;

		float memoryMByte;
		// Unlike the neighbour labels, the center label keeps its old text when there is no
		// current page.
		if (_currentPage != null) {
			// update memory
			memoryMByte = _currentPage.getStatus().getMemorySize() / currentMemToMByte;
			// total sums the current page and whichever neighbours exist, and is shown first in
			// the bottom-right label.
			total += memoryMByte;
			DecimalFormat df = new DecimalFormat("@@##");
			_memoryTxtView.setText(df.format(memoryMByte) + " MB");
		}

		if (_topPage != null) {
			// update memory
			memoryMByte = _topPage.getStatus().getMemorySize() / currentMemToMByte;
			total += memoryMByte;
			_topMemoryTxtView.setText(f.format(memoryMByte) + " MB");
		} else {
			_topMemoryTxtView.setText("");
		}

		if (_leftPage != null) {
			// update memory
			memoryMByte = _leftPage.getStatus().getMemorySize() / currentMemToMByte;
			total += memoryMByte;
			_leftMemoryTxtView.setText(f.format(memoryMByte) + " MB");
		} else {
			_leftMemoryTxtView.setText("");
		}

		if (_bottomPage != null) {
			// update memory
			memoryMByte = _bottomPage.getStatus().getMemorySize() / currentMemToMByte;
			total += memoryMByte;
			_bottomMemoryTxtView.setText(f.format(memoryMByte) + " MB");
		} else {
			_bottomMemoryTxtView.setText("");
		}

		if (_rightPage != null) {
			// update memory
			memoryMByte = _rightPage.getStatus().getMemorySize() / currentMemToMByte;
			total += memoryMByte;
			_rightMemoryTxtView.setText(f.format(memoryMByte) + " MB");
		} else {
			_rightMemoryTxtView.setText("");
		}

		// totalMemory is the heap currently reserved, allocated subtracts freeMemory from it, and
		// maxMemory is the ceiling the heap may grow to.
		float maxRuntimeMemory = Runtime.getRuntime().totalMemory() / currentMemToMByte;
		float allocatedMemory = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / currentMemToMByte;
		float freeMemory = Runtime.getRuntime().freeMemory() / currentMemToMByte;
		float maxMemory = Runtime.getRuntime().maxMemory() / currentMemToMByte;
		// The bitmap cache size is scaled by the same divisor as the page sizes.
		_rightBottomMemoryTxtView.setText(f.format(total) + " MB\nTotal: " + f.format(maxRuntimeMemory) + " MB\nFree: " + f.format(freeMemory)
				+ " MB\nAllocated: " + f.format(allocatedMemory) + " MB\nMax:" + f.format(maxMemory) + " MB\nBitmapCache:"
				+ f.format(BitmapCache.getInstance(getContext()).size() / currentMemToMByte) + " MB");
	}
}
