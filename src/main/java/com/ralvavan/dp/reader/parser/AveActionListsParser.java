/*
 * Parses a subtree of actionList tags into a map from each list id to the actions that an
 * AVEActionsParser built for it. The first tag seen becomes the root, and a counter tracks how
 * many tags of that name are open, so a parent that forwards events can ask isDone when the
 * subtree has closed. While an actionList is open, every event goes to its AVEActionsParser; at
 * the list's end tag the actions are stored under its id and the sub-parser is dropped.
 * getRootParser walks the parent chain to the top.
 */
package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AveActionListsParser extends DefaultHandler implements ParserChainElement {

	/**
	 * Id of the list being parsed; it is cleared and refilled at each actionList start.
	 */
	private StringBuilder _currentListId = new StringBuilder();
	private StringBuilder _captionBuilder = new StringBuilder();

	protected AveActionDescription.TriggerType _actionTriggerType = AveActionDescription.TriggerType.Click;

	private Map<String, List<AveActionDescription>> _actionLists;

	/**
	 * _rootElement is the local name of the first tag received, and _rootElementInc counts how
	 * many tags of that name are open.
	 */
	private String _rootElement;
	private int _rootElementInc;

	/* _action Parser */
	private AVEActionsParser<?> _actionsParser;

	private AVEDocument _aveDocument;

	protected ParserChainElement _parentParser;

	public AveActionListsParser(AVEDocument aveDocument, ParserChainElement parentParser) {
		this._aveDocument = aveDocument;

		_actionLists = new HashMap<String, List<AveActionDescription>>();

		this._parentParser = parentParser;
	}

	@Override
	public ParserChainElement getRootParser() {
		ParserChainElement parentParser = this;
		while (parentParser.getParentParser() != null) {
			parentParser = parentParser.getParentParser();
		}
		return parentParser;
	}

	@Override
	public ParserChainElement getParentParser() {
		return _parentParser;
	}

	public Map<String, List<AveActionDescription>> getLists() {
		return _actionLists;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		// The name check runs before the root is set, so the very first tag is counted once, by
		// the block below. Example: root actionLists starts the count at 1, a nested actionLists
		// raises it to 2, and both end tags bring it back to 0.
		if (_rootElement != null && _rootElement.contentEquals(localName)) {
			_rootElementInc++;
		}

		if (_rootElement == null) {
			_rootElement = localName;
			_rootElementInc++;
		}

		// While a list is open, all start tags go to its actions parser; otherwise only actionList
		// starts a new one, and the sub-parser also receives that actionList tag.
		if (this._actionsParser != null) {
			this._actionsParser.startElement(uri, localName, name, attributes);
		} else {
			if (localName.contentEquals("actionList")) {
				_currentListId.setLength(0);
				_currentListId.append(attributes.getValue("id"));

				if (_actionsParser == null) {
					this._actionsParser = new AVEActionsParser<>(this._aveDocument, this);
					this._actionsParser.startElement(uri, localName, name, attributes);
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);

		if (_rootElement.contentEquals(localName)) {
			_rootElementInc--;
		}

		// At a list's end the sub-parser gets the end tag, and its actions are stored under the
		// list id, replacing any earlier list with the same id, before the sub-parser is released.
		if (localName.contentEquals("actionList")) {
			this._actionsParser.endElement(uri, localName, name);
			this._actionLists.put(_currentListId.toString(), this._actionsParser.getAveActions());
			this._actionsParser = null;
		} else if (this._actionsParser != null) {
			this._actionsParser.endElement(uri, localName, name);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (this._actionsParser != null) {
			this._actionsParser.characters(ch, start, length);
		}

		_captionBuilder.append(ch, start, length);
	}
	
	/**
	 * True once the root tag and every nested tag of the same name have closed.
	 */
	public boolean isDone(){
		return _rootElementInc == 0 && _rootElement != null;
	}
}
