/*
 * Holds the background color string of a spread. It is set at construction or later through the
 * setter, and toString prints it for logs.
 */
package com.ralvavan.dp.reader.model.json.global;

public class JSONSpreadStyle extends Style
{
    private String backgroundColor;

    public JSONSpreadStyle(String bgColor){
        backgroundColor = bgColor;
    }
    
    // #####################################################
    // #### GETTERS AND SETTERS
    // #####################################################
    public void setBackgroundColor(String color){
        this.backgroundColor = color;
    }
    
    public String getBackgroundColor(){
        return backgroundColor;  
    }
    
    // #####################################################
    // #### metods from parent
    // #####################################################
    
    @Override
    public String toString()
    {
        // The color is wrapped in parentheses, so a null value prints as "(null)".
        String desc = "JSONSpreadStyle" + hashCode();
        desc += "\n\tBackground color(" + this.backgroundColor + ")";
        return desc;
    }
}
