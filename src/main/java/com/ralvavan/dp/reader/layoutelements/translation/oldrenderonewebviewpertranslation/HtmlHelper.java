/*
 * Builds a full HTML page that shows the given content inside a table and table-cell pair of divs,
 * so that vertical alignment applies, with the style's font, size, alignment and color as inline
 * CSS. The head adds a viewport set to the container width, an optional @font-face, and a
 * near-instant no-op animation on #box. When that animation ends, the page calls
 * window.JsInterface.onMutation, so the page must be loaded where an object is exposed under that
 * name.
 */
package com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation;

import com.ralvavan.dp.reader.model.TextStyle;

import org.apache.commons.lang.StringUtils;

public class HtmlHelper {

    /**
     * Each inline property is added only when its value is non-empty, or for size when it is above
     * 0; size is cast to int pixels, so 18.7 gives "font-size:18px;".
     */
    public static String generateHtml(String content, int containerWidth, int containerHeight, TextStyle textStyle){
        String html = "<html><head>";
        html += getMeta(containerWidth);
        html += getScript();
        html += getCSS(textStyle);
        html += "</head><body>";
        html += "<div  id=\"box\" class=\"text-div\" style=\"width: 100%; height: 100%; transform: translateZ(0px);" +
                "/* display: none; */\">";
        html += "<div " +
                "style=\"position: initial;display:table;width:100%;height:100%;\"" +
                ">";
        html += "<div " +
                "style=\"position: initial;display:table-cell;" +
                (StringUtils.isNotEmpty(textStyle.getTextFont())?  "font-family:" + textStyle.getTextFont() + ";" : "") +
                ((textStyle.getTextSize() > 0) ? "font-size:" + (int)textStyle.getTextSize() + "px;" : "") +
                (StringUtils.isNotEmpty(textStyle.getHorizontalTextAlignment()) ? "text-align:" + textStyle.getHorizontalTextAlignment() + ";" : "") +
                (StringUtils.isNotEmpty(textStyle.getVerticalTextAlignment()) ? "vertical-align:" + textStyle.getVerticalTextAlignment() + ";": "") +
                (StringUtils.isNotEmpty(textStyle.getTextColor()) ? "color:" + textStyle.getTextColor() + ";" : "") +
                "\"" +
                ">";
        // The content is inserted as markup, so any tags in it are interpreted rather than shown
        // as text.
        html += content;
        html += "</div></div>";
        html += "</div>";
        html += "</body></html>";
        return html;
    }

    private static String getMeta(int containerWidth){
        String metaString = "<meta charset=\"UTF-8\"/>";
        // Sets the layout width to the render width, for example 300 gives width=300, and scaling
        // is turned off.
        metaString += "<meta name=\"viewport\" content=\"width=" + containerWidth + ", user-scalable=no\">";
        return metaString;
    }

    // Notifies the native side through JsInterface once the short animation on #box has ended.
    private static String getScript(){
        String scriptString = "<script type=\"text/javascript\">";
        // setTimeout with 0 delays the native call until the current event has finished being
        // dispatched.
        scriptString += "function AnimationListener(){setTimeout(function(){window.JsInterface.onMutation()}, 0);}";
        scriptString += "window.onload = function(){";
            scriptString += "var target = document.querySelector('body');";

            scriptString += "var anim = document.getElementById(\"box\");";
            scriptString += "anim.addEventListener(\"animationend\", AnimationListener, false);";
            scriptString += "anim.addEventListener(\"webkitAnimationEnd\", AnimationListener, false);";
        scriptString += "}</script>";
        return scriptString;
    }

    /**
     * Zeroing margin and padding lets the 100% width and height divs fill the viewport exactly.
     */
    private static String getCSS(TextStyle textStyle){


        String cssString = "<style>";
        if(StringUtils.isNotEmpty(textStyle.getName()) && StringUtils.isNotEmpty(textStyle.getFontFaceCSSDeclaration())) {
            cssString += "@font-face {font-family:" + textStyle.getName() + ";src: url(\"file:///android_asset/fonts/" + textStyle.getName() + ".ttf\")}";
        }
        cssString += "p, html, body{margin: 0;padding: 0;}";
        cssString += "#box{";
        // Empty keyframes over 0.01s change nothing on screen; they exist so that an animationend
        // event fires.
        cssString += "-webkit-animation: myfirst 0.01s;";
        cssString += "-webkit-animation-fill-mode:forwards;";
        cssString += "animation: myfirst 0.01s;";
        cssString += "animation-fill-mode:forwards;}";
        cssString += "@-webkit-keyframes myfirst {0%   {}100% {}}";
        cssString += "@keyframes myfirst {0%   {}100% {}}";
        cssString += "</style>";
        return cssString;
    }

}
