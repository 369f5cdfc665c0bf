/*
 * Runs a strip-reconstruction game inside a layout element: a randomly chosen image is shown
 * first, and a generic "start" action builds a game view from the current settings. When the game
 * is ready, the target image is shown and handed to a BitmapTranslationListener. The image then
 * collapses, the game view replaces it and expands, and play begins as that expansion starts.
 * State, score and start time are shared between the lifecycle methods, the parsed generic
 * actions, the game-view callbacks and the animation callbacks. Score text and chronometer control
 * reach other elements as setText and start/resetSelection actions.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.Scoreboard;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class LESlice extends LayoutElement<LESliceDescription> implements IGenActionExecutor<Map<String, String>>,
        SliceGameListener {

    /**
     * Called through DispatchListenersManager in requestImageTransition. It gets the element's
     * on-screen rect, the model element ID, the current image bitmap, and a runnable that starts
     * the collapse animation when the receiver runs it.
     */
    public interface BitmapTranslationListener {
        public void onTranslationRequest(Rect imageRect, String LEDestination, Bitmap imageToAnimate, Runnable whenAnimationStarts);
    }

    /**
     * Only WAITING accepts start, saveScore and settings changes. PLAYING enables taps and lets
     * the expand animation start the game. SAVING_SCORE lasts until the scoreboard callback sets
     * WAITING again.
     */
    private enum GameState {
        WAITING, PLAYING, SAVING_SCORE
    }

    private static final Random RANDOM = new Random();

    private GameState _state;
    private AbstractSliceGameView _gameView;
    private PartialImageView _imageView;
    private LESliceEventWellListener _eventWell = new LESliceEventWellListener(this);

    /**
     * Set in onSliceGameStarted, not in startGame, so the elapsed time measured in
     * onSliceGameEnded covers only actual play.
     */
    private long _startTime;
    private int _score;
    private AveGenAction _startChronoAction;
    private AveGenAction _stopChronoAction;
    private AveGenAction _setScoreAction;
    private LESliceDescription.SliceGameSettings _settings;

    /**
     * Keeps X at full scale and shrinks Y from 1 to 0 about the vertical middle, so the image
     * folds toward its horizontal centre line.
     */
    private Animation _scaleDownAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Mirror of the collapse: Y grows from 0 to 1 about the same pivot.
     */
    private Animation _scaleUpAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0.5f);

    public LESlice(Context context) {
        super(context);
        // The collapse waits 500 ms, then runs 175 ms; fill-after holds each end state so the
        // collapsed image does not reappear before it is swapped out.
        _scaleDownAnimation.setStartOffset(500);
        _scaleDownAnimation.setDuration(175);
        _scaleUpAnimation.setDuration(175);
        _scaleDownAnimation.setFillAfter(true);
        _scaleUpAnimation.setFillAfter(true);
        // Both animations report to onAnimationStart and onAnimationEnd below, which compare the
        // instance to tell them apart.
        _scaleDownAnimation.setAnimationListener(this);
        _scaleUpAnimation.setAnimationListener(this);
    }

    /**
     * Uses the element bounds rounded to whole pixels, e.g. 319.6 by 200.2 gives a 320x200
     * container. Random.nextInt throws on an empty image list, so at least one image is required.
     */
    private void initializeImageView() {
        Constants.Rect rec = getBounds();
        int width = (int) Math.round(rec.size.width);
        int height = (int) Math.round(rec.size.height);
        _imageView.setParentContainer(new Rect(0, 0, width, height));
        int baseIndex = RANDOM.nextInt(_layoutElementDescription.getImages().size());
        _imageView.setImageIndex(baseIndex);
    }

    @Override
    public void onPreload() {
        // Both chronometer actions target the same chronometer element. The start action's XML,
        // with its duration, is filled in later by onSliceGameStarted.
        _startChronoAction = new AveGenAction(String.valueOf(AveActionDescription.ACTION_TYPE_START));
        _startChronoAction.setTypeId("start");
        _startChronoAction.setContentId(_layoutElementDescription.getChronometer());
        _stopChronoAction = new AveGenAction("resetSelection");
        _stopChronoAction.setTypeId("resetSelection");
        _stopChronoAction.setContentId(_layoutElementDescription.getChronometer());
        int defaultSettingsIndex = _layoutElementDescription.getDefaultSettingsIndex();
        // The default index must lie inside the game-settings list, or get throws.
        _settings = _layoutElementDescription.getGameSettings().get(defaultSettingsIndex);
        _imageView = new PartialImageView(getContext(), _layoutElementDescription, _settings);
        // An offset of 0 and a size of 1 show the whole image rather than a single strip.
        _imageView.setOffset(0);
        _imageView.setFinalSize(1);
        _imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        _imageView.setOrientation(_layoutElementDescription.getOrientation());
        initializeImageView();
        addView(_imageView);
    }

    @Override
    public void onLoad() {
        // The image view may be detached, because onGameReady and onAnimationEnd call
        // removeAllViews, so it is re-attached only when it has no parent.
        if (_imageView.getParent() == null) {
            addView(_imageView);
        }
        // Created here rather than in onPreload, so onStart and startGame depend on onLoad having
        // run.
        _setScoreAction = new AveGenAction("setText");
        _setScoreAction.setTypeId("setText");
        _setScoreAction.setContentId(_layoutElementDescription.getScore());
    }

    @Override
    public void onStart() {
        _score = 0;
        _state = GameState.WAITING;
        // The score is pushed as inline action XML; resetting to 0 here clears any score left from
        // a previous session.
        _setScoreAction.setActionXml(
                "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + _score + "\"/></action>");
        performOnAveAction(_setScoreAction);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
        // Sends a set-image action carrying a fresh FileSource to the model element, the same
        // element named as destination in requestImageTransition.
        AveActionSetImageFileSource removeModelImage = new AveActionSetImageFileSource();
        removeModelImage.setFileSource(new FileSource());
        removeModelImage.setContentId(_layoutElementDescription.getModel());
        performOnAveAction(removeModelImage);
        if (_gameView != null) {
            ViewGroup parentGame = (ViewGroup) _gameView.getParent();
            if (parentGame != null) {
                parentGame.removeView(_gameView);
            }
        }
        // Picks a new random image for the next load; this needs _imageView, so it must not run
        // after onDestroy.
        initializeImageView();
    }

    @Override
    public void onDestroy() {
        // Detaches both views and nulls every field, so any later callback that touches _state,
        // the views or the actions would throw.
        if (_imageView != null) {
            ViewGroup p = (ViewGroup) _imageView.getParent();
            if (p != null) {
                p.removeView(_imageView);
            }
        }
        if (_gameView != null) {
            ViewGroup p = (ViewGroup) _gameView.getParent();
            if (p != null) {
                p.removeView(_gameView);
            }
        }
        _gameView = null;
        _imageView = null;
        _state = null;
        _eventWell = null;
        _scaleDownAnimation = null;
        _scaleUpAnimation = null;
        _score = 0;
        _setScoreAction = null;
        _settings = null;
        _startChronoAction = null;
        _startTime = 0;
        _stopChronoAction = null;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    @Override
    public void executeGenAction(final AveGenAction genericAction) {
        // Only the two-argument variant is expected to be called; this one just logs.
        Log.e("LESlice", "Not expecting to go there. Generic Action : " + genericAction);
    }

    @Override
    public void executeGenAction(View sender, final AveGenAction genericAction) {
        // Parsing is posted to _handler, so it runs later on that handler's thread. Because this
        // element is set as the parser's executor, its results come back through
        // executeGenericParserResult.
        Runnable parserRunnable = new Runnable() {

            @Override
            public void run() {
                GenActionDataParser parser = new GenActionDataParser(genericAction);
                parser.setIGenActionExecutor(LESlice.this);
                parser.execute();
            }
        };
        _handler.post(parserRunnable);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData) {
        // Dispatches on action name. The start and saveScore branches call _state.equals, which
        // throws while _state is null, that is before onStart.
        if (genericAction.getActionName().contentEquals("changeGameSettings")) {
            if (actionData != null && actionData.size() > 0) {
                Map<String, String> data = actionData.get(0);
                if (data != null && data.size() > 0) {
                    // Only the first data map is read, and a missing key yields null, which
                    // changeGameSettings ignores.
                    String settingsIndex = data.get("settingsIndex");
                    changeGameSettings(settingsIndex);
                }
            }
        } else if (genericAction.getActionName().contentEquals("start")
                && _state.equals(GameState.WAITING)) {
            startGame();
        } else if (genericAction.getActionName().contentEquals("saveScore")
                && _state.equals(GameState.WAITING)) {
            saveScore();
        } else if (genericAction.getActionName().contentEquals("notifyEndOfLoop")) {
            // An externally ended loop counts as a timeout: it adds no score and needs a game
            // view, so it assumes startGame has run.
            onSliceGameEnded(GameEnding.TIMEOUT);
        } else {
            Log.e("LESlice@executeGenericParserResult", "Unhandled Generic Action : " + genericAction.getActionName());
        }
    }

    private void changeGameSettings(String newSettings) {
        // Settings change only while waiting. The parsed index must be in range, and the new
        // settings apply from the next startGame.
        if (newSettings != null && _state.equals(GameState.WAITING)) {
            int index = Constants.parseInt(newSettings);
            _settings = _layoutElementDescription.getGameSettings().get(index);
        }
    }

    private void startGame() {
        _score = 0;
        _setScoreAction.setActionXml(
                "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + _score + "\"/></action>");
        performOnAveAction(_setScoreAction);
        // A new game view is built on every start. It is not attached here; onAnimationEnd adds it
        // once the image has collapsed.
        _gameView = AbstractSliceGameView.getInstance(getContext(), _layoutElementDescription, _settings);
        _gameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _gameView.setSliceGameListener(this);
        _gameView.initGame();
        // Set after initGame so that taps and the expand animation see PLAYING only for a fully
        // initialised game.
        _state = GameState.PLAYING;
    }

    private void saveScore() {
        // Blocks start and saveScore until the scoreboard's sendDidSaveScore callback returns the
        // state to WAITING and runs the did-save actions.
        _state = GameState.SAVING_SCORE;
        // Save Score here
        final Scoreboard sc = new Scoreboard(getContext(), _layoutElementDescription.getID(), new Scoreboard.ScoreboardListener() {

            @Override
            public void sendDidSaveScore() {
                performOnAveActions(_layoutElementDescription.getDidSaveScoreActions());
                _state = GameState.WAITING;
            }
        }, _score);
        if (_gameView != null) {
            _gameView.darkenAllStrips(0x88000000);
        }
        // After 1500 ms the scoreboard is shown and the strip darkening removed. The null check
        // covers a game view cleared by onDestroy in the meantime.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                sc.show();
                if (_gameView != null) {
                    _gameView.clearDarknessOnStrips();
                }
            }
        }, 1500);

    }

    @Override
    public void onSliceGameEnded(GameEnding ending) {
        // The chronometer is stopped before any scoring so the displayed time freezes at the
        // ending.
        performOnAveAction(_stopChronoAction);
        long endTime = System.currentTimeMillis();
        long elapsed = endTime - _startTime;
        // Converts to rounded seconds, e.g. 12,600 ms becomes 12.6 and then 13.
        elapsed = Math.round((float) elapsed / 1000);
        long allocated = _gameView.getAllocatedTime();
        if (!ending.equals(GameEnding.TIMEOUT)) {
            // Adds stripes times images plus the remaining seconds divided by the time scale,
            // floored. For example, 8 stripes, 1 image, 60 s allocated, 13 s elapsed and scale 1
            // give 8 + 47 = 55. Running over time makes the second term negative.
            _score += Math.floor(_gameView.getCurrentStripes().size() * _gameView.getCurrentImages().size()
                    + (allocated - elapsed) / _gameView.getCurrentTimeScale());
            _setScoreAction.setActionXml(
                    "<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + _score + "\"/></action>");
            performOnAveAction(_setScoreAction);
        }
        // In survival mode only a timeout ends the session. In other modes a timeout loses and a
        // win finishes, and any other ending leaves the state PLAYING.
        if (_settings.getGameType().isSurvival()) {
            if (ending.equals(GameEnding.TIMEOUT)) {
                _state = GameState.WAITING;
                performOnAveActions(_layoutElementDescription.getFinishedActions());
            }
        } else {
            if (ending.equals(GameEnding.TIMEOUT)) {
                _state = GameState.WAITING;
                performOnAveActions(_layoutElementDescription.getLoseActions());
            } else if (ending.equals(GameEnding.WIN)) {
                _state = GameState.WAITING;
                performOnAveActions(_layoutElementDescription.getFinishedActions());
            }
        }
    }

    @Override
    public void onSliceGameStarted(int imageIndexToReconstruct) {
        _startTime = System.currentTimeMillis();
        // Math.round yields a whole number but it is stored as a float, so the XML carries text
        // such as "60.0" for 60 seconds.
        float duration = Math.round(_gameView.getAllocatedTime());
        _startChronoAction.setActionXml(
                "<action typeId=\"start\" name=\"812\"><actionData duration=\"" + duration + "\"/></action>");
        performOnAveAction(_startChronoAction);
    }

    @Override
    public void onGameReady(int imageIndexToReconstruct) {
        // Clears the element and re-adds only the image view, sized to the current measured size,
        // showing the image the player must rebuild. The translation request waits until that
        // image has been set.
        removeAllViews();
        _imageView.setParentContainer(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
        _imageView.setImageIndex(imageIndexToReconstruct, new Runnable() {

            @Override
            public void run() {
                requestImageTransition();
            }
        });
        addView(_imageView);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The game starts only when the expand animation begins, and only if the state is still
        // PLAYING.
        if (animation == _scaleUpAnimation && _state.equals(GameState.PLAYING)) {
            _gameView.startGame();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        // Continues the chain started by requestImageTransition's runnable: once collapsed, the
        // image view is swapped for the game view, which then expands.
        if (animation == _scaleDownAnimation) {
            removeAllViews();
            addView(_gameView);
            _gameView.startAnimation(_scaleUpAnimation);
        }
    }

    public void onSingleTapUp(Constants.Point tapped) {
        if (_gameView != null && _state.equals(GameState.PLAYING)) {
            int[] position = new int[2];
            getLocationOnScreen(position);
            // Converts screen coordinates to element-local ones, e.g. a tap at (300, 500) on an
            // element at (100, 200) becomes (200, 300).
            Constants.Point tappedInEnrichment = new Constants.Point(tapped.x - position[0], tapped.y - position[1]);
            _gameView.dispatchTouchOnStrips(tappedInEnrichment);
        }
    }

    void requestImageTransition() {
        final String modelEnrichmentID = _layoutElementDescription.getModel();
        int[] pos = new int[2];
        getLocationOnScreen(pos);
        // Builds the element's rectangle in screen coordinates from its on-screen position and
        // current size.
        final Rect r = new Rect(pos[0], pos[1], getWidth() + pos[0], getHeight() + pos[1]);
        DispatchListenersManager.getInstance().perform(
                new DispatchEvent4<BitmapTranslationListener, Rect, String, Bitmap, Runnable>(
                        BitmapTranslationListener.class) {

                    @Override
                    public void dispatch(BitmapTranslationListener instance, Rect p0, String p1, Bitmap p2,
                            Runnable important) {
                        instance.onTranslationRequest(p0, p1, p2, important);
                    }
                }, r, modelEnrichmentID, _imageView.getBitmap(), new Runnable() {

                    @Override
                    public void run() {
                        // Starts the delayed collapse on the image view, and only when the
                        // receiving listener runs this runnable.
                        _imageView.startAnimation(_scaleDownAnimation);
                    }
                });
    }

}
