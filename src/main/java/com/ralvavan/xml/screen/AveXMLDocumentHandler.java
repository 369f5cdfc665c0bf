/*
 * Builds an AveComic from SAX events of a comic XML document, matching long or one- and two-letter
 * element names in any letter case. startElement creates objects and turns on section flags, and
 * endElement turns the flags off and attaches each finished object to its parent, so the current
 * device, page, scene and shot fields hold the objects being filled. Pages outside devices and
 * localizations become page references on the comic. Pages inside a device become AvePage objects
 * that copy size and color from the matching reference, and a device's pages are gathered into one
 * AveCinematic per device. Counters give pages, scenes and shots 1-based positions within their
 * enclosing list.
 */
package com.ralvavan.xml.screen;

import android.graphics.RectF;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AveXMLDocumentHandler extends DefaultHandler {

	/**
	 * Created when the aveComicsXML root element opens, and the comic element and every later step
	 * write into it, so the root must be opened first.
	 */
	private AveComic _comic;
	private AveCinematic _currentCinematic;
	private AveDevice _currentDevice;
	private AvePage _currentPage;
	private AveScene _currentScene;
	private AveShot _currentShot;

	private boolean _sectionCinematics;

	private boolean _sectionDevices;

	private boolean _sectionDevice;

	private boolean _sectionPages;

	private boolean _sectionPage;

	private boolean _sectionScenes;

	private boolean _sectionScene;

	private boolean _sectionShots;

	private boolean _sectionShot;

	private boolean _sectionLocalizations;
	
    /**
     * Running counters: each is reset when its list opens and incremented before it is assigned,
     * so the first page, scene or shot of a list gets position 1.
     */
    private int _positionPage = 0;
    private int _positionScene = 0;
    private int _positionShot = 0;
		
	// METHODS
	
	public AveComic getComic() {
		// Null until an aveComicsXML element has been started.
		return _comic;
	}
	
	public void startElement(String uri, String localName, String qName,  
            Attributes atts) {  
       
		if (localName.equalsIgnoreCase("aveComicsXML")) {  
            _comic = new AveComic();   
		}
		
		if (localName.equalsIgnoreCase("comic") || localName.equalsIgnoreCase("c")) {  
			
            // Attributes missing from the element come back as null from getValue and are passed
            // on as they are.
            _comic.setComicID(atts.getValue("id"));   
            _comic.setComicTitle(atts.getValue("title"));    
            _comic.setComicAuthors(atts.getValue("author"));
            _comic.setComicCover(atts.getValue("cover"));
            _comic.setComicOrientation(atts.getValue("advicedOrientation"));
            _comic.setComicPublishingYear(atts.getValue("publishingYear"));
            _comic.setComicCollection(atts.getValue("collection"));
            
		}		

		if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")) {       
            _sectionCinematics = true;     
		} 

		if (localName.equalsIgnoreCase("devices")) {       
            _sectionDevices = true;     
		}
		
		// A device only counts inside a devices section. It starts a fresh cinematic and resets
		// the page counter, so page positions restart at 1 for each device.
		if (_sectionDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {
			_sectionDevice = true;   
			_currentCinematic = new AveCinematic();
			_currentDevice = new AveDevice();
			_currentDevice.setName(atts.getValue("name"));   
			_currentDevice.setType(atts.getValue("type"));   
			// Numeric attributes go through Float.parseFloat. A missing width, height or scaleText
			// throws NullPointerException and a non-numeric one throws NumberFormatException,
			// either of which ends the parse.
			_currentDevice.setWidth(Float.parseFloat(atts.getValue("width")));   
			_currentDevice.setHeight(Float.parseFloat(atts.getValue("height")));   
			_currentDevice.setScaleText(Float.parseFloat(atts.getValue("scaleText")));   
			_currentDevice.setVersion(atts.getValue("version"));  
			_positionPage = 0;
		}
		
		if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")) {       
            _sectionPages = true;  
            _positionPage = 0;
		}
		
		if (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p")) {       
            _sectionPage = true;
            // Pages outside any device and outside localizations form the comic's master list.
            // Pages inside localizations but not in a device are neither registered nor built.
            if (!_sectionDevice && !_sectionLocalizations) {
            	_positionPage++;
				AvePageReference currentPageReference = new AvePageReference();
				currentPageReference.setPageID(atts.getValue("pageId"));
				currentPageReference.setName(atts.getValue("name"));
				currentPageReference.setFileName(atts.getValue("fileName"));
				currentPageReference.setThumbnail(atts.getValue("thumbnail"));
				currentPageReference.setWidth(Float.parseFloat(atts.getValue("width")));
				currentPageReference.setHeight(Float.parseFloat(atts.getValue("height")));
				currentPageReference.setBackgroundColor(atts.getValue("backgroundColor"));
				currentPageReference.setCensored(atts.getValue("censored"));	
				currentPageReference.setPosition(_positionPage);	
				_comic.addPageReference(currentPageReference);
            }
			// Device pages look up the reference registered from the master list by pageId and
			// copy its size and background color, so the master page list must come before the
			// devices in the document.
			if (_sectionDevice) {
				
				_positionPage++;
				
				String pageID = atts.getValue("pageId");
				AvePageReference pageReference = _comic.getPageReference(pageID);
				
				_currentPage = new AvePage();
				_currentPage.setPageID(pageID);
				_currentPage.setHeight(pageReference.getHeight());
				_currentPage.setWidth(pageReference.getWidth());
				_currentPage.setBackgroundColor(pageReference.getBackgroundColor());
				_currentPage.setPosition(_positionPage);
				
			}			
		}
		
		if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")) {       
            _sectionScenes = true;  
            _positionScene = 0;
		}
		
		if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")) {       
            _sectionScene = true; 
            // Scenes are only built inside a device and take the open page as their parent, so a
            // scene must sit inside a device page.
            if (_sectionDevice) {
            	
            	_positionScene++;    
            	
            	_currentScene = new AveScene();
            	_currentScene.setSceneID(atts.getValue("id"));    
            	_currentScene.setType(atts.getValue("type"));
            	_currentScene.setBackgroundColor(atts.getValue("backgroundColor"));               
            	_currentScene.setBackgroundColorActive(atts.getValue("backgroundColorActive"));
            	_currentScene.setParentPageID(_currentPage.getPageID());               	
            	_currentScene.setPosition(_positionScene);
            	
                float x = Float.parseFloat(atts.getValue("x"));
                float y = Float.parseFloat(atts.getValue("y"));
                float width = Float.parseFloat(atts.getValue("width"));
                float height = Float.parseFloat(atts.getValue("height"));
                
                // RectF takes left, top, right, bottom, so x=10, y=20, width=100, height=50 gives
                // (10, 20, 110, 70).
                RectF sceneBounds = new RectF(x, y, x + width, y + height);
                _currentScene.setSceneBounds(sceneBounds);
            	
            }
		}   
		
		if (localName.equalsIgnoreCase("shots") || localName.equalsIgnoreCase("shs")) {       
			_positionShot = 0;
		}
		
		// A shot is built whenever a scene is open, but endElement only attaches it to the current
		// scene when inside a device.
		if ((localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) && _sectionScene) {       
            
			_positionShot++;    
			
			_currentShot = new AveShot();
			_currentShot.setShotID(atts.getValue("id"));    
			_currentShot.setType(atts.getValue("type"));  
			// The align value is parsed as an integer from the "align" attribute, so a
			// non-numeric align throws NumberFormatException.
			_currentShot.setAlign(Integer.parseInt(atts.getValue("align")));  
			_currentShot.setPosition(_positionShot);
			
            float x = Float.parseFloat(atts.getValue("x"));
            float y = Float.parseFloat(atts.getValue("y"));
            float width = Float.parseFloat(atts.getValue("width"));
            float height = Float.parseFloat(atts.getValue("height"));
            
            RectF shotBounds = new RectF(x, y, x + width, y + height);
            _currentShot.setShotBounds(shotBounds);
            
		}
		
		if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")) {       
            _sectionLocalizations = true;     
		}

	}

	
	public void endElement(String uri, String localName,  
            String qName){
		
		// The branches are exclusive and tested in order, so each closing tag changes at most one
		// flag.
		if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")) {       
            _sectionCinematics = false;     
		}
		else if (_sectionDevices && localName.equalsIgnoreCase("devices")) {       
            _sectionDevices = false;     
		}
		else if (_sectionDevices && (localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {       
            // Closing a device stores it on the comic and hands its cinematic over keyed by the
            // device type.
            _sectionDevice = false;    
            _comic.addDevice(_currentDevice);
            _comic.addCinematicForDevice(_currentDevice.getType(), _currentCinematic);
		}
		else if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")) {       
            _sectionPages = false;     
		}
		else if (localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p")) {       
            _sectionPage = false;     
			// Only device pages are attached here; master-list pages were already added as
			// references when they opened.
			if (_sectionDevice) {
				_currentCinematic.addPage(_currentPage);
			}
		}
		else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")) {       
            _sectionScenes = false;     
		}
		else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")) {       
            _sectionScene = false;  
			if (_sectionDevice) {
				// Scenes and shots are attached on close, so their children are complete before
				// they join their parent.
				_currentPage.addScene(_currentScene);
			}
		}
		else if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) {       
            _sectionShot = false;   
			if (_sectionDevice) {
				_currentScene.addShot(_currentShot);
			}
		}
		else if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")) {       
            _sectionLocalizations = false;     
		}

	}

}
