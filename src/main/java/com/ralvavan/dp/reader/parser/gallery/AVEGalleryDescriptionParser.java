/*
 * Fills one AVEGalleryDescription from the SAX events of a gallery layout, as forwarded by
 * AVEGalleryParser. Element names map to setters: colors are converted with Constants.RGBAtoARGB
 * and Color.parseColor, and image and CSS file names are joined to the folder path given to the
 * constructor. A group element starts an AVEGalleryGroupParser that receives every later start,
 * end and character event until a group end tag, when its group is added to the description. An
 * element depth counter marks the description done when it returns to zero.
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

public class AVEGalleryDescriptionParser
	extends DefaultHandler {

	/**
	 * Depth of the elements received so far; reaching zero in endElement sets _rootElementParsed,
	 * which isDone returns.
	 */
	private int _elementsInc = 0;
	private boolean _rootElementParsed = false;
	
	private AVEGalleryGroupParser _groupParser;
	private AVEGalleryDescription _galleryDescription;
	
	/**
	 * Base folder for every relative file name read from attributes; the constructor also stores
	 * it on the description.
	 */
	private String _folderPath;
    
    private AVEGalleryParser _parentParser;
    
    public AVEGalleryDescriptionParser(String p_folderPath) {

    	_galleryDescription = new AVEGalleryDescription();
    	_folderPath = p_folderPath;
    	_galleryDescription.setFolder(p_folderPath);
    }
    
    
	/**
	 * @return the parent parser
	 */
	public AVEGalleryParser getRootDocumentParser() {
		return _parentParser;
	}


	/**
	 * @return the _folderPath
	 */
	public String getFolderPath() {
		return _folderPath;
	}


	/**
	 * @return the _galleryDescription
	 */
	public AVEGalleryDescription getGalleryDescription() {
		return _galleryDescription;
	}


	/**
	 * @param _galleryDescription the _galleryDescription to set
	 */
	public void setGalleryDescription(AVEGalleryDescription _galleryDescription) {
		this._galleryDescription = _galleryDescription;
	}


	/**
	 * @return the _parentParser
	 */
	public AVEGalleryParser getParentParser() {
		return _parentParser;
	}


	/**
	 * @param _parentParser the _parentParser to set
	 */
	public void setParentParser(AVEGalleryParser _parentParser) {
		this._parentParser = _parentParser;
	}



	protected void addGroupToDescription(AVEGalleryGroup group) {
		_galleryDescription.addAveGroup(group);
	}
    
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// A start at depth zero clears the done flag, so isDone reads false again until the
		// matching end tag.
		if (_elementsInc == 0) {
			_rootElementParsed = false;
		}
		
		_elementsInc++;

		// Inside a group, events go only to the group parser and none of the element names below
		// are examined here.
		if (_groupParser != null) {
			_groupParser.startElement(uri, localName, name, attributes);
			return;
		}

		if (localName.contentEquals("background")) {

			String colorString = attributes.getValue("color");
			// A missing color attribute leaves the color already on the description untouched.
			if (colorString != null) {
				int bgColor = Color.parseColor(Constants.RGBAtoARGB(colorString));
				_galleryDescription.setBackgroundColor(bgColor);
			}

			_galleryDescription.setBackgroundImage(
					_folderPath + File.separator +
					attributes.getValue("image"));
			
		} else if (localName.contentEquals("slider")) {
			
			_galleryDescription.setSliderWidth(Constants.parseInt(attributes.getValue("width")));
			_galleryDescription.setSliderImageLeft(
					_folderPath + File.separator +
					attributes.getValue("imageLeft"));
			_galleryDescription.setSliderImageRight(
					_folderPath + File.separator +
					attributes.getValue("imageRight"));
			_galleryDescription.setSliderImageCursor(
					_folderPath + File.separator +
					attributes.getValue("imageCursor"));
			
		} else if (localName.contentEquals("sortButton")) {
			
			String colorString = attributes.getValue("textColor");
			if (colorString != null) {
				int bgColor = Color.parseColor(Constants.RGBAtoARGB(colorString));
				_galleryDescription.setTextColorSortButton(bgColor);
			}
			
			_galleryDescription.setImageSortButton(
					_folderPath + File.separator +
					attributes.getValue("image"));
			
		} else if (localName.contentEquals("fullscreenBackground")) {
			
			String colorString = attributes.getValue("color");
			if (colorString != null) {
				int bgColor = Color.parseColor(Constants.RGBAtoARGB(colorString));
				_galleryDescription.setFullScreenBackgroundColor(bgColor);
			}
			
		} else if (localName.contentEquals("fullscreenButton")) {
			_galleryDescription.setFullScreenButtonImage(
					_folderPath + File.separator +
					attributes.getValue("image"));
			
		} else if (localName.contentEquals("detailButton")) {
			_galleryDescription.setImageDetailButton(
					_folderPath + File.separator +
					attributes.getValue("image"));
			
		} else if (localName.contentEquals("galleryButton")) {
			_galleryDescription.setImageGalleryButton(
					_folderPath + File.separator +
					attributes.getValue("image"));
		} else if (localName.contentEquals("quitButton")) {
			_galleryDescription.setImageQuitButton(
					_folderPath + File.separator +
					attributes.getValue("image"));
		} else if (localName.contentEquals("fullscreenCaption")) {
			
			String colorString = attributes.getValue("color");
			if (colorString != null) {
				int bgColor = Color.parseColor(Constants.RGBAtoARGB(colorString));
				_galleryDescription.setFullScreenCaptionColor(bgColor);
			}
			
			_galleryDescription.setFullscreenCaptionCSS(_folderPath + File.separator + attributes.getValue("css"));
			
		} else if (localName.contentEquals("groups")) {
			
			_galleryDescription.setGroupsHeight(Constants.parseInt(attributes.getValue("height")));
			
		} else if (localName.contentEquals("group")) {
			// The group parser also gets this start event, so it builds its group from the group
			// element's attributes and its own depth starts at one.
			_groupParser = new AVEGalleryGroupParser(_galleryDescription);
			_groupParser.startElement(uri, localName, name, attributes);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Depth is updated before forwarding, so isDone turns true as soon as the outermost
		// element passed to this parser closes.
		_elementsInc--;
		if (_elementsInc == 0) {
			_rootElementParsed = true;
		}
		
		super.endElement(uri, localName, name);
		
		// The group parser sees the group's own end tag before its group is taken below.
		if (_groupParser != null) {
			_groupParser.endElement(uri, localName, name);
		}
		
		// A group end tag adds the group parser's current group to the description and ends
		// delegation.
		if (localName.contentEquals("group")) {
			_galleryDescription.addAveGroup(_groupParser.getGalleryGroup());
			_groupParser = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is passed on only while a group is open; outside a group it is ignored.
		if (_groupParser != null) {
			_groupParser.characters(ch, start, length);
		}
	}


	public boolean isDone () {
    	return _rootElementParsed;
    }  
}
