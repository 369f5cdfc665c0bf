package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.List;

/**
 * This navigator provides an API to interact and customize navigation on the reader view
 */
public interface INavigator {




	//-----------------------------------------------------------------------------------------------------------------
	//												 REACH & SETTER
	//-----------------------------------------------------------------------------------------------------------------


	/**
	 * Reach ReaderView instance
	 * @return the current ReaderView or null
	 */
	ReaderView getReaderView();

	/**
	 * This method allows to ReaderView to send itself to some initialization method / object can be done
	 * Typically it will be called on view added to view hierarchy, once it is detectable
	 * @param readerView
	 */
	void setReaderView(ReaderView readerView);


	/**
	 * Reach NavigationManager instance
	 * @return the current NavigationManager or null
	 */
	INavigationManager getNavigationManager();

	/**
	 * This method allows to NavigationManager to send itself to some initialization method
	 * Typically it will be called on setReaderManager and on layoutContainer creation
	 * @param navigationManager
	 */
	void setNavigationManager(INavigationManager navigationManager);

	/**
	 * Set list of ReadingMotion
	 * @param readingMotions
	 */
	void setReadingMotions(List<ReadingMotion> readingMotions);

	/**
	 * Reach current list of ReadingMotion
	 * @return readingMotion list
	 */
	List<ReadingMotion> getReadingMotions();

	/**
	 * Set current ReadingMotion
	 * @param readingMotion
	 */
	void setCurrentRM(ReadingMotion readingMotion);

	/**
	 * Reach current ReadingMotion
	 * @return 	current ReadingMotion
	 */
	ReadingMotion getCurrentRM();

	/**
	 * This method reach current ReadingZone
	 * it is allowed to return null, case where there's no more ReadingZone in current ReadingMotion
	 * if readingMotion has a reference on current ReadingZone
	 * @return current ReadingZone
	 */
	ReadingZone getCurrentRZ();


	/**
	 * Set Current LayoutContainer
	 * @param layoutContainer
	 * @link {@link #getCurrentLayoutContainer()}
	 */
	void setCurrentLayoutContainer(LayoutContainer layoutContainer);

	/**
	 * Reach Current LayoutContainer
	 * @return current LayoutContainer
	 */
	LayoutContainer getCurrentLayoutContainer();

	/**
	 * Set last ReadingMotion getting reached before switching page
	 * @param lastRM
	 */
	void setLastRM(ReadingMotion lastRM);

	/**
	 * return last ReadingMotion reached
	 * @return ReadingMotion
	 */
	ReadingMotion getLastRM();





	//-----------------------------------------------------------------------------------------------------------------
	//												NAVIGATION CONTROL
	//-----------------------------------------------------------------------------------------------------------------


	/**
	 * This method start navigation, with default initialisation or provided by guideSettings
	 * By default, navigation initialisation will start navigation from index to index all available readingMotions
	 * @param lc layout container to navigate
	 * @param guideSettings (optional)
	 * @link {@link #initializeNavigation(LayoutContainer, Constants.Point, int)}
	 */
	void start(LayoutContainer lc, Object... guideSettings);

	/**
	 * This method is called to reset the navigation, typically it will set pointers to 0 and possibly close the guided reading view (or similar)
	 */
	void reset();

	/**
	 * This method stops navigation, clear resources and maybe perform some closing animation
	 * @param close boolean
	 */
	void stop(boolean close);

    /**
     * This method stops navigation, clear resources and maybe perform some closing animation.
     * It also add an EndOfAnimation listener to specify a treatment on the end of current animation.
     *
     * @param close                      boolean
     * @param endOfAnimationRZListerners listener
     */
    void stop(boolean close, GuidedReadingEndOfAnimationListener endOfAnimationRZListerners);

	/**
	 * This method will start navigation
	 *
	 * @return true : navigation has been started or re-started
	 * 		   false : navigation has not been started
	 */
	boolean resume();

	/**
	 * This method will pause navigation
	 */
	void pause();

	/**
	 * This will quit the PageView as well as the GuideView
	 */
	void onPause();

	/**
	 * This method will resume GuideView
	 */
	void onResume();

	/**
	 * Check if navigator is currently running
	 * @return true : running
	 * 		   false : paused or reset
	 */
	boolean isRunning();

	/**
	 * Check if page is changing (for example when animation is running)
	 * @return true : page is changing
	 * 		   false : page is not changing
	 */
	boolean isPageChanging();


	//-----------------------------------------------------------------------------------------------------------------
	//												NAVIGATION ACTION
	//-----------------------------------------------------------------------------------------------------------------


	/**
	 * This method initialize navigation reference (pointers) based on last reached reading motion and reading zone index
	 * In order to scale ReadingMotion and Zone, a ScaleReference is created and is used coming back to initial scale in low cost
	 *
	 * @param scaleReference : reference scale
	 */
	void initializeScaleReference(double scaleReference);


	/**
	 * This method will be call if :
	 * - stop is called
	 * - next is called and there is no more ReadingZone
	 */
	void initializeNavigation(@NonNull LayoutContainer layoutContainer,
										 @Nullable Constants.Point startingPosition,
										 int startingAngle);


	/**
	 * Next action on navigation
	 * Can be a {@link #animateGoToScene(String, java.util.List)} animation for one/animation for delta ReadingZone
	 * or jump to next guide reading
	 */
	void next();

	/**
	 * Previous action on navigation
	 * Same as next except {@link #animateGoToScene(String, java.util.List)} is same
	 * @link {@link #next()}
	 */
	void previous();

	/**
	 * This will go back do first ReadingMotion and first ReadingZone
	 * According to what is the current ReadingMotion and current ReadingZone, animation can be appended
	 */
	void goToFirst();


	/**
	 * This method increase zoom.
	 * It will compute next factor and call animateZoomToRect
	 * The definition of this factor is responsibility of navigator
	 * @link animateZoomToRect
	 */
	void increaseZoom();

	/**
	 * This method decrease zoom.
	 * It will compute next factor and call animateZoomToRect
	 * The definition of this factor is responsibility of navigator
	 * @link animateZoomToRect
	 */
	void decreaseZoom();

	/**
	 * Toggle current mask of the page
	 */
	void toggleMask();


	//-----------------------------------------------------------------------------------------------------------------
	//												DRAWING CONTROL
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * This method provide all rects composing current ReadingZone, including the current point of view rect
	 * In order to not compute this rects every time it can be possible to store rects from one RZ to another and ACTIVELY
	 * decide when to change the ReadingMotion because current Rect is out of ReadingMotion
	 */
	List<ReadingZone> getCurrentReadingZonesMerged();



	//-----------------------------------------------------------------------------------------------------------------
	//												ANIMATION CONTROL
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * This method a defined animation from one ReadingZone to another.
	 * The animation can : <br />
	 * - zoom in / zoom out <br />
	 * - PIP to PIP <br />
	 * - Multiview switch <br />
	 * @param readingZone
	 */
	void animateMoveToReadingZone(ReadingZone readingZone);



	/**
	 * This method is called every time the next is clicked.
	 * Define here the method used for animation and duration scaled to the referential of view.
	 * @param id
	 * @param readingMotions
	 */
	void animateGoToScene(String id, List<ReadingMotion> readingMotions );

	/**
	 * This method is called every time the next is clicked.
	 * Define here the method used for animation and duration scaled to the referential of view.
	 * @param rect
	 */
	void animateGoToScene(Constants.Rect rect);

	/**
	 * This method is called every time the next is clicked.
	 * Define here the method used for animation and duration scaled to the referential of view.
	 * @param rect
	 */
	void animateMoveToRect(Constants.Rect rect);

    /**
     *      This method is called every time the next is clicked.
     *      Define here the method used for animation and duration scaled to the referential of view.
     * @param rect
     * @param zoomLevel The zoom level to apply to the view.
     */
    void animateMoveToRect(Constants.Rect rect, double zoomLevel);

	/**
	 * This method is called every time the next is clicked.
	 * Define here the method used for animation and duration scaled to the referential of view.
	 * @param rect
	 * @param skipIfOutOfBuond Check if result scale has been computed to keep view inside bounds of reading motion
	 */
	void animateMoveToRect(Constants.Rect rect, boolean skipIfOutOfBuond);

	/**
	 * This method is called in order to keep ratio correct between window and Reading Zone after performing an animation
	 * The ratio is needed because of the offset of the stage and the possibility that the readingMotion is within the bounds of the layoutContainer
	 * but the rect register by navigator to zoom or move is actually outside of this RM and corrected by scaleView
	 * @param rect
	 * @param zoomLevel
	 */
	void animateZoomToRect(Constants.Rect rect, double zoomLevel);

	/**
	 * Define if this navigation is a default reading navigation or showing specific information
	 * This is decided on start of the navigation
	 * @return true if navigation is on zoom mode, otherwise false
	 */
	boolean isMaskEnabled();

	/**
	 * Reach current running state of animation
	 * @return true : current animation is running
	 * 		   false : not running
	 */
	boolean isAnimationRunning();


	/**
	 * Tells if is available to go previous
	 */
	boolean isAvailablePrevious();

	/**
	 * Tells if is available to go next
	 */
	boolean isAvailableNext();

	/**
	 * Tells if it is available to increase zoom
	 */
	boolean isAvailableIncreaseZoom();

	/**
	 * Tells if it is available to decrease zoom
	 */
	boolean isAvailableDecreaseZoom();

	/**
	 * Clones the current navigator to be used for another navigation.
	 */
	INavigator cloneForNavigation();
}
