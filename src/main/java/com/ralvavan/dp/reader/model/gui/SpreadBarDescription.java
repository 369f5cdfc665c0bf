package com.ralvavan.dp.reader.model.gui;

/**
 * Class describing the spread's view.
 *
 */
public class SpreadBarDescription extends BrowseBarDescription
{

    /** The mini thumb paint mode. */
    public static final int			PAINT_MODE_MINI_THUMB	= 0;

    /** The pagenumbers paint mode. */
    public static final int			PAINT_MODE_PAGENUMBERS	= 1;

    /** The description of the wrapped spread's view */
    private SpreadScreenViewDescription		_spreadScreenViewDescription;

    /** The saved states specifying whether the spread's view uses or not popup. */
    private boolean							_usePopup;

    /** The saved states specifying whether the spread's view uses or not arrows. */
    private boolean							_useArrows;

    /** The saved states specifying whether the spread uses or not the content background. */
    private boolean						_useContentBackground;

    /** The current state of the labels into the spread's view. */
    private int								_paintMode;

    /** The popup size. */
    private int								_popUpSize;

    /** Specifies if fullscreen is supported on the spread's view */
    private boolean							_canUseFullScreen;

    /** Creates a new instance of the SpreadBarDescription class. */
    public SpreadBarDescription()
    {
        super();

        _usePopup = true;
        _useArrows = false;
        _useContentBackground = false;
        _paintMode = PAINT_MODE_PAGENUMBERS;
        // Default popup size; no unit is given by this class.
        _popUpSize = 160;
        _canUseFullScreen = false;

    }

    /**
     * A top bar never uses a popup; setting the position to top clears _usePopup. Moving back to
     * bottom does not bring it back.
     */
    @Override
    public void setPosition(int position) {
        super.setPosition(position);

        if (position == POSITION_TOP) {
            _usePopup = false;
        }
    }

    /**
     * Specifies whether the spread's view uses or not the popup.
     * @return Returns <code>true<code> if the spread's view uses the popup else <code>false<code>.
     */
    public boolean usePopup()
    {
        return _usePopup;
    }

    /*
     * Specifies whether the spread's view uses or not the popup.
     * @param usePopup The state below which the spread's view uses or not the popup.
     */
    public void setUsePopup(boolean usePopup)
    {
        _usePopup = usePopup;

        // The top position takes priority over the requested value, so a top bar stays without a
        // popup whatever is passed.
        if (getPosition() == POSITION_TOP) {
            _usePopup = false;
        }
    }

    /**
     * Gets the current state of the labels into the spread's view.
     * @return Returns the current state of the labels into the spread's view.
     */
    public int getPaintMode()
    {
        return _paintMode;
    }

    /**
     * Sets the current state of the labels into the spread view.
     * @param paintMode The labels state below which we want to paint the spread's view.
     */
    public void setPaintMode(int paintMode)
    {
        _paintMode = paintMode;
    }

    /**
     * Gets the popup size.
     * @return Returns the popup size.
     */
    public int getPopUpSize()
    {
        return _popUpSize;
    }

    /**
     * Sets the popup size.
     * @param popUpSize The popup size.
     */
    public void setPopUpSize(int popUpSize)
    {
        _popUpSize = popUpSize;
    }

    /**
     * Specify whether fullscreen is supported on the spread's view.
     * @return Returns <code>true<code> if fullscreen is supported on the spread's view else <code>false<code>.
     */
    public boolean canUseFullScreen()
    {
        return _canUseFullScreen;
    }

    /*
     * Specifies whether fullscreen is supported on the spread view.
     * @param canUseFullScreen The state below which fullscreen is supported or not on the spread view.
     */
    public void setCanUseFullScreen(boolean canUseFullScreen)
    {
        _canUseFullScreen = canUseFullScreen;
    }
    
    /**
     * Sets the description of the wrapped spread's view.
     * @param spreadScreenViewDescription The description of the spread's view.
     */
    public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription)
    {
        _spreadScreenViewDescription = spreadScreenViewDescription;
    }

    /**
     * Returns the description of the wrapped spread's view.
     * @return Returns the spread's view description
     */
    public SpreadScreenViewDescription getSpreadScreenViewDescription()
    {
        return _spreadScreenViewDescription;
    }

    /**
     * Sets whether the spread's view uses the arrows or not.
     * @param useArrows The state below which the spread's view uses or not the arrows.
     */
    public void setUseArrows(boolean useArrows)
    {
        _useArrows = useArrows;
    }

    /**
     * Specifies whether the spread's view uses the arrows or not.
     * @return Returns <code>true<code> if the spread's view uses the arrows else <code>false<code>.
     */
    public boolean useArrows()
    {
        return _useArrows;
    }

    /**
     * Sets whether the spread uses the content background instead of its custom background
     * @param enable the state below which we want spread use or not the content background
     */
    public void setUseDefaultBackground(boolean enable) {
    	// Sets the field the content-background getter reads; true means the content background is
    	// used instead of the custom one.
    	_useContentBackground = enable;
    }
    
    /**
     * Specifies whether the spread uses the content background instead of its custom background
     * @return <code>true</code> if the content background should be used or <code>false</code> if the custom background should be used
     */
    public boolean useDefaultBackground() {
    	return _useContentBackground;
    }

}
