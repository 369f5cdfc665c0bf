package com.ralvavan.dp.reader.parser.gallery;

import com.ralvavan.dp.reader.model.gallery.AVEGallerySort;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses one gallery "sort" element into an AVEGallerySort: its name (shown in the sort menu), the
 * image field it sorts by ("author", "date" or "title") and its group.
 */
public class AVEGallerySortParser
	extends DefaultHandler {

	private int _elementsInc = 0;
	private boolean _rootElementParsed = false;

	private AVEGallerySort _gallerySort = new AVEGallerySort();

	public AVEGallerySort getGallerySort() {
		return _gallerySort;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		// Depth 0 means a new root begins, so isDone goes back to false when the handler is
		// reused.
		if (_elementsInc == 0) {
			_rootElementParsed = false;
		}

		_elementsInc++;

		// Matches on localName, which SAX fills only when the parser is namespace-aware. Every
		// "sort" element, at any depth, overwrites the fields, so the last one wins. A missing
		// attribute gives null.
		if (localName.contentEquals("sort")) {
			_gallerySort.setName(attributes.getValue("name"));
			_gallerySort.setSort(attributes.getValue("sort"));
			_gallerySort.setGroup(attributes.getValue("group"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		_elementsInc--;
		if (_elementsInc == 0) {
			// Back at depth 0: the root element has closed.
			_rootElementParsed = true;
		}

		super.endElement(uri, localName, name);
	}

	public boolean isDone() {
		return _rootElementParsed;
	}
}
