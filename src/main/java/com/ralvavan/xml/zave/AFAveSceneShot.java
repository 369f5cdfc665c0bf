/*
 * Describes one shot: a rectangle inside its scene, wait, move and zoom times with easing codes,
 * an alignment and a transition type, the last two taken from the constants below. getCamCoord
 * turns the rectangle into a camera position by scaling it through the scene rectangle and page
 * size. It then shifts the position along one axis for alignment when the shot's aspect differs
 * from AFAveDevice.screenRatio. shotRatio is computed and cached on the first getCamCoord call.
 */
package com.ralvavan.xml.zave;

import android.graphics.RectF;

import com.ralvavan.playeranime.AFAveCamCoord;
import com.ralvavan.xml.screen.AveGlobalConstants;

public class AFAveSceneShot
{
	/**
	 * Alignment codes 100 to 105, stored in alignment and checked by getCamCoord.
	 */
	public static final int	AFAveSceneShotAlignmentNone		= 100;
	public static final int	AFAveSceneShotAlignmentTop		= 101;
	public static final int	AFAveSceneShotAlignmentBottom	= 102;
	public static final int	AFAveSceneShotAlignmentLeft		= 103;
	public static final int	AFAveSceneShotAlignmentRight	= 104;
	public static final int	AFAveSceneShotAlignmentMiddle	= 105;

	/**
	 * Transition type codes 230 to 235; new shots start as AFAveSceneShotWait.
	 */
	public static final int	AFAveSceneShotMove				= 231;
	public static final int	AFAveSceneShotParallel			= 230;
	public static final int	AFAveSceneShotWait				= 233;
	public static final int	AFAveSceneShotZoom				= 232;
	public static final int	AFAveSceneShotZoomAndMove		= 234;
	public static final int	AFAveSceneShotMoveAndZoom		= 235;

	public float			waitTime, moveTime, zoomTime;
	public int				alignment;
	public int				moveEasing						= AveGlobalConstants.AveEasingLinear;
	public int				zoomEasing						= AveGlobalConstants.AveEasingLinear;
	public int				transitionType;
	public RectF			shotRect;
	private int				_readertype						= AFAveCinematic.AFAVE_COMIC_READER;

	/**
	 * Zero means not yet computed; getCamCoord fills it once and reuses it afterwards.
	 */
	public float			shotRatio						= 0.0f;

	public AFAveSceneShot()
	{
		waitTime = 500.0f;
		moveTime = 500.0f;
		zoomTime = 500.0f;
		moveEasing = AveGlobalConstants.AveEasingLinear;
		zoomEasing = AveGlobalConstants.AveEasingLinear;
		transitionType = AFAveSceneShotWait;
		alignment = AFAveSceneShotAlignmentNone;
	}

	/**
	 * Copies timing, easing, alignment and type; the RectF is shared, not duplicated, and
	 * shotRatio and the reader type keep their defaults.
	 */
	public AFAveSceneShot(AFAveSceneShot shot) {
		waitTime = shot.getWaitTime();
		moveTime = shot.getMoveTime();
		zoomTime = shot.getZoomTime();
		shotRect = shot.getShotRect();
		alignment = shot.getAlignment();
		transitionType = shot.getTransitionType();
		moveEasing = shot.getMoveEasing();
		zoomEasing = shot.getZoomEasing();
	}

	/****************************************************************************************************************************************
	 * Getter/Setter
	 ****************************************************************************************************************************************/
	public void setTransitionType(int transitionType)
	{
		this.transitionType = transitionType;
	}

	public int getTransitionType()
	{
		return transitionType;
	}

	public float getWaitTime()
	{
		return waitTime;
	}

	public void setWaitTime(float _waitTime)
	{
		waitTime = _waitTime;
	}
	
	public int getMoveEasing()
	{
		return moveEasing;
	}

	public void setMoveEasing(int moveEasing)
	{
		this.moveEasing = moveEasing;
	}

	public int getZoomEasing()
	{
		return zoomEasing;
	}

	public void setZoomEasing(int zoomEasing)
	{
		this.zoomEasing = zoomEasing;
	}

	public float getMoveTime()
	{
		return moveTime;
	}

	public void setMoveTime(float _moveTime)
	{
		moveTime = _moveTime;
	}

	public float getZoomTime()
	{
		return zoomTime;
	}

	public void setZoomTime(float _zoomTime)
	{
		zoomTime = _zoomTime;
	}

	public RectF getShotRect()
	{
		return shotRect;
	}

	public void setShotRect(RectF _shotRect)
	{
		shotRect = _shotRect;
	}

	public int getAlignment()
	{
		return alignment;
	}

	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	/****************************************************************************************************************************************
	 * Description
	 ****************************************************************************************************************************************/
	public String toString()
	{
		return ("Shot " + getShotRect().toString()
				+ " wait=" + getWaitTime() + "  move=" + getMoveTime() + " (easing=" + moveEasing + ")  zoom=" + getZoomTime() + " (easing=" + zoomEasing + ")  type=" + transitionType);

	}

	/*****************************************************************************
	 * Getters
	 *****************************************************************************/
	public AFAveCamCoord getCamCoord(RectF sceneRect, AFAvePageReference page) {
		// Cached from the first sceneRect and page given; later calls with other arguments reuse
		// it. Example: a shot rect 0.5 wide and 1 high in a scene rect 1 wide and 0.5 high on a
		// 1000x1500 page gives (1*0.5*1500)/(0.5*1*1000) = 1.5.
		if (shotRatio == 0.0f) {
			shotRatio = (shotRect.height() * sceneRect.height() * page.getPageSize().getHeight())
					/ (shotRect.width() * sceneRect.width() * page.getPageSize().getWidth());
		}

		// The shot centre within the scene, in page units and negated; the scene's own left and
		// top are not added. With shot left 0.5 and width 0.5 in the example, tmpx =
		// -(0.25+0.5)*1*1000 = -750.
		float tmpx = -(shotRect.width() / 2.0f + shotRect.left) * sceneRect.width()
				* page.getPageSize().getWidth();

		float tmpy = -(shotRect.height() / 2.0f + shotRect.top)
				* sceneRect.height() * page.getPageSize().getHeight();

		float tmpz = 0;

		// When screenRatio is below shotRatio, the height sets the distance and left or right
		// alignment uses the horizontal slack. Otherwise the width sets it and top or bottom
		// alignment uses the vertical slack. The None and Middle alignments leave the centre
		// unchanged.
		if (AFAveDevice.screenRatio < shotRatio) {
			tmpz = -0.5f * shotRect.height() * sceneRect.height()
					* page.getPageSize().getHeight();

			if (alignment == AFAveSceneShotAlignmentRight) {
				// Shifts by half the spare width, which is the screen-shaped width at the shot's
				// height (750/screenRatio) minus the shot's 500. With screenRatio 1.0 that is
				// (750-500)/2 = 125, moving tmpx from -750 to -625.
				tmpx += ((1.0f / AFAveDevice.screenRatio)
						* shotRect.height() * sceneRect.height() * page
						.getPageSize().getHeight() - shotRect.width()
						* sceneRect.width() * page.getPageSize().getWidth()) / 2.0f;
			} else if (alignment == AFAveSceneShotAlignmentLeft) {
				tmpx -= ((1.0f / AFAveDevice.screenRatio)
						* shotRect.height() * sceneRect.height() * page
						.getPageSize().getHeight() - shotRect.width()
						* sceneRect.width() * page.getPageSize().getWidth()) / 2.0f;
			}
		} else {
			tmpz = -shotRect.width() * sceneRect.width()
					* page.getPageSize().getWidth() * 0.33f;

			if (alignment == AFAveSceneShotAlignmentTop) {
				// The same half-slack shift vertically: screenRatio times the shot width, minus
				// the shot height, halved.
				tmpy -= (AFAveDevice.screenRatio * shotRect.width()
						* sceneRect.width() * page.getPageSize().getWidth() - shotRect
						.height() * sceneRect.height() * page.getPageSize().getHeight()) / 2.0f;
			} else if (alignment == AFAveSceneShotAlignmentBottom) {
				tmpy += (AFAveDevice.screenRatio * shotRect.width()
						* sceneRect.width() * page.getPageSize().getWidth() - shotRect
						.height() * sceneRect.height() * page.getPageSize().getHeight()) / 2.0f;
			}
		}

		return new AFAveCamCoord(tmpx, tmpy, tmpz);
	}

	public void setReadertype(int _readertype) {
		this._readertype = _readertype;
	}

	public int getReadertype() {
		return _readertype;
	}
}
