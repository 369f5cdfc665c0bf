/*
 * Describes text formatting: font family, font size, and horizontal and vertical alignment, with
 * the alignments kept as raw strings. It is built either from a Gson element or from explicit
 * values. toString prints all four values on one line for logs.
 */
package com.ralvavan.dp.reader.model.json.global;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JSONTextStyle extends Style
{
    private String fontFamily;
    private int fontSize = 0;
    private String horizontalAlign;
    private String verticalAlign;

    /**
     * A null element leaves the strings null and the size 0. Otherwise the element must be a JSON
     * object that holds all four keys. getAsJsonObject throws for any other kind of element, and a
     * missing key makes get return null, so the next call throws.
     */
    public JSONTextStyle(JsonElement elem)
    {
        if (elem != null)
        {
            JsonObject jObject = elem.getAsJsonObject();
            this.fontFamily = jObject.get("fontFamily").getAsString();
            // Gson's int conversion truncates a fractional number, so 12.5 becomes 12.
            this.fontSize = jObject.get("fontSize").getAsInt();
            this.horizontalAlign = jObject.get("horizontalAlign").getAsString();
            this.verticalAlign = jObject.get("verticalAlign").getAsString();
        }
    }

    public JSONTextStyle(String font, int fSize, String hAlign, String vAlign)
    {
        this.fontFamily = font;
        this.fontSize = fSize;
        this.horizontalAlign = hAlign;
        this.verticalAlign = vAlign;
    }

    // #####################################################
    // #### GETTERS AND SETTERS
    // #####################################################
    public void setFontFamily(String family)
    {
        this.fontFamily = family;
    }

    public String getFontFamily()
    {
        return fontFamily;
    }

    public void setFontSize(int size)
    {
        this.fontSize = size;
    }

    public int getFontSize()
    {
        return fontSize;
    }

    public void setHorizontalAlign(String align)
    {
        this.horizontalAlign = align;
    }

    public String getHorizontalAlign()
    {
        return horizontalAlign;
    }

    public void setVerticalAlign(String align)
    {
        this.verticalAlign = align;
    }

    public String getVerticalAlign()
    {
        return verticalAlign;
    }

    // #####################################################
    // #### metods from parent
    // #####################################################
    @Override
    public String toString()
    {
        String desc = "JSONTextStyle" + hashCode();
        desc += "\n\tFont family(" + this.fontFamily + ")" + ", Font size(" + this.fontSize + ")" + ", horizontal align("
                        + this.horizontalAlign + ")" + ", vertical align(" + this.verticalAlign + ")";
        return desc;
    }

}
