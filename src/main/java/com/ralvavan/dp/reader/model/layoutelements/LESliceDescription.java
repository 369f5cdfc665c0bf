/*
 * Holds the parsed description of a slicing game element. It keeps shared images, an orientation,
 * text references and three lists of actions run on finishing, on saving the score and on losing.
 * It also keeps a list of per-mode game settings, one of which is marked by index as the default.
 * Setters that take raw ints or strings turn them into the enums declared at the end, so other
 * code can test modes with isSurvival, isVertical and isPuzzle. The list setters append to the
 * existing lists instead of replacing them.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class LESliceDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    private String _chronometer;
    private String _score;
    private String _model;
    private List<FileSource> _images = new ArrayList<FileSource>();

    private SliceOrientation _orientation;
    private int _defaultSettingsIndex;
    private List<SliceGameSettings> _gameSettings = new ArrayList<LESliceDescription.SliceGameSettings>();

    /**
     * Non-static inner class, so an instance needs an enclosing LESliceDescription and is created
     * as description.new SliceGameSettings(). Each object holds one playable configuration, with
     * current and maximum values for time scale, slice count and image count.
     */
    public class SliceGameSettings {

        private GameType _type;
        private SliceMode _sliceMode;
        private int _iterationMax;
        private float _timeScale;
        private float _maxTimeScale;
        private int _sliceNumber;
        private int _maxSliceNumber;
        private int _imageCount;
        private int _maxImageCount;
        private boolean _shuffleMode;
        private String _id;

        public boolean shouldShuffle() {
            return _shuffleMode;
        }

        public void setId(String id) {
            this._id = id;
        }

        public String getId() {
            return _id;
        }

        /**
         * Writes the same field that getIterationMax reads.
         */
        public void setMaxGameIt(int maxGameIt) {
            this._iterationMax = maxGameIt;
        }

        public int getIterationMax() {
            return _iterationMax;
        }

        public void setTimeScale(float timeScale) {
            this._timeScale = timeScale;
        }

        public float getTimeScale() {
            return _timeScale;
        }

        public void setMaxTimeScale(float maxTimeScale) {
            this._maxTimeScale = maxTimeScale;
        }

        public float getMaxTimeScale() {
            return _maxTimeScale;
        }

        public void setSliceNumber(int sliceNumber) {
            this._sliceNumber = sliceNumber;
        }

        public int getSliceNumber() {
            return _sliceNumber;
        }

        public void setMaxSliceNumber(int maxSliceNumber) {
            this._maxSliceNumber = maxSliceNumber;

        }

        public int getMaxSliceNumber() {
            return _maxSliceNumber;
        }

        public SliceMode getSliceMode() {
            return _sliceMode;
        }

        /**
         * Maps the raw value: 0 gives RANDOM_SIZE and 1 gives FIXED_SIZE. Any other number,
         * including negatives such as -1, gives PUZZLE_MODE.
         */
        public void setSliceMode(int sliceMode) {
            SliceMode sm;
            if (sliceMode == 0) {
                sm = SliceMode.RANDOM_SIZE;
            } else if (sliceMode == 1) {
                sm = SliceMode.FIXED_SIZE;
            } else {
                sm = SliceMode.PUZZLE_MODE;
            }

            this._sliceMode = sm;
        }

        public void setImageCount(int imageCount) {
            this._imageCount = imageCount;
        }

        public int getImageCount() {
            return _imageCount;
        }

        public void setMaxImageCount(int maxImageCount) {
            this._maxImageCount = maxImageCount;
        }

        public int getMaxImageCount() {
            return _maxImageCount;
        }

        public GameType getGameType() {
            return _type;
        }

        /**
         * Only the exact string local.gameSettingsSurvival selects SLICE_SURVIVAL; any other text,
         * including the same words in a different case, falls back to SLICE_SIMPLE. A null
         * argument throws NullPointerException because equals is called on it.
         */
        public void setGameType(String type) {
            GameType t;
            if (type.equals("local.gameSettingsSurvival")) {
                t = GameType.SLICE_SURVIVAL;
            } else {
                t = GameType.SLICE_SIMPLE;
            }

            _type = t;
        }

    }


    List<AveActionDescription> _finishedActions = new ArrayList<AveActionDescription>();
    List<AveActionDescription> _didSaveScoreActions = new ArrayList<AveActionDescription>();
    List<AveActionDescription> _loseActions = new ArrayList<AveActionDescription>();

    public String getChronometer() {
        return _chronometer;
    }

    public void setChronometer(String chronometer) {
        this._chronometer = chronometer;
    }

    public String getScore() {
        return _score;
    }

    public void setScore(String score) {
        this._score = score;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        this._model = model;
    }

    public List<FileSource> getImages() {
        return _images;
    }

    /**
     * Appends to the list rather than replacing it, so two calls accumulate images. Passing null
     * throws NullPointerException from addAll.
     */
    public void setImages(List<FileSource> images) {
        this._images.addAll(images);
    }

    public SliceOrientation getOrientation() {
        return _orientation;
    }

    /**
     * A value of 1 selects VERTICAL_SLICE; 0 and every other value select HORIZONTAL_SLICE. Both
     * paths store the result through the enum overload below.
     */
    public void setOrientation(int orientation) {
        if (orientation == 1) {
            setOrientation(SliceOrientation.VERTICAL_SLICE);
        } else {
            setOrientation(SliceOrientation.HORIZONTAL_SLICE);
        }
    }

    public void setOrientation(SliceOrientation orientation) {

        this._orientation = orientation;
    }

    public int getDefaultSettingsIndex() {
        return _defaultSettingsIndex;
    }

    /**
     * The value is not checked against the size of the game settings list, so it must be kept
     * within range before it is used as an index.
     */
    public void setDefaultSettingsIndex(int defaultSettingsIndex) {
        this._defaultSettingsIndex = defaultSettingsIndex;
    }

    public List<SliceGameSettings> getGameSettings() {
        return _gameSettings;
    }

    /**
     * Appends like setImages, so settings from repeated calls pile up in call order.
     */
    public void setGameSettings(List<SliceGameSettings> settings) {
        _gameSettings.addAll(settings);
    }

    public List<AveActionDescription> getFinishedActions() {
        return _finishedActions;
    }

    public void addFinishedActions(List<AveActionDescription> acts) {
        this._finishedActions.addAll(acts);
    }

    public List<AveActionDescription> getDidSaveScoreActions() {
        return _didSaveScoreActions;
    }

    public void addDidSaveScoreActions(List<AveActionDescription> aveActions) {
        this._didSaveScoreActions.addAll(aveActions);
    }

    public void addLoseActions(List<AveActionDescription> aveActions) {
        this._loseActions.addAll(aveActions);
    }

    public List<AveActionDescription> getLoseActions() {
        return this._loseActions;
    }

    /**
     * The helper methods on these enums compare with equals, which for enum constants amounts to
     * an identity check.
     */
    public enum GameType {
        SLICE_SIMPLE, SLICE_SURVIVAL;

        public boolean isSurvival() {
            return equals(SLICE_SURVIVAL);
        }
    }

    public enum SliceOrientation {
        VERTICAL_SLICE, HORIZONTAL_SLICE;

        public boolean isVertical() {
            return equals(VERTICAL_SLICE);
        }
    }

    public enum SliceMode {
        RANDOM_SIZE, FIXED_SIZE, PUZZLE_MODE;

        public boolean isPuzzle() {
            return equals(PUZZLE_MODE);
        }
    }

}
