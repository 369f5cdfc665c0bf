/*
 * Every strip loads the same target image, and each one shows a band at an offset shuffled so that
 * no strip starts at its own position. The offsets step through multiples of 1/n, with n the strip
 * count. A strip is solved when its offset equals its index times 1/n. _stateMap holds each
 * strip's offset, and the cycle methods move it one band up or down with wrap-around.
 */
package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.Random;

/**
 * View mode where every strip shows a part of the same image at a shuffled offset.
 * The game is won when every strip shows the part matching its position.
 */
public class PuzzleSliceGameView extends AbstractSliceGameView {


    private float[] _mixedOffsets;

    public PuzzleSliceGameView(Context context, LESliceDescription.SliceGameSettings rules, LESliceDescription options) {
        super(context, rules, options);
    }

    @Override
    @TargetApi(14)
    public void initViews() {

        // New offsets are assigned only when a fresh shuffle is built; other layout passes just
        // reposition the strips and keep the player's progress.
        boolean shouldReinit = false;
        int deviceScreenSize = _options.getOrientation().isVertical() ? this.getWidth() : this.getHeight();

        float ratio = 1f / (float) _currentStripes.size();

        // Null on the first layout and after prepareNextGame, so the shuffle always matches the
        // current strip count.
        if (_mixedOffsets == null) {
            float[] offsetSources = new float[_currentStripes.size()];
            offsetSources[0] = 0f;
            for (int i = 1; i < offsetSources.length; i++) {
                offsetSources[i] = offsetSources[i - 1] + ratio;
            }

            _mixedOffsets = new float[offsetSources.length];
            System.arraycopy(offsetSources, 0, _mixedOffsets, 0, offsetSources.length);

            // Shuffle until no strip keeps its original offset
            do {
                arrayShuffle(_mixedOffsets);
            } while (!arrayAreDifferent(offsetSources, _mixedOffsets));

            // For example, with 4 strips the source offsets are 0, 0.25, 0.5 and 0.75, and a valid
            // shuffle might be 0.5, 0, 0.75, 0.25.
            shouldReinit = true;
        }

        float offset = 0f;

        PartialImageView p = null;
        for (int i = 0; i < _currentStripes.size(); i++) {
            p = _currentStripes.get(i);

            if (shouldReinit) {
                p.setOffset(_mixedOffsets[i]);
                p.setFinalSize(ratio);
            }

            p.setScaleType(ImageView.ScaleType.FIT_XY);

            // The on-screen position follows the strip index, not the shown band, so strip i sits
            // at i/n of the layout whatever part of the image it shows.
            int translation = (int) (deviceScreenSize * offset);
            offset += ratio;

            if (_options.getOrientation().isVertical()) {
                p.setTranslationX(translation);
            } else {
                p.setTranslationY(translation);
            }
        }

        // After the loop p is the last strip; its size is set on every layout pass, even when the
        // offsets are kept.
        if (p != null) {
            p.setFinalSize(ratio + 0.15f); // The last strip is extended by 0.15
        }
    }

    @Override
    public void startGame() {
        super.startGame();

        for (PartialImageView p : _currentStripes) {

            // super.startGame has already run initViews, so each strip's offset is set before it
            // is read into _stateMap here.
            p.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));

            p.setImageIndex(_imageToReconstructIndex);

            _stateMap.put(p, p.getOffset());
            _validationMap.put(p, false);
        }
    }

    /**
     * Cycle Up for puzzle, i.e. moves to the puzzle slice on top
     *
     * @param p
     * @return
     */
    @Override
    protected Number cycleUp(PartialImageView p) {
        Number state = _stateMap.get(p);
        float sizeRatio = 1f / (float) _currentStripes.size();

        // Steps one band forward and wraps to 0; with 4 strips, 0.5 becomes 0.75, and 0.75 becomes
        // 1.0, which is reset to 0.
        state = state.floatValue() + sizeRatio;
        if (state.floatValue() >= 1f) {
            state = 0f;
        }

        return state;
    }

    /**
     * Cycle Down for puzzle, i.e. moves to the puzzle slice to the bottom
     *
     * @param p
     * @return
     */
    @Override
    protected Number cycleDown(PartialImageView p) {
        Number state = _stateMap.get(p);
        float sizeRatio = 1f / (float) _currentStripes.size();

        final float MAX_STATE = sizeRatio * (float) (_currentStripes.size() - 1);

        // Steps one band back; with 4 strips, 0.5 becomes 0.25, and 0 becomes -0.25, which reaches
        // the lower limit and wraps to 0.75. A small negative value left by float rounding is
        // clamped to 0.
        state = state.floatValue() - sizeRatio;
        if (state.floatValue() <= -1f * sizeRatio) {
            state = MAX_STATE;
        } else if (state.floatValue() < 0f) {
            state = 0f;
        }

        return state;
    }

    @Override
    protected void changeViewState(PartialImageView p, Number nextState) {
        // Recorded before the flip animation, so further taps cycle from the new offset.
        _stateMap.put(p, nextState);
        p.changeState(nextState, this);
    }

    @Override
    protected void preValidate(PartialImageView p, Number state) {
        boolean found = false;

        int index = _currentStripes.indexOf(p);
        if (index >= 0) {
            float sizeRatio = 1f / (float) _currentStripes.size();
            float expectedRatio = (float) index * sizeRatio;
            // The 0.001 tolerance absorbs float drift from repeated additions; for example strip 2
            // of 4 is solved when its offset is within 0.001 of 0.5.
            found = Math.abs(state.floatValue() - expectedRatio) <= 0.001f;
        }

        checkAllStripsValidated(p, found);
    }

    @Override
    public void prepareNextGame() {
        super.prepareNextGame();

        // Cleared after the superclass has added strips, so the next initViews builds offsets for
        // the new strip count.
        _mixedOffsets = null;
    }

    private void arrayShuffle(float[] intArray) {
        Random r = new Random();
        // Swaps each position with a randomly chosen position anywhere in the array.
        for (int i = 0; i < intArray.length; i++) {
            int randomPosition = r.nextInt(intArray.length);
            float temp = intArray[i];
            intArray[i] = intArray[randomPosition];
            intArray[randomPosition] = temp;
        }
    }

    private boolean arrayAreDifferent(float[] source, float[] mixed) {

        for (int i = 0; i < source.length; i++) {
            // Exact comparison is enough because the shuffled values are copies from the same
            // source array.
            if (source[i] == mixed[i]) {
                return false;
            }
        }
        return true;
    }
}
