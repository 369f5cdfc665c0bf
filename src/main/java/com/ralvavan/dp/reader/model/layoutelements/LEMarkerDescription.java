/*
 * Describes a marker layout element: its channel id, color, name and the actions to run when the
 * marker is left. The channel id starts as null, the color as transparent and the name as an empty
 * string.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a marker.
 */
public class LEMarkerDescription extends LayoutElementDescription {
    private static final long serialVersionUID = -4862697842468956969L;

    public static final String CHANNEL_DEFAULT = "ChannelDefault";

    private String _channelID = null;

    @ColorInt
    private int _color = Color.TRANSPARENT;

    private String _markerName = "";

    /**
     * Actions are kept in the order they were added.
     */
    private List<AveActionDescription> _onLeaveMarkerActions = new ArrayList<AveActionDescription>();

    public LEMarkerDescription() {
        super();
    }
    /**
     * Set channel iD
     */
    public void setChannelID(String channeID) {
        this._channelID = channeID;
    }

    /**
     * Get the channel iD
     *
     * @return the channel iD
     */
    public String getChannelID() {
        return _channelID;
    }

    /**
     * Add new action on onLeaveMarker
     */
    public void addOnLeaveMarkerActions(AveActionDescription onLeaveMarkerActions) {
        this._onLeaveMarkerActions.add(onLeaveMarkerActions);
    }

    /**
     * Set all the onLeaveMarkerActions
     */
    public void setOnLeaveMarkerActions(List<AveActionDescription> onLeaveMarkerActions) {
        // Keeps the caller's list itself, so later calls to addOnLeaveMarkerActions append to that
        // list. A null list makes those appends throw.
        this._onLeaveMarkerActions = onLeaveMarkerActions;
    }

    /**
     * Get all the onLeaveMarkerActions
     *
     * @return _onLeaveMarkerActions
     */
    public List<AveActionDescription> getOnLeaveMarkerActions() {
        return _onLeaveMarkerActions;
    }

    /**
     * Get the color
     *
     * @return the color
     */
    public int getColor() {
        return _color;
    }

    /**
     * Set the color
     */
    public void setColor(int newColor) {
        this._color = newColor;
    }

    public String getMarkerName() {
        return _markerName;
    }

    public void setMarkerName(String markerName) {
        this._markerName = markerName;
    }

}
