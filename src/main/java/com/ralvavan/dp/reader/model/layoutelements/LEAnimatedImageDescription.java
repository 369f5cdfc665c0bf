/*
 * Describes an animated image element built on the sound description. It holds the frame sources
 * in order, the scroll direction and step, the indicator style and the frame timing. getFilePaths
 * turns the file sources into absolute paths once and caches them, so every addFileSource call
 * must happen before the first getFilePaths call.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

public class LEAnimatedImageDescription extends LESoundDescription {
	

	/**
	 * Values for _indicatorStyle. The default is INDICATOR_STYLE_NONE.
	 */
	public static final int INDICATOR_STYLE_NONE = 0;
	public static final int INDICATOR_STYLE_DEFAULT = 1;
	public static final int INDICATOR_STYLE_WHITE = 2;
	public static final int INDICATOR_STYLE_BLACK = 3;

	private static final long serialVersionUID = -6746802622771589806L;

    private List<String> _filePaths;

    private int _direction = -1 - 6;

    private float _scrollStepSize = -1;

	private int _indicatorStyle = INDICATOR_STYLE_NONE;

	/**
	 * The default of 1/24f, about 0.0417, is the time between two frames, as the setter's doc
	 * states.
	 */
	private float _animationFrameRate = 1/24f;

	private List<FileSource> _fileSources = new ArrayList<FileSource>();
	
    public int getDirection()
    {
        return _direction;
    }

    public void setDirection(int direction)
    {
        this._direction = direction;
    }

    public float getScrollStepSize()
    {
        return _scrollStepSize;
    }

    public void setScrollStepSize(float scrollStepSize)
    {
        this._scrollStepSize = scrollStepSize;
    }

	public int getIndicatorStyle() {
		return _indicatorStyle;
	}

	public void setIndicatorStyle(int _indicatorStyle) {
		this._indicatorStyle = _indicatorStyle;
	}

	/**
	 * Set the time between 2 frames in the animation
	 * @param frameRate
	 */
	public void setAnimationFrameRate(float frameRate){
		this._animationFrameRate = frameRate;
	}

	public float getAnimationFrameRate(){
		return _animationFrameRate;
	}
	
	public void addFileSource(FileSource parserFileSource) {
		_fileSources.add(parserFileSource);
	}
	
	/**
	 * @return the _fileSources
	 */
	public List<FileSource> getFileSources() {
		return _fileSources;
	}

    /**
     * The list is built only while _filePaths is null. A source added after the first call is not
     * in the returned list. With no sources, the result is an empty list, not null.
     */
    public List<String> getFilePaths() {
        if (_filePaths == null) {
            _filePaths = new ArrayList<String>();

            for(FileSource fileSource : _fileSources){
                _filePaths.add(fileSource.getAbsoluteFilePath());
            }
        }
        return _filePaths;
    }



}
