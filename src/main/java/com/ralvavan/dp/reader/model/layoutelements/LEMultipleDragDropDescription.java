package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Drag-and-drop exercise description. Per-pair data is stored under drop-zone id and then drag
 * item id.
 */
public class LEMultipleDragDropDescription extends LayoutElementDescription
{
    private static final String LOG_TAG = "LEMultipleDragDrop";

    private String _question;
    private float _maxScore;
    private float _minScore;

    private Map<String, String> _sourceItems;
    private Map<String, String> _targetZones;

    // Content Structure
    private ActionZonesDataMap _actionZonesDataMap = new ActionZonesDataMap();

    /**
     * HashMap that contains every data linked to any drop-zone
     *
     */
    public class ActionZonesDataMap
    {
        private static final String LOG_TAG = "ActionZonesDataMap";

        // Data
        private HashMap<String, HashMap<String, ActionZoneDragItemData>> _data;

        public ActionZonesDataMap()
        {
            _data = new HashMap<String, HashMap<String, ActionZoneDragItemData>>();
            // Building the data map also resets the outer _targetZones and _sourceItems to empty
            // insertion-ordered maps. This relies on the field initializer of _actionZonesDataMap
            // running as the outer object is built.
            LEMultipleDragDropDescription.this._targetZones = new LinkedHashMap<String, String>(); // [id] [name]
            LEMultipleDragDropDescription.this._sourceItems = new LinkedHashMap<String, String>();
        }

        public HashMap<String, HashMap<String, ActionZoneDragItemData>> getMap()
        {
            return _data;
        }

        /**
         * Add to the drop-zone 'actionZoneId' the data 'zoneItemData' linked to the dragItem 'dragItemId'
         *
         * @param actionZoneId
         * @param dragItemId
         * @param zoneItemData
         */
        public void addActionZoneDragItemData(String actionZoneId, String dragItemId, ActionZoneDragItemData zoneItemData)
        {
            if (_data == null)
            {
                _data = new HashMap<String, HashMap<String, ActionZoneDragItemData>>();
            }

            // The inner map for a zone is created on first use. A later add for the same zone and
            // item replaces the earlier data.
            if (!_data.containsKey(actionZoneId))
            {
                _data.put(actionZoneId, new HashMap<String, ActionZoneDragItemData>());
            }

            _data.get(actionZoneId).put(dragItemId, zoneItemData);
        }

        /**
         * Returns the data linked to the dragItem 'dragItemId' in the drop-zone 'actionZoneId'
         *
         * @param actionZoneId
         * @param dragItemId
         * @return The data linked to the dragItem 'dragItemId' in the drop-zone 'actionZoneId'
         */
        public ActionZoneDragItemData getActionZoneDragItemData(String actionZoneId, String dragItemId)
        {
            ActionZoneDragItemData result = null;

            // Returns null when the zone is unknown or empty, or when the item is absent.
            if (_data != null && !_data.isEmpty() &&
                _data.get(actionZoneId) != null && !_data.get(actionZoneId).isEmpty())
            {
                result = _data.get(actionZoneId).get(dragItemId);
            }

            return result;
        }
    }

    /**
     * Data of any drag item defined in the action zone
     */
    public class ActionZoneDragItemData
    {
        private static final String LOG_TAG = "ActionZoneDragItemData";

        // -- shared
        private String _dragItemId = null;
        private String _actionZoneId = null;

        private ZoneType _type;
        private float _score;
        private boolean _isCorrect;
        private boolean _hasHighlight;
        private int _highlightColor;
        private String _itemName;
        private String _zoneName;
        private List<AveActionDescription> _aveActionDescriptions;

        // ------------------------------ INIT ----------------------------------------------------
        public ActionZoneDragItemData()
        {
            setZoneType(ZoneType.UNDEFINED);
            setScore(0);
            setCorrect(false);
            setHasHighlight(false);
            setHighlightColor(Color.parseColor("#FFFFFF00"));
            _aveActionDescriptions = new ArrayList<AveActionDescription>();
        }

        // ------------------------- GETTERS / SETTERS --------------------------------------------
        /**
         * Set the dragItemId linked to the data
         *
         * @param id
         */
        public void setDragItemId(String id)
        {
            _dragItemId = id;
        }

        /**
         * Returns the 'dragItemId'
         *
         * @return
         */
        public String getDragItemId()
        {
            return _dragItemId;
        }

        /**
         * Return the id of the actionZone
         *
         * @return
         **/
        public String getActionZoneId()
        {
            return _actionZoneId;
        }

        public void setActionZoneId(String actionZoneId)
        {
            _actionZoneId = actionZoneId;
        }

        /**
         * Gets the zone type (Hoover or drop)
         *
         * @return
         */
        public ZoneType getZoneType()
        {
            return _type;
        }

        /**
         * Set the zone type (Hoover or drop)
         *
         * @param newType
         */
        public void setZoneType(ZoneType newType)
        {
            _type = newType;
        }

        public float getScore()
        {
            return _score;
        }

        public void setScore(float newScore)
        {
            _score = newScore;
        }

        /**
         * retruns isCorrect value
         *
         * @return
         */
        public boolean isCorrect()
        {
            return _isCorrect;
        }

        public void setCorrect(boolean isCorrect)
        {
            this._isCorrect = isCorrect;
        }

        // ------------------------- Highlight-related getters / setters ---------------------------------------
        /**
         * Returns the highlight color (in case the item has been highlighted)
         *
         * @return
         */
        public int getHighlightColor()
        {
            return _highlightColor;
        }

        /**
         * Sets the highlight color
         *
         * @param color
         */
        public void setHighlightColor(int color)
        {
            _highlightColor = color;
        }

        /**
         * Return true if the item in the drop-zone has to be highlighted, false otherwise
         *
         * @return
         */
        public boolean hasHighlight()
        {
            return _hasHighlight;
        }

        /**
         * Sets whether the item has to be highlighted
         *
         * @param hasHighlight
         */
        public void setHasHighlight(boolean hasHighlight)
        {
            this._hasHighlight = hasHighlight;
        }

        // ------------------------- Highlight-related getters / setters (end)----------------------------------

        /**
         * Adds a new action description in the action description list
         *
         * @param description
         */
        public void addAveActionDescription(AveActionDescription description)
        {
            if (_aveActionDescriptions == null)
            {
                _aveActionDescriptions = new ArrayList<AveActionDescription>();
            }
            _aveActionDescriptions.add(description);
        }

        /**
         * Returns the action description list
         *
         * @return the action list to execute
         */
        public List<AveActionDescription> getAveActionDescriptions()
        {
            return _aveActionDescriptions;
        }

        /**
         * Sets the actions descriptions list
         *
         * @param descriptions
         */
        public void setAveActionDescription(List<AveActionDescription> descriptions)
        {
            // The contents are copied, so later changes to the argument do not affect this list. A
            // null argument throws.
            if (_aveActionDescriptions == null)
            {
                _aveActionDescriptions = new ArrayList<AveActionDescription>(descriptions);
            }
            else
            {
                _aveActionDescriptions.clear();
                _aveActionDescriptions.addAll(descriptions);
            }
        }

        public String getItemName()
        {
            return _itemName;
        }

        public void setItemName(String name)
        {
            this._itemName = name;
        }

        public String getZoneName()
        {
            return _zoneName;
        }

        public void setZoneName(String name)
        {
            this._zoneName = name;
        }

        @Override
        public String toString()
        {
            return "DragItemId=" + this._dragItemId + " (name:" + _itemName + "), Zone=" + this._actionZoneId + " (name:" + _zoneName
                + "), isCorrect=" + isCorrect() + ", hasHighlight=" + _hasHighlight + " (color:" + _highlightColor + ")";
        }
    }

    /**
     * Raw values are -1, 0 and 1. setRawValue mutates a shared enum constant, so a change is seen
     * everywhere that constant is used.
     */
    public enum ZoneType
    {
        UNDEFINED(-1),
        HOOVER(0),
        DROP(1);

        // Raw values
        private int _value;

        ZoneType(int rawValue)
        {
            this._value = rawValue;
        }

        public int getRawValue()
        {
            return _value;
        }

        public void setRawValue(int value)
        {
            this._value = value;
        }

        /**
         * Any code other than 0 or 1 maps to UNDEFINED.
         */
        public static ZoneType decodeXML(int xmlCode)
        {
            ZoneType result;
            switch (xmlCode)
            {
                case 0:
                    result = HOOVER;
                    break;
                case 1:
                    result = DROP;
                    break;

                default:
                    result = UNDEFINED;
                    break;
            }
            return result;
        }
    }

    public ActionZonesDataMap getActionZonesDataMap()
    {
        return _actionZonesDataMap;
    }

    // ---------------------------- METHODS --------------------------------------------------------

    /**
     * Add Data to the defined Zone and DragElement
     *
     * @param actionZoneId
     * @param dragItemId
     * @param data
     */
    public void addData(String actionZoneId, String dragItemId, ActionZoneDragItemData data)
    {
        this._actionZonesDataMap.addActionZoneDragItemData(actionZoneId, dragItemId, data);
    }

    // ---------------------------- GETTERS / SETTERS ----------------------------------------------
    public void setQuestion(String question)
    {
        this._question = question;
    }

    public String getQuestion()
    {
        return _question;
    }

    public float getMaxScore()
    {
        return _maxScore;
    }

    public void setMaxScore(float maxScore)
    {
        this._maxScore = maxScore;
    }

    public float getMinScore()
    {
        return _minScore;
    }

    public void setMinScore(float minScore)
    {
        this._minScore = minScore;
    }

    public Map<String, String> getTargetZones()
    {
        return _targetZones;
    }

    public void setTargetZones(Map<String, String> targetZones)
    {
        this._targetZones = targetZones;
    }

    public Map<String, String> getSourceItems()
    {
        return _sourceItems;
    }

    public void setSourceItems(Map<String, String> sourceItems)
    {
        this._sourceItems = sourceItems;
    }
}
