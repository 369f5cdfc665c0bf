/*
 * Builds a tree of TocContent objects from a table-of-contents XML file read with SAX.
 * parseDocument opens the file, and the handler callbacks fill the main TocContent from the root
 * element's location attributes and from the text of title, subTitle, author and preview. Each
 * content element below the root is handed to a fresh TocContentParser, which receives every
 * following start, end and character event until its own nesting counter drops back to zero; its
 * result is then attached as a child. Anchor locations are turned, where possible, into a page
 * position inside the anchor's spread.
 */
package com.ralvavan.dp.reader.parser;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TocContentParser
	extends DefaultHandler {

    /**
     * Supplies the document path for new TocContent objects and the anchors, scenes and spreads
     * used to resolve locations.
     */
    private AVEDocument _document;
    
    /**
     * Result of this parser; stays null until the first element or a content root creates it, and
     * endElement and addLocationWithPossibleSimplification write into it.
     */
    TocContent _mainTocContent;
    /**
     * Child parser for the content element currently open below the root; it is set and cleared
     * together with isParsingAnOtherToc, and characters uses its presence to decide where text
     * goes.
     */
    TocContentParser _currentTocContentParser;
    private String _tocFilePath;
    

    /**
     * Set only by the public parseDocument, so only the top-level parser turns its first element
     * into a TocContent whatever that element is called; child parsers are fed events directly and
     * keep this false.
     */
    private boolean _firstContent = false;
    /**
     * Collects character data for title, subTitle, author and preview; cleared when one of those
     * elements starts and read when it ends.
     */
    private StringBuilder _parameterStringBuilder;
    /**
     * Local name of the first element this parser saw; the counter below tracks how many elements
     * of that name are open, e.g. content, content, end, end gives 1, 2, 1, 0, and isDone is true
     * at 0.
     */
    private String _rootElement;
    private int _rootElementInc = 0;
    private boolean isParsingAnOtherToc = false;
    
    public TocContentParser(AVEDocument aDocument, final String tocFilePath) {
    	super();
    	_document = aDocument;
    	_tocFilePath = tocFilePath;
    	_parameterStringBuilder = new StringBuilder();
    }
   
    @Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// Counting re-opened elements with the root's name keeps a nested content element from
		// ending this parser at its own closing tag.
		if ((_rootElement != null) && (_rootElement.contentEquals(localName))) {
			_rootElementInc++;
		}
		
		// Top-level case: the first element starts the main TocContent, carrying that element's
		// location and locationType attributes.
		if ((_firstContent) && (_rootElement == null)) {
			_mainTocContent = new TocContent(_document.getDocumentPath());
			addLocationWithPossibleSimplification(attributes.getValue("location"), attributes.getValue("locationType"));
			_rootElement = localName;
			_rootElementInc++;
		}
		
		// While a child parser is active every start event goes to it, including deeper content
		// elements, which it then delegates one level further.
		if (isParsingAnOtherToc) {
			_currentTocContentParser.startElement(uri, localName, name, attributes);
		} else {
			if (_rootElement == null) {
				if (localName.equals("content")) {
					_mainTocContent = new TocContent(_document.getDocumentPath());
					addLocationWithPossibleSimplification(attributes.getValue("location"), attributes.getValue("locationType"));
				}
				_rootElement = localName;
				_rootElementInc++;
			} else {
				// A content element below the root begins a child parser, fed this same start
				// event so that it records content as its own root and reads that element's
				// location attributes.
				if (localName.equals("content") && isParsingAnOtherToc == false) {
					_currentTocContentParser = new TocContentParser(_document, _tocFilePath);
					isParsingAnOtherToc = true;
					_currentTocContentParser.startElement(uri, localName, name, attributes);
				} else if (localName.equals("title") && isParsingAnOtherToc == false) {
					// Clearing here means the buffer holds only the text that arrives between this
					// start tag and its end tag.
					_parameterStringBuilder.setLength(0);
				} else if (localName.equals("subTitle") && isParsingAnOtherToc == false) {
					_parameterStringBuilder.setLength(0);
				} else if (localName.equals("author") && isParsingAnOtherToc == false) {
					_parameterStringBuilder.setLength(0);
				} else if (localName.equals("preview") && isParsingAnOtherToc == false) {
					_parameterStringBuilder.setLength(0);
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
    	
    	// The child sees the end tag before isDone is checked below, so its counter already
    	// includes this closing tag.
    	if (isParsingAnOtherToc) {
    		_currentTocContentParser.endElement(uri, localName, name);
    	}
    	
		// Only a finished child is attached; the end of a content nested deeper inside the child
		// leaves its count above zero and keeps it active. Children whose result is null or
		// reports isNull are dropped.
		if (localName.equals("content") && isParsingAnOtherToc == true) {
			if (_currentTocContentParser.isDone()) {
				TocContent child = _currentTocContentParser.getTocCreated();
				if ( child != null && !child.isNull() ) {
					_mainTocContent.addChildToc(child);
				}
				isParsingAnOtherToc = false;
				_currentTocContentParser = null;
			}
		} else if (localName.equals("title") && isParsingAnOtherToc == false) {
			_mainTocContent.setTitle(_parameterStringBuilder.toString());
		} else if (localName.equals("subTitle") && isParsingAnOtherToc == false) {
			_mainTocContent.setSubTitle(_parameterStringBuilder.toString());
		} else if (localName.equals("author") && isParsingAnOtherToc == false) {
			_mainTocContent.setAuthor(_parameterStringBuilder.toString());
		} else if (localName.equals("preview") && isParsingAnOtherToc == false) {
			_mainTocContent.setPreview(_parameterStringBuilder.toString());
		} else if (localName.equals("contents") && isParsingAnOtherToc == false) {
			if (_firstContent == true) {
				_firstContent = false;
			}
		}
	}
    
    @Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
    
    
    /**
     * Entry point for the top-level parser: marks the first element as the one that starts the
     * main TocContent, parses the file at the path given to the constructor and returns the tree,
     * or null if no element created one.
     */
    public TocContent parseDocument() {
        _firstContent = true;
                
        InputStream inputStream = null;
        try {
        	inputStream = InputStreamFactory.getInstance().createFileInputStream(_tocFilePath);

            parseDocument(inputStream);
        } finally {
            // Closes the stream whether or not parsing completed.
            IOUtils.closeQuietly(inputStream);
        }
        
        return _mainTocContent;
    }
    
    private void parseDocument(InputStream inputStream) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
    	SAXParser sp;
		try {
			sp = spf.newSAXParser();
			// Parser setup and parse exceptions are printed and swallowed, so the caller receives
			// whatever tree was built before the failure.
			sp.parse(inputStream, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text inside an open child content belongs to that child; only text outside it reaches
		// this parser's buffer.
		if (_currentTocContentParser != null) {
			_currentTocContentParser.characters(ch, start, length);
		} else {
			_parameterStringBuilder.append(ch, start, length);
		}
	}
    
    public boolean isDone() {
    	// Before any element arrives the count is zero but _rootElement is null, so a parser that
    	// has seen nothing is not done.
    	return _rootElementInc == 0 && _rootElement != null;
    }
    
    public TocContent getTocCreated() {
    	return _mainTocContent;
    }

    /**
     * Sets the reader location of _mainTocContent only when both attribute strings are non-empty;
     * otherwise the location is left unchanged.
     */
    public void addLocationWithPossibleSimplification(String aLocation, String aLocationType) {
        if (!TextUtils.isEmpty(aLocationType) && !TextUtils.isEmpty(aLocation)) {
            ReaderLocation rl = ReaderLocation.createReaderLocationFromInteger(aLocationType);

            boolean locationIsSetted = false;
            rl.setLocation(aLocation);
            // An anchor location is replaced by the page of its spread that best covers the anchor's scene
            if (rl.getLocationType() == 1) {
                // Location type 1 is handled as an anchor and cast accordingly.
                AnchorLocation aRL = (AnchorLocation)rl;
                Anchor anchor = _document.getAnchor(aRL.getAnchorName());
                if (anchor != null) {
                    String aLayoutElementId = anchor.getLayoutElementID();
                    String sceneId = _document.getSceneIdOfLayoutElement(aLayoutElementId);
                    Spread spread = _document.getScenes().get(sceneId);
                    if (spread != null) {
                        Constants.Rect leRect = new Constants.Rect();
                        Constants.Rect intersection = new Constants.Rect();
                        // Starting the best surface at -1 means the first page is taken even with
                        // zero overlap, so the index stays -1 only for a spread without pages.
                        int currentPageInSpread = -1;
                        double intersectionSurface = -1;
                        for (Page p : spread.getPages()) {
                            Constants.Rect sceneRect = _document.getSceneRect().get(sceneId);
                            double currentIntersectionSurface;

                            // Page rectangles are in spread-relative units laid side by side: each
                            // starts where the previous one ended and spans the page's share of
                            // the spread, e.g. two pages each half as wide as the spread get
                            // widths of 0.5, the second starting 0.5 to the right of the first.
                            leRect.origin.x = leRect.origin.x + leRect.size.width;
                            leRect.size.height = p.getSize().height / spread.getSize().height;
                            leRect.size.width = p.getSize().width / spread.getSize().width;

                            intersection.set(leRect);

                            sceneRect.intersect(intersection);

                            currentIntersectionSurface = (intersection.size.width * intersection.size.height);

                            // Strict comparison keeps the earlier page when two pages cover the
                            // scene equally.
                            if (currentIntersectionSurface > intersectionSurface) {
                                currentPageInSpread = spread.getPages().indexOf(p);
                                intersectionSurface = currentIntersectionSurface;
                            }
                        }
                        if (currentPageInSpread != -1) {
                            locationIsSetted = true;
                            PagePositionLocation positionLocation = new PagePositionLocation(spread.getArticleIndex(),
                                    spread.getIndexInArticle(), currentPageInSpread);
                            _mainTocContent.setReaderLocation(positionLocation);
                        }
                    }
                }
            }
            // Falls back to the parsed location when it is not an anchor, the anchor or its spread
            // is unknown, or no page was chosen.
            if (!locationIsSetted) {
                _mainTocContent.setReaderLocation(rl);
            }
        }
    }
}
