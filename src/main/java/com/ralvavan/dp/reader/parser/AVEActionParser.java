/*
 * Builds one AveActionDescription from the SAX events of a single action element; getAction
 * returns it. The first startElement creates the action from its name attribute and reads
 * attributes shared by many actions, plus attributes for its own type. Each later parameter
 * element collects its text through characters, and endElement applies that text using the
 * parameter name remembered when the parameter started. Layout content inside a parameter goes to
 * a child LEParser, which gets every event until it reports done. Generic actions are also written
 * back into an XML string, and isDone tells the caller when the root element has closed.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse all information in the ave-action node
 */
public class AVEActionParser extends DefaultHandler implements ParserChainElement
{
	/**
	 * Parent in the parser chain. Layout element parsers get this same parent rather than this
	 * parser, and getRootParser walks up the chain from it.
	 */
	protected ParserChainElement _parentParser;
	
	/**
	 * Local name of the first element received. It is null until then, which is how startElement
	 * knows the action root has not been seen. The end-tag comparisons in endElement dereference
	 * it, so they need that first element to have been processed.
	 */
	private String _rootElement;
	/**
	 * The action being filled in. _action always refers to the same object; it is the reference
	 * getAction exposes and is set again when an actionData element opens.
	 */
	private AveActionDescription _currentAction;
	private AveActionDescription _action;
	
	/**
	 * Count of open elements whose local name equals _rootElement. For <a><a/></a> it goes 1, 2,
	 * 1, 0, so isDone only turns true when the outer element closes.
	 */
	private int _rootElementInc = 0;
	
	/**
	 * Set when a parameter named content, imageH or imageV opens. It makes the next start tag seen
	 * with no active layout parser go to LEParserFactory. It is cleared only at a parameter end
	 * tag whose layout parser reports done.
	 */
	private boolean _parsingLEcontent = false;
	/**
	 * While non-null, this parser gets all start, character and end events in place of this class.
	 * The one exception is the parameter end tag that finishes it.
	 */
	private LEParser<?> _layoutElementParser = null;
	
	/**
	 * Passed to LEParserFactory, and its document path is the prefix for absolute simpleDraw file
	 * paths.
	 */
	private AVEDocument _aveDocument;
	
	/**
	 * Which parameter's text is being collected. It is picked from the name attribute when a
	 * parameter starts and used when it ends. Unknow means no setter applies and nothing is logged
	 * at the end.
	 */
	private enum ParameterNameType {
		Unknow,
		ContentID,
		ArticleID,
		PageIndex,
		SceneID,
		SinglePageID,
		Url,
		ExterneMode,
		IsLocal,
		WarningTitle,
		WarningMessage,
		CancelLabel,
		ValidLabel,
		Index,
		Hidden,
		PopupType,
		PopupSide,
		Timeleft,
		Score,
		GroupID,
		Subject,
		Body,
		ToRecipients,
		CcRecipients,
		BccRecipients,
		anchorName,
		name,
		payload,
		Direction,
		start,
		mode,
		Persistent,
		FadeDuration,
        StatsInfo,
        QuitAll,
        Channel,
        location,
        locationType
	}
	
	/**
	 * The typed end branch resets this to Unknow after each parameter end tag, so the next
	 * parameter starts clean.
	 */
	private ParameterNameType _parsingParameterName;
	
	/**
	 * True once the root action is of the generic type. It sends end events to the second branch
	 * of endElement and turns on XML rebuilding for each start tag.
	 */
	private boolean _unknowType;
	/**
	 * Text of the current parameter, recipient or item. characters appends all text while no
	 * layout parser is active, so whitespace between tags builds up until the next clear. It is
	 * cleared when each of these elements starts, and after parameter and recipient end tags.
	 */
	private StringBuilder _parameterStringBuilder;
	/**
	 * XML rebuilt for generic actions. characters appends text to it whatever the action type, but
	 * tags are added only in generic mode. It is never cleared, so the stored string runs from the
	 * root start tag to the root end tag.
	 */
	private StringBuilder _xmlStringBuilder;
	/**
	 * Text of recipient elements closed since the last send-mail recipient parameter. The next
	 * ToRecipients, CcRecipients or BccRecipients end moves all of them into that list and empties
	 * this one.
	 */
	private List<String> _currentRecipient;

    //For AveActionReadModalAVE
    private boolean _inAve;
    /**
     * True while inside a loadingView within an ave element, so a fileSource there is not taken as
     * the modal document's source.
     */
    private boolean _ignoreFileSource;

    //For AveActionSimpleDraw
    private boolean _inSimpleDraw;
    /**
     * This flag and the next one decide whether a fileSource inside simpleDraw becomes the overlay
     * or the model.
     */
    private boolean _inOverlayPath;
    private boolean _inModelPath;

	/**
	 * The simpleDraw flags and _ignoreFileSource are not set here and start false by Java default.
	 * _rootElement starts null, so the first element received is treated as the action root.
	 */
	public AVEActionParser(AVEDocument aveDocument)
	{
		super();
		_aveDocument = aveDocument;
		_parsingParameterName = ParameterNameType.Unknow;
		_unknowType = false;
		_parameterStringBuilder = new StringBuilder();
		_xmlStringBuilder = new StringBuilder();
		_currentRecipient = new ArrayList<String>();
        _inAve = false;
	}
	
	/**
	 * Returns null until the first start tag has been processed.
	 */
	public AveActionDescription getAction()
	{
		return _action;
	}
	
	public void setParentParser(ParserChainElement docParser)
	{
		_parentParser = docParser;
	}
	
	@Override
	public ParserChainElement getRootParser()
	{
		// Follows parent links until it reaches an element with no parent, which may be this
		// parser itself.
		ParserChainElement element = this;
		while (element.getParentParser() != null)
			element = element.getParentParser();
		return element;
	}

	@Override
	public ParserChainElement getParentParser()
	{
		return _parentParser;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		
		// Create LE parser if needed (popup action for instance)
		if (_parsingLEcontent && _layoutElementParser == null)
		{
			// The factory picks a parser from the local name of the first element inside the
			// content parameter. On a null result _parsingLEcontent stays set, so the next start
			// tag is tried again.
			_layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);
			
			if (_layoutElementParser != null)
				_layoutElementParser.setParentParser(_parentParser);
		}
		
		if (_layoutElementParser != null)
		{
			// The element that created the layout parser is forwarded as well. While a layout
			// parser is active, none of the code below runs: no root counting, no parameter
			// handling and no XML rebuild.
			_layoutElementParser.startElement(uri, localName, qName, attributes);
		}
		else
		{
			// Counts nested elements that share the root's name, so their end tags do not end the
			// action early.
			if (_rootElement != null && _rootElement.contentEquals(localName))
			{
				_rootElementInc++;
			}
			
			// Only the first element of the action reaches this block.
			if (_rootElement == null)
			{
				
				String actionLabel = attributes.getValue("name");
				// The name attribute selects the AveActionDescription subclass, and every cast
				// below relies on getType matching that subclass. Only one of contentId, targetId
				// and typeId is read, in that order. For example, if an element has targetId="7"
				// and typeId="x", only the content id "7" is set.
				_currentAction = AveActionDescription.createActionDescription(actionLabel);
				
				// basic action values that are in many actions
				if (attributes.getValue("contentId") != null)
					_currentAction.setContentId(attributes.getValue("contentId"));
				else if (attributes.getValue("targetId") != null)
					_currentAction.setContentId(attributes.getValue("targetId"));
				else if (attributes.getValue("typeId") != null)
					_currentAction.setTypeId(attributes.getValue("typeId"));

				// The key attribute is read whatever happened with the three id attributes above.
				if (attributes.getValue("key") != null)
					_currentAction.setActionKey(attributes.getValue("key"));
				
				// parsing for each action specific values
				switch (_currentAction.getType())
				{

				case AveActionDescription.ACTION_TYPE_GOTOWEB: // go to web
					if (attributes.getValue("url") != null)
						((AveActionGoToWeb)_currentAction).setUrl(attributes.getValue("url"));
					// Only the exact string "1" gives true. Any other present value, such as
					// "true", gives false.
					if (attributes.getValue("externMode") != null)
						((AveActionGoToWeb)_currentAction).setExternMode(attributes.getValue("externMode").equals("1"));
					if (attributes.getValue("isLocal") != null)
						((AveActionGoToWeb)_currentAction).setLocal(attributes.getValue("isLocal").equals("1"));
					if (attributes.getValue("warningTitle") != null)
						((AveActionGoToWeb)_currentAction).setWarningTitle(attributes.getValue("warningTitle"));
					if (attributes.getValue("warningMessage") != null)
						((AveActionGoToWeb)_currentAction).setWarningMessage(attributes.getValue("warningMessage"));
					if (attributes.getValue("cancelLabel") != null)
						((AveActionGoToWeb)_currentAction).setCancelLabel(attributes.getValue("cancelLabel"));
					if (attributes.getValue("validLabel") != null)
						((AveActionGoToWeb)_currentAction).setValidLabel(attributes.getValue("validLabel"));
					break;

				case AveActionDescription.ACTION_TYPE_GOTOARTICLE: // go to article
					if (attributes.getValue("articleId") != null)
						((AveActionGoToArticle)_currentAction).setArticleId(attributes.getValue("articleId"));
					// The numeric attributes here go through Integer.parseInt inside startElement
					// with no try block. A non-numeric value therefore throws
					// NumberFormatException to the SAX caller, whereas the matching parameters at
					// the end tag catch it and log.
					if (attributes.getValue("pageIndex") != null)
						((AveActionGoToArticle)_currentAction).setPageIndex(Integer.parseInt(attributes.getValue("pageIndex")));
					if (attributes.getValue("sceneId") != null)
						((AveActionGoToArticle)_currentAction).setSceneId(Integer.parseInt(attributes.getValue("sceneId")));
					if (attributes.getValue("singlePageId") != null)
						((AveActionGoToArticle)_currentAction).setSinglePageId(attributes.getValue("singlePageId"));
					break;

				case AveActionDescription.ACTION_TYPE_START: // start game
					// The score is reset to 0 whenever a duration is given. The actionData element
					// below repeats the same step.
					if (attributes.getValue("duration") != null)
					{
						((AveActionStartGame)_currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
						((AveActionStartGame)_currentAction).setScore(0);
					}
					break;
				case AveActionDescription.ACTION_TYPE_SHOWGALLERY: // start gallery
					// Tests for the name attribute but stores the typeId attribute as the group
					// id.
					if (attributes.getValue("name") != null)
					{
						((AveActionStartGallery)_currentAction).setGroupID(attributes.getValue("typeId"));
					}
					break;

				case AveActionDescription.ACTION_TYPE_HIDEELEMENT: // hide element
					if (attributes.getValue("hidden") != null)
						((AveActionHideElement)_currentAction).setHidden(Integer.parseInt(attributes.getValue("hidden")));
					break;

				case AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX: // change content index
					if (attributes.getValue("index") != null)
						((AveActionChangeContentIndex)_currentAction).setIndex(Integer.parseInt(attributes.getValue("index")));
					break;

                case AveActionDescription.ACTION_TYPE_GOTO_LOCATION: // go to location
                    if (attributes.getValue("location") != null)
                        ((AveActionGoToLocation)_currentAction).setLocation(attributes.getValue("location"));
                    if (attributes.getValue("locationType") != null)
                        ((AveActionGoToLocation)_currentAction).setLocationType(attributes.getValue("locationType"));
                    break;

				case AveActionDescription.ACTION_TYPE_SHOWPOPUP: // show popup
					if (attributes.getValue("popupType") != null)
						((AveActionShowPopup)_currentAction).setPopupType(Integer.parseInt(attributes.getValue("popupType")));
					break;
				case AveActionDescription.ACTION_TYPE_GENERIC: // unknown action
					_unknowType = true;
					break;
					
				default:
					break;
				}
				// Storing the local name makes every later start tag take the else branch. The
				// counter becomes 1, for this root.
				_action = _currentAction;
				_rootElement = localName;
				_rootElementInc++;
			}
			else
			{
				if (localName.contentEquals("parameter"))
				{
					// Drops text left over from earlier siblings, so only this parameter's text is
					// read at its end tag.
					_parameterStringBuilder.setLength(0);
					String paramName = attributes.getValue("name");
					// Every parameter element must have a name attribute, because it is
					// dereferenced directly. pageId is the one name applied at once: its value
					// attribute becomes the article id with page index 0. That branch casts to
					// AveActionGoToArticle and leaves _parsingParameterName unchanged.
					if (paramName.contentEquals("contentId"))
					{
						_parsingParameterName = ParameterNameType.ContentID;
					}
					else if (paramName.contentEquals("statsInfo"))
					{
						_parsingParameterName = ParameterNameType.StatsInfo;
					}
                    else if (paramName.contentEquals("channel"))
                    {
                        _parsingParameterName = ParameterNameType.Channel;
                    }
                    else if (paramName.contentEquals("articleId"))
					{
						_parsingParameterName = ParameterNameType.ArticleID;
					}
					else if (paramName.contentEquals("pageIndex"))
					{
						_parsingParameterName = ParameterNameType.PageIndex;
					}
					else if (paramName.contentEquals("sceneId"))
					{
						_parsingParameterName = ParameterNameType.SceneID;
					}
					else if (paramName.contentEquals("singlePageId"))
					{
						_parsingParameterName = ParameterNameType.SinglePageID;
					}
					else if (paramName.contentEquals("pageId"))
					{
						((AveActionGoToArticle)_currentAction).setArticleId(attributes.getValue("value"));
						((AveActionGoToArticle)_currentAction).setPageIndex(0);
					}
					else if (paramName.contentEquals("url"))
					{
						_parsingParameterName = ParameterNameType.Url;
					}
					else if (paramName.contentEquals("externMode"))
					{
						_parsingParameterName = ParameterNameType.ExterneMode;
					}
					else if (paramName.contentEquals("isLocal"))
					{
						_parsingParameterName = ParameterNameType.IsLocal;
					}
					else if (paramName.contentEquals("warningTitle"))
					{
						_parsingParameterName = ParameterNameType.WarningTitle;
					}
					else if (paramName.contentEquals("warningMessage"))
					{
						_parsingParameterName = ParameterNameType.WarningMessage;
					}
					else if (paramName.contentEquals("cancelLabel"))
					{
						_parsingParameterName = ParameterNameType.CancelLabel;
					}
					else if (paramName.contentEquals("validLabel"))
					{
						_parsingParameterName = ParameterNameType.ValidLabel;
					}
					else if (paramName.contentEquals("index"))
					{
						_parsingParameterName = ParameterNameType.Index;
					}
					else if (paramName.contentEquals("direction"))
					{
						_parsingParameterName = ParameterNameType.Direction;
					}
					else if (paramName.contentEquals("hidden"))
					{
						_parsingParameterName = ParameterNameType.Hidden;
					}
					else if (paramName.contentEquals("persistent"))
					{
						_parsingParameterName = ParameterNameType.Persistent;
					}
					else if (paramName.contentEquals("fadeDuration"))
					{
						_parsingParameterName = ParameterNameType.FadeDuration;
					}
					else if (paramName.contentEquals("content") || paramName.contentEquals("imageH") || paramName.contentEquals("imageV"))
					{
						// Layout content does not set a parameter name. Instead it arms the layout
						// parser creation at the top of startElement.
						_parsingLEcontent = true;
					}
					else if (paramName.contentEquals("popupType"))
					{
						_parsingParameterName = ParameterNameType.PopupType;
					}
					else if (paramName.contentEquals("popupSide"))
					{
						_parsingParameterName = ParameterNameType.PopupSide;
					}
					else if (paramName.contentEquals("duration"))
					{
						_parsingParameterName = ParameterNameType.Timeleft;
					}
					else if (paramName.contentEquals("text"))
					{
						_parsingParameterName = ParameterNameType.Score;
					}
					else if (paramName.contentEquals("groupId"))
					{
						_parsingParameterName = ParameterNameType.GroupID;
					}
					else if (paramName.contentEquals("subject"))
					{
						_parsingParameterName = ParameterNameType.Subject;
					}
					else if (paramName.contentEquals("body"))
					{
						_parsingParameterName = ParameterNameType.Body;
					}
					else if (paramName.contentEquals("quitAll"))
					{
						_parsingParameterName = ParameterNameType.QuitAll;
					}
					else if (paramName.contentEquals("ToRecipients"))
					{
						_parsingParameterName = ParameterNameType.ToRecipients;
					}
					else if (paramName.contentEquals("CcRecipients"))
					{
						_parsingParameterName = ParameterNameType.CcRecipients;
					}
					else if (paramName.contentEquals("BccRecipients"))
					{
						_parsingParameterName = ParameterNameType.BccRecipients;
					}
					else if (paramName.contentEquals("ave"))
					{
						// Do nothing
					}
					else if (attributes.getValue("name").contentEquals("anchorName"))
					{
						_parsingParameterName = ParameterNameType.anchorName;
					}
					else if (attributes.getValue("name").contentEquals("name"))
					{
						_parsingParameterName = ParameterNameType.name;
					}
					else if (attributes.getValue("name").contentEquals("payload"))
					{
						_parsingParameterName = ParameterNameType.payload;
					}
					else if (paramName.contentEquals("start"))
					{
						_parsingParameterName = ParameterNameType.start;
					}
					else if (paramName.contentEquals("mode"))
					{
						_parsingParameterName = ParameterNameType.mode;
					}
					else if (paramName.contentEquals("location"))
					{
						_parsingParameterName = ParameterNameType.location;
					}
                    else if (paramName.contentEquals("locationType"))
                    {
                        _parsingParameterName = ParameterNameType.locationType;
                    }
					else
					{
						// Any name not listed leaves Unknow, so its text is dropped at the end
						// tag. Only debug builds log it.
						_parsingParameterName = ParameterNameType.Unknow;
						if (ReaderEngineConstants.DEBUG_MODE)
							Log.e("AVEActionParser", "Unknown parameter name: " + paramName + ", ignoring.");
					}
				}
				else if (localName.contentEquals("actionData") && !_unknowType)
				{
					// parsing for each action specific values
					switch (_currentAction.getType())
					{
					// The duration on actionData is read the same way as the root attribute. A
					// value here replaces one set at the root.
					case AveActionDescription.ACTION_TYPE_START: // start game
						if (attributes.getValue("duration") != null)
						{
							((AveActionStartGame)_currentAction).setTimeLeft(Integer.valueOf(attributes.getValue("duration")));
							((AveActionStartGame)_currentAction).setScore(0);
						}
						break;
					}
					// Assigns the same object again, so getAction's result does not change.
					_action = _currentAction;
				}
				else if (localName.contentEquals("recipient") && !_unknowType)
				{
					// The text of each recipient is read on its own, apart from the parameter that
					// contains it.
					_parameterStringBuilder.setLength(0);
				}
                //Handling fileSource for actionReadModalAVE
                else if (localName.equals("ave"))
                {
                    // Marks the region where fileSource, loadingView and start elements describe a
                    // modal AVE document.
                    _inAve = true;
                }
                else if (localName.equals("fileSource") && _inAve && !_ignoreFileSource)
                {
                    // An empty or missing path leaves the file source unset. Only a relative path
                    // is stored, with type Folder and no absolute path, unlike the simpleDraw file
                    // sources.
                    if (!TextUtils.isEmpty(attributes.getValue("path")))
                    {
                        AveActionReadModalAVE action = (AveActionReadModalAVE) _currentAction;
                        action.setFileSource(new FileSource());
                        action.getFileSource().setType(Constants.FileSourceType.Folder);
                        action.getFileSource().setRelativePath(attributes.getValue("path"));
                    }
                }
                else if (localName.equals("loadingView") && _inAve)
                {
                    // Stops the fileSource branch above from firing until loadingView closes.
                    _ignoreFileSource = true;
                }
                else if (localName.equals("start") && _inAve)
                {
                    // The reader location is stored only when both location and locationType are
                    // non-empty. If either is missing, neither is set.
                    if (!TextUtils.isEmpty(attributes.getValue("location")) && !TextUtils.isEmpty(attributes.getValue("locationType")))
                    {
                        AveActionReadModalAVE action = (AveActionReadModalAVE) _currentAction;
                        action.setReaderLocation(attributes.getValue("location"));
                        action.setReaderLocationType(attributes.getValue("locationType"));
                    }
                }
                //Handling SimpleDraw parsing
                else if (localName.equals("simpleDraw"))
                {
                    // These three flags say which simpleDraw region is open, so later fileSource
                    // and item elements go to the right setter.
                    _inSimpleDraw = true;
                }
                else if (localName.equals("overlayPath") && _inSimpleDraw)
                {
                    _inOverlayPath = true;
                }
                else if (localName.equals("modelPath") && _inSimpleDraw)
                {
                    _inModelPath = true;
                }
                else if (localName.equals("fileSource") && _inOverlayPath)
                {
                    // The ave fileSource branch comes first in this chain, so it takes precedence
                    // whenever _inAve is true and loadingView is not open.
                    AveActionSimpleDraw action = (AveActionSimpleDraw) _currentAction;
                    action.setOverlay(new FileSource());
                    action.getOverlay().setType(Constants.FileSourceType.File);
                    action.getOverlay().setRelativePath(attributes.getValue("path"));
                    // The absolute path is the document path joined to the relative path with a
                    // slash. For example, "/data/doc" and "img/a.png" give "/data/doc/img/a.png".
                    action.getOverlay().setAbsoluteFilePath(_aveDocument.getDocumentPath() + "/" + attributes.getValue("path"));
                }
                else if (localName.equals("fileSource") && _inModelPath)
                {
                    AveActionSimpleDraw action = (AveActionSimpleDraw) _currentAction;
                    action.setModel(new FileSource());
                    action.getModel().setType(Constants.FileSourceType.File);
                    action.getModel().setRelativePath(attributes.getValue("path"));
                    action.getModel().setAbsoluteFilePath(_aveDocument.getDocumentPath() + "/" + attributes.getValue("path"));
                }
                else if (localName.equals("item") && _inSimpleDraw)
                {
                    // Each item's text is read on its own and turned into a color at its end tag.
                    _parameterStringBuilder.setLength(0);
                }
			}
		
			// In generic mode every start tag not sent to a layout parser is written back,
			// including the root.
			if (_unknowType)
				buildStartElementString(localName, qName, attributes);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		
		// Branch for typed actions. Generic actions take the else branch, which handles far fewer
		// parameters.
		if (!_unknowType)
		{
			
			// The layout content ends only at a parameter end tag once the layout parser reports
			// done. If the parser is not done, the tag is forwarded like any other.
			if (localName.contentEquals("parameter") && _parsingLEcontent && _layoutElementParser != null && _layoutElementParser.isDone())
			{
				_parsingLEcontent = false;
				// Only show-popup actions keep the layout description. For other types it is
				// dropped when the parser is released.
				if (_currentAction.getType() == AveActionDescription.ACTION_TYPE_SHOWPOPUP) // show popup
                    ((AveActionShowPopup) _currentAction).setContent(_layoutElementParser.getLayoutElementDescription());
				_layoutElementParser = null;
			}
			else if (_layoutElementParser != null)
			{
				// Returning here keeps the root counter and the parameter state unchanged while
				// layout content is being read.
				_layoutElementParser.endElement(uri, localName, qName);
				return;
			}
			
			// Only elements with the root's name change the counter. When it reaches zero, isDone
			// becomes true.
			if (_rootElement.contentEquals(localName))
			{
				_rootElementInc--;
			}
			else if (localName.contentEquals("parameter"))
			{
				// contentId, groupId and statsInfo are applied for any action type. A contentId
				// given as a parameter overrides one taken from the root attributes.
				if (_parsingParameterName == ParameterNameType.ContentID)
				{
					_currentAction.setContentId(_parameterStringBuilder.toString());
				}
                else if (_parsingParameterName == ParameterNameType.GroupID)
                {
                    _currentAction.setGroupID(_parameterStringBuilder.toString());
                }
				else if (_parsingParameterName == ParameterNameType.StatsInfo)
				{
					_currentAction.setStatTag(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.QuitAll && (_currentAction instanceof AveActionQuit))
				{
					// The remaining checks each pair a parameter name with an action subclass. A
					// name sent to the wrong subclass matches nothing here and falls through to
					// the debug log at the end.
					try
					{
						((AveActionQuit)_currentAction).shouldExitAll(Constants.parseBoolean(_parameterStringBuilder.toString())); 
					}
					catch (NumberFormatException nefe)
					{
						Log.w("AveActionParse", " NFE parsing AveActionQuit : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.ArticleID && (_currentAction instanceof AveActionGoToArticle))
				{
					((AveActionGoToArticle)_currentAction).setArticleId(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.PageIndex && (_currentAction instanceof AveActionGoToArticle))
				{
					// A page index that is not an integer is logged and skipped, so any earlier
					// value, such as one from the pageIndex attribute, is kept.
					try
					{
						((AveActionGoToArticle)_currentAction).setPageIndex(Integer.parseInt(_parameterStringBuilder.toString()));
					}
					catch (NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing page index for goToArticle action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.SceneID && (_currentAction instanceof AveActionGoToArticle))
				{
					try
					{
						((AveActionGoToArticle)_currentAction).setSceneId(Integer.parseInt(_parameterStringBuilder.toString()));
					}
					catch (NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.SinglePageID && (_currentAction instanceof AveActionGoToArticle))
				{
					try
					{
						((AveActionGoToArticle)_currentAction).setSinglePageId(_parameterStringBuilder.toString());
					}
					catch (NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing scene id for goToArticle action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.Url && (_currentAction instanceof AveActionGoToWeb))
				{
					((AveActionGoToWeb)_currentAction).setUrl(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.ExterneMode && (_currentAction instanceof AveActionGoToWeb))
				{
					// Any non-zero integer gives true. For example, "2" gives true, "0" gives
					// false, and "yes" is logged and leaves the current value.
					try
					{
						((AveActionGoToWeb)_currentAction).setExternMode( Integer.parseInt(_parameterStringBuilder.toString()) == 0 ? false : true);
					}
					catch(NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing externe mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.IsLocal && (_currentAction instanceof AveActionGoToWeb))
				{
					try
					{
						((AveActionGoToWeb)_currentAction).setLocal( Integer.parseInt(_parameterStringBuilder.toString()) == 0 ? false : true);
					}
					catch(NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing isLocal mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.WarningTitle && (_currentAction instanceof AveActionGoToWeb))
				{
					((AveActionGoToWeb)_currentAction).setWarningTitle(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.WarningMessage && (_currentAction instanceof AveActionGoToWeb))
				{
					((AveActionGoToWeb)_currentAction).setWarningMessage(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.CancelLabel && (_currentAction instanceof AveActionGoToWeb))
				{
					((AveActionGoToWeb)_currentAction).setCancelLabel(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.ValidLabel && (_currentAction instanceof AveActionGoToWeb))
				{
					((AveActionGoToWeb)_currentAction).setValidLabel(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.Hidden && (_currentAction instanceof AveActionHideElement))
				{
					try
					{
						((AveActionHideElement)_currentAction).setHidden(Integer.parseInt(_parameterStringBuilder.toString()));
					}
					catch(NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.Persistent && (_currentAction instanceof AveActionHideElement))
				{
					try
					{
						((AveActionHideElement)_currentAction).setPersistent(Constants.parseBoolean(_parameterStringBuilder.toString(), true));
					}
					catch(NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.FadeDuration && (_currentAction instanceof AveActionHideElement))
				{
					try
					{
						((AveActionHideElement)_currentAction).setFadeDuration(Constants.parseFloat(_parameterStringBuilder.toString(), -1.0F));
					}
					catch(NumberFormatException nfe)
					{
						Log.w("AveActionParse", "NFE parsing hidden mode for AveActionGoToWeb action : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.Index && (_currentAction instanceof AveActionChangeContentIndex))
				{
					try
					{
						((AveActionChangeContentIndex)_currentAction).setIndex(Integer.parseInt(_parameterStringBuilder.toString()));
					}
					catch (NumberFormatException nfe)
					{
						Log.w("AveActionParse", " NFE parsing index : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.Direction && (_currentAction instanceof AveActionChangeContentIndex))
				{
					try
					{
						((AveActionChangeContentIndex)_currentAction).setDirection(AveActionChangeContentIndex.Direction.fromInt(Integer.parseInt(_parameterStringBuilder.toString())));
					}
					catch (NumberFormatException nfe)
					{
						Log.w("AveActionParse", " NFE parsing direction : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.PopupType && (_currentAction instanceof AveActionShowPopup))
				{
					try
					{
						((AveActionShowPopup)_currentAction).setPopupType(Integer.parseInt(_parameterStringBuilder.toString()));
					}
					catch (NumberFormatException nfe)
					{
						Log.w("AveActionParse", " NFE parsing popup Type : " + _parameterStringBuilder.toString());
					}
				}
				else if (_parsingParameterName == ParameterNameType.PopupSide && (_currentAction instanceof AveActionShowPopup))
				{
					try
					{
						((AveActionShowPopup)_currentAction).setSide(Integer.parseInt(_parameterStringBuilder.toString()));
					}
					catch (NumberFormatException nfe)
					{
						Log.w("AveActionParse", " NFE parsing popup side : " + _parameterStringBuilder.toString());
					}
				}
				// Params for AveActionSendMail
				else if (_currentAction instanceof AveActionSendMail)
				{
					// This branch catches every parameter name not matched above for a send-mail
					// action, so the anchor and notification checks below never run for one.
					AveActionSendMail actionSendMail = (AveActionSendMail)_currentAction;
					String value = _parameterStringBuilder.toString();
					switch (_parsingParameterName)
					{
					case Subject:
						actionSendMail.setSubject(value);
						break;
					case Body:
						actionSendMail.setBody(value);
						break;
					case ToRecipients:
						// Recipients closed so far are added to the list named by this parameter,
						// then the pending list is emptied for the next parameter.
						actionSendMail.getTo().addAll(_currentRecipient);
						_currentRecipient.clear();
						break;
					case CcRecipients:
						actionSendMail.getCC().addAll(_currentRecipient);
						_currentRecipient.clear();
						break;
					case BccRecipients:
						actionSendMail.getBCC().addAll(_currentRecipient);
						_currentRecipient.clear();
						break;
					default:
						break;
					}
				}
				else if (_parsingParameterName == ParameterNameType.anchorName && (_currentAction instanceof AveActionGoToAnchor))
				{
					// The three branches from here set the collected text unchanged as the anchor
					// name, notification name or notification parameter.
					AveActionGoToAnchor actionAnchor = (AveActionGoToAnchor)_currentAction;
					String value = _parameterStringBuilder.toString();
					actionAnchor.setAnchorName(value);
					
				}
				else if (_parsingParameterName == ParameterNameType.name && (_currentAction instanceof AveActionBroadcastNotification))
				{
					AveActionBroadcastNotification actionNotif = (AveActionBroadcastNotification)_currentAction;
					String value = _parameterStringBuilder.toString();
					actionNotif.setNotificationName(value);
					
				}
				else if (_parsingParameterName == ParameterNameType.payload && (_currentAction instanceof AveActionBroadcastNotification))
				{
					AveActionBroadcastNotification actionSendMail = (AveActionBroadcastNotification)_currentAction;
					String value = _parameterStringBuilder.toString();
					actionSendMail.setParameter(value);
				}
				else if (_parsingParameterName == ParameterNameType.start && (_currentAction instanceof AveActionStartGallery))
				{
					((AveActionStartGallery)_currentAction).setImageStarter(_parameterStringBuilder.toString());
				}
				else if (_parsingParameterName == ParameterNameType.mode && (_currentAction instanceof AveActionStartGallery))
				{
					((AveActionStartGallery)_currentAction).setMode(Integer.parseInt(_parameterStringBuilder.toString()));
				}
				else if (_parsingParameterName == ParameterNameType.location && (_currentAction instanceof AveActionGoToLocation))
                {
                    ((AveActionGoToLocation)_currentAction).setLocation(_parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.locationType && (_currentAction instanceof AveActionGoToLocation))
                {
                    ((AveActionGoToLocation)_currentAction).setLocationType(_parameterStringBuilder.toString());
                }
                else
				{
					// Only reached for a known name that has no setter for this action type, and
					// only logged in debug builds.
					if (_parsingParameterName != ParameterNameType.Unknow && ReaderEngineConstants.DEBUG_MODE)
					{
						Log.e("AVEActionParser", "Unused parameter name: " + _parsingParameterName + " with value " + _parameterStringBuilder
                                + ".");
					}
				}
				// The reset stops text from later elements being applied to this parameter's name.
				_parsingParameterName = ParameterNameType.Unknow;
				_parameterStringBuilder.setLength(0);
			}
			else if (localName.contentEquals("recipient"))
			{
				// Adds the recipient text in document order. The builder is cleared so text after
				// it is not carried into the next recipient.
				_currentRecipient.add(_parameterStringBuilder.toString());
				_parameterStringBuilder.setLength(0);
			}
			//Handling fileSource for actionReadModalAVE
            else if (localName.contentEquals("ave"))
            {
                // Leaving ave also ends the region where start and fileSource set the modal
                // reader's values.
                _inAve = false;
            }
            //Handling SimpleDraw parsing
            else if (localName.contentEquals("simpleDraw"))
            {
                // The overlay and model flags are cleared only at their own end tags and only
                // while _inSimpleDraw is true.
                _inSimpleDraw = false;
            }
            else if (localName.contentEquals("overlayPath") && _inSimpleDraw)
            {
                _inOverlayPath = false;
            }
            else if (localName.contentEquals("modelPath") && _inSimpleDraw)
            {
                _inModelPath = false;
            }
            else if (localName.equals("item") && _inSimpleDraw)
            {
                // The item text goes through Constants.RGBAtoARGB, then Color.parseColor, which
                // reads #RRGGBB or #AARRGGBB strings. Colors are added in the order the items
                // close.
                AveActionSimpleDraw action = (AveActionSimpleDraw) _currentAction;
                action.addColor(Color.parseColor(Constants.RGBAtoARGB(_parameterStringBuilder.toString())));
            }
            else if (localName.equals("loadingView") && _inAve)
            {
                // fileSource elements after the loadingView count as the modal source again.
                _ignoreFileSource = false;
            }
		}
		else
		{
			// The end tag is written before the root check, so the stored XML includes the root's
			// closing tag.
			buildEndElementString(uri, localName, qName);
			if (_rootElement.contentEquals(localName))
			{
				// The cast assumes the generic type's description is an AveGenAction. The XML is
				// stored at every close of a root-named element, so the last one wins.
				_rootElementInc--;
				((AveGenAction)_currentAction).setActionXml(_xmlStringBuilder.toString());
			}
			else if (localName.contentEquals("parameter"))
			{
				// Only contentId, groupId and channel are applied for generic actions. Everything
				// else stays in the rebuilt XML, and the parameter name is not reset here.
				if (_parsingParameterName == ParameterNameType.ContentID)
				{
					_currentAction.setContentId(_parameterStringBuilder.toString());
				}
                else if (_parsingParameterName == ParameterNameType.GroupID)
                {
                    _currentAction.setGroupID(_parameterStringBuilder.toString());
                }
                else if (_parsingParameterName == ParameterNameType.Channel)
                {
                    // Integer.parseInt has no catch here, so a non-numeric channel throws
                    // NumberFormatException out of endElement.
                    _currentAction.setChannel(Integer.parseInt(_parameterStringBuilder.toString()));
                }
                else
				{
					if (_parsingParameterName != ParameterNameType.Unknow && ReaderEngineConstants.DEBUG_MODE)
					{
						Log.e("AVEActionParser", "Unused parameter name: " + _parsingParameterName + " with value " + _parameterStringBuilder
                                + ".");
					}
				}
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		// Text inside layout content goes only to the layout parser and appears in neither
		// builder.
		if (_layoutElementParser != null)
		{
			_layoutElementParser.characters(ch, start, length);
		}
		else
		{
			// Both builders get the text: one for the XML of generic actions, the other for the
			// value of the current parameter, recipient or item.
			_xmlStringBuilder.append(ch, start, length);
			_parameterStringBuilder.append(ch, start, length);
		}
	}
	
	/**
	 * Writes the tag with its local name, but the attribute names with their qualified names.
	 * Attributes are written from last to first, so <a x="1" y="2"> comes out as <a y="2" x="1">.
	 */
	public void buildStartElementString(String localName, String qName, Attributes attributes)
	{
		_xmlStringBuilder.append("<" + localName);
		int attrlength = attributes.getLength();
		for (int i = attrlength - 1; i >= 0; i--)
		{
			_xmlStringBuilder.append(" " + attributes.getQName(i) + "=");
			_xmlStringBuilder.append("\"" + attributes.getValue(i) + "\"");
		}
		_xmlStringBuilder.append(">");
	}
	
	/**
	 * The closing tag uses the local name, matching the opening tag written by
	 * buildStartElementString.
	 */
	public void buildEndElementString(String uri, String localName, String qName)
	{
		_xmlStringBuilder.append("</" + localName + ">");
	}
	
	/**
	 * False before the first element arrives, even though the counter is then zero. True once
	 * every element carrying the root's name has closed.
	 */
	public boolean isDone()
	{
		return _rootElementInc == 0 && _rootElement != null;
	}
}
