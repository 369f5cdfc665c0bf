/*
 * SAX handler that collects the action descriptions nested inside one layout element of a
 * document. It takes the first element it sees as its root and counts nested occurrences of that
 * name, so it knows when the element has closed. Each action element is handed to a fresh
 * AVEActionParser, which receives the start, end and character events until it reports done; its
 * result is then stored in a sorted set. The owning parser feeds events in and reads the collected
 * actions once isDone is true.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEActionsParser<T extends LayoutElementDescription> extends DefaultHandler implements ParserChainElement {

    private String _rootElement;
    /**
     * Depth of open elements that share the root's name; it returns to zero when the outermost one
     * closes.
     */
    private int _rootElementInc = 0;

    private AVEActionParser _actionParser;
    /**
     * A TreeSet keeps actions in their natural order and drops any action that compares equal to
     * one already held.
     */
    private SortedSet<AveActionDescription> _actionsDescription;
    private AveActionDescription.TriggerType _actionTriggerType;
    private AveActionDescription _actionDescription;

    protected T _layoutElementDescription;
    protected ParserChainElement _parentParser;

    private String contentID;
    private Integer score;
    private Integer timeLeft;

    private AVEDocument _aveDocument;

    public AVEActionsParser(AVEDocument aveDocument, ParserChainElement parent) {
        super();
        this._aveDocument = aveDocument;
        this._actionsDescription = new TreeSet<>();
        this._parentParser = parent;
    }

    /**
     * Follows parent links upward until it reaches a parser with no parent and returns that
     * parser; with no parent at all, this parser is the root.
     */
    public ParserChainElement getRootParser() {
        ParserChainElement parent = this;
        while (parent.getParentParser() != null) {
            parent = parent.getParentParser();
        }
        return parent;
    }

    public ParserChainElement getParentParser() {
        return _parentParser;
    }

    public void setLayoutElementDescription(T layoutElementDescription) {
        this._layoutElementDescription = layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // The first element seen fixes the root name. If the first start tag is button, every
        // later button start raises the count and every button end lowers it.
        if (_rootElement == null) {
            _rootElement = localName;
        }
        if (_rootElement != null && _rootElement.contentEquals(localName)) {
            _rootElementInc++;
        }

        // we parse each action
        if (_actionParser != null) {
            // While an action is open, every nested start tag goes to its parser, including the
            // start of a nested action element.
            _actionParser.startElement(uri, localName, qName, attributes);
        }
        else if (localName.contentEquals("action") && _actionParser == null) {
            // An action element with no parser open starts a new parser and gives it this same
            // start tag, so it sees its own root element.
            _actionParser = new AVEActionParser(_aveDocument);
            _actionParser.setParentParser(_parentParser);
            _actionParser.startElement(uri, localName, qName, attributes);
        }
    }

    protected void addActionToLayoutElement(AveActionDescription action) {
        _layoutElementDescription.addAveAction(action);
    }

    /**
     * Needs startElement to have run first, since the root name is read here without a null check.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // We have done this element
        if (_rootElement.contentEquals(localName)) {
            _rootElementInc--;
        }

        // We wait for the staff to do action parsing
        if (localName.contentEquals("action") && _actionParser != null) {
            // The end tag is forwarded before isDone is checked, so the action parser can finish
            // on it; if this tag closes a nested action, the parser is not yet done and stays
            // open.
            _actionParser.endElement(uri, localName, qName);

            // We finish to parse our action
            if (_actionParser.isDone()) {

                _actionDescription = _actionParser.getAction();
                // Add action to the list
                if (_actionDescription != null) {
                    // Only completed actions that produce a description are kept; a null result is
                    // dropped.
                    _actionsDescription.add(_actionDescription);
                }
                // Clearing the parser lets the next action element start a fresh one.
                _actionParser = null;
            }
        }
        else if (localName.contentEquals("actions")) {
            // We are setting actions type
            _actionTriggerType = AveActionDescription.TriggerType.Click;
        }
        else if (localName.contentEquals("scrollActions")) {
            // We are setting actions type
            _actionTriggerType = AveActionDescription.TriggerType.Click;
        }
        // We close element of action
        if (_actionParser != null && !localName.contentEquals("action")) {
            // An unfinished action parser receives this end tag too; action end tags were already
            // forwarded above.
            _actionParser.endElement(uri, localName, qName);
        }

    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        // Text is forwarded only while an action is open; text elsewhere in the element is
        // ignored.
        if (_actionParser != null) {
            _actionParser.characters(ch, start, length);
        }

    }

    /**
     * True once the root has been seen and every opening of its name has been matched by a close;
     * false before any element arrives.
     */
    public boolean isDone() {
        return _rootElementInc == 0 && _rootElement != null;
    }

    public List<AveActionDescription> getAveActions() {
        // Returns a new list in set order, so callers can change it without touching the collected
        // set.
        return new ArrayList<>(_actionsDescription);
    }
}
