package com.ralvavan.dp.reader.model.actions;

import android.util.SparseArray;

/**
 * Photo capture action Holder
 */
public class AveActionPhotoCapture extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    private SparseArray<Float> _orientationRatio = new SparseArray<Float>();

    /**
     * Constructor.
     */
    public AveActionPhotoCapture()
    {
        super(ACTION_TYPE_CAPTURE);
    }

    /**
     * Adds the wished aspect ratio to the list of orientation/aspect ratio entries.
     * @param orientation orientation mode.
     * @param ratio the float value ratio.
     */
    public void addOrientationRatio(int orientation, Float ratio)
    {
        _orientationRatio.put(orientation, ratio);
    }

    /**
     * Retrieves the aspect ratio of the photo capture.
     * @param orientation the device orientation mode.
     * @return the corresponding ratio.
     */
    public float getOrientationRatio(int orientation)
    {
        // Unboxing throws NullPointerException when no ratio was added for this orientation. A
        // null ratio passed to the add method does the same.
        return _orientationRatio.get(orientation);
    }
}
