package com.ralvavan.dp.reader.engine.navigation;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;
import java.beans.PropertyChangeListener;
import java.util.List;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener,
		SyncLoadLayoutElement.LayoutElementSyncLoadListener, PropertyChangeListener {
	private static Paint _paintDebug = new Paint();

	protected double _pageVerticalPadding;
	protected double _pageHorizontalPadding;
	private double _bestLayoutVerticalPadding;
	private double _bestLayoutHorizontalPadding;
	protected Page _currentPage;
	private boolean _isFilled;
	private boolean _isFited;

	private double _contentHeight;
	private double _contentWidth;
	private boolean _enableCache;
	private Constants.PageDisplay _pageDisplayMode;
	protected double _screenFitScale = 1.0;
	private boolean _spreadCanSnap = false;
	private boolean _isInitializedBounds = false;
	private boolean _enableVerticalPaddingDraw = false;
	private boolean _enableHorizontalPaddingDraw = false;
	protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;
	protected Constants.Rect _bounds;
	private Constants.Rect _scrollLimit;
	protected Constants.Rect _parentBounds;
	protected double _parentScale;
	protected double _scale;
	protected boolean _isOriginalSize;
	protected SnapDirectionType _snapArticleDirection;
	private ILayoutPager.ComponentStateType _stateType;

	// Dessine une zone (coordonnées relatives) à l'écran, avec un remplissage optionnel (fillColor > -1)
	private void drawZone(Canvas canvas, Constants.Rect zone, int color, int fillColor) {
		if (zone != null) {
			Constants.Rect zoneWithScale = computeRelativeRectToScreen(zone, getScale());
			// A negative fillColor skips the fill, and only the outline is drawn.
			if (fillColor > -1) {
				_paintDebug.setColor(fillColor);
				_paintDebug.setStyle(Paint.Style.FILL);
				canvas.drawRect((float) zoneWithScale.origin.x, (float) zoneWithScale.origin.y,
						(float) (zoneWithScale.origin.x + zoneWithScale.size.width),
						(float) (zoneWithScale.origin.y + zoneWithScale.size.height), _paintDebug);
			}
			_paintDebug.setColor(color);
			_paintDebug.setStyle(Paint.Style.STROKE);
			canvas.drawRect((float) zoneWithScale.origin.x, (float) zoneWithScale.origin.y,
					(float) (zoneWithScale.origin.x + zoneWithScale.size.width),
					(float) (zoneWithScale.origin.y + zoneWithScale.size.height), _paintDebug);
		}
	}

	public void disableQuality() {}

	public void enableQuality() {}

	public void reinitBounds() {
		initBounds(_parentBounds);
	}

	public void initBounds(Constants.Rect parentBounds) {
		if (_currentPage != null) {
			// A zero or negative parent size leaves the bounds unchanged and not flagged as
			// initialized, but onBoundsInitialized still runs for any non-null page.
			if (parentBounds.size.width > 0 && parentBounds.size.height > 0) {
				_parentBounds = parentBounds;
				getParentBoundsInScreenUpdate();
				_bounds.origin.x = 0;
				_bounds.origin.y = 0;
				_bounds.size.width = _parentBounds.size.width;
				_bounds.size.height = _parentBounds.size.height;
				_parentScale = 1;
				_scale = 1;
				_isOriginalSize = true;
				// _bounds width is non-zero here because the parent width was checked above;
				// computePadding divides by sizes taken from these bounds.
				if (_bounds.size.width != 0 && _currentPage != null) {
					computePadding();
				}
				int pageContentMode = _currentPage.getPageContentMode();
				if (pageContentMode != 1) {
					// Positionne le contenu selon la direction de snap de l'article
					if (_snapArticleDirection.equals(SnapDirectionType.RIGHT)) {
						// Snapping right shifts the content left by the overflow of the scroll
						// limit over the parent, so the right edge of the content lines up with
						// the right edge of the parent. This relies on computePadding having
						// filled _scrollLimit just before.
						_bounds.origin.x = -(_scrollLimit.size.width - _parentBounds.size.width);
					} else if (_snapArticleDirection.equals(SnapDirectionType.BOTTOM)) {
						_bounds.origin.y = -(_scrollLimit.size.height - _parentBounds.size.height);
					}
				}
				if (_currentPage instanceof LESubLayoutPageDescription) {
					LESubLayoutPageDescription curSubPage = (LESubLayoutPageDescription) _currentPage;
					if (curSubPage.isFlipped()) {
						if (curSubPage.isVertical()) {
							// A flipped sub-layout page starts at the far end of its scroll axis,
							// so the origin is moved by the overflow of the bounds over the parent
							// along that axis.
							_bounds.origin.y = -(_bounds.size.height - _parentBounds.size.height);
						} else {
							_bounds.origin.x = -(_bounds.size.width - _parentBounds.size.width);
						}
					}
				}
				updateBounds();
				// Elements are reinitialized only after updateBounds so they read the final origin
				// and size.
				for (LayoutElement<?> layoutElement : _layoutElements) {
					layoutElement.initBounds();
				}
				_isInitializedBounds = true;
			}
			onBoundsInitialized();
		}
	}

	protected void onBoundsInitialized() {
		initMarkerChannels();
	}

	protected void initMarkerChannels() {
		// Marker channels need a laid-out parent and a component that is at least loaded; the
		// parent view must be a LayoutPagerPage for the cast to succeed.
		if (_parentBounds.size.width > 0 && (_stateType == ILayoutPager.ComponentStateType.Loaded
				|| _stateType == ILayoutPager.ComponentStateType.Started)) {
			((LayoutPagerPage) getParent()).initMarkerChannels();
		}
	}

	protected void computePadding() {
		_pageDisplayMode = Constants.PageDisplay.PageDisplayDefault;
		_pageVerticalPadding = 0;
		_pageHorizontalPadding = 0;
		_pageDisplayMode = _currentPage.getReaderSettings().getPageDisplay();
		int pageContentMode = _currentPage.getPageContentMode();
		// Mode d'affichage par défaut déduit du mode de contenu de la page
		if (_pageDisplayMode == null || _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
			if (pageContentMode == 0) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
			} else if (pageContentMode == 1) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFillWithoutScroll;
			} else if (pageContentMode == 2) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFit;
			} else if (pageContentMode == 5) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplayFullscreen;
			}
		}
		// When no explicit display mode could be derived, PDF documents fall back to smart fit
		// centered and every other type falls back to fill. An explicit mode is kept as is.
		if (_pageDisplayMode != null && _pageDisplayMode != Constants.PageDisplay.PageDisplayDefault
				|| _currentPage.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
			if (_pageDisplayMode == null || _pageDisplayMode == Constants.PageDisplay.PageDisplayDefault) {
				_pageDisplayMode = Constants.PageDisplay.PageDisplaySmartFitCenter;
			}
		} else {
			_pageDisplayMode = Constants.PageDisplay.PageDisplayFill;
		}
		Constants.Rect container = _bounds;
		_isFited = false;
		_isFilled = false;
		_enableHorizontalPaddingDraw = false;
		_enableVerticalPaddingDraw = false;
		_disableFillPadding = false;
		// With fit-in-best-layout, the page is fitted into the best layout's size first and the
		// result becomes the container for the display mode below. A layout with a zero width or
		// height is ignored and the plain bounds are used.
		if (_currentPage.getReaderSettings().isFitInBestLayout() && pageContentMode != 2) {
			LayoutDescription layouts = _currentPage.getBestLayout(getContext());
			if (layouts != null && layouts.getSize().width != 0 && layouts.getSize().height != 0) {
				_isFited = true;
				container = computePaddingDisplayFit(new Constants.Rect(0, 0, layouts.getSize().width,
						layouts.getSize().height), _parentBounds);
				_pageContainer = new Constants.Rect(container);
				_pageContainer.origin.x = _bestLayoutHorizontalPadding;
				_pageContainer.origin.y = _bestLayoutVerticalPadding;
				// A copy of the fitted page container is kept so later changes to _pageContainer
				// leave the starting value intact.
				_initalPageContainer = new Constants.Rect(_pageContainer);
			}
		}
		_spreadCanSnap = false;
		_enableCache = false;
		switch (_pageDisplayMode) {
			case PageDisplayFill:
				computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width,
						_currentPage.getSize().height), container, true);
				break;
			case PageDisplayFit:
				computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width,
						_currentPage.getSize().height), container);
				break;
			case PageDisplaySmartFit:
				computePaddingSmartFit(container, false);
				break;
			case PageDisplaySmartFitCenter:
				computePaddingSmartFit(container, true);
				break;
			case PageDisplaySmartFill:
				computePaddingSmartFill(container);
				break;
			case PageDisplayFillWithoutScroll:
				computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width,
						_currentPage.getSize().height), container, false);
				break;
			case PageDisplayFullscreen:
				computePaddingDisplayFullscreen();
				break;
			default:
				computePaddingSmartFit(container, true);
				break;
		}
		// Padding must be applied after the display-mode step has set the scale and paddings; the
		// content size is read only after that.
		applyPadding();
		_contentWidth = getContentWidth();
		_contentHeight = getContentHeight();
	}

	private Constants.Rect _initalPageContainer;
	
	private Constants.Rect _pageContainer;
	
	private boolean _disableFillPadding;
	
	
	public Constants.Rect getPageContainer() {
		return _pageContainer;
	}
	
	public void setPageContainer(Constants.Rect pageContainer) {
		_pageContainer = pageContainer;
	}

	
	public void applyPadding() {
		if (_currentPage != null) {
			// Content mode 5 takes the whole view, so no padding is applied and the page is drawn
			// from the view's edges.
			if (_currentPage.getPageContentMode() != 5) {
				double l = _pageHorizontalPadding;
				l *= getScale();
				_cacheLeft = (int) Math.round(l);
				// Right padding is whatever the scaled page leaves after the left padding, so left
				// + page + right equals the rounded bounds width. Each term is rounded on its own
				// to keep the sum consistent in whole pixels; a view 1000 wide with a 600 px page
				// and a 150 left padding gets 250 on the right.
				double r = Math.round(_bounds.size.width) - Math.round(_currentPage.getSize().width * _screenFitScale * getScale()) - _cacheLeft;
				double p = _pageVerticalPadding;
				p *= getScale();
				int pl =  (int) Math.round(p);
				// Bottom padding follows the same rule as the right one: rounded bounds height
				// minus rounded scaled page height minus the rounded top padding.
				double hb = Math.round(_bounds.size.height) - Math.round(_currentPage.getSize().height * _screenFitScale * getScale()) - pl;

				_cacheRight = (int)Math.round(r);
				setPadding(_cacheLeft, pl, (int)Math.round(r), (int)Math.round(hb));
			} else {
				setPadding(0, 0, 0, 0);
			}
		}
	}

	private void computePaddingSmartFill(Constants.Rect container) {
		double pageWidth = _currentPage.getSize().width;
		double pageHeight = _currentPage.getSize().height;

		double screenRatio = container.size.width * 1.0 / container.size.height;
		double pageRatio = pageWidth * 1.0 / pageHeight;
		
		LayoutDescription l = _currentPage.getParentLayout().getLayoutDescription();
		double layoutWidth = l.getSize().width;
		double layoutHeight = l.getSize().height;

		// Without a usable layout size, a page whose ratio lies within a factor 2 of the container
		// ratio is simply fitted. With a 0.75 container, page ratios from 0.375 to 1.5 qualify.
		if ((layoutWidth == 0 || layoutHeight == 0) && (pageRatio < 2 * screenRatio) && (pageRatio > screenRatio / 2)) {
			computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), container);
		} else if (layoutWidth >= pageWidth && layoutHeight >= pageHeight) {
			computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), container);
			
		} else {
			if (layoutHeight > 0) {
				if (layoutHeight < layoutWidth) {
					/* La ration du layout est horizontal, donc on prend la hauteur comme base de calcul */
					
					_screenFitScale = _bounds.size.height * 1.0f / layoutHeight;
	
					// On calcul la taille de notre image en fonction du screenFitScale.
					double newWidth = _screenFitScale * pageWidth ;
					double newHeight = _screenFitScale * pageHeight;
	
					_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);
	
					/**
					 * Redimensionnement de la view
					 */
					_pageVerticalPadding = 0;
					_pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;
					
					double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
					_bounds.size.height = newHeight; 
					_bounds.size.width = newGlobalPageWidth; 
				} else {
					/* la ratio du layout est vertical, donc on prend la largueur comme base de calcul */
					
					_screenFitScale = _bounds.size.width * 1.0f / layoutWidth;
	
					// On calcul la taille de notre image en fonction du screenFitScale.
					double newWidth = _screenFitScale * pageWidth ;
					double newHeight = _screenFitScale * pageHeight;
	
					_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);
	
					/**
					 * Redimensionnement de la view
					 */
					double newTheoricalLayoutHeight = layoutHeight * _screenFitScale; 
					_pageVerticalPadding = _bounds.size.height - newTheoricalLayoutHeight;
					_pageHorizontalPadding = 0;
					
					double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
					double newGlobalPageHeight = newHeight + 2 * _pageVerticalPadding;
					_bounds.size.height = newGlobalPageHeight; 
					_bounds.size.width = newGlobalPageWidth; 
				}
			} else {
				// A layout of zero height but narrower than the view is shown at layout width; the
				// scale is layoutWidth / view width and is used for the height only.
				if (layoutWidth < _bounds.size.width) {
					_screenFitScale = 1.0f * layoutWidth / _bounds.size.width;
	
					// On calcul la taille de notre image en fonction du screenFitScale.
					double newWidth = layoutWidth ;
					double newHeight = _screenFitScale * pageHeight;
	
					_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) newWidth, false);
	
					/**
					 * Redimensionnement de la view
					 */
					
					_pageVerticalPadding = 0;
					_pageHorizontalPadding = (_parentBounds.size.width - newWidth) / 2;
					
					double newGlobalPageWidth = newWidth + 2 * _pageHorizontalPadding;
					_bounds.size.height = newHeight; 
					_bounds.size.width = newGlobalPageWidth; 
				} else {
					computePaddingDisplayFill(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), _bounds, true);
				}
			}
		}

		// The scroll limit copies the final bounds, and initBounds uses it for snap positioning.
		_scrollLimit.origin.x = _bounds.origin.x;
		_scrollLimit.origin.y = _bounds.origin.y;
		_scrollLimit.size.width = _bounds.size.width;
		_scrollLimit.size.height = _bounds.size.height;
	}

	private void computePaddingSmartFit(Constants.Rect container, boolean center) {
			if (_bounds.size.width != 0) { 
				// A spread is laid out side by side only in a portrait container with at least one
				// page; any other page goes through plain fit.
				if (container.size.width > container.size.height || !(_currentPage instanceof Spread) || ((Spread) _currentPage).getPages().size() <= 0) {
					computePaddingDisplayFit(new Constants.Rect(0, 0, _currentPage.getSize().width, _currentPage.getSize().height), container);
				} else {
					_spreadCanSnap = true;
					// Retourne l'objet au position normale
					_bounds.origin.x = 0;
					_bounds.origin.y = 0;
	
					// Cas où la première page est plus horizontale que la zone parente
					if (((Page)( (Spread) _currentPage).getPages().get(0)).getSize().width / ((Page)( (Spread) _currentPage).getPages().get(0)).getSize().height > _parentBounds.size.width / _parentBounds.size.height) {
	
						_enableCache = false;
						
						// Les pages sont affichées en largeur.
						
						double newPageWidth = 0;
						
						for (Page p : ((Spread) _currentPage).getPages()) {
							newPageWidth += p.getSize().width;
						}
						
						_screenFitScale = _parentBounds.size.width * ((Spread) _currentPage).getPages().size() / newPageWidth;

						_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH, (int) (_screenFitScale * newPageWidth), false);

						double newPageHeight = _screenFitScale * ((Spread) _currentPage).getSize().height;
						_pageVerticalPadding = (_bounds.size.height - newPageHeight) / 2;
						_pageHorizontalPadding = 0;
						_bounds.size.height = _parentBounds.size.height;
						_bounds.size.width = _screenFitScale * newPageWidth;
					} else if (center) {
						_enableCache = true;
						double newPageHeight = _bounds.size.height;
	
						_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);
	
						_screenFitScale = newPageHeight / ((Spread) _currentPage).getSize().height;

						double newFirstPageWidth = _screenFitScale * ((Page)((Spread) _currentPage).getPages().get(0)).getSize().width;
	
						_pageVerticalPadding = 0;
						_pageHorizontalPadding = (_parentBounds.size.width - newFirstPageWidth) / 2;
						// When the first page fits but the whole spread overflows the parent,
						// centering padding is dropped so the spread can scroll from its left
						// edge.
						if (newFirstPageWidth < _parentBounds.size.width) {
							if (_screenFitScale * _currentPage.getSize().width > _parentBounds.size.width) {
								_pageHorizontalPadding = 0;

							}
						}
						
		
						double newGlobalPageWidth = _screenFitScale * ((Spread) _currentPage).getSize().width + 2 * _pageHorizontalPadding;
						
						_bounds.size.height = newPageHeight;
						_bounds.size.width = newGlobalPageWidth;
					} else {
						double newPageHeight = _bounds.size.height;
						
						_previewSize = new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, (int) newPageHeight, false);
						
						_screenFitScale = newPageHeight / ((Spread) _currentPage).getSize().height;
		
						double newFirstPageWidth = _screenFitScale * ((Page)((Spread) _currentPage).getPages().get(0)).getSize().width;
	
						_pageVerticalPadding = 0;
						// Without centering, the whole free width goes to the left of the first
						// page, so the first page sits at the right edge of the parent.
						_pageHorizontalPadding = _parentBounds.size.width - newFirstPageWidth;
						
						
		
						double newGlobalPageWidth = _screenFitScale * ((Spread) _currentPage).getSize().width + 2 * _pageHorizontalPadding;
						
						_bounds.size.height = newPageHeight;
						_bounds.size.width = newGlobalPageWidth;
					}
				}
	
				_scrollLimit.origin.x = _bounds.origin.x;
				_scrollLimit.origin.y = _bounds.origin.y;
				_scrollLimit.size.width = _bounds.size.width;
				_scrollLimit.size.height = _bounds.size.height;
			}
	}

	

	protected PreviewConstraint _previewSize;
	private int _cacheLeft;
	private int _cacheRight;


	protected void computePaddingDisplayFullscreen() {
		_enableHorizontalPaddingDraw = false;
		_enableVerticalPaddingDraw = false;
		_pageVerticalPadding = 0;
		_pageHorizontalPadding = 0;
		// Fullscreen resets the scale to 1 and the padding to zero, and the bounds stay at the
		// parent size.
		_screenFitScale = 1;
	}
}
