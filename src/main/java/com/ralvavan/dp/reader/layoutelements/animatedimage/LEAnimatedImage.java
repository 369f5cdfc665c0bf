/*
 * Presents an AnimatedImageView, which plays a sequence of image files, as a media element.
 * Preload takes the frame paths from a name-sorted folder listing or from the description's file
 * list, then configures and initializes the view. Visibility, lifecycle and media calls start,
 * stop or rewind playback according to the autoplay and persistent flags. Generic actions named
 * "start" or "812" are parsed on the handler for duration and loop overrides and restart from
 * frame 0; the sending view is remembered, and when a loop finishes a notifyEndOfLoop action
 * addressed to that view's ID is performed.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.utils.widgets.AnimatedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LEAnimatedImage extends LayoutElementMedia<LEAnimatedImageDescription> implements AnimatedImageView.AnimationLoopListener {

    /**
     * Ensures the bitmap resolution is taken only from the first reported size.
     */
    private boolean _isResolutionInitialized = false;
    private LEAnimatedImageEventWellListener _eventListener = new LEAnimatedImageEventWellListener(this);
    private AnimatedImageView _animatedImageView;

    /**
     * The view that sent the most recent "start" or "812" action, notified by
     * onAnimationLoopFinished.
     */
    private View _starter;

    public LEAnimatedImage(Context context) {
        super(context);
        _animatedImageView = new AnimatedImageView(context);
        _animatedImageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Registers this element for loop-finished callbacks from the view.
        _animatedImageView.setLoopListener(this);

        addView(_animatedImageView);
    }

    @Override
    @SuppressLint("NewApi")
    public void onPreload() {

        // One catch covers the whole block, so an error in the paths, such as a missing folder,
        // also skips the property setup and initialization below.
        try {
            if (_layoutElementDescription.getFileSource() != null) {
                File folder = new File(_layoutElementDescription.getFileSource().getAbsoluteFilePath());
                // File.list gives bare names in no guaranteed order and null for a non-directory.
                // Sorting is lexical, so "img10" sorts before "img2".
                String[] imagesPath = folder.list();
                Arrays.sort(imagesPath);
                // Each bare name is resolved against the folder into an absolute path.
                for (int i = 0; i < imagesPath.length; i++)
                    imagesPath[i] = new File(folder, imagesPath[i]).getAbsolutePath();

                _animatedImageView.setFilePaths(new ArrayList<String>(Arrays.asList(imagesPath)));
            } else if (_layoutElementDescription.getFileSources() != null &&
                    !_layoutElementDescription.getFileSources().isEmpty()
            ) {
                _animatedImageView.setFilePaths(_layoutElementDescription.getFilePaths());
            }

            // Animated Image Properties
            _animatedImageView.setScrollStepSize(_layoutElementDescription.getScrollStepSize());
            _animatedImageView.setDirection(_layoutElementDescription.getDirection(), _layoutElementDescription.getIndicatorStyle());
            _animatedImageView.setAnimationFrameRate(_layoutElementDescription.getAnimationFrameRate());
            _animatedImageView.setLoop(_layoutElementDescription.isLoop());
            _animatedImageView.initializeComponent();

            _animatedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onStart() {
        // Autoplay starts only while the element is visible.
        if (_layoutElementDescription.isAutoPlay() && getVisibility() == VISIBLE)
            _animatedImageView.start();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing an autoplay element restarts it through onStart. Hiding it, or any visibility
        // change on a non-autoplay element, stops it through onPause.
        if (_layoutElementDescription.isAutoPlay() && getVisibility() == VISIBLE)
            onStart();
        else
            onPause();
    }

    // The bitmap resolution is set only once, from the first known size of the view
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The first size, for example 800x600, becomes the bitmap resolution, and later resizes
        // leave it unchanged.
        if (_animatedImageView != null && !_isResolutionInitialized) {
            _animatedImageView.setBitmapResolution(new Point(w, h));
            _isResolutionInitialized = true;
        }
    }

    @Override
    public void onPause() {
        _animatedImageView.stop();
    }

    @Override
    public void onUnload() {
        _animatedImageView.stop();
        // Non-persistent elements rewind to frame 0 on unload, while persistent ones keep their
        // current frame.
        if (!_layoutElementDescription.isPersistent())
            _animatedImageView.selectFrame(0);
    }


    @Override
    public void onDestroy() {
        _animatedImageView.freeMemory();
    }

    @Override
    public void pauseMedia() {
        _animatedImageView.stop();
        performPaused();
    }

    @Override
    public void startMedia() {
        // Stopping first ensures start is called on a stopped view.
        _animatedImageView.stop();
        _animatedImageView.start();
        performStarted();
    }

    public void startMediaAtBegining() {
        _animatedImageView.stop();
        // Differs from startMedia only by this rewind to frame 0 between stop and start.
        _animatedImageView.selectFrame(0);
        _animatedImageView.start();
        performStarted();
    }


    public void startMedia(int animDuration) {
        _animatedImageView.stop();
        _animatedImageView.start();
        performStarted();
    }

    @Override
    public void goToMedia(AveActionMediaGoTo aveAction) {
        // Every go-to action rewinds to frame 0. The playing flag then decides both the
        // allowed-start state and whether playback starts or pauses.
        goToMedia(0);
        if (aveAction.isPlaying()) {
            setAllowedStart(true);
            startMedia();
        } else {
            setAllowedStart(false);
            pauseMedia();
        }
    }

    @Override
    public void toggleMedia() {
        _animatedImageView.togglePlayPause();
    }

    @Override
    public void goToMedia(int targetPosition) {
        _animatedImageView.selectFrame(targetPosition);
    }

    @Override
    public void resetMedia() {
        _animatedImageView.stop();
        // Only autoplay elements restart after a reset, but the stop is reported in both cases.
        if (_layoutElementDescription.isAutoPlay() == true)
            _animatedImageView.start();
        performStopped();
    }


    public void startALoop() {
        // Only non-autoplay elements play a single loop; performStarted is reported either way.
        if (!_layoutElementDescription.isAutoPlay())
            _animatedImageView.startOneLoop();
        performStarted();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventListener;
    }

    @Override
    protected void onRestoreLEState() {
        super.onRestoreLEState();

        // Restoring state rewinds non-persistent elements to frame 0.
        if (!_layoutElementDescription.isPersistent())
            _animatedImageView.selectFrame(0);
    }

    @Override
    public void executeGenAction(final AveGenAction genericAction) {

        // "stop" and "resetSelection" are posted to the handler, and any other name that is not a
        // start goes to the default handling.
        if (!genericAction.getActionName().equals("start") && !genericAction.getActionName().equals("812")) {

            if (genericAction.getActionName().equals("stop")) {
                _handler.post(new Runnable() {
                    public void run() {
                        resetMedia();
                    }
                });
            } else if (genericAction.getActionName().equals("resetSelection")) {
                _handler.post(new Runnable() {
                    public void run() {
                        resetMedia();
                        goToMedia(0);
                    }
                });
            } else {
                super.executeGenAction(genericAction);
            }
        } else {
            // Start actions are parsed on the handler, and the result comes back through
            // executeGenericParserResult.
            final Runnable parserRunnable = new Runnable() {
                public void run() {
                    GenActionDataParser parser = new GenActionDataParser(genericAction);
                    parser.setIGenActionExecutor(LEAnimatedImage.this);
                    parser.execute();

                }
            };
            _handler.post(parserRunnable);
        }
    }

    @Override
    public void executeGenAction(View Sender, AveGenAction genericAction) {
        // Check if the genericAction start or not, if start --> set the parent in _starter for calling back the parent with generic actionNotifyEndOf
        if (genericAction.getActionName().equals("start") || genericAction.getActionName().equals("812")) {
            // Only start actions replace the remembered sender; other actions keep the previous
            // one.
            _starter = Sender;
        }
        executeGenAction(genericAction);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, final List<Map<String, String>> actionData) {

        if (genericAction.getActionName().equals("start") || genericAction.getActionName().equals("812")) {

            // Only the first map is read. A duration of "1.5" seconds becomes 1500 ms. The rewind
            // and start below happen even when no data is present.
            if (actionData != null && actionData.size() > 0) {
                Map<String, String> data = actionData.get(0);
                if (data != null && data.size() > 0) {
                    if (data.get("duration") != null) {
                        _animatedImageView.changeDuration((long) (Float.parseFloat(data.get("duration")) * 1000));
                    }

                    if (data.get("loop") != null) {
                        _animatedImageView.setLoop(Constants.parseBoolean(data.get("loop")));
                    }
                }
            }
            startMediaAtBegining();
        }
    }

    /* Gesture handling delegated to the animated image view
     */
    public boolean onDown(MotionEvent e) {
        return _animatedImageView.onDown(e);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return _animatedImageView.onFling(e1, e2, velocityX, velocityY);
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return _animatedImageView.onScroll(e1, e2, distanceX, distanceY);
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }


    public boolean isAtFirstImage() {
        return _animatedImageView.isAtFirstImage();
    }

    public boolean isAtLastImage() {
        return _animatedImageView.isAtLastImage();
    }

    @Override
    public void onAnimationLoopFinished() {
        // The instanceof check is false for null, so nothing is performed when no start sender was
        // recorded or the sender is not a layout element.
        if (_starter instanceof LayoutElement) {
            LayoutElement<?> starter = ((LayoutElement<?>) _starter);
            AveGenAction notifyEndOfAnimation = new AveGenAction("notifyEndOfLoop");
            notifyEndOfAnimation.setContentId(starter.getLayoutElementDescription().getID());
            notifyEndOfAnimation.setActionXml("<notifyEndOfLoop />");
            performOnAveAction(notifyEndOfAnimation);
        }
    }

    /**
     * @return A dimension value which correspond to the current progression of the animation in the range [0-1]
     */
    @Override
    public float getProgress() {
        int currentIndex = _animatedImageView.getCurrentFrame();
        int maxIndex = _animatedImageView.getFrameCount();

        // With currentIndex 4 and a frame count of 10, this returns 5/11, about 0.45.
        return (float) (currentIndex + 1) / (float) (maxIndex + 1);
    }
}
