package com.ralvavan.playerscreen.pagesview;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.playerscreen.AFPlayerMainFrame;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AvePageReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The class {@link AFViewerPages} is a sample about how to represent the pages
 * of the comic, the relation between the pages and the player (first/last page
 * of a scene, event to change page)
 * 
 */
public class AFViewerPages extends LinearLayout implements AdapterView.OnItemClickListener {

	private AveComic _comic;
	private GridView viewPages;
	private List<AFPageItemData> _dataPages;
	private AFGenAdapter<AFPageItemData> _adapterPages;

	public OnPageSelectionListener onPageSelectionListener = null;

	private String _dirPathComic;

	private AlphaAnimation _animFadeIn, _animFadeOut;

	private boolean _isReleasedMemory = false;

	public AFViewerPages(Context context) {
		super(context);
		buildUI();
		buildAnimation();
	}

	/**
	 * Define the listener to trigger an event when a page is selected
	 * 
	 * @param onPageSelectionListener
	 */
	public void setOnPageSelectionListener(OnPageSelectionListener onPageSelectionListener) {
		this.onPageSelectionListener = onPageSelectionListener;
	}

	/**
	 * Generates the interface
	 */
	public void buildUI() {
		// Background comes from the shared resources; fade-in happens whenever the window becomes
		// visible.
		setBackgroundDrawable(AFPlayerRessources.getInstance(getContext()).pages_background);

		// Creation of the GridView in order to represent the items (pages)
		viewPages = new GridView(getContext());
		viewPages.setNumColumns(GridView.AUTO_FIT);
		viewPages.setVerticalSpacing(Pixels.convertDipsToPixels(5));
		viewPages.setHorizontalSpacing(Pixels.convertDipsToPixels(5));
		// AUTO_FIT columns of 120dp matching the item thumbnail size; leftover width is spread
		// across the columns.
		viewPages.setColumnWidth(Pixels.convertDipsToPixels(120));
		viewPages.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		viewPages.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		this.addView(viewPages, params);

		_dataPages = new ArrayList<AFPageItemData>();

		_adapterPages = new AFGenAdapter<AFPageItemData>(getContext(), _dataPages, AFPageItem.class);
		viewPages.setAdapter(_adapterPages);

		viewPages.setOnItemClickListener(this);
	}

	/**
	 * Builds the fade in / fade out animations of the view
	 */
	public void buildAnimation() {
		// Create animation
		_animFadeIn = new AlphaAnimation(0.0f, 1.0f);
		_animFadeIn.setDuration(375);
		// setFillAfter keeps the final alpha so the view does not flash back to opaque at the end
		// of the fade.
		_animFadeIn.setFillAfter(true);

		_animFadeOut = new AlphaAnimation(1.0f, 0.0f);
		_animFadeOut.setDuration(375);
		_animFadeOut.setFillAfter(true);

		_animFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Assumes the parent is an AFPlayerMainFrame; removal waits for the fade-out to
				// finish.
				AFPlayerMainFrame parent = (AFPlayerMainFrame) getParent();
				parent.removeView(AFViewerPages.this);
			}
		});
	}

	public void removeFromParent() {
		startAnimation(_animFadeOut);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			startAnimation(_animFadeIn);
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Frees the memory by releasing the used images and clearing the data of the adapter
	 */
	public void releaseMemory() {
		// Only visible children exist in the GridView; recycled views are released later by
		// updateModel.
		for (int i = 0; i < viewPages.getChildCount(); i++) {
			((AFPageItem) (viewPages.getChildAt(i))).releaseMemory();
			Log.e("FreeMemory", "" + i);
		}
		_dataPages.clear();
		_adapterPages.notifyDataSetChanged();

		_isReleasedMemory = true;
	}

	/**
	 * Method to define the comic and its path and releases the memory to
	 * initialize the default values
	 * 
	 * @param comic
	 * @param dirPathComic
	 */
	public void setComic(AveComic comic, String dirPathComic) {
		_comic = comic;
		_dirPathComic = dirPathComic;
		// Clears the old comic's items and bitmaps before the new pages are listed.
		releaseMemory();

		_isReleasedMemory = false;

		refreshUI();
	}

	public boolean isReleasedMemory() {
		return _isReleasedMemory;
	}

	/**
	 * Update the UI by refreshing the set of images
	 */
	public void refreshUI() {
		releaseMemory();

		if (_comic != null) {
			// The order shown is the iteration order of the comic's page map; titles are "P" plus
			// the position, for example "P3".
			Collection<AvePageReference> collectPageRef = _comic.getPagesReference().values();
			for (AvePageReference currentPageRef : collectPageRef) {
				_dataPages.add(new AFPageItemData(currentPageRef.getPageID(), _dirPathComic + currentPageRef.getThumbnail(), "P" + currentPageRef.getPosition()));
			}

			_adapterPages.notifyDataSetChanged();
		}

		_isReleasedMemory = false;
	}

	/**
	 * Change the position of the selection of the GridView
	 * 
	 * @param pageID
	 */
	public void setPosition(String pageID) {
		if (_adapterPages != null && _comic != null) {
			int position = 0;

			Collection<AvePageReference> collectPageRef = _comic.getPagesReference().values();
			for (AvePageReference currentPageRef : collectPageRef) {
				if (currentPageRef.getPageID().equals(pageID)) {
					// Positions are 1-based, so position 3 selects grid index 2; an unknown pageID
					// selects the first item.
					position = currentPageRef.getPosition() - 1;
				}
			}	

			viewPages.setSelection(position);
		}
	}

	/**
	 * Method for the generation of the event {@link OnPageSelectionListener}
	 * 
	 * @param pageID
	 * @param sceneID
	 */
	private void OnPageSelected(String pageID, String sceneID) {
		if (onPageSelectionListener != null) {
			onPageSelectionListener.onPageSelectionChanged(pageID, sceneID);
		}
	}

	/***
	 * When an page is selected <br>
	 * This event fire an event (onPageSelectionChanged) to set the current
	 * active page
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The scene id is always "0" here.
		OnPageSelected(_dataPages.get(position).getPageID(), "0");
	}

	public interface OnPageSelectionListener {
		public void onPageSelectionChanged(String pageID, String sceneID);
	}
}
