/*
 * Builds a horizontal bar that holds a seek bar over the articles, optional arrow and grid
 * buttons, and a popup that previews the article under the thumb while the user drags. Each
 * progress change reports the position to the listener, then looks up the thumbnail size on the
 * short-task executor. That result clamps the popup size. For user drags with popups enabled, it
 * also fills the page label, the bookmark and note markers and the progression overlay, then shows
 * or moves the popup. In right-to-left mode every lookup mirrors the position as max minus
 * progress. setBrowseBarListener must run before any seek event, because the range and all data
 * come from the listener.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.Task;

import java.util.List;

/**
 * Browse bar made of a seek bar over the articles, showing a thumbnail popup while seeking.
 */
public class SpreadBar extends BrowseBar implements SeekBar.OnSeekBarChangeListener, SpreadSeekBar.ThumbnailDataSource {

	// ##########################################
	// ############## ATTRIBUTES ################
	// ##########################################

	/* Main content */
	private LinearLayout _content;
	/**
	 * Declared as SeekBar but only ever created as a SpreadSeekBar, which is why it is cast
	 * wherever the extra methods are needed.
	 */
	private SeekBar _seekBar;

	/**
	 * Shared with the seek bar; its popup size is changed at runtime by updateThumbPopupImageView,
	 * so later reads see the clamped value.
	 */
	private SpreadBarDescription _spreadBarDescription;

	/* UI for popup */
	private SpreadThumbPopup _spreadThumbPopup;

	/* Thumbail Popup Information */
	private FrameLayout _contentLayout;
	/**
	 * Label above the thumbnail, filled from _formatText with the page index and page count.
	 */
	private TextView _infoNavTextView;

	/**
	 * Left and right markers each describe one of up to two locations on the previewed page; the
	 * right ones stay hidden when the page has a single location.
	 */
	private ImageView _bookmarkViewLeft;
    private View _notesContainerViewLeft;
    private TextView _numberOfNotesTextViewLeft;

    private ImageView _bookmarkViewRight;
    private View _notesContainerViewRight;
    private TextView _numberOfNotesTextViewRight;

    /**
     * When true, article index = max - progress, so with max 9 a progress of 2 means article 7;
     * the same mapping converts back in isAtArticle.
     */
    private boolean _RTL;

	/* Main thumbnail */
	private ImageView _thumbPopupImageView;

    /**
     * Article index of the latest fast-path request; ThumbLoadingTask results for any other index
     * are recycled instead of shown.
     */
    private int currentImgId = -1;
    
    /**
     * Pending size lookup; each progress change cancels it and starts a new one, so only the
     * latest position drives the popup.
     */
    Task<Object, Constants.Size> _loadTumbSize = null;
    /**
     * Pending slow-path bitmap load; cancelled when a newer one starts or when tracking stops.
     */
    Task<Object, Bitmap> _loadThumbBitmap = null;
    /**
     * True only between the start and stop of a drag, and required before the popup is first
     * shown.
     */
    private boolean _popupShowable;
    
    /**
     * Pattern with two arguments, a string page index then an int page count; replaced by the
     * listener's display format whenever that is non-empty.
     */
    private String _formatText;
    
    private AVEDocument _document;
    private PageProgressionOverlayView _pageProgressionOverlayView;

    /**
     * Size of the last bitmap shown through ThumbLoadingTask, compared by ratio to decide whether
     * the open popup can be reused.
     */
    private Constants.Size _lastThumbnailSize;
	
	// ##########################################
	// ############## CONSTRUCTORS ###############
	// ##########################################

	/**
	 * Create a SpreadBar with a given context, fully initialized from the given description.
	 * 
	 * @param context
	 *            messenger of the View
	 * @param document
	 *            document used to look up bookmarks and notes
	 * @param spreadBarDescripter
	 *            description of the bar
	 * @param RTL
	 *            whether the reading direction is right to left
	 */
	public SpreadBar(Context context, AVEDocument document, SpreadBarDescription spreadBarDescripter, boolean RTL) {
		super(context);
		_document = document;
		_RTL = RTL;
		initWithSpreadBarDescription(spreadBarDescripter);
		
		// Builds the default pattern: index, localized word, total, with the index as a string and
		// the total as an integer.
		_formatText = "%1$s " + getResources().getString(R.string.afdpreadermodel_menubar_label_page_of) + " %2$d";
	}

	// ##########################################
	// ############ INIT SPREADBAR ##############
	// ##########################################

	/* Init with all the description */
	private void initWithSpreadBarDescription(SpreadBarDescription spreadBarDescription) {
		// Temporary: setBackgroundMenuColor at the end of this method replaces it with the
		// description's color.
		this.setBackgroundColor(0xFF000000);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);

		// No touch, it's a blocker
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch on the bar itself keeps events from falling through to
				// views beneath; children such as the seek bar and buttons still receive their
				// touches first.
				return true;
			}
		});

		_spreadBarDescription = spreadBarDescription;
        // Starts at 1x1 so the first ratio comparison has a reference.
        _lastThumbnailSize = new Constants.Size(1.0, 1.0);

		// Init parent PopUp

		LinearLayout containerLayout = new LinearLayout(getContext());
		containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		containerLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the XML root's layout params are not applied; it gets
        // default params when added to containerLayout.
        View infoNavContainer = inflater.inflate(R.layout.afdpreader_matrice_grid_item, null);
		
		_infoNavTextView = (TextView) infoNavContainer.findViewById(R.id.textview_nb_pages);

        _bookmarkViewLeft = (ImageView) infoNavContainer.findViewById(R.id.icon_bookmarked_left);
        _notesContainerViewLeft = infoNavContainer.findViewById(R.id.icon_nb_notes_left);
        _numberOfNotesTextViewLeft = (TextView) infoNavContainer.findViewById(R.id.notes_counter_left);

        _bookmarkViewRight = (ImageView) infoNavContainer.findViewById(R.id.icon_bookmarked_right);
        _notesContainerViewRight = infoNavContainer.findViewById(R.id.icon_nb_notes_right);
        _numberOfNotesTextViewRight = (TextView) infoNavContainer.findViewById(R.id.notes_counter_right);

		_infoNavTextView.setBackgroundColor(Color.TRANSPARENT);
		_infoNavTextView.setTextColor(0xFFFFFFFF);
		_infoNavTextView.setTextSize(14.0f);
		_infoNavTextView.setTypeface(Typeface.DEFAULT_BOLD);
		_infoNavTextView.setSingleLine();
		_infoNavTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		// Holds the thumbnail image of the popup
		_contentLayout = new FrameLayout(getContext());
		_contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		_thumbPopupImageView = new ImageView(getContext());
		// Height fixed to the popup size and width wrapping; CENTER scale type shows the bitmap
		// without scaling.
		_thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(),
				Gravity.NO_GRAVITY));
		_thumbPopupImageView.setScaleType(ImageView.ScaleType.CENTER);

		_contentLayout.addView(_thumbPopupImageView);

		// Add subviews

		containerLayout.addView(infoNavContainer);
		containerLayout.addView(_contentLayout);

        // Its size is set later in updateProgressionOverlayView to match the thumbnail plus the
        // label.
        _pageProgressionOverlayView = new PageProgressionOverlayView(getContext(), false);
        LinearLayout.LayoutParams glassPaneParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        _pageProgressionOverlayView.setLayoutParams(glassPaneParams);

		_spreadThumbPopup = new SpreadThumbPopup(getContext(), _spreadBarDescription.getPopUpSize());
		_spreadThumbPopup.setContentView(containerLayout);
        _spreadThumbPopup.setContentView(_pageProgressionOverlayView);

		_content = new LinearLayout(getContext());
		_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Using background by default

		if (_spreadBarDescription.useDefaultBackground()) {
			_content.setBackgroundResource(R.drawable.afdpreader_bg_menu_bar_v2);
		}

		// Seek bar over the articles, vertically centered in the bar
		_seekBar = new SpreadSeekBar(getContext(), _RTL);
		_seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		// Vertically centers an 18dp track: (bar height px - 18dp px) / 2, rounded. Example at
		// density 2 with a 48dp bar: (96 - 36) / 2 + 0.5 = 30.5, giving 30 px top and bottom.
		int heightPadding = (int) (((float) Pixels.convertDipsToPixels(_spreadBarDescription.getHeight()) - (float) Pixels
				.convertDipsToPixels(18)) / 2 + 0.5f);
		_seekBar.setPadding(0, heightPadding, 0, heightPadding);

		((SpreadSeekBar) _seekBar).initWithDescription(_spreadBarDescription);
		((SpreadSeekBar) _seekBar).setDataSource(this);

		_seekBar.setIndeterminate(false);
		_seekBar.setProgress(0);
		// From here on every progress change, whether from the user or from setProgress, goes to
		// onProgressChanged.
		_seekBar.setOnSeekBarChangeListener(this);

		// The left spacer is added only when there are neither arrows nor a grid button. The right
		// spacer below is added whenever arrows are off, so without the grid button both sides get
		// a matching 60dp margin.
		if (!_spreadBarDescription.useArrows() && !_spreadBarDescription.canUseFullScreen()) {
			View viewLeft = new View(getContext());
			viewLeft.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(60), LayoutParams.MATCH_PARENT));
			_content.addView(viewLeft);
		}

		if (_spreadBarDescription.useArrows()) {

			// Adding left arrows
			ImageView previousArrowButton = new ImageView(getContext());
			previousArrowButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			previousArrowButton.setAdjustViewBounds(true);
			previousArrowButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			previousArrowButton.setImageResource(R.drawable.afdpreader_spread_bar_previous_arrow);
			previousArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			previousArrowButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_browseBarListener != null) {
						// Codes are swapped in right-to-left mode, so this arrow sends the code
						// the right arrow sends in left-to-right mode.
						_browseBarListener.onMenuAction(SpreadBar.this, _RTL ? -2 : -1, null);
					}
				}
			});

			_content.addView(previousArrowButton);
		}

		if (_spreadBarDescription.canUseFullScreen()) {
			// Adding matrice view button
			ImageView matriceViewButton = new ImageView(getContext());
			matriceViewButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			matriceViewButton.setAdjustViewBounds(true);
			matriceViewButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			matriceViewButton.setImageResource(R.drawable.afdpreader_matrice_view_ic);
			matriceViewButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			matriceViewButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_browseBarListener != null) {
						// Sends the same code regardless of reading direction.
						_browseBarListener.onMenuAction(SpreadBar.this, -10, null);
					}
				}
			});

			_content.addView(matriceViewButton);
		}

		// With weight 1, the seek bar takes whatever width the buttons and spacers leave.
		_content.addView(_seekBar);

		if (_spreadBarDescription.useArrows()) {
			// Adding right arrows
			ImageView nextArrowButton = new ImageView(getContext());
			nextArrowButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			nextArrowButton.setAdjustViewBounds(true);
			nextArrowButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			nextArrowButton.setImageResource(R.drawable.afdpreader_spread_bar_next_arrow);
			nextArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			nextArrowButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_browseBarListener != null) {
						_browseBarListener.onMenuAction(SpreadBar.this, _RTL ? -1 : -2, null);
					}
				}
			});

			_content.addView(nextArrowButton);
		} else {
			View viewRight = new View(getContext());
			viewRight.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(60), LayoutParams.MATCH_PARENT));
			_content.addView(viewRight);
		}

		// Replaces the black background set at the start of this method.
		int color = _spreadBarDescription.getColor();

		setBackgroundMenuColor(Color.red(color), Color.green(color), Color.blue(color));

		// Add content

		addView(_content);
	}

	// ##########################################
	// ############ PUBLIC METHODS ##############
	// ##########################################

	/**
	 * Update the background color, translucent if the description asks for it.
	 * 
	 * @param red
	 *            red component
	 * @param green
	 *            green component
	 * @param blue
	 *            blue component
	 */
	public void setBackgroundMenuColor(int red, int green, int blue) {
		// 192 of 255 is about 75% opacity; translucent red (255, 0, 0) becomes 0xC0FF0000.
		int alpha = 255;
		if (_spreadBarDescription.isTranslucent()) {
			alpha = 192;	
		}

		int bgColorTrans = Color.argb(alpha, red, green, blue);
		this.setBackgroundColor(bgColorTrans);
	}

	/**
	 * Set the listener and update the seek bar range and page names from it.
	 * 
	 * @param browseBarListener
	 *            listener providing the articles and pages
	 */
	@Override
	public void setBrowseBarListener(BrowseBarListener browseBarListener) {
		super.setBrowseBarListener(browseBarListener);
		// N articles give the range 0..N-1. This reads the field set by super, so the super call
		// must come first.
		_seekBar.setMax(_browseBarListener.getNumberOfArticles() - 1);

		// Without page names the seek bar shows numbers up to the page count; otherwise it shows
		// the names.
		if(browseBarListener.getPagesNames() == null) {
			((SpreadSeekBar)_seekBar).setMaxDisplay(browseBarListener.getNumberOfPages());
		} else {
			((SpreadSeekBar)_seekBar).setDisplayNames(_browseBarListener.getPagesNames());
		}
	}
	
	// ##########################################
	// ############## TOUCH EVENTS ##############
	// ##########################################

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Also runs for programmatic changes from isAtArticle, so the listener sees every move.
		_browseBarListener.onSeekChanged(progress);
		
		// Cancelling the previous lookup keeps a fast drag from applying stale sizes after newer
		// ones.
		if (_loadTumbSize != null){
			_loadTumbSize.cancel();
		}
		
		// Updating Popup with the new progress
		_loadTumbSize = new Task<Object, Constants.Size>(null) {
			@Override
			public Constants.Size doInBackground() {
				Constants.Size thumbnailBitmapSize = null;
				if (!isCancelled()){
					// Reads the seek bar's current progress rather than the captured argument, so
					// a late-running task follows the latest position.
					thumbnailBitmapSize = _browseBarListener.getThumbnailBitmapSize(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(), _spreadBarDescription.getPopUpSize());
				}
				return thumbnailBitmapSize;
			}
			
			@Override
			public void postExecute(Constants.Size thumbnailBitmapSize) {
				try {
					// Runs for every change, so size limits are recalculated even when no popup is
					// shown.
					updateThumbPopupImageView(seekBar, thumbnailBitmapSize);

					// Popup content is refreshed only for user drags when the description enables
					// the popup.
					if (fromUser && _spreadBarDescription.usePopup()) {
						updateInfoNavTextView(progress);
						
						// A null size, from an early cancel or a listener with no size, leaves the
						// markers and the popup untouched.
						if (thumbnailBitmapSize != null && !isCancelled()){
                            Page page = _browseBarListener.getPage(_RTL ? seekBar.getMax() - progress : progress, 0);
							updateBookmarkBarView(progress, thumbnailBitmapSize);
							// The overlay height adds the label height so it spans both the label
							// and the thumbnail.
							updateProgressionOverlayView((int)thumbnailBitmapSize.width, (int)thumbnailBitmapSize.height + _infoNavTextView.getMeasuredHeight(), page);
							updateOrShowThumbPopupPosition(seekBar, progress, _spreadBarDescription.getPopUpSize(), thumbnailBitmapSize);
						}
					}

					// In mini-thumb mode the seek bar refreshes its thumb, which draws from
					// getThumb.
					if (_spreadBarDescription.getPaintMode() == SpreadBarDescription.PAINT_MODE_MINI_THUMB) {
						((SpreadSeekBar) _seekBar).updateThumb();
					}

					// Cleared so the next change has nothing left to cancel.
					_loadTumbSize = null;
				} catch(NullPointerException e){
					// A NullPointerException in these updates is printed instead of propagating
					// out of postExecute.
					e.printStackTrace();
				}
			}
		};
        
        _loadTumbSize.executeOnExecutor(Executors.getShortTaskExecutor());
	}
	
	// Reuses the shown popup when the thumbnail ratio is unchanged, otherwise loads the thumbnail and shows the popup
    private void updateOrShowThumbPopupPosition(final SeekBar seekBar, final int progress, final int maxSize, Constants.Size thumbnailBitmapSize){
		// Nothing happens while the bar is detached or its parent is not visible.
		if (getParent() != null && ((View) getParent()).getVisibility() == View.VISIBLE) {
            // Fast path: the popup is open and the new thumbnail has a similar shape to the last
            // one, so only the image is swapped and the popup stays. Otherwise the bitmap is
            // loaded and the popup is shown or repositioned.
            if (_spreadThumbPopup.isShowing() && (_lastThumbnailSize == null || thumbnailBitmapSize.hasSimilarRatio(_lastThumbnailSize))) {
                int articleIndex = _RTL ? seekBar.getMax() - progress : progress;
                // Set before the task starts so its result can be matched against the newest
                // request.
                currentImgId = articleIndex;
                ThumbLoadingTask loadThumb = new ThumbLoadingTask();
                // Runs on AsyncTask's default executor, not the short-task executor used
                // elsewhere.
                loadThumb.execute(articleIndex);

                _spreadThumbPopup.updatePosition();
            } else {
                if (_loadThumbBitmap != null) _loadThumbBitmap.cancel();
				_loadThumbBitmap = new Task<Object, Bitmap>(null) {

					@Override
					public Bitmap doInBackground() {
						// Reads the live progress, like the size lookup, so the bitmap matches the
						// current position.
						Bitmap thumbnailBitmap = _browseBarListener.getThumbnailBitmap(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress(), maxSize);
						return thumbnailBitmap;
					}

					@Override
					public void postExecute(Bitmap thumbnailBitmap) {
						_thumbPopupImageView.setImageBitmap(thumbnailBitmap);
						
						// The first show needs an active drag and a visible parent. A load
						// finishing after release therefore cannot reopen the dismissed popup.
						if (!_spreadThumbPopup.isShowing() && getParent() != null && ((View) getParent()).getVisibility() == View.VISIBLE && _popupShowable) {
							_spreadThumbPopup.show(seekBar);
						}
						
						_spreadThumbPopup.updatePosition();
						_loadThumbBitmap = null;
					}
				};

                _loadThumbBitmap.executeOnExecutor(Executors.getShortTaskExecutor());
			}
		}
    }
    
    private void updateThumbPopupImageView(SeekBar seekBar, Constants.Size thumbnailBitmapSize){
        // Limits popup height to display height minus four times the converted bar height minus
        // 20. With an 800 display and a converted height of 50: 800 - 200 - 20 = 580, so a size of
        // 700 becomes 580.
        int maxHeight1 = DeviceUtils.getDisplaySize(getContext()).y - Pixels.convertPixelsToDips(_spreadBarDescription.getHeight()) * 4 - 20;
		if (_spreadBarDescription.getPopUpSize() > maxHeight1) {
			_spreadBarDescription.setPopUpSize(maxHeight1);
			// The image view's height changes only when clamping happens.
			_thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(), Gravity.NO_GRAVITY));
		}

        // When the thumbnail is wider than display width minus 20, the popup size becomes the
        // height that fits that width at the same ratio. For 1000x600 with maxWidth 700: ratio
        // 0.6, 420.5, stored as 420. Later loads use this size.
        int maxWidth = DeviceUtils.getDisplaySize(getContext()).x - 20;
		if (thumbnailBitmapSize != null && thumbnailBitmapSize.width > maxWidth){
            double ratio = 1.0 * thumbnailBitmapSize.height / thumbnailBitmapSize.width;

			_spreadBarDescription.setPopUpSize((int) (maxWidth * ratio + 0.5));
		}
    }
    
    private void updateBookmarkBarView(int seekBarProgress, Constants.Size thumbnailBitmapSize){
        // Uses page 0 of the article and expects it to have at least one location.
        Page page = _browseBarListener.getPage(_RTL ? _seekBar.getMax() - seekBarProgress : seekBarProgress, 0);
        ReaderLocation[] locations = page.getLocations();
        IAnnotation bookmark = _document.getAnnotationsManager().getBookmark(locations[0]);
        if (bookmark != null) {
            _bookmarkViewLeft.setVisibility(View.VISIBLE);
        } else {
            _bookmarkViewLeft.setVisibility(View.INVISIBLE);
        }
        // The second location, if any, drives the right-hand markers; single-location pages hide
        // them.
        if (locations.length > 1) {
            bookmark = _document.getAnnotationsManager().getBookmark(locations[1]);
        } else {
            bookmark = null;
        }
        if (bookmark != null) {
            _bookmarkViewRight.setVisibility(View.VISIBLE);
        } else {
            _bookmarkViewRight.setVisibility(View.INVISIBLE);
        }

        List<IAnnotation> notes = _document.getAnnotationsManager().getNotes(locations[0]);
        // Note containers use GONE and collapse their space, while bookmarks use INVISIBLE and
        // keep it.
        if (notes != null && notes.size() > 0) {
            _notesContainerViewLeft.setVisibility(View.VISIBLE);
            _numberOfNotesTextViewLeft.setText(Integer.toString(notes.size()));
        } else {
            _notesContainerViewLeft.setVisibility(View.GONE);

        }

        if (locations.length > 1) {
            notes = _document.getAnnotationsManager().getNotes(locations[1]);
        } else {
            notes = null;
        }
        if (notes != null && notes.size() > 0) {
            _notesContainerViewRight.setVisibility(View.VISIBLE);
            _numberOfNotesTextViewRight.setText(Integer.toString(notes.size()));
        } else {
            _notesContainerViewRight.setVisibility(View.GONE);

        }
    }
    
    private void updateInfoNavTextView(int seekBarProgress){
        String indexCurrentPage = _browseBarListener.getFormatedPageIndex(_RTL ? _seekBar.getMax() - seekBarProgress : seekBarProgress);
        String formatText = _browseBarListener.getDisplayFormat();
        
        // A null or empty listener format keeps the previous pattern, including one set through
        // setFormatText.
        if (!TextUtils.isEmpty(formatText))
            _formatText = formatText;
        
		int totalPages = _browseBarListener.getNumberOfPages();
		
		String.format(_formatText, indexCurrentPage, totalPages);
		// Example: index "12" and total 40 fill the two slots in that order.
		_infoNavTextView.setText(String.format(_formatText, indexCurrentPage, totalPages));
    }

    private void updateProgressionOverlayView(int width, int height, Page page) {
        // The overlay is sized to the thumbnail width and the thumbnail height plus the label
        // height passed in.
        _pageProgressionOverlayView.setModel(page);
        FrameLayout.LayoutParams glassPaneParams = (FrameLayout.LayoutParams) _pageProgressionOverlayView.getLayoutParams();
        glassPaneParams.width = width;
        glassPaneParams.height = height;
        _pageProgressionOverlayView.setLayoutParams(glassPaneParams);
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Allows the popup to be shown by bitmap loads that finish during this drag.
		_popupShowable = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {		
		// Go to the selected article before hiding the popup
		if (_browseBarListener != null) {
			// Navigates to the final position, mirrored in right-to-left mode, before the popup is
			// hidden.
			_browseBarListener.goToArticle(_RTL ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress());
		}

		_popupShowable = false;
		_spreadThumbPopup.dismiss();
		
		// Stops the pending slow-path bitmap load after release.
		if (_loadThumbBitmap != null) _loadThumbBitmap.cancelAll();
	}

	@Override
	public void isAtArticle(int article) {
		// Converts the article back to a progress value. This fires onProgressChanged with
		// fromUser false, so only the listener notification and size refresh happen.
		_seekBar.setProgress(_RTL ? _seekBar.getMax() - article : article);
	}
	
	@Override
	public Bitmap getThumb(int articleIndex, float width) {
		// Data source for SpreadSeekBar; returns null until a listener is set.
		return (_browseBarListener != null) ? _browseBarListener.getThumbnailBitmap(articleIndex, width) : null;
	}

	/**
	 * Current pattern, which may already be the listener's format once the popup label has been
	 * updated.
	 */
	public String getFormatText() {
		return _formatText;
	}

	/**
	 * Replaced again whenever the listener supplies a non-empty display format.
	 */
	public void setFormatText(String formatText) {
		_formatText = formatText;
	}

	@Override
	public void dismissPopup() {
		// Safe to call before or after the popup is shown; it acts only while the popup is open.
		if (_spreadThumbPopup != null && _spreadThumbPopup.isShowing()) {
			_spreadThumbPopup.dismiss();
		}
	}

	/**
	 * Fast-path loader that swaps the popup image without reopening the popup.
	 */
	public class ThumbLoadingTask extends AsyncTask<Integer, Void, Bitmap> {

		/**
		 * Index requested by this task, checked against currentImgId so outdated results are
		 * dropped.
		 */
		Integer imgId = -1;

		@Override
		protected Bitmap doInBackground(final Integer... articleIndex) {
            // Read when the task runs, so any clamping done before then applies.
            int maxSize = _spreadBarDescription.getPopUpSize();

			// Recorded for the comparison with currentImgId when the result arrives.
			imgId = articleIndex[0];
			return _browseBarListener.getThumbnailBitmap(articleIndex[0], maxSize);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The Integer is unboxed, so this compares index values, not references.
			if (imgId == currentImgId){
                // Stores the shown dimensions for the next ratio check in
                // updateOrShowThumbPopupPosition.
                _lastThumbnailSize.height = result.getHeight();
                _lastThumbnailSize.width = result.getWidth();

				_thumbPopupImageView.setImageBitmap(result);
			} else {
				// A bitmap for an index that is no longer current is recycled instead of shown.
				result.recycle();
			}

			super.onPostExecute(result);
		}
	}
}
