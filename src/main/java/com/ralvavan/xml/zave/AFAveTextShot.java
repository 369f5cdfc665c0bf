/*
 * A shot carrying text, a parent article and a background colour kept as a string, default "0",
 * separate from the float arrays used by pages and scenes.
 */
package com.ralvavan.xml.zave;

public class AFAveTextShot extends AFAveSceneShot{

    private String _text = "";
    private AFAveArticle _parent = null;
    private String _backgroundColor = "0";

    public AFAveTextShot() {

    }

    /**
     * Takes timing, rect and alignment from an existing shot through the base copy constructor,
     * then sets the colour.
     */
    public AFAveTextShot(AFAveSceneShot shot, String color) {
        super(shot);
        _backgroundColor = color;
    }

    public void setParent(AFAveArticle parent) {
        _parent = parent;
    }

    public AFAveArticle getParent() {
        return _parent;
    }

    public void setText(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    public void setBackgroundColor(String color) {
        _backgroundColor = color;
    }

    public String getBackgroundColor() {
        return _backgroundColor;
    }
}
