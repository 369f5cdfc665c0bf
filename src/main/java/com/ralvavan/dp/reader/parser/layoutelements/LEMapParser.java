/*
 * Fills a map layout element description from SAX events: map options, start position, toolbar
 * image button and items, full-screen buttons and annotations. Every event is skipped while the
 * inherited _actionParser is set, so tags inside an action are left to it. The boolean fields
 * record which owner is open so that a later fileSource tag is attached to it, checked in the
 * order map, toolbar button, full-screen button, then quit-full-screen button. Map attributes are
 * applied only when present, leaving the description's defaults otherwise.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapCoordinatesGPS;
import com.ralvavan.dp.reader.model.layoutelements.map.MapImageButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapStartPosition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMapParser extends LEParser<LEMapDescription> {

	/**
	 * Set by the map tag and cleared by the first fileSource after it, not by the map end tag, so
	 * only one fileSource becomes the map's own.
	 */
	boolean _isMap = false;

	/**
	 * True between the start and end tags of the toolbar image button.
	 */
	boolean _isImageButton = false;

	boolean _isImageButtonFullScreen = false;
	boolean _isImageButtonQuitFullScreen = false;

	public LEMapParser(final AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEMapDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEMapDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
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
		if (_actionParser == null) {
			if (localName.contentEquals("map")) {
				_isMap = true;
				if (attributes.getValue("mapType") != null) {
					// mapType is a number that LEMapType.getMapType turns into the enum value.
					_layoutElementDescription.setMapType(LEMapDescription.LEMapType.getMapType(Constants.parseInt(attributes.getValue("mapType"))));
				}
				if (attributes.getValue("panEnabled") != null) {
					_layoutElementDescription.setPanEnabl(Constants.parseBoolean(attributes.getValue("panEnabled")));
				}
				if (attributes.getValue("showUserLocation") != null) {
					_layoutElementDescription.setShowUserLocation(Constants.parseBoolean(attributes.getValue("showUserLocation")));
				}
				if (attributes.getValue("zoomEnabled") != null) {
					_layoutElementDescription.setZoomEnabl(Constants.parseBoolean(attributes.getValue("zoomEnabled")));
				}
			} else if (localName.contentEquals("startPosition")) {
				MapCoordinatesGPS gpsCoordinates = new MapCoordinatesGPS();
				gpsCoordinates.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
				gpsCoordinates.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));
				MapStartPosition startPosition = new MapStartPosition();
				startPosition.setLatLng(gpsCoordinates);
				startPosition.setLatitudinalMeters(Constants.parseFloat(attributes.getValue("latitudinalMeters")));
				startPosition.setLongitudinalMeters(Constants.parseFloat(attributes.getValue("longitudinalMeters")));
				startPosition.setZoom(Constants.parseInt(attributes.getValue("zoom")));
				// Each startPosition tag replaces the position stored before it.
				_layoutElementDescription.setStartPosition(startPosition);
			} else if (localName.contentEquals("imageButton")) {
				_isImageButton = true;
				MapImageButtonDescription imageButton = new MapImageButtonDescription();
				_layoutElementDescription.setToolBarImageButton(imageButton);
			} else if (localName.contentEquals("item")) {
				// mapItem is a number that LEMapItems.getMapItem converts before it is passed to
				// the description.
				_layoutElementDescription.setToolBarItems(LEMapDescription.LEMapItems.getMapItem(Constants.parseInt(attributes.getValue("mapItem"))));
			} else if (localName.contentEquals("imageButtonFullScreen")) {
				_isImageButtonFullScreen = true;
				MapImageButtonDescription imageButtonFullScreen = new MapImageButtonDescription();
				_layoutElementDescription.setImageButtonFullScreen(imageButtonFullScreen);
			} else if (localName.contentEquals("imageButtonQuitFullScreen")) {
				_isImageButtonQuitFullScreen = true;
				MapImageButtonDescription imageButtonQuitFullScreen = new MapImageButtonDescription();
				_layoutElementDescription.setImageButtonQuitFullScreen(imageButtonQuitFullScreen);
			} else if (localName.contentEquals("annotation")) {
				MapCoordinatesGPS gpsCoordinates = new MapCoordinatesGPS();
				gpsCoordinates.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
				gpsCoordinates.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));
				MapAnnotationDescription annotation = new MapAnnotationDescription();
				annotation.setLatLng(gpsCoordinates);
				annotation.setPinColor(MapAnnotationDescription.MapPinColor.getPinColor(Constants.parseInt(attributes.getValue("pinColor"))));
				annotation.setTitle(attributes.getValue("title"));
				annotation.setSubTitle(attributes.getValue("subtitle"));
				annotation.setShowCallOut(Constants.parseBoolean(attributes.getValue("showCallOut")));
				// One annotation is appended per tag, in document order.
				_layoutElementDescription.getAnnotations().add(annotation);
			} else if (localName.contentEquals("fileSource")) {
				// The map flag is checked first, e.g. a fileSource inside an imageButton that
				// follows a map with no fileSource of its own goes to the map and not to the
				// button.
				if (_isMap) {
					_layoutElementDescription.setFileSource(parserFileSource(attributes));
					_isMap = false;
				} else if (_isImageButton) {
					// This writes to the button object the description received at the imageButton
					// start tag.
					_layoutElementDescription.getToolBarImageButton().setFileSource(parserFileSource(attributes));
				} else if (_isImageButtonFullScreen) {
					_layoutElementDescription.getImageButtonFullScreen().setFileSource(parserFileSource(attributes));
				} else if (_isImageButtonQuitFullScreen) {
					// A fileSource with none of the four flags set is ignored.
					_layoutElementDescription.getImageButtonQuitFullScreen().setFileSource(parserFileSource(attributes));
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (_actionParser == null) {
			// Clearing a flag at its end tag makes sure later fileSource tags are not given to a
			// closed button.
			if (localName.contentEquals("imageButton")) {
				_isImageButton = false;
			} else if (localName.contentEquals("imageButtonFullScreen")) {
				_isImageButtonFullScreen = false;
			} else if (localName.contentEquals("imageButtonQuitFullScreen")) {
				_isImageButtonQuitFullScreen = false;
			} else if (localName.contentEquals("map")) {
				
			}
		}
	}

}
