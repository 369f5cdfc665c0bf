package com.ralvavan.dp.reader.model.actions;

/**
 * Goto location data holder.
 */
public class AveActionGoToLocation extends AveActionDescription
{

    /**
     * Has no serialVersionUID, so the default computed UID applies.
     */
    private String _location;
    private String _locationType;

    /**
     * Constructor.
     */
    public AveActionGoToLocation()
    {
        super(ACTION_TYPE_GOTO_LOCATION);
    }

    /**
     * Sets or replaces the action's location value.
     * @param location the new location value.
     */
    public void setLocation(String location)
    {
        _location = location;
    }

    /**
     * Gets the action's location value.
     * @return the location value.
     */
    public String getLocation()
    {
        return _location;
    }

    /**
     * Sets or replaces the action's location type.
     * @param locationType the new location type.
     */
    public void setLocationType(String locationType)
    {
        _locationType = locationType;
    }

    /**
     * Gets the action's location type.
     * @return the location type.
     */
    public String getLocationType()
    {
        return _locationType;
    }
}
