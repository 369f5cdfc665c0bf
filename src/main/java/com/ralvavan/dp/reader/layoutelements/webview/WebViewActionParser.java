/*
 * Parses an XML string of ave actions on a background Task and runs them on an LEWebView.
 * doInBackground feeds the string's bytes to a SAX parser that drives AVEActionsParser and returns
 * whatever actions that handler holds. postExecute passes each non-null action to the executor
 * from setWebViewExecutor and then drops it. The executor must therefore be set before a non-empty
 * result arrives.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;
import com.ralvavan.dp.reader.parser.ParserChainElement;
import com.ralvavan.utils.os.Task;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * This class allows to parse a string into a list of {@link AveActionDescription}
 */
public class WebViewActionParser extends Task<String, List<AveActionDescription>> implements ParserChainElement {

    private LEWebView _executor;

    public WebViewActionParser(String s) {
        super(s);
    }

    @Override
    public ParserChainElement getRootParser() {
        return this;
    }

    @Override
    public ParserChainElement getParentParser() {
        return null;
    }

    public void setWebViewExecutor(LEWebView executor){
        this._executor = executor;
    }

    @Override
    public List<AveActionDescription> doInBackground() {
        // The handler is built with this task as its chain element. getRootParser returns this
        // task itself and getParentParser returns null, so the handler sits at the top of the
        // chain.
        AVEActionsParser parserAveActions = new AVEActionsParser(null, this);
        try {
            InputStream inputStream = new ByteArrayInputStream(_data.getBytes());
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            disableExternalEntities(parserFactory);
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(inputStream, parserAveActions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A parse error is only logged, and the handler's action list is returned either way.
        return parserAveActions.getAveActions();
    }

    // Keeps external entities out of the parsed XML where the parser supports it
    private static void disableExternalEntities(SAXParserFactory factory) {
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception ignored) {
            // feature not supported by this parser
        }
        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
            // feature not supported by this parser
        }
    }

    @Override
    public void postExecute(List<AveActionDescription> result) {
        if (result != null && result.size() > 0) {
            for (AveActionDescription action : result) {
                if (action != null && action instanceof AveActionDescription) {
                    _executor.performOnAveAction(action);
                }
            }
        }

        // The executor reference is released even when the result was null or empty.
        _executor = null;
    }
}
