/*
 * Shows one PDF page as tiles that are drawn only while the total scale is above 1.2.
 * setDataSource creates a DocumentPage whose init callback stores it, applies the stored size and
 * background colour, subscribes to refreshes, restores any search highlight and renders. A scale
 * change recomputes the fit scale, snaps it to a tile zoom from a fixed ladder of thresholds, and
 * schedules a render 200 ms later. Visible-rect changes render at once, and preload requests
 * render at once unless a scale change is pending. unload detaches the listener, closes the page
 * and drops both references.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

public class TileView extends AbsTileView
{
	/**
	 * Edge length in pixels of each tile, handed to every DocumentPage this view creates.
	 */
	private static int				TILE_SIZE					= 320;

	private float					_firstScale;

	private PDFTileView.TileViewLoadListener    _listener;

	private final Handler           _handler                    = SafeHandler.getInstance().createHandler();
    private float					_originalWidth;
    private float					_originalHeight;
	private HighlightStyle			_highlight;
	private boolean					_forceRenderOutsideVisible;
	private float					_currentTileZoomLevel;
	private Constants.Rect			_preloadRect;
	private boolean					_scaleHappened;

	public static interface AsyncRequest<T>
	{
		void process(final T request);
	}

	private LEPDFDescription		_lePDFDescription;
	private DocumentPage			_documentPage;
	private boolean					_fastRender;
	private boolean					_seuilsSetInitialized;
	/**
	 * Fit scale at total scale 1, captured once in computeScale; every ladder threshold is a
	 * multiple of it.
	 */
	private Float					_firstFitScale				= null;

	/**
	 * Set as soon as setDataSource creates the page, whereas _documentPage is set only once
	 * initialisation succeeds, so close and unload can reach a page that is still initialising.
	 */
	private DocumentPage			_releaseDocumentPage;

	/**
	 * Multiplied by _firstFitScale to cap every threshold; setMaxTilingZoom replaces an infinite
	 * or NaN value with 2.
	 */
	private float					_maxTilingZoom				= Float.MAX_VALUE;

	/**
	 * Last tile zoom level, so that we can reuse the same tile level when appropriate (instead of recreating new Tiles)
	 */
	private float					_lastTileZoom				= 0;

	/**
	 * Current scale (default to 1)
	 */
	private float					_currentScale				= 1f;

	protected Rect					_tileRect					= new Rect();
	
	/**
	 * Sorted threshold ladder, filled once and then queried with floor; the concurrent set
	 * tolerates reads from other threads.
	 */
	private final NavigableSet<Float>	_seuilsSet	        		= new ConcurrentSkipListSet<Float>();

	private float					_fitScale;
	private float					_totalScale;

	private boolean					_stopDrawing;

	private boolean                 _pauseRendering;

    private int _tileBackgroundColor = 0;

    /**
     * Redraws when the page reports a refresh, unless rendering is paused.
     */
    private final EventListener<Void> _refreshedListener = new EventListener<Void>()
    {
        @Override
        public void onNotify(Object sender, Void args)
        {
            if ( ! _pauseRendering) {
                invalidate();
            }
        }
    };
    private boolean _firstFitScaleInitialized           = false;

	/**
	 * Clears _scaleHappened before calling render, because render skips tile rendering while that
	 * flag is set.
	 */
	private final Runnable			_scaleHappenedRunnable		= new Runnable()
																{
																	@Override
																	public void run()
																	{
																		try
																		{
																			_scaleHappened = false;
																			render();
																			TileView.this.invalidate();
																		}
																		catch (OutOfMemoryError e)
																		{
																			e.printStackTrace();
																		}
																		catch (Exception e)
																		{
																			e.printStackTrace();
																		}
																	}
																};
	public TileView(Context context)
	{
		super(context);

		// The highlight animation runs back and forth, and each frame copies its first
		// interpolated value into zoom, which onDraw passes to drawHighlights.
		animHighlight.setAutoReversed(true);
		animHighlight.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener()
		{
			@Override
			public void onAnimationMultipleStopped(Object sender)
			{

			}

			@Override
			public void onAnimationMultipleStarted(Object sender)
			{

			}

			@Override
			public void onAnimationMultipleEnded(Object sender)
			{

			}

			@Override
			public void onAnimationMultipleChanged(Object sender, float[] tabInterpole)
			{
				zoom = tabInterpole[0];
				postInvalidate();
			}
		});
	}

	@Override
	public void setDataSource(LEPDFDescription lePDFDescription)
	{
		_lePDFDescription = lePDFDescription;
		// Any previous page is closed before a new one replaces it.
		if (_releaseDocumentPage != null)
		{
			_releaseDocumentPage.close();
		}
		
		_releaseDocumentPage = new DocumentPage(this, lePDFDescription.getFileSource().getAbsoluteFilePath(), lePDFDescription.getPageIndex(), _lePDFDescription.getSrcRect(), TILE_SIZE, _lePDFDescription.getPdfPageSize(), new DocumentPage.OnInitializedListener()
		{
			@Override
			public void onInitialized(DocumentPage documentPage)
			{
				try
				{
					_documentPage = documentPage;
					_documentPage.setOriginalSize(_originalWidth, _originalHeight);
                    _documentPage.setTileBackgroundColor(_tileBackgroundColor);
                    _documentPage.onRefreshed(_refreshedListener);

					// Writes the page size read from the document back into the description.
					_lePDFDescription.setPdfPageSize(_documentPage.getPageSize());
					
					_highlight = _lePDFDescription.getParentPage().getReaderSettings().getSearchSettings().getHighlightStyle();
					
					if(!TextUtils.isEmpty(ZaveIndex.getSearchedText()))
					{
						highlightText(ZaveIndex.getSearchedText());
					}

					render();
				}
				catch (Exception e)
				{
					// On failure _documentPage stays null, so render, draw and highlight calls
					// skip the page.
					e.printStackTrace();
					_documentPage = null;
				}
			}
		});
	}

    @Override
    public void setOriginalSize(float width, float height)
    {
        _originalWidth = width;
        _originalHeight = height;
        if (_documentPage != null)
        {
            _documentPage.setOriginalSize(width, height);
        }
    }

	/**
	 * Computes the current tile zoom level from the fit scale of the pdf
	 */
	private void computeCurrentTileZoom()
	{
		// Keeps the previous level so an unchanged threshold can be detected below.
		_lastTileZoom = _currentTileZoomLevel;
		
		float floor = getSeuilZoomLevel(_fitScale, true);
		_currentTileZoomLevel = getSeuilZoomLevel(_fitScale, true);

		// We keep that test just in case the floor here is equals to the zoomLevel of the lastScale. We don't want to reset and repaint tiles for nothing
		float deltaCurrentLast = Math.abs(_currentTileZoomLevel - _lastTileZoom);
		float deltaCurrentFloor = Math.abs(_currentTileZoomLevel - floor);
		
		// If the threshold equals the previous level, that level is kept, so DocumentPage receives
		// the same tile zoom again.
		if(deltaCurrentFloor < deltaCurrentLast || _lastTileZoom == 0)
		{
			_currentTileZoomLevel = floor;
		}
		else
		{
			_currentTileZoomLevel = _lastTileZoom;
		}
	}

	private void computeScale()
    {
        // Nothing is computed until the page is initialised with a non-empty crop rect.
        if (_documentPage == null || _documentPage.getCropRect().isEmpty())
        {
            return;
        }

        if ( ! _firstFitScaleInitialized) {
            // Fixed on the first pass. For example, width 1000, total scale 2 and crop width 500
            // give 1000 / 2 / 500 = 1.
            _firstFitScale = getWidth() / _totalScale / _documentPage.getCropRect().width();
            _firstFitScaleInitialized = true;
        }

        // Screen pixels per page unit at the current width. For example, 1500 / 500 = 3.
        _fitScale = getWidth() / _documentPage.getCropRect().width();

        computeCurrentTileZoom();

        if (_documentPage != null)
        {
            _documentPage.setCurrentScale(_currentScale, _currentTileZoomLevel);
        }
    }
	
	/**
	 * Rounds up to the next multiple of 1/coef. For example, roundTo(1.5, 3) = ceil(4.5) / 3 =
	 * 5/3.
	 */
	public static float roundTo(float x, float coef)
	{
		return (float) (Math.ceil(x * coef) / coef);
	}

	/**
	 * Method that compute and return the seuil zoom level from a zoom level. Seuil zoom level is the zoom level used to create tiles. <br/>
	 * The set of seuils is computed from multiples of the first fit scale, from 0 to 10 by steps of 1/3, capped by the max tiling zoom.
	 * 
	 * @param zoomLevel
	 * @param floorRes whether to return the floor seuil from the set
	 * @return the seuil zoom level
	 */
	private float getSeuilZoomLevel(float zoomLevel, boolean floorRes)
	{
		// First we compute the set of seuil
		if (!_seuilsSetInitialized && floorRes)
		{
			// Builds thresholds for ratios 0, 1/3, 2/3 … below 10 of _firstFitScale. Passing false
			// keeps these nested calls out of this branch and out of the floor lookup.
			for (float i = 0; i < 10; i += 1.0f / 3.0f)
			{
				_seuilsSet.add(getSeuilZoomLevel(_firstFitScale * i, false));
			}
			_seuilsSetInitialized = true;
		}

		// Then we search in the set the appropriate seuil
		float res = zoomLevel / _firstFitScale;
		float resCeil = roundTo(res, 3);

		// Ratios up to 1 collapse to _firstFitScale, so the smallest threshold equals the first
		// fit scale.
		if (res <= 1)
		{
			res = _firstFitScale;
		}
		else
		{
			// Equals _firstFitScale times the ratio rounded up to a third. For example, fit 1 and
			// zoom 1.5 give ratio 1.5 rounded up to 5/3, which is 1.667 and is then truncated to
			// 1.6 below.
			res = (zoomLevel * resCeil / res);
		}

		// cut between double and float produce lots of differences so we cut if
		// a second time to have the smallest difference we can
		float maxRes = _maxTilingZoom * _firstFitScale;
		res = Math.min(maxRes, res);
		// Truncation to one decimal makes ladder entries and lookups produce the same float for
		// the same threshold.
		res = (int) (res * 10f) / 10f;
		if (floorRes)
		{
			// Takes the largest threshold not above res; if none is that small, res is kept as is.
			Float value = _seuilsSet.floor(res);
			if (value != null)
			{
				res = value;
			}
		}

		return res;
	}

	@Override
	public void setCurrentScale(float currentScale, float totalScale)
	{
		if (_firstScale == 0)
		{
			_firstScale = currentScale;
		}
		
		_totalScale = totalScale;

		// Repeated calls with the same current scale only update _totalScale.
		if (_currentScale != currentScale)
		{
			_currentScale = currentScale;

			computeScale();
			// 1.2 is the same cutoff that onDraw and render use to decide whether tiles are active
			// at all.
			if(_totalScale > 1.2 && _documentPage != null)
			{
				_scaleHappened = true;
	
				// Debounce: each scale change restarts the 200 ms delay, so render runs once,
				// after the last change.
				_handler.removeCallbacks(_scaleHappenedRunnable);
				_handler.postDelayed(_scaleHappenedRunnable, 200);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void enableFastRender(final boolean value)
	{
		if(_fastRender != value)
		{
			_fastRender = value;
		}
	}

    Rect _lastVisiRect = new Rect();
    Rect _visibleRect = new Rect();

    @Override
    public void setVisibleRect(Rect visibleRect) {
        if (_documentPage != null)
        {
            render();
            _lastVisiRect.set(_visibleRect);
            _visibleRect.set(visibleRect);

        }
        this.invalidate();
    }

	@Override
	public void setMaxTilingZoom(float max)
	{
		// Infinite or NaN values would break the threshold cap, so 2 is used instead.
		if (Float.isInfinite(max) || Float.isNaN(max))
		{
			_maxTilingZoom = 2F;
		}
		else
		{
			_maxTilingZoom = max;
		}
	}

	@Override
    public void setTileBackroundColor(int color) {
        _tileBackgroundColor = color;
    }

	@Override
	public void setOnTilesLoadedListener(PDFTileView.TileViewLoadListener listener)
	{
		_listener = listener;
	}

	@Override
	public void forceRenderOutside(boolean value)
	{
		_forceRenderOutsideVisible = value;
	}

	@Override
	public void unload()
	{
		// Uses _releaseDocumentPage, so a page whose init callback has not yet run is closed too;
		// DocumentPage.reset is static and runs after the close.
		if (_releaseDocumentPage != null)
		{
            _releaseDocumentPage.removeRefreshedListener(_refreshedListener);
            _releaseDocumentPage.close();
			DocumentPage.reset();
			_documentPage = null;
			_releaseDocumentPage = null;
		}
	}

	@Override
	public void preloadRect(float scale, Constants.Rect destinationZone)
	{
		// When a scale change is pending or tiles are inactive, only the latest zone is kept;
		// later calls overwrite it, and render consumes and clears it.
		if(!_scaleHappened && _documentPage != null && _totalScale > 1.2)
		{
			computeScale();
			_documentPage.render(_currentTileZoomLevel, destinationZone);
		}
		else
		{
			_preloadRect = destinationZone;
		}
	}

	@Override
	public void forceLoad()
	{
		performTilesLoaded();
	}

	protected void render()
	{
		// computeScale runs first so the tile zoom matches the current scale before any rendering.
		computeScale();
		
		if (_documentPage != null)
		{
			_documentPage.computeLocationOnScreen();
			// Screen location is still refreshed even when tile rendering is skipped.
			if (!_pauseRendering && !_scaleHappened && _totalScale > 1.2)
			{
				_documentPage.render(_currentTileZoomLevel);
				if (_preloadRect != null)
				{
					_documentPage.render(_currentTileZoomLevel, _preloadRect);
					_preloadRect = null;
				}
			}
		}
	}
	
	AnimationMultiple animHighlight = new AnimationMultiple();
	private float zoom = 1f;
	@Override
	public void highlightText(String textResearch)
	{
		if( _documentPage != null)
		{
			_documentPage.highlightText(textResearch);
			if(!TextUtils.isEmpty(textResearch))
			{
				// Animation is started only for non-empty search text; the page highlight is
				// updated in every case.
				animHighlight.startAnimation(1, 5, 300);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// At or below total scale 1.2, no tiles are drawn and the load listener is notified on
		// every draw instead.
		if(_totalScale > 1.2)
		{
			if (_documentPage != null && !_stopDrawing)
			{
				_documentPage.draw(canvas, _fastRender, 1f);
			}
		}
		else
		{
			performTilesLoaded();
		}
		
		if(_documentPage != null)
		{
			// Highlights are drawn whether or not tiles were drawn, using the animated zoom value.
			_documentPage.drawHighlights(canvas, _highlight, zoom);
		}
		
		super.onDraw(canvas);

	}
	
	public void performTilesLoaded()
	{
		if (_listener != null)
		{
			_listener.onTilesLoaded(this);
		}
	}
	
	@Override
	protected boolean onSetAlpha(int alpha)
	{
		return true;
	}

    @Override
    public void pauseTileLoading() {
    }

    @Override
    public void resumeTileWithoutDelay() {
        _stopDrawing = false;
        invalidate();
    }
	
	@Override
	public void onAnimationStart(double scrollX, double scrollY, double scrollXEnd, double scrollYEnd, double fromFactor, double endFactor)
	{
		super.onAnimationStart(scrollX, scrollY, scrollXEnd, scrollYEnd, fromFactor, endFactor);
		
		double diff = Math.abs(endFactor - fromFactor);
		// A zoom jump larger than 0.5 (for example, factor 1 to 2) stops tile drawing until
		// resumeTileWithoutDelay clears the flag.
		if(diff > 0.5)
		{
			_stopDrawing = true;
		}
	}
	
	@Override
	public void freeMemory()
	{
		super.freeMemory();
		
		if (_releaseDocumentPage != null)
		{
			// Drops the page's tile grids on top of the base class cleanup; the page itself stays
			// open.
			_releaseDocumentPage.resetGrids();
		}
	}
	

}
