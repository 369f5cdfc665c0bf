/*
 * Simple drawing action that holds a model file source, an overlay file source and a list of
 * colors. The action owns the color list, which is filled through setColors or addColor.
 */
package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class AveActionSimpleDraw extends AveActionDescription
{
    private static final long serialVersionUID = 2563559326236935326L;

    private FileSource _model;
    private FileSource _overlay;

    private List<Integer> _colors = new ArrayList<Integer>();

    public AveActionSimpleDraw()
    {
        super(ACTION_TYPE_SIMPLEDRAW);
    }

    public FileSource getModel()
    {
        return _model;
    }

    public void setModel(FileSource model)
    {
        this._model = model;
    }

    public FileSource getOverlay()
    {
        return _overlay;
    }

    public void setOverlay(FileSource overlay)
    {
        this._overlay = overlay;
    }

    public List<Integer> getColors()
    {
        return _colors;
    }

    public void setColors(List<Integer> colors)
    {
        // Copies the given elements into the owned list rather than keeping the argument, so later
        // changes to the caller's list don't show here. Passing the list returned by getColors
        // leaves it empty, since the list is cleared before the copy.
        this._colors.clear();
        this._colors.addAll(colors);
    }

    public void addColor(int colorHexa)
    {
        this._colors.add(colorHexa);
    }
}
