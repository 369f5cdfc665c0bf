/*
 * Builds a multiple drag-and-drop description from SAX events by collecting one
 * ActionZoneDragItemData entry per actionZone of each dragItem. Each entry is keyed by action zone
 * id and drag item id. startElement and endElement share the temporary ids, names and score
 * accumulators, so events must arrive in document order. An actions block is handed whole to a
 * nested AVEActionsParser until it closes, and its result is attached to the entry being built. At
 * the end of dragItems, the summed score range and the id-to-title maps are pushed into the
 * description.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for LEMutipleDragDrop
 */
public class LEMultipleDragDropParser extends LEParser<LEMultipleDragDropDescription>
{

	/**
	 * Non-null only between the opening and closing actions tags; while it is set, every element
	 * and text event is forwarded to it.
	 */
	private AVEActionsParser<?> _actionsParser = null;
	/**
	 * Entry for the current drag item and zone, replaced by a fresh one each time an actionZone
	 * closes.
	 */
	private LEMultipleDragDropDescription.ActionZoneDragItemData _tmpData = null;;
	private String _tmpDragItemId = null;
	private String _tmpActionZoneId = null;
	/**
	 * Action zone ids seen in the current dragItem, cleared when that dragItem ends.
	 */
	private List<String> _tmpActionZonesIdList = new ArrayList<String>();

	private String _currentZoneName;
	private String _currentItemName;

	/**
	 * True if parsing cursor balise else false
	 */
	private boolean _parsingCursor = false;

	private boolean _haveAQuestion = false;

	private StringBuilder _questionContent = new StringBuilder();

	/**
	 * Running totals over finished drag items; the per-item values below are folded in when the
	 * next dragItem starts or when dragItems ends.
	 */
	private float _minScore = 0;
	private float _maxScore = 0;
	private float _itemMinScore = 0;
	private float _itemMaxScore = 0;
	/**
	 * Map zone id or drag item id to a comma-joined list of titles; LinkedHashMap keeps first-seen
	 * order.
	 */
	private Map<String, String> _targetZones = new LinkedHashMap<String, String>();
	private Map<String, String> _sourceItems = new LinkedHashMap<String, String>();

	/**
	 * Default constructor
	 * 
	 * @param aveDocument
	 */
	public LEMultipleDragDropParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		// Delegation comes first, so question, cursor and the other tags inside an actions block
		// are not treated as this parser's own.
		if (_actionsParser != null)
		{
			_actionsParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.contentEquals("question"))
		{
			_haveAQuestion = true;
		}
		else if (localName.contentEquals("cursor"))
		{
			_parsingCursor = true;
		}
		else if (localName.contentEquals("objectReference"))
		{
			// The same tag names a drag item inside a cursor and an action zone everywhere else.
			if (_parsingCursor)
			{
				_tmpDragItemId = attributes.getValue("id");
				String itemNames = _sourceItems.get(_tmpDragItemId);
				// A repeated id gets its title appended, e.g. "A" then "B" gives "A, B".
				if (!TextUtils.isEmpty(itemNames))
				{
					_sourceItems.put(_tmpDragItemId, itemNames + ", " + _currentItemName);
				}
				else
				{
					_sourceItems.put(_tmpDragItemId, _currentItemName);
				}
			}
			else
			{
				_tmpActionZoneId = attributes.getValue("id");
				_tmpActionZonesIdList.add(_tmpActionZoneId);
				String zoneNames = _targetZones.get(_tmpActionZoneId);
				if (!TextUtils.isEmpty(zoneNames))
				{
					_targetZones.put(_tmpActionZoneId, zoneNames + ", " + _currentZoneName);
				}
				else
				{
					_targetZones.put(_tmpActionZoneId, _currentZoneName);
				}
			}
		}
		else if (localName.contentEquals("dragItem"))
		{
			// Closes the score range of the previous item before resetting it; for the first item
			// both per-item values are still 0.
			_currentItemName = attributes.getValue("title");
			// Inner-class instance, so the description must already exist, for example through
			// getLayoutElementDescription.
			_tmpData = _layoutElementDescription.new ActionZoneDragItemData();
			_tmpData.setItemName(_currentItemName);
			_minScore += _itemMinScore;
			_maxScore += _itemMaxScore;
			_itemMinScore = 0;
			_itemMaxScore = 0;
		}
		else if (localName.contentEquals("actionZone"))
		{
			float score = Constants.parseFloat(attributes.getValue("score"));
			boolean isCorrect = Constants.parseBoolean(attributes.getValue("isCorrect"));
			_currentZoneName = attributes.getValue("title");

			_tmpData.setDragItemId(_tmpDragItemId);
			_tmpData.setZoneType(LEMultipleDragDropDescription.ZoneType.decodeXML(Constants.parseInt(attributes.getValue("mode"))));
			_tmpData.setScore(score);
			_tmpData.setCorrect(isCorrect);
			_tmpData.setZoneName(_currentZoneName);

			// Item max is the best correct score and item min the worst incorrect one, both
			// starting from 0; zones correct 2, correct 3 and incorrect -1 give max 3 and min -1,
			// while an incorrect +1 leaves min at 0.
			if (isCorrect)
			{
				_itemMaxScore = Math.max(_itemMaxScore, score);
			}
			else
			{
				_itemMinScore = Math.min(score, _itemMinScore);
			}

			String hasHighlightString = attributes.getValue("highlight");
			if (!TextUtils.isEmpty(hasHighlightString))
			{
				boolean hasHighlight = Constants.parseBoolean(hasHighlightString);
				_tmpData.setHasHighlight(hasHighlight);

				// highlightColor must be present and in a form Color.parseColor accepts, or it
				// throws IllegalArgumentException.
				if (hasHighlight)
				{
					int color = Color.parseColor(attributes.getValue("highlightColor"));
					_tmpData.setHighlightColor(color);
				}
			}

		}
		else if (localName.contentEquals("actions"))
		{
			if (_actionsParser == null)
			{
				_actionsParser = new AVEActionsParser<LEMultipleDragDropDescription>(_aveDocument, this);
				_actionsParser.startElement(uri, localName, qName, attributes);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		// The closing actions tag is forwarded before the result is read, then delegation stops.
		if (_actionsParser != null && localName.contentEquals("actions"))
		{
			_actionsParser.endElement(uri, localName, qName);
			if (_tmpData != null)
				_tmpData.setAveActionDescription(_actionsParser.getAveActions());
			_actionsParser = null;
		}
		else if (_actionsParser != null)
		{
			_actionsParser.endElement(uri, localName, qName);
		}
		else if (localName.contentEquals("actionZone"))
		{
			if (_tmpData != null)
			{
				// Stores the entry, then starts a new one with the same item name so the next zone
				// of this item does not inherit the previous zone's values.
				_tmpData.setActionZoneId(_tmpActionZoneId);
				_layoutElementDescription.addData(_tmpActionZoneId, _tmpDragItemId, _tmpData);
				_tmpData = _layoutElementDescription.new ActionZoneDragItemData();
				_tmpData.setItemName(_currentItemName);
			}
			_tmpActionZoneId = null;
		}
		else if (_tmpDragItemId != null && localName.contentEquals("cursor"))
		{
			_parsingCursor = false;
		}
		else if (_tmpDragItemId != null && localName.contentEquals("dragItem"))
		{
			_tmpDragItemId = null;
			_tmpActionZonesIdList = new ArrayList<String>();
		}
		else if (localName.contentEquals("question"))
		{
			// Text gathered by characters between the question tags becomes the question, and the
			// buffer is reset for any later question.
			_layoutElementDescription.setQuestion(_questionContent.toString());
			_questionContent = new StringBuilder();
			_haveAQuestion = false;
		}
		else if (localName.contentEquals("dragItems"))
		{
			// Folds in the last item, whose range no following dragItem start would add.
			_minScore += _itemMinScore;
			_maxScore += _itemMaxScore;

			_layoutElementDescription.setMinScore(_minScore);
			_layoutElementDescription.setMaxScore(_maxScore);
			_layoutElementDescription.setTargetZones(_targetZones);
			_layoutElementDescription.setSourceItems(_sourceItems);
		}
	}

	@Override
	public LEMultipleDragDropDescription getLayoutElementDescription()
	{
		// Created lazily with a unique id; later calls return the same instance.
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEMultipleDragDropDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}

		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return false;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text can go both to the actions parser and to the question buffer when both are active.
		super.characters(ch, start, length);

		// Forward the text to the child parser and/or the question content
		if (_actionsParser != null)
		{
			_actionsParser.characters(ch, start, length);
		}

		if (_haveAQuestion)
		{
			_questionContent.append(ch, start, length);
		}
	}

}
