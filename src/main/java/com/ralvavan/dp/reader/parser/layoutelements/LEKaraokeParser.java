/*
 * Builds a karaoke layout element description from SAX events, and only while the description
 * reports itself as version managed. Audio and word-timing file sources are recorded as they
 * arrive, and the word-timing file is read at once by the nested KtpParser into time codes on the
 * description. The "words" and "pdf" sections are handed to child highlight and PDF parsers, which
 * get the start, end and character events while they are active; each child's result is kept when
 * its section closes. At the closing "karaoke" tag one page is built from the PDF element and a
 * highlight element sized to cover it, and _currentType tracks which section is open so that
 * fileSource and styling tags are read in the right context.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEKaraokeParser extends LEParser<LEKaraokeDescription> {
	/**
	 * Section currently open: set by the start tag of audio, highlight, wordTiming, words or pdf,
	 * and reset to null by the matching end tag.
	 */
	private ParameterNameType _currentType;
	// Parser for LayoutElement associated to the value
	private LEParser _currentLEParser;
	// LE created from the _currentLEParser
	private LEPDFDescription _LayoutElementPdf;
	/**
	 * Result of the words child parser, kept at its end tag and added to the page in
	 * createPageInLayoutElement.
	 */
	private LEHighlightDescription _highlightDescription;
	
	/**
	 * Set by gradientColors and left true for the rest of the parse, so later direction and color
	 * tags under highlight are read as gradient parts.
	 */
	private boolean _isParsingColors;
	
	/**
	 * Absolute bounds reported by the pdf child parser at its end tag; they set the page size.
	 */
	private Constants.Rect _pdfBounds;
	
	private StringBuilder _captionBuilder = new StringBuilder();
	
	/**
	 * Created by the description at each highlight start tag, so a later highlight element
	 * replaces the reference; it collects animation, border and colour settings.
	 */
	private LEKaraokeDescription.HighlightDetails _highlightDetails;

	public LEKaraokeParser(final AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEKaraokeDescription getLayoutElementDescription() {
		// Created lazily on first access, with its cache directory under the document path, e.g. a
		// document at /x/doc gets /x/doc plus File.separator plus _cache.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEKaraokeDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
			_layoutElementDescription.setCacheDirPath(_aveDocument.getDocumentPath() + File.separator + "_cache");
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Events go to the active child before this parser handles them, so the child sees every
		// nested tag; on the words or pdf tag itself the child does not exist yet, which is why it
		// is started explicitly below.
		if (_currentLEParser != null) {
			_currentLEParser.startElement(uri, localName, qName, attributes);
		}
		if (_layoutElementDescription.isVersionManaged()) {
			if (localName.contentEquals("karaoke")) {
				_layoutElementDescription.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay"), false));
				// Unlike the other attributes, channel is required: if it is missing or not
				// numeric, Integer.parseInt throws NumberFormatException.
				_layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("channel")));
				_layoutElementDescription.setVersion(attributes.getValue("version"));
				
			} else if (localName.contentEquals("audio")) {
				_currentType = ParameterNameType.Audio;
			} else if (localName.contentEquals("fileSource") && (_currentType != null && _currentType.equals(ParameterNameType.Audio))) {
				// Every fileSource inside an audio section adds another track, in document order.
				FileSource fs = parserFileSource(attributes);
				_layoutElementDescription.addAudioTracks(fs);
			} else if (localName.contentEquals("fileSource") && (_currentType != null && _currentType.equals(ParameterNameType.WordTiming))) {
				FileSource fs = parserFileSource(attributes);
				KtpParser parser = new KtpParser(_layoutElementDescription);
				// The path is stored before the file is read, so it is kept even if reading fails.
				_layoutElementDescription.setWordTimingPath(fs.getAbsoluteFilePath());
                FileInputStream is = null;
				try {
					is = new FileInputStream(fs.getAbsoluteFilePath());
					// A separate SAX parse runs synchronously inside this callback; KtpParser
					// appends the file's time codes to the description before the outer parse goes
					// on.
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// Word timing files never need external entities
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// Feature not supported by this parser implementation
					} catch (ParserConfigurationException e) {
						// Feature not supported by this parser implementation
					}
                    SAXParser saxParser = factory.newSAXParser();
					// IO and parser configuration errors are caught and ignored, keeping any time
					// codes added before the failure; a SAXException still propagates to the outer
					// parse.
					saxParser.parse(is, parser);
                } catch (IOException e) {;
                } catch (ParserConfigurationException e) {
                } finally {
                	// closeQuietly ignores a null stream, which is the case when opening the file
                	// failed.
                	IOUtils.closeQuietly(is);
                }
				
			} else if (localName.contentEquals("highlight")) {
				_currentType = ParameterNameType.Highlight;
				_highlightDetails = _layoutElementDescription.createHighlightDetails();
				
			} else if (localName.contentEquals("wordTiming")) {
				_currentType = ParameterNameType.WordTiming;
			} else if (localName.contentEquals("words")) {
				_currentType = ParameterNameType.Words;

				// The words section is parsed as a highlight layout element.
				_currentLEParser = new LEHighlightParser(_aveDocument);
				if (_currentLEParser != null) {
					_currentLEParser.setParentParser(this);
				}

				_currentLEParser.startElement(uri, localName, qName, attributes);
			} else if (localName.contentEquals("pdf")) {
				_currentType = ParameterNameType.Pdf;

				_currentLEParser = new LEPDFParser(_aveDocument);
				if (_currentLEParser != null) {
					_currentLEParser.setParentParser(this);
				}

				_currentLEParser.startElement(uri, localName, qName, attributes);
			}
			
			else if (_currentType != null && _currentType.equals(ParameterNameType.Highlight) && _highlightDetails != null) {
				if (localName.contentEquals("animation")) {
					_highlightDetails.setApparitionDuration(Constants.parseInt(attributes.getValue("apparitionDuration")));
					_highlightDetails.setFadeDuration(Constants.parseInt(attributes.getValue("fadeDuration")));
					_highlightDetails.setMargin(Constants.parseInt(attributes.getValue("margin")));
				} else if (localName.contentEquals("border")) {
					_highlightDetails.setCornerRadius(Constants.parseInt(attributes.getValue("cornerRadius")));
				}
				
				else if (localName.contentEquals("solidColor")) {
					// The attribute is converted from RGBA to ARGB order before Color.parseColor
					// reads it.
					_highlightDetails.setMainColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
				} 
				else if (localName.contentEquals("gradientColors")) {
					_isParsingColors = true;
					_highlightDetails.setUseGradientColors(true);
				}
				else if (_isParsingColors) {
					if (localName.contentEquals("direction")) {
						int xBegin = Constants.parseInt(attributes.getValue("xBegin"));
						int xEnd = Constants.parseInt(attributes.getValue("xEnd"));
						int yBegin = Constants.parseInt(attributes.getValue("yBegin"));
						int yEnd = Constants.parseInt(attributes.getValue("yEnd"));
						
						_highlightDetails.setGradientDirection(xBegin, yEnd, xEnd, yBegin);
					}
					else if (localName.contentEquals("color")) {
						// While the main colour is still -1, the first gradient colour fills it
						// and each later one sets the second colour; if solidColor already set
						// another main colour, every gradient colour goes to the second.
						if(_highlightDetails.getMainColor() == -1)
							_highlightDetails.setMainColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
						else
							_highlightDetails.setSecondColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
					}
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// End events reach the child only inside this check, while start and character events are
		// forwarded regardless of version management.
		if (_layoutElementDescription.isVersionManaged()) {
			if (_currentLEParser != null) {
				_currentLEParser.endElement(uri, localName, qName);
			}
			if (localName.contentEquals("audio") && _currentType.equals(ParameterNameType.Audio)) {
				_currentType = null;
			} else if (localName.contentEquals("highlight") && _currentType.equals(ParameterNameType.Highlight) && _highlightDetails != null) {
				_currentType = null;
			} else if (localName.contentEquals("wordTiming") && _currentType.equals(ParameterNameType.WordTiming)) {
				_currentType = null;
			} else if (localName.contentEquals("words") && _currentType.equals(ParameterNameType.Words) && _currentLEParser != null) {
				_currentType = null;
				// Keeping the description and then dropping the child stops later events from
				// being forwarded to it.
				_highlightDescription = (LEHighlightDescription) _currentLEParser.getLayoutElementDescription();
				_currentLEParser = null;
			} else if (localName.contentEquals("pdf") && _currentType.equals(ParameterNameType.Pdf) && _currentLEParser != null) {
				_currentType = null;
				_LayoutElementPdf = (LEPDFDescription) _currentLEParser.getLayoutElementDescription();
				// The bounds are read before the child is released, because they are not kept
				// anywhere else.
				_pdfBounds = _currentLEParser.getAbsoluteBounds();

				_currentLEParser = null;
			} else if (localName.contentEquals("karaoke")) {
				// Both pdf and words must close before the karaoke tag, because the page is built
				// from their results.
				createPageInLayoutElement();
			}
		}
	}

	/**
	 * Adds a single page at index 0 that holds the PDF element with the highlight element layered
	 * over it at full page size.
	 */
	private void createPageInLayoutElement() {
		LESubLayoutPageDescription page = new LESubLayoutPageDescription();

		page.setPageIndex("0");
		page.setLayoutDescriptions(_aveDocument.getLayoutDesc());
		page.setReaderSettings(_aveDocument.getReaderSettings());
		page.setScrollDirection(1);

		_layoutElementDescription.addPage(page);

		// The page size is the PDF size at origin 0,0, with height raised to this element's own
		// height if that is larger; e.g. a PDF of 800x1000 in an element 1200 high gives an
		// 800x1200 page.
		Constants.Rect rect = new Constants.Rect(_pdfBounds);
		rect.origin.x = 0;
		rect.origin.y = 0;
		rect.size.height = Math.max(getAbsoluteBounds().size.height, rect.size.height);

		page.setSize(rect.size.clone());

		page.add(_LayoutElementPdf);

		// The highlight frame covers the whole page, so it lines up with the PDF placed on it.
		_highlightDescription.setFrame(new Constants.Rect(0, 0, page.getSize().width, page.getSize().height), page.getSize().clone());
		_highlightDescription.setHighlightDetails(_highlightDetails);
		page.add(_highlightDescription);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Character data goes to the active child whether or not the description is version
		// managed.
		if (_currentLEParser != null) {
			_currentLEParser.characters(ch, start, length);
		}

		_captionBuilder.append(ch, start, length);
	}

	private enum ParameterNameType {
		Pdf, Audio, Highlight, Words, WordTiming;
	}

	/**
	 * SAX handler for a word-timing file: each Timecodes element becomes one time code whose Time
	 * and SweepTime children are parsed as integers.
	 */
	public class KtpParser extends DefaultHandler {

		private LEKaraokeDescription _karaokeDesc;
		private StringBuilder _captionBuilderKtp;
		private Boolean _elementOn = false;

		private List<LEKaraokeDescription.TimeCodes> _timeCodes;
		private LEKaraokeDescription.TimeCodes _currentTimeCodes = null;

		public KtpParser(LEKaraokeDescription desc) {
			_karaokeDesc = desc;
			// New time codes are added to the list that getHighlightTimes returns.
			_timeCodes = _karaokeDesc.getHighlightTimes();
			_captionBuilderKtp = new StringBuilder();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Text is taken from a start tag up to the next end tag, which clears _elementOn, so a
			// value split across several chunks is appended whole.
			_elementOn = true;
			// A Timecodes tag nested inside an open one is ignored; new entries start with time
			// and sweep time at 0.
			if (localName.equals("Timecodes") && _currentTimeCodes == null) {
				_currentTimeCodes = _karaokeDesc.createTimeCodes(0, 0);
			} else if (localName.equals("Time") && _currentTimeCodes != null) {
				// The buffer is cleared at each value's start tag, so it holds only that value's
				// text when the tag ends.
				_captionBuilderKtp.setLength(0);
			} else if (localName.equals("SweepTime") && _currentTimeCodes != null) {
				_captionBuilderKtp.setLength(0);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			_elementOn = false;

			if (localName.equals("Timecodes")) {
				_timeCodes.add(_currentTimeCodes);
				_currentTimeCodes = null;
			} else if (localName.equals("Time") && _currentTimeCodes != null) {
				// E.g. a Time element containing 1500 sets a time of 1500 through
				// Constants.parseInt.
				_currentTimeCodes.setTime(Constants.parseInt(_captionBuilderKtp.toString()));
			} else if (localName.equals("SweepTime") && _currentTimeCodes != null) {
				_currentTimeCodes.setSweepTime(Constants.parseInt(_captionBuilderKtp.toString()));
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// Text after an end tag, such as whitespace between elements, is dropped until the
			// next start tag.
			if (_elementOn) {
				_captionBuilderKtp.append(ch, start, length);
			}
		}
	}
}
