package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.layoutelements.slice.StripAnimationListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * View holding the cropped image parts
 */
public abstract class AbstractSliceGameView extends FrameLayout implements StripAnimationListener {

    /**
     * Image to put back together to complete the puzzle
     */
    protected int _imageToReconstructIndex;

    /**
     * Holds the game settings. The slice count, image count, time scale and maximums used when
     * scaling levels all come from here.
     */
    protected LESliceDescription.SliceGameSettings _rule;

    protected LESliceDescription _options;

    // Strip views
    protected final List<PartialImageView> _currentStripes;

    // Images cycled to form strips
    protected final List<FileSource> _currentImageList;

    // Map orders the random behavior of any strip
    protected final HashMap<PartialImageView, ArrayList<Number>> _randomizedSliceStates;

    // Remembers the internal state of any strip
    protected final HashMap<PartialImageView, Number> _stateMap;

    // Checks if any strip seems to be validated
    protected final HashMap<PartialImageView, Boolean> _validationMap;

    private final Context _context;

    private SliceGameListener _sliceGameListener;

    // Current time scale used to compute the allocated time
    private float _currentTimeScale;

    // Number of games finished in survival mode,
    // used to scale the difficulty of the next game
    private int _iteration;

    /**
     * Default constructor
     *
     * @param context The parent context
     */
    public AbstractSliceGameView(Context context) {
        super(context);
        _context = context;

        _currentStripes = new ArrayList<>();
        _currentImageList = new ArrayList<>();
        _randomizedSliceStates = new HashMap<>();
        _stateMap = new HashMap<>();
        _validationMap = new HashMap<>();
        _iteration = 0;
    }

    /**
     * Builds the view with default params
     *
     * @param context The parent context
     * @param rules   The scenario for this view
     * @param options The shared file informations that describe this layout element
     */
    public AbstractSliceGameView(Context context, LESliceDescription.SliceGameSettings rules, LESliceDescription options) {
        this(context);

        _rule = rules;
        _options = options;

        initialize();
    }

    /**
     * Uses the settings to create the strip views and choose which images this game uses.
     */
    private void initialize() {

        int nbImages = _rule.getImageCount();
        List<FileSource> images = _options.getImages();

        // Limit the amount of images to the amount provided
        if (nbImages > images.size()) {
            nbImages = images.size();
        }

        int nbSlices = _rule.getSliceNumber();
        _currentTimeScale = _rule.getTimeScale();

        // Build slice view count demanded
        for (int i = 0; i < nbSlices; i++) {
            PartialImageView partialImageView = new PartialImageView(_context, _options, _rule);
            partialImageView.setOrientation(_options.getOrientation());

            _currentStripes.add(partialImageView);
            addView(partialImageView);
        }

        //Shuffle images if needed
        if (_rule.shouldShuffle()) {
            // Shuffles the list returned by getImages in place. prepareNextGame later adds images
            // from that same list by position.
            Collections.shuffle(images);
        }

        // Limit the amount of images demanded per level
        for (int ii = 0; ii < nbImages; ii++) {
            _currentImageList.add(images.get(ii));
        }
    }

    /**
     * Layout is redone whenever the bounds change, because strip sizes and translations depend on
     * this view's width and height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int top, int r, int b) {
        super.onLayout(changed, l, top, r, b);
        if (changed) {
            initViews();
        }
    }

    /**
     * Initialize a game
     */
    public void initGame() {
        // Picks an image different from the previous target. With only one image, that image is
        // picked again.
        _imageToReconstructIndex = generateRandomImageIndex();

        if (_sliceGameListener != null) {
            _sliceGameListener.onGameReady(_imageToReconstructIndex);
        }
    }


    /**
     * Sets the views to the correct size and position.
     */
    public abstract void initViews();

    /**
     * Starts the game
     */
    public void startGame() {

        if (_sliceGameListener != null) {
            _sliceGameListener.onSliceGameStarted(_imageToReconstructIndex);
        }

        initViews();
    }

    /**
     * Prepares the game for the next level by modifying the internal scenario
     */
    public void prepareNextGame() {
        float percentage = getGameRatio();

        float finalImageCount = (_rule.getMaxImageCount() - _currentImageList.size()) * percentage + _currentImageList.size();
        float finalSliceCount = (_rule.getMaxSliceNumber() - _currentStripes.size()) * percentage + _currentStripes.size();
        float finalTimeScale = (_rule.getMaxTimeScale() - _currentTimeScale) * percentage + _currentTimeScale;

        // Build new slice view count demanded
        for (int i = _currentStripes.size(); i < (int) finalSliceCount; i++) {
            PartialImageView p = new PartialImageView(_context, _options, _rule);
            p.setOrientation(_options.getOrientation());
            _currentStripes.add(p);
            addView(p);
        }

        for (int ii = _currentImageList.size(); ii < (int) finalImageCount; ii++) {
            // New images can never exceed the number provided in the description.
            if (_currentImageList.size() < _options.getImages().size()) {
                _currentImageList.add(_options.getImages().get(_currentImageList.size()));
            } else {
                break;
            }
        }

        _currentTimeScale = finalTimeScale;
        initGame();
    }

    /**
     * Detects the appropriate strip that was tapped, and tells it to next state
     *
     * @param tapped
     */
    public void dispatchTouchOnStrips(Constants.Point tapped) {
        // Running sum of strip lengths. A tap selects the first strip whose far edge reaches the
        // tap position.
        int canvasSize = 0;
        boolean areStripesVertical = _options.getOrientation().isVertical();

        // For vertical strips, x picks the strip and y, compared to its middle, picks the cycling
        // direction.
        double coordForIndexingStripe = areStripesVertical ? tapped.x : tapped.y;
        double sideTapped = areStripesVertical ? tapped.y : tapped.x;

        for (PartialImageView p : _currentStripes) {
            canvasSize += p.getActualSize();

            if (coordForIndexingStripe <= canvasSize) {
                // A tap past the middle cycles up, and a tap before it cycles down.
                Number nextState = p.getMiddlePoint() > sideTapped ? cycleDown(p) : cycleUp(p);
                changeViewState(p, nextState);
                break;
            }
        }
    }

    @Override
    public void onStripFlipped(PartialImageView strip) {
        preValidate(strip, strip.getNextState());
    }

    /**
     * Checks if any cropped image view has reconstructed the target image
     *
     * @param p
     * @param found
     */
    protected void checkAllStripsValidated(PartialImageView p, boolean found) {
        SliceGameListener.GameEnding shouldContinue = SliceGameListener.GameEnding.WIN;

        _validationMap.put(p, found);
        Collection<Boolean> set = _validationMap.values();

        // Only true once no strip has been recorded as false. Strips not yet in the map are not
        // counted.
        if (!set.contains(false)) {

            if (_rule.getGameType().isSurvival()) {
                _iteration++;
                shouldContinue = SliceGameListener.GameEnding.CONTINUE;
                // Runs before the listener hears CONTINUE, so the listener already sees the next
                // game's target and settings.
                prepareNextGame();
            }

            if (_sliceGameListener != null) {
                _sliceGameListener.onSliceGameEnded(shouldContinue);
            }
        }
    }

    /**
     * Draws an image index other than the one to reconstruct; with only one image, that one.
     */
    protected int generateRandomImageIndex() {
        Random r = new Random();
        int imageIndex;
        do {
            imageIndex = r.nextInt(_currentImageList.size());
        } while (imageIndex == _imageToReconstructIndex && _currentImageList.size() > 1);
        return imageIndex;
    }

    /**
     * @return Ratio associated to the current iteration this game is through
     */
    private float getGameRatio() {
        // Clamped to 1 so that, after the maximum number of iterations, settings stay at their
        // maximums. An iteration maximum of 0 gives NaN for the first game.
        return Math.min(1.0f, (float) _iteration / (float) _rule.getIterationMax());
    }

    public void setSliceGameListener(SliceGameListener gameListener) {
        this._sliceGameListener = gameListener;
    }

    /**
     * Builds the AbstractSliceGameView matching the slice mode of the provided rules
     *
     * @param context
     * @param options
     * @return Returns the AbstractSliceGameView corresponding to the provided options
     */
    public static AbstractSliceGameView getInstance(Context context, LESliceDescription options, LESliceDescription.SliceGameSettings rules) {
        AbstractSliceGameView abstractSliceGameView;

        switch (rules.getSliceMode()) {
            case PUZZLE_MODE:
                abstractSliceGameView = new PuzzleSliceGameView(context, rules, options);
                break;
            case RANDOM_SIZE:
                abstractSliceGameView = new RandomSliceGameView(context, rules, options);
                break;
            default:
                abstractSliceGameView = new FixedSliceGameView(context, rules, options);
                break;
        }

        return abstractSliceGameView;
    }

    public int getAllocatedTime() {
        // Example: 4 images, 5 strips and a scale of 1.5 give 30.
        return Math.round(_currentImageList.size() * _currentStripes.size() * _currentTimeScale);
    }

    public float getCurrentTimeScale() {
        return _currentTimeScale;
    }

    public List<PartialImageView> getCurrentStripes() {
        return _currentStripes;
    }

    public List<FileSource> getCurrentImages() {
        return _currentImageList;
    }

    /**
     * Updates every strip to the provided color
     *
     * @param color The color to set
     */
    public void darkenAllStrips(int color) {
        for (PartialImageView p : _currentStripes) {
            p.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Removes the static image effect set in darkenAllStrips
     */
    public void clearDarknessOnStrips() {
        for(PartialImageView v : _currentStripes) {
            v.setColorFilter(null);
        }
    }

    /**
     * Set internal state and informs a strip to flip to next state
     * @param partialImageView
     * @param nextState
     */
    protected abstract void changeViewState(PartialImageView partialImageView, Number nextState);

    /**
     * Returns the next offset of a given strip by tapping it on the right side
     * Random modes :
     *  It depends on the random state of the turn, which is set in startGame
     *  Moves to a random original image slice
     * Puzzle mode :
     *  Cycle Up for puzzle, i.e. moves to the puzzle slice on top.
     *  The top slice returns to the bottom
     * @param partialImageView
     * @return
     */
    protected abstract Number cycleUp(PartialImageView partialImageView);

    /**
     *  Returns the next offset of a given strip by tapping it on the left side
     * Random modes :
     *  Moves to a random original image slice
     * Puzzle mode :
     *  Cycle Down for puzzle, i.e. moves to the puzzle slice to the bottom.
     *  The bottom slice goes up to top
     * @param partialImageView
     * @return
     */
    protected abstract Number cycleDown(PartialImageView partialImageView);

    /**
     * @param partialImageView The view that has changed state
     * @param nextState the new state
     */
    protected abstract void preValidate(PartialImageView partialImageView, Number nextState);

}
