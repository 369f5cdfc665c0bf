/*
 * Shows every strip as a fixed band of equal width, each cycling through whole images in its own
 * shuffled order. The game is won once every strip shows the image at _imageToReconstructIndex.
 * _stateMap holds each strip's current image index, and the cycle methods step through that
 * strip's list in _randomizedSliceStates with wrap-around.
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

/**
 * View mode used to display cycling images on rectangular fixed sized cropped image views
 */
public class FixedSliceGameView extends AbstractSliceGameView {

    public FixedSliceGameView(Context context, LESliceDescription.SliceGameSettings rules, LESliceDescription options) {
        super(context, rules, options);
    }

    @Override
    @TargetApi(14)
    public void initViews() {

        // The layout length along which the strips are laid out: the width for vertical strips and
        // the height for horizontal ones.
        int deviceScreenSize = _options.getOrientation().isVertical() ? this.getWidth() : this.getHeight();

        float offset = 0f;
        // Each strip shows its own band, i of n; for example 4 strips on a width of 800 get
        // offsets 0, 0.25, 0.5 and 0.75, and are translated by 0, 200, 400 and 600.
        float size = 1f / _currentStripes.size();

        for (PartialImageView p : _currentStripes) {

            p.setOffset(offset);
            p.setFinalSize(size);

            int translation = (int) (deviceScreenSize * p.getOffset());
            offset += size;

            p.setScaleType(ImageView.ScaleType.FIT_XY);

            // Vertical strips sit side by side, so they move along X; horizontal strips stack
            // along Y.
            if (_options.getOrientation().isVertical()) {
                p.setTranslationX(translation);
            } else {
                p.setTranslationY(translation);
            }
        }
    }

    @Override
    public void startGame() {
        super.startGame();

        for (PartialImageView p : _currentStripes) {

            ArrayList<Number> randomizedStates = new ArrayList<>();

            // Create a list of every state a slice can have
            // Those states being displaying each image in _currentImages
            // In random order
            for (int i = 0; i < _currentImageList.size(); i++) {
                // Each strip gets a list of every image index, shuffled on its own, which sets the
                // order the strip cycles through the images.
                randomizedStates.add(i);
            }

            // Randomize to order in which the strip will unfold images
            Collections.shuffle(randomizedStates);
            _randomizedSliceStates.put(p, randomizedStates);

            int resourceIndex;

            // Draw a random number over the range of images to display
            // Not the one to reconstruct
            resourceIndex = generateRandomImageIndex();

            _stateMap.put(p, resourceIndex);
            _validationMap.put(p, false);

            // Passing this view's size makes each strip crop its images to the game area's aspect
            // ratio.
            p.setParentContainer(new Rect(0, 0, getWidth(), getHeight()));

            p.setImageIndex(resourceIndex);
        }
    }

    @Override
    protected Number cycleUp(PartialImageView p) {
        ArrayList<Number> states = _randomizedSliceStates.get(p);
        Number actualState = _stateMap.get(p);

        // The current image index is looked up in the strip's order and the next one is taken; for
        // example with the order [2, 0, 1] and state 1, position 2 wraps to 0 and yields 2.
        int actualIndex = states.indexOf(actualState);
        int nextIndex = actualIndex + 1;

        if (nextIndex >= states.size()) {
            nextIndex = 0;
        }

        Number nextState = states.get(nextIndex);
        return nextState;
    }

    @Override
    protected Number cycleDown(PartialImageView p) {
        ArrayList<Number> states = _randomizedSliceStates.get(p);
        Number actualState = _stateMap.get(p);

        int actualIndex = states.indexOf(actualState);
        int nextIndex = actualIndex - 1;

        // Moving back from the first position wraps to the last; with the order [2, 0, 1] and
        // state 2, the result is 1.
        if (nextIndex < 0) {
            nextIndex = states.size() - 1;
        }

        Number nextState = states.get(nextIndex);
        return nextState;
    }

    @Override
    protected void changeViewState(PartialImageView p, Number nextState) {
        // The state is recorded before the flip starts, so a tap during the animation cycles on
        // from the new state.
        _stateMap.put(p, nextState);
        p.changeState(nextState, this);
    }

    @Override
    protected void preValidate(PartialImageView p, Number state) {
        boolean found = (state.intValue() == _imageToReconstructIndex);
        checkAllStripsValidated(p, found);
    }
}
