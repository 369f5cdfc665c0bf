package com.ralvavan.dp.reader.parser.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionParser;
import com.ralvavan.dp.reader.parser.AVEAnimationParser;
import com.ralvavan.dp.reader.parser.AVEDocumentParser;
import com.ralvavan.dp.reader.parser.ParserChainElement;
import com.ralvavan.utils.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract parser to parse element from AVE xml.
 *
 */
public abstract class LEParser<T extends LayoutElementDescription> extends DefaultHandler implements ParserChainElement {

    /**
     * The description of this layout element.
     */
    protected T _layoutElementDescription;

    /**
     * The avedocument.
     */
    protected AVEDocument _aveDocument;

    /**
     * A parser to parse the actions for this layoutElement.
     */
    protected AVEActionParser _actionParser;

    /**
     * A parser to parse the potential animation for this layoutElement.
     */
    protected AVEAnimationParser _animationParser;

    /**
     * The parent parser.
     */
    protected ParserChainElement _parentParser;

    /**
     * The number of elements imbricated.
     */
    protected int _elementsInc;

    /**
     * The absolute coordinate of this layoutElement.
     */
    private Constants.Rect _absoluteBounds;

    /**
     * The root element of this layout element.
     */
    private String _rootElement;

    /**
     * Tell if the root element has been parsed.
     */
    private boolean _rootElementParsed;

    /**
     * Tell, by default, which kind of trigger we will use. (ie Click, Scroll etc)
     */
    protected AveActionDescription.TriggerType _actionTriggerType;

    /**
     * Constructor.
     *
     * @param aveDocument The aveDocument.
     */
    public LEParser(AVEDocument aveDocument) {

        _aveDocument = aveDocument;
        _rootElement = null;
        _rootElementParsed = false;
        _elementsInc = 0;
        _actionTriggerType = AveActionDescription.TriggerType.Click;

        // Subclasses create their description lazily here, so _layoutElementDescription is set
        // before any SAX event arrives; their overrides run before their own field initializers.
        getLayoutElementDescription();
    }

    @Override
    public ParserChainElement getRootParser() {

        ParserChainElement currentParser = this;

        // Walks the parent links to the top of the chain; a parser with no parent is its own root.
        while (currentParser.getParentParser() != null) {
            currentParser = currentParser.getParentParser();
        }

        return currentParser;
    }

    @Override
    public ParserChainElement getParentParser() {
        return _parentParser;
    }

    public void setParentParser(ParserChainElement docParser) {
        _parentParser = docParser;
    }

    /**
     * Tell if this parser is parsing a node directly under a node.
     *
     * @return <code>true</code>if this parser is parsing a node directly under a node, <code>false</code> otherwise.
     */
    protected boolean isDirectChildNodeParsing() {
        // Depth 1 is the layout element's own root node, so depth 2 is a node directly under it.
        return (_elementsInc == 2);
    }

    /**
     * Get the size of the parent of the layout element description..
     *
     * @return The size of the parent of the layout element description, <code>null</code> otherwise.
     */
    protected Constants.Size getParentSize() {

        Constants.Size parentSize = null;

        // Returns null when there is no parent parser or it is of another type; setFrame then
        // receives a null size.
        if (_parentParser instanceof AVEDocumentParser) {
            parentSize = ((AVEDocumentParser) _parentParser).getCurrentPage().getSize();
        } else if (_parentParser instanceof LESubLayoutParser) {
            parentSize = ((LESubLayoutParser) _parentParser).getCurrentPage().getSize();
        } else if (_parentParser instanceof LEParser) {
            // A nested layout element takes its size from the page of the root parser, which this
            // cast requires to be an AVEDocumentParser.
            parentSize = ((AVEDocumentParser)getRootParser()).getCurrentPage().getSize();
        }

        return parentSize;
    }

    /**
     * Set the layout element description.
     *
     * @param layoutElementDescription The layout element description.
     */
    public void setLayoutElementDescription(T layoutElementDescription) {
        _layoutElementDescription = layoutElementDescription;
    }

    /** {@inheritDoc} */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // A new root node resets the done flag, so one parser can read several consecutive root
        // elements.
        if (_elementsInc == 0) {
            _rootElementParsed = false;
        }
        // Incremented before any dispatch, so during the root node's own startElement the depth is
        // 1.
        _elementsInc++;

        if (!isParsingChildLayoutElement()) {

            // While an animation or action sub-parser is open, every nested node goes to it and
            // none of the branches below are checked.
            if (_animationParser != null) {
                _animationParser.startElement(uri, localName, qName, attributes);
            } else if (_actionParser != null) {
                _actionParser.startElement(uri, localName, qName, attributes);
            } else if (_rootElement == null) {
                float x = Constants.parseFloat(attributes.getValue("x"));
                float y = Constants.parseFloat(attributes.getValue("y"));
                float w = Constants.parseFloat(attributes.getValue("width"));
                float h = Constants.parseFloat(attributes.getValue("height"));
                _absoluteBounds = new Constants.Rect(x, y, w, h);
                // The description gets a clone so that later changes to its frame do not alter the
                // bounds returned by getAbsoluteBounds.
                _layoutElementDescription.setFrame((Constants.Rect) _absoluteBounds.clone(), getParentSize());
                _layoutElementDescription.setId(attributes.getValue("id"));
                _layoutElementDescription.setKeepPagePreview(Constants.parseBoolean(attributes.getValue("keepPagePreview"), false));
                final String backgroundColor = attributes.getValue("backgroundColor");
                if (!TextUtils.isEmpty(backgroundColor)) {
                    _layoutElementDescription.setBackgroundColorFromRGBA(backgroundColor);
                }
                _layoutElementDescription.setTypeID(attributes.getValue("typeId"));
                _layoutElementDescription.setDisplayName(attributes.getValue("_displayName"));
                _layoutElementDescription.setHidden(Constants.parseBoolean(attributes.getValue("hidden")));
                _layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"), true));
                _layoutElementDescription.setPersistent(Constants.parseBoolean(attributes.getValue("isPersistent")));
                String statsInfo = attributes.getValue("statsInfo");
                // "statsInfo" takes precedence; "stat" is read only when it is absent.
                if (statsInfo == null) {
                    statsInfo = attributes.getValue("stat");
                }
                _layoutElementDescription.setStatTag(statsInfo);

                final String groupIDs = attributes.getValue("groupIds");
                if (groupIDs != null) {
                    _layoutElementDescription.addGroupIDs(groupIDs);
                }

                final String channel = attributes.getValue("channel");
                if (!TextUtils.isEmpty(channel)) {
                    // A non-numeric channel throws NumberFormatException and stops the parse.
                    _layoutElementDescription.setChannel(Integer.parseInt(channel));
                }

                _rootElement = localName;

            } else if (localName.contentEquals("animation")) {
                if (_animationParser == null) {
                    _animationParser = new AVEAnimationParser();
                }
                _animationParser.startElement(uri, localName, qName, attributes);
            } else if (localName.contentEquals("action")) {
                _layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(attributes.getValue("userInteractionEnabled"), true));
                // If an action parser is already open, the branch above takes the node, so this
                // one only runs for the first action.
                if (_actionParser == null) {
                    _actionParser = new AVEActionParser(_aveDocument);
                    _actionParser.setParentParser(this);
                    _actionParser.startElement(uri, localName, qName, attributes);
                }
            } else if (localName.contentEquals("actions")) {
                // Each "actions" block starts from Click; only the id "finished" switches its
                // actions to FinishedMedia.
                _actionTriggerType = AveActionDescription.TriggerType.Click;
                final String actionsID = attributes.getValue("id");
                if ((actionsID != null) && actionsID.contentEquals("finished")) {
                    _actionTriggerType = AveActionDescription.TriggerType.FinishedMedia;
                }
            } else if (localName.contentEquals("scrollActions")) {
                _actionTriggerType = AveActionDescription.TriggerType.Scroll;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // Decremented first, so depth 0 after the root's end tag marks the element as done.
        _elementsInc--;
        if (_elementsInc == 0) {
            _rootElementParsed = true;
        }

        if (!isParsingChildLayoutElement()) {

            // The end tag name is checked before the generic forwarding below, so the sub-parser
            // sees its own end and its result is stored before it is dropped.
            if (localName.contentEquals("animation") && _animationParser != null) {
                _animationParser.endElement(uri, localName, qName);
                final AnimationDescription animationDescription = _animationParser.getAnimation();
                _layoutElementDescription.setAnimation(animationDescription);
                _animationParser = null;
            } else if (localName.contentEquals("action") && _actionParser != null) {
                _actionParser.endElement(uri, localName, qName);
                // An action parser may close on an inner "action" node; it is kept until it
                // reports done.
                if (_actionParser.isDone()) {
                    AveActionDescription actionDescription = _actionParser.getAction();
                    // The trigger comes from the enclosing "actions" or "scrollActions" block at
                    // the time the action ends.
                    actionDescription.setTriggerType(_actionTriggerType);
                    addActionToLayoutElement(actionDescription);

                    _actionParser = null;
                }
            } else if (_animationParser != null) {
                _animationParser.endElement(uri, localName, qName);
            } else if (_actionParser != null) {
                _actionParser.endElement(uri, localName, qName);
            } else if (localName.contentEquals("actions")) {
                // Leaving either action block restores the default Click trigger for later
                // actions.
                _actionTriggerType = AveActionDescription.TriggerType.Click;
            } else if (localName.contentEquals("scrollActions")) {
                _actionTriggerType = AveActionDescription.TriggerType.Click;
            }
        }
        super.endElement(uri, localName, qName);
    }

    /**
     * Add an action to the layoutElementDescription.
     *
     * @param action The action to add.
     */
    protected void addActionToLayoutElement(final AveActionDescription action) {
        _layoutElementDescription.addAveAction(action);
    }

    /**
     * Get the absolute bounds of this layoutElement.
     *
     * @return The absolute bounds of this layoutElement.
     */
    public Constants.Rect getAbsoluteBounds() {
        return _absoluteBounds;
    }

    /** {@inheritDoc} */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text is forwarded to an open action parser only; animation parsers never receive
        // characters.
        if (_actionParser != null) {
            _actionParser.characters(ch, start, length);
        }
    }

    /**
     * Parser the {@link FileSource} of this layout element.
     */
    protected FileSource parserFileSource(Attributes attributes) {
        FileSource fileSource = new FileSource();

        fileSource.setRelativePath(attributes.getValue("path"));

        if (attributes.getValue("dataprovider") != null) {
            int dataProvider = -1;
            final String val = attributes.getValue("dataprovider");
            // A numeric dataprovider is used as the type code directly; otherwise the name maps to
            // a code, and an unknown name leaves -1.
            if (StringUtils.isNumeric(val)) {
                dataProvider = Constants.parseInt(val);
            }
            // Non-numeric providers are given by name
            if (dataProvider == -1) {
                if (attributes.getValue("dataprovider").contentEquals("FILE")) {
                    dataProvider = 851;
                } else if (attributes.getValue("dataprovider").contentEquals("URL")) {
                    dataProvider = 853;
                } else if (attributes.getValue("dataprovider").contentEquals("MEDIALIST")) {
                    dataProvider = 852;
                }
            }

            fileSource.setType(Constants.FileSourceType.getFileSourceType(dataProvider));
        } else {
            // With no dataprovider attribute the source is a plain file.
            fileSource.setType(Constants.FileSourceType.File);
        }

        String fileSourceInXml = _aveDocument.getPathForFileSource(fileSource);
        if (fileSourceInXml == null) {
            // Returns null when the document cannot resolve a path for this source, so callers
            // must check the result.
            fileSource = null;
        } else {
            fileSource.setAbsoluteFilePath(fileSourceInXml);
        }

        return fileSource;
    }

    /**
     * Tell if the root element has been parsed.
     *
     * @return <code>true</code> if the root element has been parsed, <code>false</code> otherwise.
     */
    public boolean isDone() {
        return _rootElementParsed;
    }

    /**
     * Get the layout element description.
     *
     * @return The layout element description.
     */
    public abstract T getLayoutElementDescription();

    /**
     * A {@link LEParser} extend a {@link DefaultHandler}, but if we use the {@link LEParser} as
     * {@link org.xml.sax.ContentHandler}, some children {@link LayoutElementDescription} of a
     * {@link LayoutElementDescription} will be read by the root parser (the parser of the ParentParser of
     * this parser). So, it is necessary to override this method to handle case where the {@link LayoutElementDescription}
     * has some children.
     *
     * @return <code>true</code> if this {@link LEParser} is parsing children of the {@link LayoutElementDescription}
     *         related to this parser, <code>false</code> otherwise.
     */
    public abstract boolean isParsingChildLayoutElement();
}
