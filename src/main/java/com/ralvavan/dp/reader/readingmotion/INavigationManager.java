/*
 * Contract for the object that drives reading-motion navigation; because it extends the navigation
 * bar callbacks, one implementation both receives bar commands and holds the navigation state. It
 * exposes run state (running, paused, animating), flags for detector and navigation bar
 * visibility, and detection calls whose parameters match ReadingMotionDetector's static methods.
 * It also provides the current navigator, lifecycle hooks, and ways to start, jump to a scene by
 * ID or rectangle, and stop with or without animation.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;

import java.util.List;

public interface INavigationManager extends INavigationBarListener {
	boolean isRunning();
	void pause();
	boolean resume();

	boolean isDetectorBarVisibility();
	void setDetectorBarVisibility(boolean detectorBarVisibility);
	
	boolean isNavigationBarVisibility();
	void setNavigationBarVisibility(boolean navigationBarVisibility);

	boolean isRMNavigationMode();
	void setRMNavigationMode(boolean rmNavigationMode);
	boolean isAnimationRunning();
	int getBottomOffset();
	void setBottomOffset(int bottomOffset);
	
	boolean isAvailableReadingMotion(LayoutContainer container, Constants.Rect page, Constants.Point p, Constants.Size sizeOffset);
	ReadingMotionDetectEvent detectReadingMotion(LayoutContainer container, Constants.Rect page, Constants.Rect zone, Constants.Size sizeOffset);
	ReadingMotionDetectEvent getLastRMDetectEvent();
	ReadingMotion getDetectedReadingMotion();
	
	INavigator getNavigator();
	
	void onResume();
	void onPause();
	
	void start(String command, Object ... parameters);
	void onMoveToReadingMotion();
	
	void goToScene(String rzSceneId, List<ReadingMotion> readingMotions);
	void goToScene(Constants.Rect rect);
	void stop(boolean withAnimation);
	void stop(boolean withAnimation, GuidedReadingEndOfAnimationListener listener);
}
