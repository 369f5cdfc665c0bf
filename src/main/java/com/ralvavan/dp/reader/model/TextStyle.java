package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.text.TextUtils;

public class TextStyle
{
    private String _name;
    private String _textFont;
    private String _textAlignment = "left";
    private String _horizontalTextAlignment;
    private String _verticalTextAlignment;
    private float _textSize;
    
    private float _characterSpacing = 0f;
    private float _lineSpacing = 0f;
    
    private String _fontPath;

    private String _fontFaceCssDeclaration = "";

    private String _textColor = "#000000";
    /**
     * Kept in step with _textColor by setTextColor so the view and the CSS show the same color.
     */
    private int _aveTextColor = Color.BLACK;

	private double _textScale = 1;

    /**
     * Fonction Getter pour l'attribut Name
     * @return le nom du style
     */
    public String getName() {
        return _name;
    }

    /**
     * Fonction Setter pour l'attribut Name
     * @param l_name
     */
    public void setName(String l_name) {
        this._name = l_name;
    }

    /**
     * Fonction Getter pour l'attribut TextFont
     * @return la police du texte
     */
    public String getTextFont() {
        return _textFont;
    }

    /**
     * Fonction Setter pour l'attribut TextFont
     * @param textFont
     * @param fontPath Chemin d'acc√®s de la police dans le livre. Sera utilisee pour le css
     */
    public void setTextFont(final String textFont, final String fontPath) {
        this._textFont = textFont;

        // The font path and @font-face rule are only replaced when a path is given, so a call
        // without one keeps the earlier declaration.
        if(!TextUtils.isEmpty(fontPath)) {
            this._fontPath = fontPath;
            buildFontFaceCssDeclaration(fontPath);
        }
    }

    /**
     * Fonction Getter pour l'attribut TextAlignment
     * @return l'alignement du texte
     */
    public String getTextAlignment() {
        return _textAlignment;
    }

    /**
     * Fonction Setter pour l'attribut TextAlignment
     * @param l_textAlignment
     */
    public void setTextAlignment(String l_textAlignment) {
        this._textAlignment = l_textAlignment;
    }

    public String getHTMLAlignement(){
        // The stored value "justified" has to be mapped to the CSS keyword "justify"; any other
        // value, or none, passes through unchanged.
        if("justified".equals(_textAlignment)){
            return "justify";
        }
        return _textAlignment;
    }
    
    /**
     * Fonction Getter pour l'attribut textSize
     * @return la taille du texte
     */
    public float getTextSize() {
        return _textSize;
    }

    /**
     * Fonction Setter pour l'attribut TextSize
     * @param l_textSize
     */
    public void setTextSize(float l_textSize) {
        this._textSize = l_textSize;
    }


    /**
     * Fonction Getter pour l'attribut LineSpacing
     * @return l'ecartement entre les lignes
     */
    public float getLineSpacing()
    {
        return _lineSpacing;
    }

    /**
     * Fonction Setter pour l'attribut LineSpacing
     * @param lineSpacing
     */
    public void setLineSpacing(float lineSpacing) {
        _lineSpacing = lineSpacing;
    }

    /**
     * Fonction Getter pour l'attribut HorizontalTextAlignment
     * @return l'alignement horizontal du texte
     */
    public String getHorizontalTextAlignment()
    {
        return _horizontalTextAlignment;
    }

    /**
     * Fonction Setter pour l'attribut HorizontalTextAlignment
     * @param horizontalTextAlignment
     */
    public void setHorizontalTextAlignment(String horizontalTextAlignment) {
        _horizontalTextAlignment = horizontalTextAlignment;
    }

    /**
     * Fonction Getter pour l'attribut VerticalTextAlignment
     * @return l'alignement vertical du texte
     */
    public String getVerticalTextAlignment()
    {
        return _verticalTextAlignment;
    }

    /**
     * Fonction Setter pour l'attribut VerticalTextAlignment
     * @param verticalTextAlignment
     */
    public void setVerticalTextAlignment(String verticalTextAlignment) {
        _verticalTextAlignment = verticalTextAlignment;
    }

    @Override
    public String toString() {
        return "TextStyle [name=" + _name + ", textFont=" + _textFont
                + ", textAlignment=" + _textAlignment + ", textSize="
                + _textSize + ", lineSpacing=" + _lineSpacing + "]";
    }

    /**
     * Set a Textcolor String
     * @param textColor
     */
    public void setTextColor(String textColor){
        int aveColorTmp = _aveTextColor;
        String colorTmp = textColor;

        // An empty or null color keeps the previous int color, but the string is still replaced by
        // the input as given.
        if(!TextUtils.isEmpty(textColor)){
            aveColorTmp = Color.parseColor(textColor);
        }

        // Only a 9-character string starting with '#' is read as #RRGGBBAA; the stored text
        // becomes a CSS rgba() and the int color is rebuilt with alpha taken from the last pair.
        // Example: "#FF000080" gives rgba(255, 0, 0, 0.5019608) and argb(128, 255, 0, 0).
        if(textColor != null && textColor.length() == 9 && textColor.charAt(0) == '#'){
            //the input here is #RRGGBBAA, split it to build the android color and the css rgba()
            String dblColor = textColor.substring(1, textColor.length());
            String[] colors = splitEveryNthCharacter(dblColor, 2);

            int R = Integer.decode("#" + colors[0]);
            int G = Integer.decode("#" + colors[1]);
            int B = Integer.decode("#" + colors[2]);
            int A = Integer.decode("#" + colors[3]);

            // CSS expects alpha between 0 and 1, so the 0-255 byte is divided by 255.
            float alpha = ((float) Integer.decode("#" + colors[3]) / (float) 255);
            colorTmp = "rgba(" + R + ", " + G + ", " + B + ", " + alpha + ")";

            aveColorTmp = Color.argb(A, R, G, B);
        }

        _textColor = colorTmp;
        _aveTextColor = aveColorTmp;
    }

    /**
     * Return a String[] to get R, G, B, A in HexaDecimal for a TextColor
     * @param s
     * @param n
     * @return
     */
    private String[] splitEveryNthCharacter(String s, int n) {
        // The last piece takes whatever is left, so an odd length still fits; "ABCDE" split by 2
        // gives "AB", "CD", "E".
        int arrayLength = (int) Math.ceil(((s.length() / (double) n)));
        int i = 0;
        int j = 0;

        String[] chars = new String[arrayLength];
        int lastIndex = chars.length-1;
        for (i = 0; i < lastIndex; i++) {
            chars[i] = s.substring(j, j + n);
            j += n;
        }
        // Filled after the loop so a shorter final piece never makes substring run past the end.
        chars[lastIndex] = s.substring(j);

        return chars;
    }

    /**
     * Return the String textColor
     * @return
     */
    public String getTextColor() {
        return _textColor;
    }

    /**
     * Return the int textColor
     * @return
     */
    public int getIntTextColor(){
        return _aveTextColor;
    }

    public void setKern(float kern) {
        this._characterSpacing = kern;
    }

    public float getKern() {
        return _characterSpacing;
    }


    public String getFontPath() {
        return _fontPath;
    }

   public String toHtmlStyleAttibute()
   {
       String result = "style=\"";
       result += "font-family:'" + this._textFont + "', 'Arial', 'verdana'; ";
       // Size, spacing and line height are all multiplied by _textScale, so a scale of 2 with size
       // 12 gives "font-size:24.0px".
       result += "font-size:" + (_textSize * _textScale) + "px; ";
       result += "color:" + _textColor + "; ";
       result += "letter-spacing:" + (_characterSpacing * _textScale) + "px; ";
       // Line height is text size plus line spacing, with no extra padding in this variant.
       result += "line-height:" + ((_textSize  + _lineSpacing)  * _textScale) + "px; ";
       result += "\"";

        return result;
    }

    public String toHtmlStyleAttibute(String additionnalStyle)
    {
        String result = "style=\"";
        result += additionnalStyle + " ";
        result += "font-family:'" + this._textFont + "', 'Arial', 'verdana'; ";
        result += "font-size:" + (_textSize * _textScale) + "px; ";
        result += "color:" + _textColor + "; ";
        result += "letter-spacing:" + (_characterSpacing * _textScale) + "px; ";
        //an extra padding of 5 is added to the line height
        result += "line-height:" + ((5)  + _textSize  + _lineSpacing) * _textScale + "px; ";
        result += "\"";

        return result;
    }

    /**
     * Wraps the contents of the first span in a paragraph that carries the style's alignment,
     * leaving the span tags themselves in place.
     */
    public static String applyAlignmentOnSpan(TextStyle p_style, String p_inputString){

        String p_alignementFlag_start = "<p style=\"text-align:" + p_style.getHTMLAlignement() + ";\"  >";
        String p_alignementFlag_end = "</p>";

        String result = null;

        //On cherche ou commence le texte dans la balise span
        int ouvertureBaliseSpan = p_inputString.indexOf("<spa");
        // Points just past the '>' that closes the opening span tag.
        int finOuvertureBaliseSpan = p_inputString.indexOf('>', ouvertureBaliseSpan + 1) + 1;

        // The input must contain a closing span after the opening tag, otherwise substring
        // receives -1 and throws.
        int fermetureBaliseSpan = p_inputString.indexOf("</span", finOuvertureBaliseSpan);


        String avantSpan = p_inputString.substring(0, finOuvertureBaliseSpan);
        String dansSpan = p_inputString.substring(finOuvertureBaliseSpan, fermetureBaliseSpan);
        String apresSpan = p_inputString.substring(fermetureBaliseSpan);

        result = avantSpan + p_alignementFlag_start + dansSpan + p_alignementFlag_end +apresSpan;
        return result;
    }

    /**
     * Uses the current _textFont, so setTextFont assigns the font name before this is called.
     */
    private void buildFontFaceCssDeclaration(final String fontPath) {
        StringBuilder sbFont = new StringBuilder();
        sbFont.setLength(0);
        sbFont.append(" @font-face {");
        sbFont.append(" font-family: \"");
        sbFont.append(_textFont);
        sbFont.append("\";");
        sbFont.append(" src: url(\"file://");
        sbFont.append(fontPath);
        sbFont.append("\"); } ");
        _fontFaceCssDeclaration = sbFont.toString();
    }

    public String getFontFaceCSSDeclaration() {
        return _fontFaceCssDeclaration;
    }

	public double getTextScale() {
		return _textScale;
	}

	public void setTextScale(final double newScale) {
        this._textScale = newScale;
	}

    public String toCSSAttibute(String additionnalStyle){
        String result = additionnalStyle + " ";
        result += "font-family:'" + this._textFont + "', 'Arial', 'verdana'; ";
        result += "font-size:" + (_textSize * _textScale) + "px; ";
        result += "color:" + _textColor + "; ";
        // "justified" is written as the CSS keyword "justify".
        result += "text-align:" + getHTMLAlignement() + "; ";
        result += "letter-spacing:" + (_characterSpacing * _textScale) + "px; ";
        result += "line-height:" + ((5)  + _textSize  + _lineSpacing) * _textScale + "px; ";
        return result;
    }
}
