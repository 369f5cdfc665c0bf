/*
 * Builds the bookmark controls that a menu bar requests by action type, and keeps the bookmark
 * toggle's checked state in line with whether the current page is bookmarked. The constructor
 * registers callbacks for annotations loading, annotation changes, page navigation and the end of
 * layout animations. Each callback re-reads the state through isBookmarked, but only once a toggle
 * exists. The toggle is created only by createView(11) when a current page exists. The other two
 * buttons open note editing or ask for the bookmarks panel through the event dispatcher.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController implements MenuBar.CreateMenuItemListener {
	
	/**
	 * Show Bookmark bar delay
	 */
	public static final int SHOW_BOOKMARK_BAR_DELAY = 1000;
	
	private static BookmarkController _instance;
	
	/**
	 * Stays null until createView(11) builds it with a current page, which is why every callback
	 * checks it first.
	 */
	private ToggleButton _bookmarkButton;
	
	private ReaderView _readerView = null;
	private String _issueId = null;
	private ReaderGlobalListener _globalListener = null;
	
	/**
	 * Collects every view returned by createBookmarkView, including a null toggle when no current
	 * page existed.
	 */
	private List<View> _allButtons = new ArrayList<View>();
	
	private AVEReaderContext _aveReaderContext;
	private AnnotationsManager _annotationsManager;
	
	/**
	 * Requires the reader to already have a global listener and a document with an annotations
	 * manager, since both are used right away.
	 */
	public BookmarkController(AVEReaderContext context, ReaderView reader, String issueId) {
		_aveReaderContext = context;
		
		_readerView = reader;
		_issueId = issueId;
		
		_globalListener = reader.getGlobalListener();
		
		_annotationsManager = _readerView.getAveDocument().getAnnotationsManager();
		
		_annotationsManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
			
			@Override
			public void onLoaded() {
				if(_bookmarkButton != null) {
					_bookmarkButton.setChecked(isBookmarked());
				}
			}
			
			@Override
			public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
				
				// Only bookmark annotations can change the toggle; changes to other annotation
				// types are ignored.
				if(annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
					if(_bookmarkButton != null) {
						_bookmarkButton.setChecked(isBookmarked());
					}
				}
			}
		});
		
		_globalListener.addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {
			@Override
			public void onGoToPageInArticle(LayoutContainer sender, int article, int page) {
				if(_bookmarkButton != null) {
					_bookmarkButton.setChecked(isBookmarked());
				}
			}
		});

		_readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener() {
			@Override
			public void onAnimationEnded(LayoutContainer sender) {
				if(_bookmarkButton != null) {
					_bookmarkButton.setChecked(isBookmarked());
				}
			}
		});
	}
	
	/**
	 * Compares the current page's locations against the stored bookmarks; this needs a current
	 * page.
	 */
	private boolean isBookmarked() {
		return _annotationsManager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations());
	}

	@Override
	public View createView(int actionType) {
		View v = null;
		// 11: bookmark toggle, 12: bookmark note, 13: show bookmarks
		if (actionType == 11 || actionType == 12 || actionType == 13) {
			v = createBookmarkView(actionType);
		}
		return v;
	}
	
	private View createBookmarkView(int actionType) {
		View v = null;
		if (11 == actionType) {
			_bookmarkButton = createBookmarkButton();
			v = _bookmarkButton;
		}
		else if (12 == actionType) {
			v = createBookmarkNoteButton();
		}
		else if (13 == actionType) {
			v = createShowBookmarksButton();
		}
		// Runs for all three types, so a null toggle is added to the list as well.
		_allButtons.add(v);
		return v;
	}

	
	/**
	 * Returns null when there is no current page; otherwise the initial checked state comes from
	 * the annotations manager.
	 */
	public ToggleButton createBookmarkButton() {
		ToggleButton bookmarkToggle = null;
		if (_readerView.getCurrentPage() != null) {
			LayoutInflater inflate = (LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			bookmarkToggle = (ToggleButton) inflate.inflate(R.layout.afdpreader_bookmark_toggle, null);

			bookmarkToggle.setChecked(_annotationsManager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations()));

			bookmarkToggle.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Passes the current page's location list, read at click time, so the toggle
					// acts on whichever page is shown then.
					BookmarkUtil.toogleBookmarks(_annotationsManager, _readerView.getCurrentPage().getLocationList(), _aveReaderContext, _readerView);
				}
			});
		}
		
		return bookmarkToggle;
	}
	
	public View createBookmarkNoteButton() {
		LayoutInflater inflate = (LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View bookmarkNoteToggle = inflate.inflate(R.layout.afdpreader_bookmarknote_toggle, null);

		bookmarkNoteToggle.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The same call as editAnnotation, except that it passes no existing annotation.
				NotesActivity.startNoteActivity(_aveReaderContext, _annotationsManager, _readerView.getCurrentPage(), 0, null, AnnotationsUtils.createMetadata(_readerView));
			}
		});
		return bookmarkNoteToggle;
	}
	
	public Button createShowBookmarksButton() {
		LayoutInflater inflate = (LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Button showBookmarks = (Button) inflate.inflate(R.layout.afdpreader_show_bookmarks, null);

		showBookmarks.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Sent to the OnGlasspaneChangeRequest listeners registered with the shared
				// dispatcher, not to a view held here.
				DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
					@Override
					public void dispatch(OnGlasspaneChangeRequest listener) {
						// 6: bookmarks panel
						listener.requestToggleFeatureWithAnimation(6, null);
					}
				});
			}
		});
		return showBookmarks;
	}
	
	/**
	 * Only clears the static field; the instance's registered callbacks are left in place.
	 */
	public static void releaseInstance() {
		_instance = null;
	}

	public void editAnnotation(IAnnotation annot) {
		NotesActivity.startNoteActivity(_aveReaderContext, _annotationsManager, _readerView.getCurrentPage(), 0, annot, AnnotationsUtils.createMetadata(_readerView));
	}
}
