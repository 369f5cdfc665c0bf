package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.kiosk.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply header and row HTML; render splices them into a raw template resource and
 * writes a cache file.
 */
public abstract class ReportEmailTemplatingHelper {

    /** Places holder used in the default templating file */
    public static final String DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER = "template_headers_place_holder";
    public static final String DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER = "template_rows_place_holder";

    /**
     * The template must contain both placeholders or that content is silently omitted.
     */
    public static final int DEFAULT_TEMPLATE_RAW_RESSOUCE = R.raw.monitored_email_default_template;

    public static final String LESS_LINK_LABEL = "less";
    public static final String MORE_LINK_LABEL = "more";

    public static final String DEFAULT_TEMPORARY_RENDERED_FILE_NAME = "email_report_temp";

    public static final String DEFAULT_TEMPLATE = "monitored_email_default_template.html";

    /**
     * The headers to render, injected in place of the headers place holder of the template.
     *
     * @return the HTML document's headers as rendered by the implementation
     */
    public abstract String renderHeaders();

    /**
     * The content to render as the document's body. Composed of multiple HTML elements that delegate
     * how to render the actual content, or better called how to ouput each rows data.
     *
     * @return the content of the document that will be put between the HTML document element.
     */
    public abstract String renderRows();

    /**
     * Build a valid 'a' link element
     *
     * @param url the link's URL (or href attribute)
     * @param label the content of the link
     * @return the HTML 'a' element
     */
    public String getLink(String url, String label) {
        // Only the href is encoded; label is inserted as raw HTML.
        AttributeCreator ac = new AttributeCreator()
                .add("href", url);
        return open("a", false, ac.getAttributes()) + label + close("a");
    }

    /**
     * Generates the more link (DOM element + behavior) relative to element which its CSS id is given
     *
     * @param targetElementId the target's id {@link String}
     * @return the HTML 'a' element of the more link
     */
    protected static String getMoreLink(String targetElementId) {
        // The data-toggle labels let the template's script switch between "more" and "less";
        // attribute order follows HashMap order, not this chain.
        AttributeCreator ac = new AttributeCreator()
                .add("href", "#")
                .add("class", "more-link")
                .add("data-target", targetElementId)
                .add("data-toggle-label-1", MORE_LINK_LABEL)
                .add("data-toggle-label-2", LESS_LINK_LABEL);
        StringBuilder moreLink = new StringBuilder();
        moreLink.append(" ").append(open("a", false, ac.getAttributes()));
        moreLink.append("more");
        moreLink.append(close("a"));
        return moreLink.toString();
    }

    /**
     * Helper utility class which helps to classify attributes in tags. This only aims to send
     * created attributes list to the open tag generation method
     *
     * @see #open(String, boolean, Map)
     */
    public static class AttributeCreator {

        private Map<String, String> attributes = new HashMap<String, String>();

        public AttributeCreator() { }

        /**
         * Keeps adding each key / value pairs to the inner attributes' map
         *
         * @param name the name of the attribute
         * @param value the value of the attribute
         *
         * @return this AttributeCreator for chained calls
         */
        public AttributeCreator add(String name, String value) {
            // Null or empty names are dropped so the open tag never gets a bare " = ".
            if(name != null && !name.equals("")) {
                attributes.put(name, value);
            }
            return this;
        }

        /**
         * @return the built {@link Map} of key / value of attributes
         */
        public Map<String, String> getAttributes() {
            return attributes;
        }

    }

    public static String open(String tagName) {
        return open(tagName, false);
    }

    public static String open(String tagName, boolean orphan) {
        return !orphan ? "<"+tagName+">" : "<"+tagName+ " />";
    }

    /**
     * Values go through TextUtils.htmlEncode so quotes cannot close the attribute; keys are
     * written unencoded.
     */
    public static String open(String tagName, boolean orphan, Map<String, String> attributes) {
        StringBuilder tag = new StringBuilder();
        tag.append("<" + tagName);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            tag.append(" ").append(attribute.getKey()).append(" = \"").
                    append(TextUtils.htmlEncode(attribute.getValue())).append("\"");
        }

        if (!orphan) {
            tag.append(">");
        }
        else {
            tag.append(" />");
        }
        return tag.toString();
    }

    public static String close(String tagName) {
        return "</"+tagName+">";
    }

    public static String getDocBeginning() {
        // Opens a minimal page with an empty title and leaves body open; pair with getDocEnding.
        return "<!DOCTYPE html>" + open("html") + open("head") + open("title") + close("title") + close("head") + open("body");
    }

    public static String getDocEnding() {
        return close("body") + close("html");
    }

    public static String multiAppend(String delegateString, int number) {
        StringBuilder ret = new StringBuilder();
        // A number of zero or below gives "".
        for(int i = 0 ; i < number ; i++) {
            ret.append(delegateString);
        }
        return ret.toString();
    }

    public static String getSimpleDoc(StringBuilder builder) {
        return getDocBeginning() + builder.toString() + getDocEnding();
    }

    /**
     * Execute the process of loading the file and injecting headers and rows
     * content through the delegate abstract methods
     *
     * Then a temporary file is created on the application's cache directory
     * containing the HTML report
     *
     * @param context the context to access the app's cache directory
     *
     * @return the rendered temporary file, or null if rendering failed
     */
    public File render(Context context) {
        FileOutputStream fos = null;
        BufferedReader reader = null;
        File newTextFile = null;
        try {
            File cacheDirectory = context.getCacheDir();
            newTextFile = File.createTempFile("email_packets_report_temp", ".html", cacheDirectory);

            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(DEFAULT_TEMPLATE_RAW_RESSOUCE)));

            // Write the template line by line to the file instead of building the whole content in memory
            fos = new FileOutputStream(newTextFile);

            String line;

            // Both delegates run before any reading, so they are called even if the template lacks
            // a placeholder.
            String headersDelegateContent = renderHeaders();
            Boolean addedheader = false;

            String rowsDelegateContent = renderRows();
            Boolean addedRows = false;

            while ((line = reader.readLine()) != null) {
                // Only the first line containing each placeholder is replaced; later occurrences
                // stay as literal text.
                if (!addedheader && line.contains(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER)) {
                    line = line.replace(DEFAULT_TEMPLATE_HEADER_PLACE_HOLDER, headersDelegateContent);
                    addedheader = true;
                }
                if (!addedRows && line.contains(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER)) {
                    line = line.replace(DEFAULT_TEMPLATE_ROWS_PLACE_HOLDER, rowsDelegateContent);
                    addedRows = true;
                }
                // readLine drops line breaks and none are added back, so the output is one long
                // line in the default charset.
                fos.write(line.getBytes());
            }

            fos.flush();
            fos.close();
            reader.close();

            // Readable by all so another app, such as an email client, can open the file.
            newTextFile.setReadable(true, false);

        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                // Closing again after the normal-path close is harmless for these streams.
                if (fos != null) fos.close();
                if (reader != null) reader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return newTextFile;
    }

}
