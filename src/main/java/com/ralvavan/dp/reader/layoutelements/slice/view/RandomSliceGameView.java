/*
 * Lays out a slice puzzle whose strips have random widths or heights, given as fractions of the
 * screen, and gives each strip its own shuffled cycle of images. initViews draws the sizes once
 * and keeps them until prepareNextGame clears them. startGame builds each strip's shuffled order
 * and starting image. cycleUp and cycleDown step through that order, changeViewState records the
 * chosen image, and preValidate marks a strip solved when it shows the target image.
 */
package com.ralvavan.dp.reader.layoutelements.slice.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class RandomSliceGameView extends AbstractSliceGameView {
    /**
     * Fractions that sum to one, one per strip; reused by every initViews call until the next
     * game.
     */
    private float[] _randomSizes;

    public RandomSliceGameView(final Context c, final LESliceDescription.SliceGameSettings rules, LESliceDescription options) {
        super(c, rules, options);
    }

    /**
     * The positions of the slices are defined in terms of percentage of the screen size, NOT in pixel
     */
    @TargetApi(14)
    @Override
    public void initViews() {
        // In vertical orientation strips sit side by side, so the width is the length being shared
        // out.
        int deviceScreenSize;
        if (_options.getOrientation().isVertical()) {
            //vertical
            deviceScreenSize = getWidth();
        } else {
            deviceScreenSize = getHeight();
        }

        float offset = 0;

        // Initialise each slice of the puzzle
        int nbViews = _currentStripes.size();
        float size = 0;
        PartialImageView p = null;

        // Drawn only when absent, so a second layout keeps the same strip sizes.
        if (_randomSizes == null) _randomSizes = generateNRandomSumToOne(nbViews);

        for (int i = 0; i < nbViews; ++i) {
            size = _randomSizes[i];
            p = _currentStripes.get(i);

            p.setOffset(offset);
            p.setFinalSize(size);

            offset += size;

            p.setScaleType(ImageView.ScaleType.FIT_XY);
            // Example: a screen of 1000 pixels and an offset of 0.25 put the strip 250 pixels in.
            int translation = (int) (deviceScreenSize * p.getOffset());
            if (_options.getOrientation().isVertical()) {
                //vertical
                p.setTranslationX(translation);
            } else {
                p.setTranslationY(translation);
            }
        }
        
        // Slightly enlarge the last slice
        if (p != null) {
            // Adds 0.1 of the screen to the last strip's size; its offset stays the same.
            float finalScaleValue = 0.1F + size;
            p.setFinalSize(finalScaleValue);
        }
    }
    
    @Override
    public void startGame() {
        super.startGame();
        // Define start states randomly
        for (PartialImageView p : _currentStripes) {
            // Random state order for this slice
            ArrayList<Number> randomizedStates = new ArrayList<Number>();
            for (int j = 0; j < _currentImageList.size(); ++j) {
                randomizedStates.add(j);
            }
            // Each strip gets its own order, so stepping the same way moves strips through images
            // in different sequences.
            Collections.shuffle(randomizedStates);
            _randomizedSliceStates.put(p, randomizedStates);
            // Random start state for this slice
            int resourceIndex;
            // The start image differs from the target, so no slice starts solved; with only one
            // image, that image is drawn.
            resourceIndex = generateRandomImageIndex();
            // Apply the start state to the imageview
            _stateMap.put(p, resourceIndex);
            _validationMap.put(p, false);
            // The container is the whole view at its current size.
            p.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));
            p.setImageIndex(resourceIndex);
        }
    }

    @Override
    protected Number cycleUp(PartialImageView p) {
        ArrayList<Number> states = _randomizedSliceStates.get(p);
        Number actualState = _stateMap.get(p);
        // Position of the current image in this strip's shuffled order; the next or previous entry
        // is the new image.
        int actualIndex = states.indexOf(actualState);
        int nextIndex = actualIndex + 1;
        // Wraps around: with order [2, 0, 1] and current image 1, the next image is 2.
        if (nextIndex >= states.size()) nextIndex = 0;
        Number nextState = states.get(nextIndex);
        return nextState;
    }

    @Override
    protected Number cycleDown(PartialImageView p) {
        ArrayList<Number> states = _randomizedSliceStates.get(p);
        Number actualState = _stateMap.get(p);
        int actualIndex = states.indexOf(actualState);
        int nextIndex = actualIndex - 1;
        // Wraps backwards: with order [2, 0, 1] and current image 2, the previous image is 1.
        if (nextIndex < 0) nextIndex = states.size() - 1;
        Number nextState = states.get(nextIndex);
        return nextState;
    }

    @Override
    protected void changeViewState(PartialImageView p, Number nextState) {
        _stateMap.put(p, nextState);
        p.changeState(nextState, this);
    }
    
    @Override
    protected void preValidate(PartialImageView p, Number nextState) {
        // A strip counts as solved only while it shows the image to reconstruct.
        boolean validationState = (nextState.intValue() == _imageToReconstructIndex);
        checkAllStripsValidated(p, validationState);
    }

    /**
     * Draws uniform values and divides by their sum, then evens out the extremes until the largest
     * is under twice the smallest. With no strips it returns an empty array, and with one strip it
     * returns [1].
     */
    private float[] generateNRandomSumToOne(int nbViews) {
        Random r = new Random();
        float[] result = new float[nbViews];
        //get nbView random float, and normalize
        float sum = 0;
        for (int i=0; i<nbViews; i++) {
            float temp = r.nextFloat();
            sum += temp;
            result[i] = temp;
        }
        for (int i=0; i<nbViews; i++) {
            result[i] /= sum;
        }

        //check ptp maximun limit, and store indexes
        int[] limitIndexes = new int[] {-1, -1};
        // Start with the minimum at 1 and the maximum at 0, so the first pass replaces both.
        float[] limits = {1, 0};
        computeLimit(result, limits, limitIndexes);

        // Each pass moves the smallest and largest to their mean, which keeps the total at one:
        // 0.1 and 0.5 both become 0.3.
        while (limits[1]/limits[0] >= 2) {
            reduceExtrems(result, limits, limitIndexes);
            computeLimit(result, limits, limitIndexes);
        }

        return result;
    }

    private void computeLimit(final float[] inArray, float[] outLimit, int[] outIndexes) {
        for (int i=0; i<inArray.length; i++) {
            // The <= and >= comparisons make ties pick the last matching index.
            if (inArray[i] <= outLimit[0]) {
                outLimit[0] = inArray[i];
                outIndexes[0] = i;
            }
            if (inArray[i] >= outLimit[1]) {
                outLimit[1] = inArray[i];
                outIndexes[1] = i;
            }
        }
    }

    private void reduceExtrems(float[] arr, float[] limit, int[] index) {
        float meanDiff = (limit[1] - limit[0])/2;
        arr[index[0]] += meanDiff;
        limit[0] = arr[index[0]];
        arr[index[1]] -= meanDiff;
        limit[1] = arr[index[1]];
    }

    @Override
    public void prepareNextGame() {
        super.prepareNextGame();
        // Clearing the sizes makes the next initViews draw a new layout.
        _randomSizes = null;
    }
}
