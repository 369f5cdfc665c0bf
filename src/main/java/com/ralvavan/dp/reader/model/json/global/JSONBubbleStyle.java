/*
 * Describes how a speech bubble is drawn: background color, background type and text color as
 * strings, plus a shadow flag. The values come from the four-argument constructor, the setters, or
 * parse on a Gson object. toString dumps them for logs.
 */
package com.ralvavan.dp.reader.model.json.global;

import com.google.gson.JsonObject;

public class JSONBubbleStyle extends Style
{
    private String backgroundColor = "-1"; // "#ffffffff" => androïd color int
    private String backgroundType;
    private String textColor = "-16777216"; // "#ff000000" => androïd color int
    private boolean shadow;

    /**
     * Runs after the field initializers, so this constructor leaves every string null and the
     * shadow off.
     */
    public JSONBubbleStyle()
    {
        this.backgroundColor = null;
        this.backgroundType = null;
        this.textColor = null;
        this.shadow = false;
    }

    public JSONBubbleStyle(String bgColor, String bgType, String txtColor, boolean shadow)
    {
        this.backgroundColor = bgColor;
        this.backgroundType = bgType;
        this.textColor = txtColor;
        this.shadow = shadow;
    }

    /**
     * A null object leaves the fields unchanged. All four keys must be present: Gson's get returns
     * null for a missing key, and the call that follows then throws. By that point, earlier fields
     * may already have been overwritten.
     */
    public void parse(JsonObject object)
    {
        if (object != null)
        {
            this.backgroundColor = object.get("backgroundColor").getAsString();
            this.backgroundType = object.get("backgroundType").getAsString();
            this.textColor = object.get("textColor").getAsString();
            this.shadow = object.get("shadow").getAsBoolean();
        }
    }

    // #####################################################
    // #### GETTERS AND SETTERS
    // #####################################################
    public void setBackgroundColor(String color)
    {
        this.backgroundColor = color;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundType(String type)
    {
        this.backgroundType = type;
    }

    public String getBackgroundType()
    {
        return backgroundType;
    }

    public void setTextColor(String color)
    {
        this.textColor = color;
    }

    public String getTextColor()
    {
        return textColor;
    }

    public boolean getShadow()
    {
        return shadow;
    }

    public void setShadow(boolean shadow)
    {
        this.shadow = shadow;
    }

    // #####################################################
    // #### metods from parent
    // #####################################################
    @Override
    public String toString()
    {
        // The hash code in the header tells apart instances that hold equal values.
        String desc = "JSONBubbleStyle" + hashCode();
        desc += "\n\tBackground color : " + this.backgroundColor;
        desc += "\n\tBackground type : " + this.backgroundType;
        desc += "\n\tText color : " + this.textColor;
        desc += "\n\tShadow : " + this.shadow;
        return desc;
    }
}
