/*
 * Builds one AVEGalleryGroup from a group element forwarded by AVEGalleryDescriptionParser,
 * reading its color, image, separator and textColor attributes. Image and separator names are
 * joined to the description's folder, colors go through Constants.RGBAtoARGB and Color.parseColor,
 * and nested elements are only counted so the count returning to zero marks the group done.
 */
package com.ralvavan.dp.reader.parser.gallery;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEGalleryGroupParser
	extends DefaultHandler {

	private int _elementsInc = 0;
	private boolean _rootElementParsed = false;

	/**
	 * Replaced by a fresh group at each group start, so values from an earlier group element never
	 * carry over; the constructor's instance is returned if no group element arrives.
	 */
	private AVEGalleryGroup _currentGroup;
	/**
	 * Read only for its folder, which prefixes the image and separator file names.
	 */
	private AVEGalleryDescription _galleryDescription;
	
    private AVEGalleryDescriptionParser _parentParser;
    
    public AVEGalleryGroupParser(AVEGalleryDescription galleryDescription) {
    	
    	_galleryDescription = galleryDescription;
    	_currentGroup = new AVEGalleryGroup();
    }
    
    
	/**
	 * @return the parent parser
	 */
	public AVEGalleryDescriptionParser getRootDocumentParser() {
		return _parentParser;
	}
	
	

	/**
	 * @return the _currentGroup
	 */
	public AVEGalleryGroup getGalleryGroup() {
		return _currentGroup;
	}

	/**
	 * @param _currentGroup the _currentGroup to set
	 */
	public void setGalleryGroup(AVEGalleryGroup _currentGroup) {
		this._currentGroup = _currentGroup;
	}


	/**
	 * @return the _parentParser
	 */
	public AVEGalleryDescriptionParser getParentParser() {
		return _parentParser;
	}


	/**
	 * @param _parentParser the _parentParser to set
	 */
	public void setParentParser(AVEGalleryDescriptionParser _parentParser) {
		this._parentParser = _parentParser;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// A start at depth zero clears the done flag until the matching end tag.
		if (_elementsInc == 0) {
			_rootElementParsed = false;
		}
		
		_elementsInc++;
		
        // Only the group element itself is read; any child elements just raise the depth.
        if (localName.contentEquals("group")) {
        	
        	_currentGroup = new AVEGalleryGroup();
        	
			String colorString = attributes.getValue("color");
			if (colorString != null) {
				int bgColor = Color.parseColor(Constants.RGBAtoARGB(colorString));
				_currentGroup.setColor(bgColor);
			}
			
			_currentGroup.setImage(_galleryDescription.getFolder() + File.separator + attributes.getValue("image"));
			_currentGroup.setSeparator(_galleryDescription.getFolder() + File.separator + attributes.getValue("separator"));
			
			String textColorString = attributes.getValue("textColor");
			if (textColorString != null) {
				int textColor = Color.parseColor(Constants.RGBAtoARGB(textColorString));
				_currentGroup.setTextColor(textColor);
			}
			
        }
        
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Every end tag lowers the depth, so isDone turns true when the element that started at
		// depth zero closes, e.g. a group with one child goes 1, 2, 1, 0.
		_elementsInc--;
		if (_elementsInc == 0) {
			_rootElementParsed = true;
		}
		
		super.endElement(uri, localName, name);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}


	public boolean isDone () {
    	return _rootElementParsed;
    }  
}
