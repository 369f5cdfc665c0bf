/*
 * Drives the scrolling, zooming and page-navigation animations of a LayoutContainer. It runs
 * several AnimationMultiple instances and writes each frame's values back into the container's
 * bounds origin, scale or bottom offset. Fling, snap, move-to, zoom, zoom-to and bottom-offset
 * animations all report to the shared _globalAnimListener. That listener lowers rendering quality
 * while they run, restores quality, limits and tile loading afterwards, and forwards events to one
 * optional external listener. The navigation animation reports to the manager itself and
 * interpolates x, y and scale together. When any animation ends or stops, the manager broadcasts
 * it through DispatchListenersManager.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer.OnAnimationEndedListener;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener.Consolidator;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;

/**
 * Implements AnimationMultipleListener to receive the callbacks of _animationNavigation. Every
 * other animation is wired to _globalAnimListener in the constructor.
 */
public class LayoutContainerAnimManager implements AnimationMultipleListener {
	private static final String LOG_TAG = "LayoutContainerAnimManager";
	private LayoutContainer _layoutContainer;
	private AnimationMultiple _animationFling;
	private AnimationMultiple _animationSnap;
	private AnimationMultiple _animationMoveTo;
	private AnimationMultiple _animationZoom;
	private AnimationMultiple _animationZoomTo;
	private AnimationMultiple _animationBottomOffset;
	private AnimationMultiple _animationNavigation;
	/**
	 * Single external listener that receives the forwarded started, changed and ended events. It
	 * is replaced by setAnimationMultipleListener, and displayZoneAtScreen installs
	 * _displayZoneAtScreenListener here.
	 */
	private AnimationMultipleListener _animationMultipleListener;
	/**
	 * Set when a navigation animation starts. It is cleared by restoreState when any animation
	 * other than snap or fling ends or stops. While it is set, fling, move-to and snap frames skip
	 * applyLimit.
	 */
	private boolean _isAnimatedNavigation;
	/**
	 * Three-slot value arrays passed to AnimationMultiple. Zoom-to fills them as (scale, focus x,
	 * focus y); navigation fills them as (x, y, scale).
	 */
	private float[] _fromVal, _toVal, _tempVal;
	// animation params
	private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
	private static float ALPHA = 800;
	private static float START_TENSION = 0.4f;

	public LayoutContainerAnimManager(LayoutContainer layoutContainer) {
		_layoutContainer = layoutContainer;
		_animationMultipleListener = null;
		_isAnimatedNavigation = false;

		// Each animation gets its own easing. Fling decelerates quadratically; all the others use
		// a cubic ease-out.
		_animationFling = new AnimationMultiple();
		_animationFling.setAnimationEasing(Easing.QUADRATIC_OUT);
		_animationFling.addAnimationMultipleListener(_globalAnimListener);

		_animationSnap = new AnimationMultiple();
		_animationSnap.setAnimationEasing(Easing.CUBIC_OUT);
		_animationSnap.addAnimationMultipleListener(_globalAnimListener);

		_animationMoveTo = new AnimationMultiple();
		_animationMoveTo.setAnimationEasing(Easing.CUBIC_OUT);
		_animationMoveTo.addAnimationMultipleListener(_globalAnimListener);

		_animationZoom = new AnimationMultiple();
		_animationZoom.setAnimationEasing(Easing.CUBIC_OUT);
		_animationZoom.addAnimationMultipleListener(_globalAnimListener);

		_animationZoomTo = new AnimationMultiple();
		_animationZoomTo.setAnimationEasing(Easing.CUBIC_OUT);
		_animationZoomTo.addAnimationMultipleListener(_globalAnimListener);

		_animationBottomOffset = new AnimationMultiple();
		_animationBottomOffset.setAnimationEasing(Easing.CUBIC_OUT);
		_animationBottomOffset.addAnimationMultipleListener(_globalAnimListener);

		_animationNavigation = new AnimationMultiple();
		// Unlike the others, navigation frames go to this class's own callbacks, which move and
		// scale in one step.
		_animationNavigation.addAnimationMultipleListener(this);
		_animationNavigation.setAnimationEasing(Easing.CUBIC_OUT);

		_fromVal = new float[3];
		_toVal = new float[3];
		_tempVal = new float[3];
	}

	/**
	 * True if fling, snap, move-to, zoom, bottom-offset or navigation is running.
	 * displayZoneAtScreen checks this before starting its own move.
	 */
	public boolean isRunning() {
		return _animationFling.isAnimationRunning() || _animationSnap.isAnimationRunning() || _animationMoveTo.isAnimationRunning() || _animationZoom.isAnimationRunning() || _animationBottomOffset.isAnimationRunning() || _animationNavigation.isAnimationRunning();
	}

	/**
	 * Animates the bottom offset from its current value down to 0 over 750 ms. Both channels carry
	 * the same values and only values[0] is applied. A running offset animation is stopped first,
	 * so the new one starts from wherever the last one left the offset.
	 */
	public void startAnimationRemoveBottomOffset() {
		if (_layoutContainer.getBottomOffset() != 0) {
			stopAnimationRemoveBottomOffset();
			_animationBottomOffset.startAnimation((float) _layoutContainer.getBottomOffset(), 0, (float) _layoutContainer.getBottomOffset(), 0, 750);
		}
	}

	public void stopAnimationRemoveBottomOffset() {
		if (_animationBottomOffset.isAnimationRunning()) {
			_animationBottomOffset.stopAnimation();
		}
	}

	/**
	 * Computes a fling target from the gesture velocity, optionally clamps it to the current page
	 * of a spread, then animates the origin there.
	 */
	public void startAnimationFling(float velocityX, float velocityY) {
		stopAnimationFling();

		// Example: velocities (1200, 1600) give a speed of 2000. Then 0.4*2000/800 = 1, so l = 0,
		// duration = 1000 ms and totalDistance = 800 px. At speed 0, l is negative infinity, so
		// both duration and distance become 0.
		float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
		double l = Math.log(START_TENSION * velocity / ALPHA);
		int duration = (int) (1000.0 * Math.exp(l / (DECELERATION_RATE - 1.0)));
		float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
		float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;
		int totalDistance = (int) (ALPHA * Math.exp(DECELERATION_RATE / (DECELERATION_RATE - 1.0) * l));

		Rect bounds = _layoutContainer.getBounds();

		// The distance is split along the unit direction of the velocity. In the example,
		// coefficients 0.6 and 0.8 move the origin by 480 and 640.
		int finalX = (int) (bounds.origin.x + Math.round(totalDistance * coeffX));
		int finalY = (int) (bounds.origin.y + Math.round(totalDistance * coeffY));

		Page pageModel = _layoutContainer.getPageModel();

		// Clamping applies only to a non-empty Spread shown unscaled, and only when the container
		// reports that the current spread can snap.
		if ((pageModel instanceof Spread) && (!((Spread) pageModel).getPages().isEmpty())) {
			if (!_layoutContainer.isScaled()) {
				// check if we can snap
				if (_layoutContainer.currentSpreadCanSnap()) {
					int currentPageIndex = _layoutContainer.getCurrentPageIndexInSpread();
					Page currentPage = ((Spread) pageModel).getPages().get(currentPageIndex);
					double screenFitScale = _layoutContainer.getScreenFitScale();
					double pageWidth = currentPage.getSize().width * screenFitScale * _layoutContainer.getScale();
					double newX = ((Spread) pageModel).getXPositionForPage(currentPageIndex);
					Rect parentBounds = _layoutContainer.getParentBounds();
					newX *= _layoutContainer.getScale() * screenFitScale;
					int unclampedFinalX = finalX;
					// -newX is the origin that aligns the current page's left edge with the
					// parent's left edge. The second bound aligns the page's right edge with the
					// parent's right edge, within one pixel. The fling therefore cannot carry past
					// either edge of the current page.
					finalX = (int) Math.min(finalX, -newX);
					finalX = (int) Math.max(finalX, -Math.round(newX + pageWidth - parentBounds.size.width - 1));
					// Shortens the duration in proportion to the travel left after clamping, with
					// a floor of 200 ms. Example: 1000 ms over 800 px clamped to 200 px gives 250
					// ms.
					duration = Math.max((int) (duration * Math.abs(bounds.origin.x - finalX) / Math.abs(bounds.origin.x - unclampedFinalX)), 200);
				}
			}
		}

		_animationFling.startAnimation((float) bounds.origin.x, finalX, (float) bounds.origin.y, finalY, duration);
	}

	public void stopAnimationFling() {
		if (_animationFling.isAnimationRunning()) {
			_animationFling.stopAnimation();
		}
	}

	/**
	 * Animates the origin horizontally so a page of the spread lines up with the parent. It
	 * ignores the call while a snap is running and treats the page model as a Spread.
	 */
	public void startAnimationSnap(float velocityX, float velocityY, GestureDirection direction) {

		if (!_animationSnap.isAnimationRunning()) {

			int currentPageIndex = _layoutContainer.getCurrentPageIndexInSpread();
			int nextPageIndex = currentPageIndex;

			Page pageModel = _layoutContainer.getPageModel();

			double screenFitScale = _layoutContainer.getScreenFitScale();

			boolean gotoForward = false;

			Rect bounds = _layoutContainer.getBounds();
			Rect parentBounds = _layoutContainer.getParentBounds();

			// With no velocity, the gesture direction picks the neighbour. Left targets the next
			// index and Right targets the previous one, which sets gotoForward.
			if (velocityX == 0 && velocityY == 0) {
				if (direction == GestureDirection.Left) {
					gotoForward = false;
					nextPageIndex = currentPageIndex + 1;
				} else if (direction == GestureDirection.Right) {
					gotoForward = true;
					nextPageIndex = currentPageIndex - 1;
				}

				nextPageIndex = Math.max(Math.min(nextPageIndex, ((Spread) pageModel).getPages().size() - 1), 0);

				Page currentPage = ((Spread) pageModel).getPages().get(nextPageIndex);
				double pageWidth = currentPage.getSize().width * screenFitScale * _layoutContainer.getScale();
				double nextX = ((Spread) pageModel).getXPositionForPage(nextPageIndex) * screenFitScale;

				// bounds.origin.x + nextX is the target page's left edge on screen. The index goes
				// back to the current page when the target is wider than the parent and that edge
				// is less than half a parent width from the left.
				if (pageWidth > parentBounds.size.width && Math.abs(bounds.origin.x + nextX) < (parentBounds.size.width / 2.0)) {
					gotoForward = false;
					nextPageIndex = currentPageIndex;
				} else if (pageWidth < parentBounds.size.width) {
					if (gotoForward && Math.abs(bounds.origin.x + nextX) > pageWidth / 2.0) {
						gotoForward = false;
						nextPageIndex = currentPageIndex;
					} else if (!gotoForward && (parentBounds.size.width - Math.abs(bounds.origin.x + nextX)) < (pageWidth / 2.0)) {
						gotoForward = true;
						nextPageIndex = currentPageIndex;
					}
				} else {
					nextPageIndex = currentPageIndex;
				}
			} else {
				// With a velocity, only a horizontal speed beyond 700 in either direction changes
				// page. Positive targets the previous page, negative the next one, and anything
				// slower stays put.
				if (velocityX > 700) {
					gotoForward = true;
					nextPageIndex = currentPageIndex - 1;
				} else if (velocityX < -700) {
					gotoForward = false;
					nextPageIndex = currentPageIndex + 1;
				}
			}

			// Keeps the index within the spread. Example: from page 2 of three, moving to the next
			// page gives 3, which is clamped back to 2.
			nextPageIndex = Math.max(Math.min(nextPageIndex, ((Spread) pageModel).getPages().size() - 1), 0);

			double newX = ((Spread) pageModel).getXPositionForPage(nextPageIndex);
			newX *= screenFitScale;
			// When moving back to a page wider than the parent, the page's right edge is aligned
			// with the parent's right edge instead of its left edge. Example: page 1500 and parent
			// 1000 shift the target by 500.
			if (gotoForward) {
				Page currentPage = ((Spread) pageModel).getPages().get(nextPageIndex);
				double pageWidth = currentPage.getSize().width * screenFitScale;
				if (pageWidth > parentBounds.size.width) {
					newX += pageWidth - parentBounds.size.width;
				}
			}

			PageDisplay currentPageDisplay = _layoutContainer.getPageDisplayMode();
			// In both smart-fit modes, when the current page is the last one of the spread, the
			// left padding is added to the target offset.
			if ((currentPageDisplay == PageDisplay.PageDisplaySmartFit || currentPageDisplay == PageDisplay.PageDisplaySmartFitCenter)
					&& (((Spread) pageModel).getPages().size() - 1) == currentPageIndex) {
				newX += _layoutContainer.getPaddingLeft();
			}

			// The duration scales with travel relative to the container width. Moving half the
			// width takes 500 ms; no travel gives 0 ms.
			int duration = (int) ((Math.abs(-newX - bounds.origin.x) / bounds.size.width) * 1000);
			// Only x changes; y is animated from its current value to itself.
			_animationSnap.startAnimation((float) bounds.origin.x, (float) -newX, (float) bounds.origin.y, (float) bounds.origin.y, duration);
		}
	}

	public void stopAnimationSnap() {
		if (_animationSnap.isAnimationRunning()) {
			_animationSnap.stopAnimation();
		}
	}

	/**
	 * Moves the origin to an absolute position over 750 ms. Unlike the timed overload below, it
	 * leaves a running navigation animation alone.
	 */
	public void startAnimationMoveTo(float moveX, float moveY) {
		stopAnimationMoveTo();
		Rect bounds = _layoutContainer.getBounds();
		_animationMoveTo.startAnimation((float) bounds.origin.x, moveX, (float) bounds.origin.y, moveY, 750);
	}

	public void startAnimationMoveTo(float moveX, float moveY, int duration) {
		stopAnimationMoveTo();
		stopAnimationNavigation();
		Rect bounds = _layoutContainer.getBounds();
		_animationMoveTo.startAnimation((float) bounds.origin.x, moveX, (float) bounds.origin.y, moveY, duration);
	}

	public void stopAnimationMoveTo() {
		if (_animationMoveTo.isAnimationRunning()) {
			_animationMoveTo.stopAnimation();
		}
	}

	/**
	 * Animates the scale alone through _animationZoom. Only values[0] reaches setScale.
	 */
	public void startAnimationZoomTo(double zoomTo) {
		stopAnimationZoomTo();

		double zoomFrom = _layoutContainer.getScale();

		_animationZoom.startAnimation((float) zoomFrom, (float) zoomTo, (float) zoomFrom, (float) zoomTo, 750);
	}

	/**
	 * Animates the scale through _animationZoomTo while the focus point stays fixed. Each frame
	 * calls setScale with the scale and the unchanged x and y.
	 */
	public void startAnimationZoomTo(double zoomTo, double x, double y) {
		stopAnimationZoomTo();

		double zoomFrom = _layoutContainer.getScale();

		_fromVal[0] = (float) zoomFrom;
		_fromVal[1] = (float) x;
		_fromVal[2] = (float) y;

		_toVal[0] = (float) zoomTo;
		_toVal[1] = (float) x;
		_toVal[2] = (float) y;

		_animationZoomTo.startAnimation(_fromVal, _toVal, _tempVal, 750);
	}

	/**
	 * Stops both zoom animations, since either one may be driving the scale.
	 */
	public void stopAnimationZoomTo() {
		if (_animationZoom.isAnimationRunning()) {
			_animationZoom.stopAnimation();
		}
		if (_animationZoomTo.isAnimationRunning()) {
			_animationZoomTo.stopAnimation();
		}
	}

	public void startAnimationMoveToRect(Rect relativeRect, double zoom) {
		startAnimationMoveToRect(relativeRect, zoom, true);
	}

	/**
	 * Start an animation to move page
	 * 
	 * @param relativeRect
	 * @param zoom
	 */
	public void startAnimationMoveToRect(Rect relativeRect, double zoom, boolean limitToLayoutContainerZoom) {
		// Converts the relative rectangle into screen coordinates at the requested zoom.
		Rect screenRect = _layoutContainer.computeRelativeRectToScreen(relativeRect, zoom, limitToLayoutContainerZoom);

		Rect parentBounds = _layoutContainer.getParentBounds();

		// Caps the zoom at the container's maximum only when limiting is requested, and never lets
		// it fall below 1.
		double scaleDest = zoom;
		if (limitToLayoutContainerZoom && scaleDest > _layoutContainer.getZoomMax()) {
			scaleDest = _layoutContainer.getZoomMax();
		} else if (scaleDest < 1) {
			scaleDest = 1;
		}

		// Starts loading tiles for the destination area before the move begins.
		_layoutContainer.preloadPDFTiles(screenRect);

		// reelX and reelY are the offsets that centre the rectangle in the parent. Example: parent
		// width 1000 and a rect at x 1200 with width 400 give reelX 900. The rect then spans
		// 300..700 on screen.
		double reelX = screenRect.origin.x - ((parentBounds.size.width - screenRect.size.width) / 2.0);
		double reelY = screenRect.origin.y - ((parentBounds.size.height - screenRect.size.height) / 2.0);
		startAnimationMoveTo(-reelX, -reelY, scaleDest, true);
	}

	/**
	 * Starts a 750 ms navigation animation of x, y and scale. Limits are disabled first so the
	 * container does not clamp during the move; the target is clamped here instead. Tile loading
	 * stops until restoreState resumes it at the end.
	 */
	public void startAnimationMoveTo(double moveX, double moveY, double zoom, boolean fromRelativeRect) {
		_layoutContainer.disableLimit();
		Point newOrigin = applyLimitToTransformation(moveX, moveY, zoom, fromRelativeRect);

		stopAnimationNavigation();
		_layoutContainer.stopPDFTile();
		Rect bounds = _layoutContainer.getBounds();
		double scale = _layoutContainer.getScale();

		_fromVal[0] = (float) bounds.origin.x;
		_fromVal[1] = (float) bounds.origin.y;
		_fromVal[2] = (float) scale;

		_toVal[0] = (float) newOrigin.x;
		_toVal[1] = (float) newOrigin.y;
		_toVal[2] = (float) zoom;

		// Keeps fling, move-to and snap frames from applying limits while this navigation runs.
		_isAnimatedNavigation = true;

		_layoutContainer.onAnimationStart(bounds.origin.x, bounds.origin.y, newOrigin.x, newOrigin.y, scale, zoom);
		_animationNavigation.startAnimation(_fromVal, _toVal, _tempVal, 750);
	}

	/**
	 * Converts a rectangle given as fractions of the original content size into pixels, then
	 * centres it at the clamped zoom over the given time. Example: (0.5, 0.25, 0.25, 0.25) on
	 * 800x1200 content at zoom 2 gives x 800, y 600, width 400 and height 600.
	 */
	public void startAnimationMoveToRect(Rect relativeRect, double zoom, int time) {
		Rect parentBounds = _layoutContainer.getParentBounds();

		// get content size
		double contentWidth = _layoutContainer.getOriginalSize().width;
		double contentHeight = _layoutContainer.getOriginalSize().height;

		// compute absolute rect
		double x = relativeRect.origin.x * contentWidth;
		double y = relativeRect.origin.y * contentHeight;
		double width = relativeRect.size.width * contentWidth;
		double height = relativeRect.size.height * contentHeight;

		double scaleDest = zoom;
		if (scaleDest > _layoutContainer.getZoomMax()) {
			scaleDest = _layoutContainer.getZoomMax();
		} else if (scaleDest < 1) {
			scaleDest = 1;
		}
		x *= scaleDest;
		y *= scaleDest;
		width *= scaleDest;
		height *= scaleDest;

		// Page padding scales with the zoom. Half of the bottom offset is added to y without
		// scaling.
		x += _layoutContainer.getPageHorizontalPadding() * scaleDest;
		y += _layoutContainer.getPageVerticalPadding() * scaleDest;
		y += _layoutContainer.getBottomOffset() / 2.0f;

		double reelX = x - (parentBounds.size.width - width) / 2.0;
		double reelY = y - (parentBounds.size.height - height) / 2.0;
		startAnimationMoveTo(-reelX, -reelY, scaleDest, time, true);
	}

	/**
	 * Differs from the 750 ms variant only in taking the duration as a parameter and in leaving
	 * tile loading running.
	 */
	public void startAnimationMoveTo(double moveX, double moveY, double zoom, int time, boolean fromRect) {
		_layoutContainer.disableLimit();
		Point newOrigin = applyLimitToTransformation(moveX, moveY, zoom, fromRect);

		stopAnimationNavigation();

		Rect bounds = _layoutContainer.getBounds();
		double scale = _layoutContainer.getScale();
		_fromVal[0] = (float) bounds.origin.x;
		_fromVal[1] = (float) bounds.origin.y;
		_fromVal[2] = (float) scale;

		_toVal[0] = (float) newOrigin.x;
		_toVal[1] = (float) newOrigin.y;
		_toVal[2] = (float) zoom;

		_isAnimatedNavigation = true;

		_layoutContainer.onAnimationStart(bounds.origin.x, bounds.origin.y, newOrigin.x, newOrigin.y, scale, zoom);
		_animationNavigation.startAnimation(_fromVal, _toVal, _tempVal, time);
	}

	/**
	 * Clamps a candidate origin for a target scale so the content stays within the parent. It
	 * returns the candidate's position unless fitting, centring or padding rules move it.
	 * scaleFactor rescales the container's scroll limit from the current scale to the target
	 * scale.
	 */
	public Point applyLimitToTransformation(double x, double y, double scale, boolean fromRelativeRect) {
		Point newOrigin = new Point();

		RectF parentBounds = _layoutContainer.getParentBounds().toRectF();
		Size parentSize = _layoutContainer.getParentBounds().size;

		double scaleFactor = scale / _layoutContainer.getScale();
		double finalX = x, finalY = y;

		// When zooming out to a position not derived from a rectangle, the candidate position is
		// itself multiplied by the target scale.
		if (scale < _layoutContainer.getScale() && !fromRelativeRect) {
			finalX *= scale;
			finalY *= scale;
		}

		float limitY = (float) (_layoutContainer.getScrollLimit().origin.y * scaleFactor);
		float limitX = (float) (_layoutContainer.getScrollLimit().origin.x * scaleFactor);

		// Content bounds at the target scale placed at the candidate origin, extended downward by
		// the bottom offset.
		RectF transformRect = new RectF((float) finalX, (float) finalY, (float) (_layoutContainer.getScrollLimit().size.width * scaleFactor + finalX), (float) (_layoutContainer.getScrollLimit().size.height * scaleFactor + finalY) + (float) _layoutContainer.getBottomOffset());

		double centerX = _layoutContainer.getParentBounds().getCenter().x;
		double centerY = _layoutContainer.getParentBounds().getCenter().y;

		// The rescaled limit rect is scaled again by the target scale about the parent's centre.
		// Its left and top are used when the content fits the parent.
		RectF scaledCenteredRect = new RectF(limitX, limitY, (float) (limitX + _layoutContainer.getScrollLimit().size.width * scaleFactor), (float) (limitY + _layoutContainer.getScrollLimit().size.height * scaleFactor));
		Matrix m = new Matrix();
		m.postScale((float) scale, (float) scale, (float) centerX, (float) centerY);
		m.mapRect(scaledCenteredRect);
		newOrigin = new Point(transformRect.left, transformRect.top);

		// compute min depending on horizontal padding
		if (transformRect.width() <= parentSize.width) {
			newOrigin.x = scaledCenteredRect.left;
		} else {
			// The page padding at the target scale is the margin allowed past each side. When
			// padding is drawn, the best layout padding at that scale is subtracted from it.
			float marginH = (float) (_layoutContainer.getPageHorizontalPadding() * scale);
			// check if the escape page will be displayed here
			if (_layoutContainer.isEnableHorizontalPaddingDraw())
				marginH -= _layoutContainer.getBestLayoutHorizontalPaddingAtScale(scale);
			// A gap would show on the left, so the content is pinned at -marginH. If the content
			// without its margins is narrower than the parent, it is centred instead. Example:
			// parent 1000, content 1200 and margin 150 leave 900 inside, so x = -150 + 50 = -100.
			if ((transformRect.left + marginH) > parentBounds.left) {
				newOrigin.x = -marginH;
				if ((transformRect.width() - 2 * marginH) < parentBounds.width()) {
					newOrigin.x = newOrigin.x + ((parentBounds.width() - (transformRect.width() - 2 * marginH)) / 2);
				}
			}
			// Mirror of the left check. A gap on the right pins the content's right margin to the
			// parent's right edge, again centring narrow inner content.
			if ((transformRect.right - marginH) < parentBounds.right) {
				newOrigin.x = parentBounds.right - transformRect.width() + marginH;
				if ((transformRect.width() - 2 * marginH) < parentBounds.width()) {
					newOrigin.x = newOrigin.x - ((parentBounds.width() - (transformRect.width() - 2 * marginH)) / 2);
				}
			}

			// A result still to the right of limitX gets limitX added.
			if (newOrigin.x > limitX) {
				newOrigin.x += limitX;
			}
		}

		// The vertical fit test uses the centred rect's height, which leaves out the bottom offset
		// included in transformRect.
		if (scaledCenteredRect.height() <= parentSize.height) {
			newOrigin.y = scaledCenteredRect.top;
		} else {
			float marginV = (float) (_layoutContainer.getPageVerticalPadding() * scale);

			// check if the escape page will be displayed here
			if (_layoutContainer.isEnableVerticalPaddingDraw())
				marginV -= _layoutContainer.getBestLayoutVerticalPaddingAtScale(scale);

			// Same pinning and centring as horizontally, applied to the top and bottom with the
			// vertical padding.
			if ((transformRect.top + marginV) > parentBounds.top) {
				newOrigin.y = -marginV;
				if ((transformRect.height() - 2 * marginV) < parentBounds.height()) {
					newOrigin.y = newOrigin.y + ((parentBounds.height() - (transformRect.height() - 2 * marginV)) / 2);
				}
			}
			if ((transformRect.bottom - marginV) < parentBounds.bottom) {
				newOrigin.y = parentBounds.bottom - transformRect.height() + marginV;
				if ((transformRect.height() - 2 * marginV) < parentBounds.height()) {
					newOrigin.y = newOrigin.y - ((parentBounds.height() - (transformRect.height() - 2 * marginV)) / 2);
				}
			}

			if (newOrigin.y > limitY) {
				newOrigin.y += limitY;
			}
		}

		return newOrigin;
	}

	public void stopAnimationNavigation() {
		if (_animationNavigation.isAnimationRunning()) {
			_animationNavigation.stopAnimation();
		}
	}

	/**
	 * Lets callers avoid stacking a second snap; startAnimationSnap also ignores calls while one
	 * runs.
	 */
	public boolean animationIsAlreadySnapping() {
		return _animationSnap.isAnimationRunning();
	}

	/**
	 * Shared callbacks for every animation except navigation. The sender identifies which
	 * animation fired.
	 */
	private AnimationMultipleListener _globalAnimListener = new AnimationMultipleListener() {

		@Override
		public void onAnimationMultipleStarted(Object sender) {
			// Lowers rendering quality for the duration of the animation; restoreState raises it
			// again.
			_layoutContainer.disableQuality();
			LayoutContainerAnimManager.this.performAnimationMultipleStarted(LayoutContainerAnimManager.this);
		}

		@Override
		public void onAnimationMultipleEnded(Object sender) {
			restoreState(sender);
			LayoutContainerAnimManager.this.performAnimationMultipleEnded(LayoutContainerAnimManager.this);
			dispacthAnimationEndedOrStopped(sender);
		}

		// Runs on both end and stop. It re-enables quality and limits for every animation, but
		// only animations other than snap and fling resume tiles and clear the navigation flag. It
		// then ends the Fling gesture in every case.
		private void restoreState(Object sender) {
			_layoutContainer.enableQuality();
			_layoutContainer.enableLimit();

			if (sender != _animationSnap && sender != _animationFling) {
				_layoutContainer.resumePDFTile();
				_isAnimatedNavigation = false;
			}

			_layoutContainer.endGesture(GestureType.Fling);
		}

		@Override
		public void onAnimationMultipleChanged(Object sender, float[] values) {
			// These three animations move the origin. Frames that match the current origin are
			// skipped.
			if (sender == _animationFling || sender == _animationMoveTo || sender == _animationSnap) {
				if (_layoutContainer.getBounds().origin.x != values[0] || _layoutContainer.getBounds().origin.y != values[1]) {
					double previousX = _layoutContainer.getBounds().origin.x, previousY = _layoutContainer.getBounds().origin.y;

					_layoutContainer.getBounds().origin.x = values[0];
					_layoutContainer.getBounds().origin.y = values[1];
					if (!_isAnimatedNavigation) {
						_layoutContainer.applyLimit();
					}

					// If applyLimit pushed the origin back to where it was before this frame, the
					// content is against a limit, so the sender is stopped rather than left
					// running without visible movement.
					if (previousX == _layoutContainer.getBounds().origin.x && previousY == _layoutContainer.getBounds().origin.y) {
						((AnimationMultiple) sender).stopAnimation();
					}
				}
			} else if (sender == _animationZoom) {
				_layoutContainer.setScale(values[0]);
			} else if (sender == _animationZoomTo) {
				_layoutContainer.setScale(values[0], values[1], values[2]);
			} else if (sender == _animationBottomOffset) {
				_layoutContainer.setBottomOffset((int) values[0]);
			}

			// Every frame is forwarded to the external listener, with the manager as sender.
			LayoutContainerAnimManager.this.performAnimationMultipleChanged(LayoutContainerAnimManager.this, values);
		}

		@Override
		public void onAnimationMultipleStopped(Object sender) {
			restoreState(sender);
			// Stops are forwarded only when the display-zone listener is installed, so it can
			// reactivate the event well. Other external listeners receive no stop event.
			if (_animationMultipleListener == _displayZoneAtScreenListener) {
				_displayZoneAtScreenListener.onAnimationMultipleStopped(sender);
			}
			dispacthAnimationEndedOrStopped(sender);
		}
	};

	/**
	 * Reactivates the event well when the animation started by displayZoneAtScreen ends or is
	 * stopped. This undoes the desactivate call made there.
	 */
	AnimationMultipleListener _displayZoneAtScreenListener = new AnimationMultipleListener() {

		@Override
		public void onAnimationMultipleStopped(Object sender) {
			EventWellLayout.getInstance(_layoutContainer.getContext()).activate();
		}

		@Override
		public void onAnimationMultipleStarted(Object sender) {

		}

		@Override
		public void onAnimationMultipleEnded(Object sender) {
			EventWellLayout.getInstance(_layoutContainer.getContext()).activate();
		}

		@Override
		public void onAnimationMultipleChanged(Object sender, float[] values) {

		}
	};

	@Override
	public void onAnimationMultipleStarted(Object sender) {
		// Runs the shared start handling, which lowers quality and notifies the external listener.
		// Limits are then disabled for the navigation.
		_globalAnimListener.onAnimationMultipleStarted(sender);
		_layoutContainer.disableLimit();
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		// Navigation values are ordered (x, y, scale). The origin is written before
		// setScaleFromOrigin applies the scale.
		_layoutContainer.getBounds().origin.x = values[0];
		_layoutContainer.getBounds().origin.y = values[1];
		_layoutContainer.setScaleFromOrigin(values[2]);

		// Here the navigation animation itself is passed as sender, whereas the shared listener
		// passes the manager.
		performAnimationMultipleChanged(sender, values);
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
		// Reuses the shared end handling: restoreState resumes tiles and clears the navigation
		// flag, and the ended event is dispatched. It then re-enables limits and preloads tiles
		// with a null rect.
		_globalAnimListener.onAnimationMultipleEnded(sender);
		_layoutContainer.enableLimit();
		_layoutContainer.preloadPDFTiles(null);
	}

	/**
	 * Replaces any previous listener; only one external listener is held at a time.
	 */
	public synchronized void setAnimationMultipleListener(AnimationMultipleListener animationMutlipleListener) {
		this._animationMultipleListener = animationMutlipleListener;
	}

	/**
	 * DISPATCH onAnimationMultipleStarted
	 * 
	 * @param sender
	 */
	public synchronized void performAnimationMultipleStarted(final Object sender) {
		if (_animationMultipleListener != null) {
			_animationMultipleListener.onAnimationMultipleStarted(sender);
		}
	}

	/**
	 * DISPATCH onAnimationMultipleChanged
	 * 
	 * @param sender
	 * @param values
	 */
	public synchronized void performAnimationMultipleChanged(final Object sender, final float[] values) {
		if (_animationMultipleListener != null) {
			_animationMultipleListener.onAnimationMultipleChanged(sender, values);
		}
	}

	/**
	 * DISPATCH onAnimationMultipleEnded
	 * 
	 * @param sender
	 */
	public synchronized void performAnimationMultipleEnded(final Object sender) {
		if (_animationMultipleListener != null) {
			_animationMultipleListener.onAnimationMultipleEnded(sender);
		}
	}

	/**
	 * Dispatch the event
	 * 
	 * @param sender
	 */
	public synchronized void dispacthAnimationEndedOrStopped(final Object sender) {
		// Publishes two events: one that the container's animation ended, and one with the
		// container's current page index in its spread for page-visibility consolidation.
		DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnAnimationEndedListener>(OnAnimationEndedListener.class) {

			@Override
			public void dispatch(final LayoutContainer.OnAnimationEndedListener listener) {
				listener.onAnimationEnded(_layoutContainer);
			}
		});

		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener.Consolidator>(Consolidator.class) {

			@Override
			public void dispatch(Consolidator listener) {
				listener.onPagePositionLocationSpreadEvent(_layoutContainer, _layoutContainer.getCurrentPageIndexInSpread());
			}
		});
	}

	@Override
	public void onAnimationMultipleStopped(Object sender) {
		// A stopped navigation goes through the shared ended path. External listeners therefore
		// see onAnimationMultipleEnded, and no tile preload follows.
		_globalAnimListener.onAnimationMultipleEnded(sender);
		_layoutContainer.enableLimit();
	}

	/**
	 * Scrolls just far enough for rectToDisplay to become fully visible. The origin is treated as
	 * a negative scroll, so absolute values are compared against a viewport of the parent's size.
	 */
	public void displayZoneAtScreen(Rect rectToDisplay) {
		Rect LayoutContainerBounds = _layoutContainer.getBounds();
		Rect LayoutContainerParentBounds = _layoutContainer.getParentBounds();
		Rect visibleRect = new Rect(LayoutContainerBounds.origin.x, LayoutContainerBounds.origin.y, LayoutContainerParentBounds.size.width, LayoutContainerParentBounds.size.height);
		Rect rectFinal = new Rect(visibleRect);

		boolean needToAnimated = false;

		// Display left
		if (Math.abs(rectToDisplay.origin.x) < Math.abs(visibleRect.origin.x)) {
			rectFinal.origin.x = -Math.abs(rectToDisplay.origin.x);
			needToAnimated = true;
		}

		// Display top
		if (Math.abs(rectToDisplay.origin.y) < Math.abs(visibleRect.origin.y)) {
			rectFinal.origin.y = -Math.abs(rectToDisplay.origin.y);
			needToAnimated = true;
		}

		// Display right
		if (Math.abs(rectToDisplay.origin.x) + rectToDisplay.size.width > Math.abs(visibleRect.origin.x) + visibleRect.size.width) {
			// The move is computed from the already-adjusted origin. Example: visible span
			// 200..1200 (origin -200) and a rect from 1100 to 1400 give a new origin of -200 - 200
			// = -400.
			rectFinal.origin.x = rectFinal.origin.x - (Math.abs(rectToDisplay.origin.x) + rectToDisplay.size.width - (Math.abs(visibleRect.origin.x) + visibleRect.size.width));
			needToAnimated = true;
		}

		// Display bottom
		if (Math.abs(rectToDisplay.origin.y) + rectToDisplay.size.height > Math.abs(visibleRect.origin.y) + visibleRect.size.height) {
			rectFinal.origin.y = rectFinal.origin.y - (Math.abs(rectToDisplay.origin.y) + rectToDisplay.size.height - (Math.abs(visibleRect.origin.y) + visibleRect.size.height));
			needToAnimated = true;
		}

		// start animation if needed:
		if (needToAnimated && !isRunning()) {
			setAnimationMultipleListener(_displayZoneAtScreenListener);
			EventWellLayout.getInstance(_layoutContainer.getContext()).desactivate();
			startAnimationMoveTo((float) rectFinal.origin.x, (float) rectFinal.origin.y, 300);
		}
	}
	
	/**
	 * Stops all seven animations; each stop triggers its own callbacks.
	 */
	public void stopAllAnimations() {
		if (_animationBottomOffset.isAnimationRunning())
			_animationBottomOffset.stopAnimation();
		
		if (_animationFling.isAnimationRunning())
			_animationFling.stopAnimation();
		
		if (_animationMoveTo.isAnimationRunning())
			_animationMoveTo.stopAnimation();
		
		if (_animationNavigation.isAnimationRunning())
			_animationNavigation.stopAnimation();
		
		if (_animationSnap.isAnimationRunning())
			_animationSnap.stopAnimation();
		
		if (_animationZoom.isAnimationRunning())
			_animationZoom.stopAnimation();
		
		if (_animationZoomTo.isAnimationRunning())
			_animationZoomTo.stopAnimation();
	}
	
	/**
	 * Additional listeners get navigation events alongside the manager's own handling.
	 */
	public void addNavigationAnimationListener(AnimationMultipleListener listener){
		if (_animationNavigation != null)
			_animationNavigation.addAnimationMultipleListener(listener);
	}
	
	public void removeNavigationAnimationListener(AnimationMultipleListener listener){
		if (_animationNavigation != null)
			_animationNavigation.removeAnimationMultipleListener(listener);
	}
}
