/*
 * Drives a single bookmark toggle button and a dialog listing every bookmark. The constructor does
 * all the wiring. A glasspane listener loads the bookmarks on a background thread and opens a grid
 * dialog; tapping an item jumps to that bookmark. An annotations listener updates the check state
 * and shows a toast when a bookmark is added or removed. Reader listeners re-sync the button after
 * page navigation and after layout animations. The button's own callbacks toggle the current
 * page's bookmark and re-check the state after configuration changes.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActionButtonPresenter {
	private AVEReaderContext _context;
	private IActionButtonView _view;
	private ReaderView _readerView;
	private AnnotationsManager _manager;
	/**
	 * Non-null from the start of a dialog load until its dialog is shown; while set, further
	 * requests are ignored, so only one load runs at a time.
	 */
	private AsyncTask<Object, Object, List<AnnotationItem>> _bookmarkTask = null;

	public BookmarkActionButtonPresenter(AVEReaderContext ctx, AnnotationsManager manager, ReaderView readerView, IActionButtonView view) {
		_context = ctx;
		_view = view;
		_readerView = readerView;
		_manager = manager;

        DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, new OnGlasspaneChangeRequest() {

            @Override
            public void requestToggleFeatureWithAnimation(int featureCode, Object data) {

            }

            @Override
            public void requestFeatureVisibility(int featureCode, boolean visible, boolean withAnimation, Object data) {
            	// Starts a load for any request made visible, or for feature code 6 even when
            	// visible is false.
            	if((visible || featureCode == 6) && _bookmarkTask == null){
	            	_bookmarkTask = 
	            		new AsyncTask<Object, Object, List<AnnotationItem>>(){
	
							@Override
							protected List<AnnotationItem> doInBackground(Object... objects) {
								    
								// Runs off the UI thread, so fetching every bookmark and building
								// its item does not block the reader.
								List<IAnnotation> annotations = _manager.getBookmarks();

								List<AnnotationItem> annotationsItem = new ArrayList<AnnotationItem>();
								
								for (IAnnotation annotation : annotations) {
									annotationsItem.add(AnnotationItemFactory.create(_readerView.getContext(), _readerView.getAveDocument(), annotation));
								}
								
								return annotationsItem;
							}
							
							@Override
							protected void onPostExecute(List<AnnotationItem> annotationsItem){
								// Runs on the UI thread with the built items. When the adapter is
								// empty the GridView shows the empty layout instead.
								BookmarkItemViewAdapter adapter = new BookmarkItemViewAdapter(ctx, _manager, annotationsItem, BookmarkItemView.class);
	
								View bookmarkView = View.inflate(ctx, R.layout.afdpreader_layout_bookmarks_dialog, null);
	
								GridView bookmarkGridView = (GridView) bookmarkView.findViewById(R.id.list_bookmarks);
								View emptyView = bookmarkView.findViewById(R.id.empty_bookmarks_layout);
	
								bookmarkGridView.setEmptyView(emptyView);
	
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
								alertDialogBuilder.setView(bookmarkView);
	
								final AlertDialog dialog = alertDialogBuilder.create();
	
								bookmarkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Maps the tapped position back to its annotation, moves
										// the reader to that location, then closes the dialog.
										IAnnotation result = ((AnnotationItem) parent.getAdapter().getItem(position)).getAnnotation();
										readerView.goToLocation(result.getLocation());
										dialog.dismiss();
									}
								});
	
								bookmarkGridView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
	
								dialog.show();
								// Cleared only after the dialog is shown, so the next visibility
								// request can open a new one.
								_bookmarkTask = null;
							}
		            	
		            };
	
	            	_bookmarkTask.execute();
	            	
            	}
            }

			@Override
			public void requestDesiredGroup(int groupCode) {
				
			}
        });

		_manager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {

			@Override
			public void onLoaded() {
				_view.checked(isBookmarked());
			}

			@Override
			public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {

				int resource = -1;

				// Only bookmark changes affect this button; notes are ignored. Other modification
				// types refresh the button without a toast.
				if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
					_view.checked(isBookmarked());
					_view.show();

					if (modificationType == AnnotationsManager.ModificationType.Deleted) {
						resource = R.string.afdpreader_unbookmark_this_page;
					} else if (modificationType == AnnotationsManager.ModificationType.New) {
						resource = R.string.afdpreader_bookmark_this_page;
					}
				}

				if (resource != -1) {
					Toast toast = Toast.makeText(_readerView.getContext(), resource, Toast.LENGTH_SHORT);
					toast.show();
				}
			}

		});

		_readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {

			@Override
			public void onGoToPageInArticle(LayoutContainer sender, int article, int page) {
				// After moving to another page the state is re-read; the button is shown only when
				// the new page is bookmarked.
				boolean isBookmarked = isBookmarked();
				_view.checked(isBookmarked());
				if (isBookmarked) {
					_view.show();
				}
			}

		});

		_readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener() {

			@Override
			public void onAnimationEnded(LayoutContainer sender) {
				// After a layout animation the check state is synced but the button is not shown.
				_view.checked(isBookmarked());
			}

		});

		_view.addInteractionListener(new IActionButtonView.InteractionListener() {

			@Override
			public void onToggle() {

				BookmarkUtil.toogleBookmarks(_manager, _readerView.getCurrentPage().getLocationList(), _context, _readerView);

			}

			@Override
			public void onConfigurationChanged() {
				// Re-reads the state 500 ms later through the reader view's message queue, then
				// shows the button only when the page is bookmarked.
				_readerView.postDelayed(new Runnable() {

					@Override
					public void run() {
						boolean isBookmarked = isBookmarked();
						_view.checked(isBookmarked);
						if (isBookmarked) {
							_view.show();
						}
					}

				}, 500);
			}
		});
	}

	/**
	 * True when any location of the current page has a bookmark; false while there is no current
	 * page yet.
	 */
	public boolean isBookmarked() {
		return _readerView.getCurrentPage() != null && _manager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations());
	}
}
