/*
 * Reads a gallery XML file with SAX into an AVEGallery and acts as the root of its parser chain.
 * startDocument creates the gallery, and each layout, sort or image element opens a sub-parser
 * that receives the following events: AVEGalleryDescriptionParser for layout, AVEGallerySortParser
 * for sort and LEImageParser for image. When the matching end tag arrives and the sub-parser
 * reports done, its result goes into the gallery. The current-page and index methods report a
 * fixed 768 by 1024 page and index 0 for article and page.
 */
package com.ralvavan.dp.reader.parser.gallery;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.parser.ParserChainElement;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEGalleryParser
	extends DefaultHandler
	implements ParserChainElement {
	
	/**
	 * Flags for which sub-parser receives events; description and sort are checked as
	 * alternatives, while the image flag is checked on its own, so an open image parser also
	 * receives events beside another active sub-parser.
	 */
	private boolean _descriptionIsParse = false;
	private boolean _imageIsParse = false;
	private boolean _sortParse = false;
	protected String _documentPath;
	
	private LEImageParser _layoutElementImageParser;
	private AVEGalleryDescriptionParser _descriptionParser;
	private AVEGallerySortParser _sortParser;
	
    protected AVEGallery _aveGallery;
    private String _documentXMLPath;
    private Page _currentPage;
    
    private AVEDocument _document;
    	
    public AVEGalleryParser(AVEDocument document, final String documentPath, final String documentXMLPath) {
    	super();
    	_document = document;
    	_currentPage = new Page();
    	// Fixed size of the page returned by getCurrentPage; nothing read from the file changes
    	// it.
    	_currentPage.setSize(new Constants.Size(768.0, 1024.0));
    	_documentPath = documentPath;
    	_documentXMLPath = documentXMLPath;
    }
    
	// Parser behaviour
	
    /**
	 * {@inheritDoc}
	 */
	@Override
    public ParserChainElement getRootParser(){
    	return this;
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	public ParserChainElement getParentParser() {
		return null;
	}

    // Parse process
    public AVEGallery parseDocument() {
    	// Returns null when the file cannot be opened; parse failures instead return whatever
    	// gallery startDocument created, possibly partly filled.
    	InputStream inputStream;
        try {
            inputStream = new FileInputStream(_documentXMLPath);

            return parseDocument(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("AVEDocumentParser", "FileNotFoundException : " + _documentXMLPath);
        }
        return null;
    }

    private AVEGallery parseDocument(InputStream inputStream) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
    	SAXParser sp;
		try {
			sp = spf.newSAXParser();
			sp.parse(inputStream, this);
		} catch (Exception e) {
            Log.e("AVEDocumentParser", "Parse error : " + e.toString());
			e.printStackTrace();
		}
        // Null only if parsing failed before startDocument ran.
        return _aveGallery;
    }
	
    @Override
	public void startDocument() throws SAXException {
		super.startDocument();
        // Created here rather than in the constructor so each parse starts from a new gallery
        // built from the XML path.
        _aveGallery = new AVEGallery(_documentXMLPath);
	}
    
    @Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if (_imageIsParse) {
			_layoutElementImageParser.startElement(uri, localName, name, attributes);
		}
		
		if (_descriptionIsParse) {
			_descriptionParser.startElement(uri, localName, name, attributes);
		} else if (_sortParse) {
			_sortParser.startElement(uri, localName, name, attributes);
		} else {
			if (localName.contentEquals("layout")) {
				if (!_descriptionIsParse) {
					_descriptionIsParse = true;
					// The layout start tag itself is not forwarded, only the elements inside it;
					// the folder attribute is joined to the document path to form the
					// description's base folder.
					_descriptionParser = new AVEGalleryDescriptionParser(_documentPath + File.separator + attributes.getValue("folder"));
					_descriptionParser.setParentParser(this);
				}
			} else if (localName.contentEquals("sort")) {
				if (!_sortParse) {
					_sortParse = true;
					_sortParser = new AVEGallerySortParser();
					// Unlike layout, the sort and image start tags are forwarded, so those
					// sub-parsers see their own root element.
					_sortParser.startElement(uri, localName, name, attributes);
				}
			} else if (localName.contentEquals("image")) {
				if(!_imageIsParse) {
					_imageIsParse = true;
					_layoutElementImageParser = new LEImageParser(_document);
					_layoutElementImageParser.setParentParser(this);
					_layoutElementImageParser.startElement(uri, localName, name, attributes);
				}
			}
		}
	}
    
    @Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		if (_imageIsParse) {
			_layoutElementImageParser.endElement(uri, localName, name);
		}
		
		if (_descriptionIsParse) {
			_descriptionParser.endElement(uri, localName, name);
		}
		
		if (_sortParse) {
			_sortParser.endElement(uri, localName, name);
		}
		
		// A sub-parser's result is taken only when the closing tag has the same name and the
		// sub-parser reports done; otherwise it keeps receiving events.
		if (localName.contentEquals("layout")) {
			if (_descriptionParser != null) {
				if (_descriptionParser.isDone()) {
					_aveGallery.setGalleryDescription(_descriptionParser.getGalleryDescription());
					_descriptionParser = null;
					_descriptionIsParse = false;
				}
			}
		}
		
		if (localName.contentEquals("sort")) {
			if (_sortParser != null) {
				if (_sortParser.isDone()) {
					_sortParse = false;
					_aveGallery.addSort(_sortParser.getGallerySort());
				}
			}
		}
		
		if (localName.contentEquals("image")) {
			if (_layoutElementImageParser != null) {
				if (_layoutElementImageParser.isDone()) {
					_aveGallery.addImageDescription(_layoutElementImageParser.getLayoutElementDescription());
					_layoutElementImageParser = null;
					_imageIsParse = false;
				}
			}
		}
	}
    
    @Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		// Only the image parser receives text; the description and sort parsers get no character
		// data from here.
		if (_imageIsParse) {
			_layoutElementImageParser.characters(ch, start, length);
		}
	}
    
    /**
     * Always 0, like getCurrentPageInArticleIndex, since a gallery file has no articles or pages
     * of its own.
     */
    public int getCurrentArticleIndex()
    {
        return 0;
    }
    
    public int getCurrentPageInArticleIndex()
    {
        return 0;
    }
	
	public Page getCurrentPage()
    {
        return _currentPage;
    }
    
}
