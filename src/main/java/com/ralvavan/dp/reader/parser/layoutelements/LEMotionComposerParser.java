/*
 * Parses a motion composer element from SAX events into its description. It reads geometry and
 * flags from the root element, a file source from a fileSource element or from url text, and HTML
 * rebuilt from richText span and br children. An alternate image goes to a nested LEImageParser
 * and action lists to a nested AveActionListsParser. _currentAction is a small state machine (url,
 * rich text, inside a span) that decides where character data is collected in the shared
 * StringBuilder.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMotionComposerParser extends LEParser<LEMotionComposerDescription> {

	private static final String ACTION_DEFAULT = "defaultAction";
	private static final String ACTION_PARSE_URL = "urlAction";
	private static final String ACTION_PARSE_RICHTEXT = "richTextAction";
	private static final String ACTION_PARSE_RICHTEXT_SPAN = "richTextActionInSpan";

	private AveActionListsParser _actionListsParser;
	/**
	 * Parse state. It is empty or defaultAction when idle, and urlAction, richTextAction or
	 * richTextActionInSpan while text is being collected.
	 */
	private String _currentAction = "";
	/**
	 * Set by an alternateImage tag so that the next image element starts the nested image parser.
	 */
	private boolean _parsingAlternateImage = false;
	private LEImageParser _imageParser = null;
	private StringBuilder _stringBuilder = new StringBuilder();

	public LEMotionComposerParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEMotionComposerDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEMotionComposerDescription();
			_layoutElementDescription.setUniqueID(_aveDocument
					.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		super.startElement(uri, localName, qName, attributes);

		// An open image parser takes every start tag first, before even the root or the action
		// lists.
		if (_imageParser != null) {
			_imageParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("motionComposer")) {
			float relativex = Constants.parseFloat(attributes.getValue("relativeX"));
			float relativey = Constants.parseFloat(attributes.getValue("relativeY"));
			float relativew = Constants.parseFloat(attributes.getValue("relativeWidth"));
			float relativeh = Constants.parseFloat(attributes.getValue("relativeHeight"));

			_layoutElementDescription.setSrcRectRelative(new Constants.Rect(relativex,
					relativey, relativew, relativeh));

			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float w = Constants.parseFloat(attributes.getValue("width"));
			float h = Constants.parseFloat(attributes.getValue("height"));

			_layoutElementDescription.setSrcRect(new Constants.Rect(x, y, w, h));
			_layoutElementDescription
					.setContentOnline(Constants.parseBoolean(attributes.getValue("online")));

			_layoutElementDescription.setCanScroll(Constants.parseBoolean(
					attributes.getValue("canScroll"), false));
			_layoutElementDescription.setCanScale(Constants.parseBoolean(
					attributes.getValue("canScale"), false));
			_layoutElementDescription.setBackgroundTransparent(Constants.parseBoolean(
					attributes.getValue("backgroundTransparent")));
			
			// User interaction is changed only when the attribute is present, otherwise the
			// description's default is kept.
			if(attributes.getValue("interaction") != null){
				_layoutElementDescription.setUserInteractionEnable(Constants.parseBoolean(
						attributes.getValue("interaction")));
			}

		} else if (_actionListsParser != null) {
			_actionListsParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("fileSource")) {
			// Only the first fileSource is used. Its path is extended with the element's HTML file
			// name before storing.
			if (_layoutElementDescription.getFileSource() == null) {
				FileSource fileSource = parserFileSource(attributes);
				addFileNameToFileSource(fileSource);
				_layoutElementDescription.setFileSource(fileSource);
			}

		} else if (localName.contentEquals("url")) {
			FileSource urlFileSource = _layoutElementDescription.getFileSource();

			if (urlFileSource == null) {
				urlFileSource = new FileSource();
			}

			// A Flux source is left as is and its url text is not collected. Otherwise text
			// capture starts in a cleared buffer, and the path is set when the url closes.
			if (urlFileSource.getType() != Constants.FileSourceType.Flux){
				_layoutElementDescription.setFileSource(urlFileSource);
				_currentAction = ACTION_PARSE_URL;
				_stringBuilder.setLength(0);
			}
		} else if (localName.contentEquals("richText")) {
			_currentAction = ACTION_PARSE_RICHTEXT;
			_stringBuilder.setLength(0);
		} else if (localName.contentEquals("span")
				&& _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {
			// Rebuilds the span's opening tag with each attribute. A span with class a gives
			// `<span class="a"  >`, and only text inside spans is collected.
			_stringBuilder.append("<span");
			for (int i = 0; i < attributes.getLength(); i++) {
				_stringBuilder.append(" " + attributes.getLocalName(i) + "=\"" + attributes.getValue(i) + "\" ");
			}
			_stringBuilder.append(" >");
			_currentAction = ACTION_PARSE_RICHTEXT_SPAN;
		} else if (localName.contentEquals("br")
				&& _currentAction.contentEquals(ACTION_PARSE_RICHTEXT)) {
			_stringBuilder.append("<br/>");
		} else if (localName.contentEquals("alternateImage")) {
			_parsingAlternateImage = true;
		} else if (localName.contentEquals("image") && _parsingAlternateImage) {
			if (_imageParser == null) {
				_imageParser = new LEImageParser(_aveDocument);
				_imageParser.setParentParser(_parentParser);
				_imageParser.startElement(uri, localName, qName, attributes);
			}
		} else if (localName.contentEquals("compositionActions")) {
			if (_actionListsParser == null) {
				_actionListsParser = new AveActionListsParser(_aveDocument, this);
				_actionListsParser.startElement(uri, localName, qName, attributes);
			}
		} else if (localName.contentEquals("willAppearActions")) {
			if (_actionListsParser == null) {
				_actionListsParser = new AveActionListsParser(_aveDocument, this);
				_actionListsParser.startElement(uri, localName, qName, attributes);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Online content keeps the url text as a URL. Local content becomes a File whose absolute
		// path is the document path, the platform separator, then the text: document path D and
		// text a/b give D/a/b on a "/" platform.
		if (localName.contentEquals("url") && _currentAction.contentEquals(ACTION_PARSE_URL)) {
			FileSource fileSource = _layoutElementDescription.getFileSource();
			
			 String relativePath = _stringBuilder.toString();
	         String absoluteFilePath = relativePath;

	         if (_layoutElementDescription.isContentOnline()) {
	                 fileSource.setType(Constants.FileSourceType.URL);
	         }
	         else {
	                 fileSource.setType(Constants.FileSourceType.File);
	                 absoluteFilePath = _aveDocument.getDocumentPath() + File.separator + relativePath;
	         }
	         
	         fileSource.setRelativePath(relativePath);
	         fileSource.setAbsoluteFilePath(absoluteFilePath);
	         
			_currentAction = ACTION_DEFAULT;
		} else if (localName.contentEquals("span")
				&& _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
			// Closing the span returns to rich text mode so further spans and br tags keep
			// appending.
			_stringBuilder.append("</span>");
			_currentAction = ACTION_PARSE_RICHTEXT;
		} else if (localName.contentEquals("richText")) {
			_layoutElementDescription.setHtmlContent(_stringBuilder.toString());
		} else if (_imageParser != null) {
			_imageParser.endElement(uri, localName, qName);
			// Once the image element is fully parsed, its description becomes the alternate image
			// and delegation stops.
			if (_imageParser.isDone()) {
				_layoutElementDescription
						.setAlternateImageDescription(_imageParser
								.getLayoutElementDescription());
				_imageParser = null;
			}
		} else if (localName.contentEquals("compositionActions")
				&& _actionListsParser != null) {
			_actionListsParser.endElement(uri, localName, qName);
			// The nested parser decides when the block is complete; only then are its lists stored
			// and the parser dropped.
			if (_actionListsParser.isDone()) {
				_layoutElementDescription
						.setCompositionActionLists(_actionListsParser
								.getLists());
				_actionListsParser = null;
			}
		} else if (localName.contentEquals("willAppearActions")
				&& _actionListsParser != null) {
			_actionListsParser.endElement(uri, localName, qName);
			if (_actionListsParser.isDone()) {
				_layoutElementDescription
						.setWillAppearActionLists(_actionListsParser.getLists());
				_actionListsParser = null;
			}
		} else if (_actionListsParser != null) {
			_actionListsParser.endElement(uri, localName, qName);
		} else if (localName.contentEquals("motionComposer")) {
			// A nearly fully transparent background color means a transparent background.
			if (Color.alpha(_layoutElementDescription.getBackgroundColor()) < 5) {
				_layoutElementDescription.setBackgroundTransparent(true);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Character data is kept only while reading a url or the inside of a span.
		if (_currentAction.contentEquals(ACTION_PARSE_URL)
				|| _currentAction.contentEquals(ACTION_PARSE_RICHTEXT_SPAN)) {
			_stringBuilder.append(ch, start, length);
		}

		if (_actionListsParser != null) {
			// This override declares no SAXException, so errors from the nested parser are printed
			// and parsing continues.
			try {
				_actionListsParser.characters(ch, start, length);
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}

	private void addFileNameToFileSource(FileSource fileSource) {
		// Appends the element's HTML file name to both paths, adding a "/" when missing, so
		// "content" becomes "content/motionComposerElement.html". Whether to do so is judged from
		// the absolute path alone.
		if (!fileSource.getAbsoluteFilePath().endsWith("motionComposerElement.html")) {
			String absoluteFilePath = fileSource.getAbsoluteFilePath();
			String relativePath = fileSource.getRelativePath();

			if (!absoluteFilePath.endsWith("/")) {
				absoluteFilePath += "/";
			}
			if (!relativePath.endsWith("/")) {
				relativePath += "/";
			}

			absoluteFilePath += "motionComposerElement.html";
			relativePath += "motionComposerElement.html";

			fileSource.setRelativePath(relativePath);
			fileSource.setAbsoluteFilePath(absoluteFilePath);
		}
	}
}
