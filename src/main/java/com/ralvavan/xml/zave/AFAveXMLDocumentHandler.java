/*
 * Builds an in-memory comic model from a SAX stream of comic XML, reading either long attribute
 * names or, once a "c" element has been seen, short ones. startElement creates the comic, page
 * references, one cinematic per device with its pages, scenes and shots, scene transitions and
 * reading articles. It uses section flags and "current" objects that endElement clears as sections
 * close. The XML must list top-level pages before cinematics, nest pages inside a device, and nest
 * shots inside a scene, because later elements look up objects created by earlier ones.
 * characters() gathers text for text shots, and getComic returns the result after parsing.
 */
package com.ralvavan.xml.zave;

import android.graphics.RectF;
import android.util.Log;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AFAveXMLDocumentHandler extends DefaultHandler {
     /**
      * Device type strings are matched exactly and case-sensitively by List.contains to choose the
      * portrait preset.
      */
     private static final List<String> portraitDevices = Arrays.asList(new String[] {"iPhone-V","J2ME", "Android-V", "iPad-V"});
     /**
      * Exact matches here choose the landscape preset, and they are checked only after the
      * portrait list.
      */
     private static final List<String> landscapeDevices = Arrays.asList(new String[] {"iPhone-H", "Android-H", "iPad-H", "iPhone4", "iPhone4-H"});
    
    /**
     * Section flags are raised in startElement and lowered in endElement, and they decide which
     * branch handles ambiguous names such as "page" or "p".
     */
    private boolean _parsingPages=false;
    private boolean _parsingCinematics=false;
    private boolean _parsingScenes=false;
    private boolean _parsingSceneTransitions=false;
    
    private boolean _parsingShot=false;
    private boolean _parsingText=false;
    private boolean _parsingLocalizations=false;
    private boolean _parsingDevices=false;
    
    /**
     * Targets string of the open scene transition group, such as "s1;s2", kept so a following
     * dissolve element can split it into its two scenes.
     */
    private String _currentTransitionGroupTargets;
    
    private String currentElementContent=null;
    
    private AFAveComic comic=null;
    private AFAveCinematic currentCinematic=null;
    private AFAvePage currentCinematicPage=null;
    
    private AFAveSceneShot currentSceneShot=null;
    
    private AFAveSceneTransitionGroup currentSceneTransitionGroup;
    private AFAveSceneTransition currentSceneTransition;
    private AFAveArticle currentArticle=null;
    /**
     * Text-scene articles keyed by scene id, one created per zoneText and removed when a text
     * reader range covers that scene; whatever remains is added to the cinematic when types_reader
     * closes. A second zoneText for the same scene id replaces the earlier article.
     */
    private Dictionary<String, AFAveArticle> tmpNotJoinArticles = new Hashtable<String, AFAveArticle>();
    /**
     * Most recent article built from a text reader range, so that a later non-text reader can
     * point it at its start scene.
     */
    private AFAveArticle lastArticle;
    
    /**
     * Set when a "c" element is seen and never reset, so every later element is read with short
     * attribute names such as w, h, fn, t and e.
     */
    private boolean newStyle=false;
    
    /**
     * Returns null until a root or comic element has started, and the comic info dictionary is set
     * only when the root element ends.
     */
    public AFAveComic getComic() {
        return comic;
    }
    /**
     * A first if-chain creates the comic and raises section flags. A second, independent chain
     * then handles localizations and all content elements. Branch order in the second chain
     * matters, because names such as "page", "t" or "ta" are read differently depending on the
     * section flags and current objects.
     */
    public void startElement(String uri, String localName,String qName,    Attributes atts) {
               
        
    	if (localName.equalsIgnoreCase("aveComicsXML")) {
            String versionNumber = atts.getValue("version");
            // Only the first root element creates the comic. The version goes into the info
            // dictionary only when the attribute exists, and a missing attribute gives an empty
            // version string.
            if (comic==null) {
                if (versionNumber==null) {
                    comic = new AFAveComic("");
                } else {
                    comic = new AFAveComic(versionNumber);
                    comic.setInfoForKey(versionNumber, "AVE_version");
                }
            }
        } else if (localName.equalsIgnoreCase("comic") || localName.equalsIgnoreCase("c")) {
        	// The short element name switches the rest of the parse to short attribute names.
        	if (localName.equalsIgnoreCase("c")) {
				newStyle=true;
			}
        	// A comic element without a surrounding root still gets a comic with an empty version.
        	if (comic==null) 
                comic = new AFAveComic("");
            
            comic.setComicId(atts.getValue("id"));
            // Both branches fill the same info keys and differ only in attribute names (title/tt,
            // editor/ed, cover/co, advicedOrientation/ao), and a missing attribute passes null as
            // the value.
            if (!newStyle) {
				comic.setAFAveComicBookTitle(atts.getValue("title"));
				comic.setInfoForKey(atts.getValue("id"),"Comic_ID");
				comic.setInfoForKey(atts.getValue("editor"),"Publisher");
				comic.setInfoForKey(atts.getValue("title"),"Title");
				comic.setInfoForKey(atts.getValue("cover"),"Cover");
				comic.setInfoForKey(atts.getValue("advicedOrientation"),"Orientation");
			}else {
				comic.setAFAveComicBookTitle(atts.getValue("tt"));
				comic.setInfoForKey(atts.getValue("id"),"Comic_ID");
				comic.setInfoForKey(atts.getValue("ed"),"Publisher");
				comic.setInfoForKey(atts.getValue("tt"),"Title");
				comic.setInfoForKey(atts.getValue("co"),"Cover");	
				comic.setInfoForKey(atts.getValue("ao"),"Orientation");
			}
						
        } else if ((localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")) && !_parsingLocalizations) {
            
        	// This branch runs only outside localizations, so page lists inside localizations
        	// never create page references.
        	_parsingPages=true;
            
        } else if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")) {
            
        	_parsingCinematics=true;
            
        } else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")) {
        	
        	_parsingScenes=true;
        	
        }  else if (localName.equalsIgnoreCase("sceneTransitions") || localName.equalsIgnoreCase("sTs")) {	
            _parsingSceneTransitions=true;
        }
		
        // While this flag is set, the page-reference branch below is skipped.
        if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")) {
            _parsingLocalizations=true;
            
        } else if ( _parsingPages && !_parsingCinematics && !_parsingLocalizations && 
        		(localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))) {
        					
            // The default of 480 survives only when the old-style width attribute is missing:
            // Float.parseFloat(null) throws NullPointerException, which is caught, and the page's
            // attributes are logged. A non-numeric width throws NumberFormatException, which is
            // not caught here.
            float width =480;
            if (!newStyle) {
				try{
					width=Float.parseFloat(atts.getValue("width"));
				}catch (NullPointerException npe) {
					Log.e("parsig page width", "with=\""+atts.getValue("width")+"\"");
					Log.e("parsig page width", "pageId=\""+atts.getValue("pageId")+"\"");
					Log.e("parsig page width", "numbre d'atts="+atts.getLength());
					Log.e("parsig page width", "<"+localName+" ");
					for (int i=0; i<atts.getLength(); i++) {
						Log.e("parsig page width", atts.getQName(i)+ " = " + atts.getValue(i));
						Log.e("parsig page width", "uri = " + atts.getURI(i));
					}
				}
			}else {
				// New-style width and both height forms have no fallback, so a missing attribute
				// throws out of startElement.
				width=Float.parseFloat(atts.getValue("w"));
			}
            
            float height;
            if (!newStyle) {
				height=Float.parseFloat(atts.getValue("height"));
			}else {
				height=Float.parseFloat(atts.getValue("h"));
			}
           
            
            AFAvePageReference page;
            // Page size is taken directly from the attributes in page units, for example width 480
            // and height 320.
            Size aSize=new Size(width,height);
            if (newStyle) {
				page = new AFAvePageReference(atts.getValue("id"),
                        atts.getValue("n"), 
                        atts.getValue("fn"),
                        aSize);
			}else {
				page = new AFAvePageReference(atts.getValue("pageId"),
						 atts.getValue("name"), 
						 atts.getValue("fileName"),
						 aSize);
			}
           
            // Only the long attribute name is checked, whichever style is active.
            if (atts.getValue("backgroundColor") != null) {
                page.setBackgroundColor(atts.getValue("backgroundColor"));
            }
            // Page references are registered in document order, and cinematic pages later copy
            // their size and colour from them by id.
            comic.addPage(page);
            
        } else if ( _parsingPages && _parsingCinematics && 
        		(localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))) {
            
            // A page inside a cinematic is built from its id alone and then takes its background
            // colour and size from the top-level page reference with the same id. That reference
            // must already have been parsed.
            AFAvePage page;
            if (newStyle) {
				page = new AFAvePage(atts.getValue("id"));
			}else {
				page = new AFAvePage(atts.getValue("pageId"));
			}
			
			AFAvePageReference tmpPageRef=comic.pageWithId(page.pageId);
			page.setBackgroundColor(tmpPageRef.getBackgroundColor());
			page.setSize(tmpPageRef.getPageSize());
            
            // currentCinematic is set by the enclosing device element, so a page must be nested
            // inside a device.
            currentCinematic.addPage(page);
            // Stays current until the page closes, so scenes, shots and zoneText attach to this
            // page.
            currentCinematicPage=page;
            
        } else if ( _parsingSceneTransitions && _parsingCinematics &&
        		(localName.equalsIgnoreCase("sceneTransition") || localName.equalsIgnoreCase("sT"))) {
            
        	String targets;
            if (!newStyle) {
				targets=atts.getValue("targets");
			}else {
				targets=atts.getValue("ts");
			}
            // Groups are identified by their targets string, for example "s1;s2".
            AFAveSceneTransitionGroup transitionGroup = new AFAveSceneTransitionGroup(targets);
            
            // An order is applied only when the attribute is present and non-negative, so "-1" or
            // no attribute leaves the group's own default; the value is parsed twice.
            Boolean specialOrder=false;
            if (!newStyle) {
				if (atts.getValue("order") != null && Integer.parseInt(atts.getValue("order")) >= 0)
				specialOrder=true;
			}else {
				if (atts.getValue("o") != null && Integer.parseInt(atts.getValue("o")) >= 0)
				specialOrder=true;
			}
            
            if (specialOrder) {
            	int order;
            	if (!newStyle) {
    				order=Integer.parseInt(atts.getValue("order"));
    			}else {
    				order=Integer.parseInt(atts.getValue("o"));
    			}
                transitionGroup.setOrder(order);
            }
            
            currentCinematic.addTransitionGroup(transitionGroup);
            currentSceneTransitionGroup=transitionGroup;
            // Saved for a dissolve element nested in this group.
            _currentTransitionGroupTargets=transitionGroup._targets;
            
        } else if ( _parsingSceneTransitions && _parsingCinematics && 
        		(localName.equalsIgnoreCase("transition") || localName.equalsIgnoreCase("t"))) {
            
            String type;
            if (!newStyle) {
				type=atts.getValue("type");
			}else {
				type=atts.getValue("t");
			}
            
            String target;
            if (!newStyle) {
				target=atts.getValue("target");
			}else {
				target=atts.getValue("ta");
			}
			// The transition is built from the target scene id and given a direction below.
			AFAveSceneTransition transition = new AFAveSceneTransition(target);
						
			// anything other than "appear" is treated as a disappear transition
            if (!(type.equals("appear") || type.equals("a"))) {
				// Direction 1 marks a disappear transition and 0 an appear transition; continue
				// and break elements act only when the current transition has direction 1.
				transition.direction=1;
				currentCinematic.addDisappearTransition(transition);
			}else {
				transition.direction=0;
				currentCinematic.addAppearTransition(transition);	
			}
			
			// Stays current until the transition closes, so nested effect elements and continue or
			// break elements apply to it.
			currentSceneTransition=transition;
            
		} else if ( _parsingSceneTransitions && _parsingCinematics && 
				localName.equalsIgnoreCase("dissolve")) {
				
				// The looked-up group is not used; the targets come from the saved string instead.
				currentCinematic.transitionGroupForTargets(_currentTransitionGroupTargets);
				
				String firstTarget="";
				String secondTarget="";
				
				// Splits at the first semicolon: "s1;s2" gives disappear target "s1" and appear
				// target "s2". Without a semicolon, both targets stay empty strings.
				if (_currentTransitionGroupTargets.contains(";")) {
					firstTarget=_currentTransitionGroupTargets.substring(0,_currentTransitionGroupTargets.indexOf(";"));
					secondTarget=_currentTransitionGroupTargets.substring(
							_currentTransitionGroupTargets.indexOf(";")+1);
				}
				
				AFAveSceneTransition transitionDisappear = new AFAveSceneTransition(firstTarget);
				AFAveSceneTransition transitionAppear = new AFAveSceneTransition(secondTarget);
				
				transitionDisappear.setType("fade_out");
				transitionDisappear.direction=1;
				
				transitionAppear.setType("fade_in");
				transitionAppear.direction=0;
				
	            // Time is used only when positive and easing only when greater than zero, so "0"
	            // leaves each transition's defaults.
	            Boolean mustTransition = false;
	            if (!newStyle) {
					if (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0) mustTransition=true;
				}else {
					if (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0) mustTransition=true;
				}
	            
	            Boolean mustEasing = false;
	            if (!newStyle) {
					if (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0) mustEasing=true;
				}else {
					if (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0) mustEasing=true;
				}
	            
	            if (mustTransition) {
	            	float time;
	            	if (!newStyle) {
						time=Float.parseFloat(atts.getValue("time"));
					}else {
						time=Float.parseFloat(atts.getValue("t"));
					}
	                transitionDisappear.time = time;
	                transitionAppear.time = time;
	            }
	            
	            if (mustEasing) {
	            	int easing;
	            	if (!newStyle) {
						easing=Integer.parseInt(atts.getValue("easing"));
					}else {
						easing=Integer.parseInt(atts.getValue("e"));
					}
	                transitionDisappear.easing = easing;
	                transitionAppear.easing = easing;
	            }
				
				// Both halves share the same time and easing, which makes one scene fade out while
				// the next fades in.
				currentCinematic.addDisappearTransition(transitionDisappear);
				currentCinematic.addAppearTransition(transitionAppear);
		}else if (currentSceneTransition != null && currentSceneTransition.direction==1
				&& (localName.equalsIgnoreCase("continue") || localName.equalsIgnoreCase("continue_same_line")
				|| localName.equalsIgnoreCase("break"))) {
			// Sets the text transition of the scene the current disappear transition targets. That
			// scene must already exist in the cinematic, and the text reader loop later uses
			// "break" to cut articles.
			if (localName.equalsIgnoreCase("continue")) {
				AFAveScene sceneFin = currentCinematic.getSceneForID(currentSceneTransition.target);
				sceneFin.textTransition="continue";
			} else if (localName.equalsIgnoreCase("continue_same_line")) {
				AFAveScene sceneFin = currentCinematic.getSceneForID(currentSceneTransition.target);
				sceneFin.textTransition="continue_same_line";
			} else if (localName.equalsIgnoreCase("break")){
				AFAveScene sceneFin = currentCinematic.getSceneForID(currentSceneTransition.target);
				sceneFin.textTransition="break";
				// For a break, the next scene is the text after the first semicolon in the group's
				// targets, so "s4;s5" gives "s5".
				if (currentSceneTransitionGroup.getTarget().contains(";")) {
					sceneFin.nextSceneId= currentSceneTransitionGroup.getTarget().substring(
							currentSceneTransitionGroup.getTarget().indexOf(";")+1);
				}
			}
		}else if ( _parsingSceneTransitions && _parsingCinematics && 
				(localName.equalsIgnoreCase("appear") || localName.equalsIgnoreCase("ta")) || 
                localName.equalsIgnoreCase("disappear") || localName.equalsIgnoreCase("td") || 
                localName.equalsIgnoreCase("dissapear") || // misspelled form of "disappear"
                localName.equalsIgnoreCase("fade_in") || localName.equalsIgnoreCase("tfi") || 
                localName.equalsIgnoreCase("fade_out") || localName.equalsIgnoreCase("tfo") || 
                localName.equalsIgnoreCase("move_from_right")  || localName.equalsIgnoreCase("tmfr")|| 
                localName.equalsIgnoreCase("move_from_left") || localName.equalsIgnoreCase("tmfl") || 
                localName.equalsIgnoreCase("move_from_top") || localName.equalsIgnoreCase("tmft") || 
                localName.equalsIgnoreCase("move_from_bottom") || localName.equalsIgnoreCase("tfmb") || 
                
                localName.equalsIgnoreCase("move_to_right")  || localName.equalsIgnoreCase("tmtr")|| 
                localName.equalsIgnoreCase("move_to_left") || localName.equalsIgnoreCase("tmtl") || 
                localName.equalsIgnoreCase("move_to_top") || localName.equalsIgnoreCase("tmtt") || 
                localName.equalsIgnoreCase("move_to_bottom") || localName.equalsIgnoreCase("tmtb") 
                
              ) {
            
            // Long and short element names are mapped to one canonical type string on the current
            // transition, which must be open.
            if (localName.equalsIgnoreCase("disappear") || localName.equalsIgnoreCase("dissapear") || localName.equalsIgnoreCase("td")){
            	currentSceneTransition.setType("disappear");
            }else if (localName.equalsIgnoreCase("appear") || localName.equalsIgnoreCase("ta")){
                	currentSceneTransition.setType("appear");
            }else if (localName.equalsIgnoreCase("continue")){
                	currentSceneTransition.setType("continue");
            }else if (localName.equalsIgnoreCase("break")){
                    currentSceneTransition.setType("break");
			}else if (localName.equalsIgnoreCase("fade_in") || localName.equalsIgnoreCase("tfi")){
				currentSceneTransition.setType("fade_in");	
			}
			else if (localName.equalsIgnoreCase("fade_out") || localName.equalsIgnoreCase("tfo")){
				currentSceneTransition.setType("fade_out");
			}else if (localName.equalsIgnoreCase("move_from_right")  || localName.equalsIgnoreCase("tmfr")){
				currentSceneTransition.setType("move_from_right");	
			}else if (localName.equalsIgnoreCase("move_from_left") || localName.equalsIgnoreCase("tmfl")){
				currentSceneTransition.setType("move_from_left");
			}else if (localName.equalsIgnoreCase("move_from_top") || localName.equalsIgnoreCase("tmft")){
				currentSceneTransition.setType("move_from_top");	
			}else if (localName.equalsIgnoreCase("move_from_bottom") || localName.equalsIgnoreCase("tfmb")){
				currentSceneTransition.setType("move_from_bottom");
				
				
            }else if (localName.equalsIgnoreCase("move_to_right")  || localName.equalsIgnoreCase("tmtr")){
				currentSceneTransition.setType("move_to_right");	
			}else if (localName.equalsIgnoreCase("move_to_left") || localName.equalsIgnoreCase("tmtl")){
				currentSceneTransition.setType("move_to_left");
			}else if (localName.equalsIgnoreCase("move_to_top") || localName.equalsIgnoreCase("tmtt")){
				currentSceneTransition.setType("move_to_top");	
			}else if (localName.equalsIgnoreCase("move_to_bottom") || localName.equalsIgnoreCase("tmtb")){
				currentSceneTransition.setType("move_to_bottom");
				
			}
            
            // Same rules as for dissolve: time and easing are applied only when positive.
            Boolean mustTransition = false;
            if (!newStyle) {
				if (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0) mustTransition=true;
			}else {
				if (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0) mustTransition=true;
			}
            
            Boolean mustEasing = false;
            if (!newStyle) {
				if (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0) mustEasing=true;
			}else {
				if (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0) mustEasing=true;
			}
            
            if (mustTransition) {
            	float time;
            	if (!newStyle) {
					time=Float.parseFloat(atts.getValue("time"));
				}else {
					time=Float.parseFloat(atts.getValue("t"));
				}
                currentSceneTransition.time = time;
            }
            
            if (mustEasing) {
            	int easing;
            	if (!newStyle) {
					easing=Integer.parseInt(atts.getValue("easing"));
				}else {
					easing=Integer.parseInt(atts.getValue("e"));
				}
                currentSceneTransition.easing = easing;
            }
        } else if (localName.equals("devices")) {
            // Only the exact lowercase name opens the device section, unlike the other names,
            // which ignore case.
            _parsingDevices=true;
        }else if (_parsingDevices && 
        		(localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {
            
        	String type;
        	if (!newStyle) {
				 type = atts.getValue("type");
			}else {
				type = atts.getValue("t");
			}
                     
            AFAveDevice device;
            // After the exact list matches, the suffix decides: "-H" gives landscape and "-V"
            // gives portrait, with an error log. Anything else, for example "Foo", falls back to
            // landscape with a log.
            if (portraitDevices.contains(type)) {
                device=AFAveDevice.iPhonePortrait();
            } else if (landscapeDevices.contains(type)) {
                device=AFAveDevice.iPhoneLandscape();
            } else if (type.endsWith("-H")) {
                device=AFAveDevice.iPhoneLandscape();
                Log.e("Unsupported device",
                        "Treating unknow device: "+type+" as landscape...");
            } else if (type.endsWith("-V")) {
                device=AFAveDevice.iPhonePortrait();
                Log.e("Unsupported device", 
                        "Treating unknow device: "+type+" as portrait...");
            } else { // unknown device
                device=AFAveDevice.iPhoneLandscape();
                Log.e("Unsupported device", "Treating unknow device: "+type+" as landscape...");
            }
            // one cinematic per device
            AFAveCinematic cinematic = new AFAveCinematic(comic.comicID,device);
            // The cinematic is registered under the id of the chosen device preset.
            comic.addCinematic(cinematic,device.getDeviceID());
            
            // Stays current until the device closes, and pages, transitions and reader ranges
            // inside it use it.
            currentCinematic = cinematic;
            
        } else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")) {
            
        	// Scenes whose long-named type attribute is "video" are skipped in both styles, so no
        	// scene is added and later shots attach to the page's previous scene.
        	if (atts.getValue("type") != null && atts.getValue("type").equals("video")) return;
            AFAveScene scene = new AFAveScene(atts.getValue("id"));
            
            float absWidth;
            if (!newStyle) {
				// Relative width is scaled by page width: 0.5 × 480 = 240. The new-style value is
				// cut to a whole number, so 0.33 × 480 = 158.4 becomes 158.
				absWidth=Float.parseFloat(atts.getValue("width"))*currentCinematicPage._width;
			}else {
				absWidth=(int) (Float.parseFloat(atts.getValue("w"))*currentCinematicPage._width);
			}
            scene.setAbsoluteWidth(absWidth);
            
            Float absHeight = 0f;
            if (!newStyle) {
				absHeight=Float.parseFloat(atts.getValue("height"))*currentCinematicPage._height;
			}else {
				absHeight=Float.parseFloat(atts.getValue("h"))*currentCinematicPage._height;
			}
            scene.setAbsoluteHeight(absHeight);
                        
            // File sizes are optional, and anything from the first dot on is dropped before
            // parsing, so "1024.0" becomes 1024.
            String widthFile = atts.getValue("widthFile");
            String heightFile = atts.getValue("heightFile");
            
            if (widthFile != null) {
            	if (widthFile.contains(".")) widthFile=widthFile.substring(0,widthFile.indexOf("."));
            	scene.setFileWidth(Integer.parseInt(widthFile));
            }
            if (heightFile != null) {
            	if (heightFile.contains(".")) heightFile=heightFile.substring(0,heightFile.indexOf("."));     	                  	
                scene.setFileHeight(Integer.parseInt(heightFile));
            }
            
            // The scene rectangle uses the unscaled attribute values: x 0.1 with width 0.5 gives
            // left 0.1 and right 0.6.
            float tmpLeft=Float.parseFloat(atts.getValue("x"));
        	float tmpTop=Float.parseFloat(atts.getValue("y"));
        	float tmpRight;
        	if (!newStyle) {
				tmpRight=tmpLeft + Float.parseFloat(atts.getValue("width"));
			}else {
				tmpRight=tmpLeft + Float.parseFloat(atts.getValue("w"));
			}
        	float tmpBottom;
        	if (!newStyle) {
				tmpBottom=tmpTop + Float.parseFloat(atts.getValue("height"));
			}else {
				tmpBottom=tmpTop + Float.parseFloat(atts.getValue("h"));
			}
        	        	
        	RectF sceneRect=new RectF(tmpLeft,tmpTop,tmpRight,tmpBottom);
            scene.setSceneRect(sceneRect);
         
            if (!newStyle) {
				scene.setFileName(atts.getValue("fileName"));
			}else{
				scene.setFileName(atts.getValue("fn"));
			}
            // An absent or "false" active flag takes the page colour. Otherwise the scene's own
            // colour is used with "#" prefixed, and if that attribute is absent no colour is set.
            if (atts.getValue("backgroundColorActive") == null || atts.getValue("backgroundColorActive").equals("false")) {
            	scene.setBackgroundColor(currentCinematicPage.getBackgroundColor());	
			}else if (atts.getValue("backgroundColor") != null) {	
				scene.setBackgroundColor("#"+atts.getValue("backgroundColor"));
			}
            
            if(currentCinematicPage == null){
            	Log.d("parser", "currentcinematicPAge =null!!");
            }
            // Scenes are appended in order, and lastScene() is what shots, zoneText and the scene
            // end tag work on.
            currentCinematicPage.addScene(scene);
      
        } else if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) {
        
            AFAveSceneShot sceneShot = new AFAveSceneShot();
            
        	// The shot rectangle is built the same way as the scene rectangle, from x, y and the
        	// unscaled width and height.
        	float tmpLeft=Float.parseFloat(atts.getValue("x"));
        	float tmpTop=Float.parseFloat(atts.getValue("y"));
        	float tmpRight;
        	if (!newStyle) {
				tmpRight=tmpLeft + Float.parseFloat(atts.getValue("width"));
			}else {
				tmpRight=tmpLeft + Float.parseFloat(atts.getValue("w"));
			}
        	float tmpBottom;
			if (!newStyle) {
				tmpBottom=tmpTop + Float.parseFloat(atts.getValue("height"));
			}else {
				tmpBottom=tmpTop + Float.parseFloat(atts.getValue("h"));
			}
        	RectF shotRect=new RectF(tmpLeft,tmpTop,tmpRight,tmpBottom);
            sceneShot.setShotRect(shotRect);
            
            // Alignment is taken only when greater than zero; zero or absent uses the middle
            // alignment constant.
            if (!newStyle) {
				Boolean mustAlign = 
	                atts.getValue("align") != null && Integer.parseInt(atts.getValue("align")) > 0;
	            
	            if (mustAlign) {
	            	int align=Integer.parseInt(atts.getValue("align"));
	                sceneShot.setAlignment(align);
	            } else {
	                sceneShot.setAlignment(AFAveSceneShot.AFAveSceneShotAlignmentMiddle);
	            }
			}else {
				Boolean mustAlign = 
	                atts.getValue("a") != null && Integer.parseInt(atts.getValue("a")) > 0;
	            
	            if (mustAlign) {
	            	int align=Integer.parseInt(atts.getValue("a"));
	                sceneShot.setAlignment(align);
	            } else {
	                sceneShot.setAlignment(AFAveSceneShot.AFAveSceneShotAlignmentMiddle);
	            }
			}
            
            // The shot attaches to the most recently added scene of the current page.
            AFAveScene currentScene=currentCinematicPage.lastScene();
            currentScene.addShot(sceneShot);
            
            currentSceneShot = sceneShot;
            // _parsingShot gates zoneText, wait, move, zoom and parallel handling, and the shot
            // end clears it together with currentSceneShot.
            _parsingShot = true;
                     
        } else if (localName.equalsIgnoreCase("zoneText")   ) {
            if (_parsingShot) {
				// Wraps the current shot in a text shot and puts it in the scene's last shot slot,
				// so later wait, move, zoom and characters calls act on the text shot. The article
				// copies the scene's next scene id at this moment, so a later break on that scene
				// does not change it.
				AFAveTextShot textShot = new AFAveTextShot(currentSceneShot,atts.getValue("backgroundColor"));
				currentSceneShot=textShot;
				
				AFAveScene currentScene=currentCinematicPage.lastScene();
				currentScene.replaceLastShot(currentSceneShot);
				currentScene.isTextScene = true;
				AFAveArticle newArt = new AFAveArticle(currentScene);
				newArt.setIdNextScene(currentScene.nextSceneId);
				tmpNotJoinArticles.put(currentScene.getSceneId(), newArt);
			}
        } else if (localName.equalsIgnoreCase("text")) {
        	// Turns on text gathering in characters() until the text element closes.
        	_parsingText=true;
            
        } else if (localName.equalsIgnoreCase("wait") || localName.equalsIgnoreCase("tw")) {
        
            	
            Boolean mustTransition = false;
            if (!newStyle) {
				if (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0) mustTransition=true;
			}else {
				if (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0) mustTransition=true;
			}

            // Wait applies only inside a shot and only with a positive time.
            if (_parsingShot && mustTransition) {
            	float time;
            	if (!newStyle) {
					time=Float.parseFloat(atts.getValue("time"));
				}else {
					time=Float.parseFloat(atts.getValue("t"));
				}
                currentSceneShot.waitTime = time;
            } 
        } else if (localName.equalsIgnoreCase("move") || localName.equalsIgnoreCase("tm")) {
            	
            Boolean mustTransition = false;
            if (!newStyle) {
				if (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0) mustTransition=true;
			}else {
				if (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0) mustTransition=true;
			}
            
            Boolean mustEasing = false;
            if (!newStyle) {
				if (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0) mustEasing=true;
			}else {
				if (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0) mustEasing=true;
			}
            
            if (_parsingShot) {
            	
            	// While the shot's type still equals the parallel value, whichever of move or zoom
            	// comes first decides the order: move first gives MoveAndZoom, and the later zoom
            	// keeps it. Closing a parallel element resets the type to parallel.
            	if (currentSceneShot.transitionType==AFAveSceneShot.AFAveSceneShotParallel) {
            		currentSceneShot.transitionType=AFAveSceneShot.AFAveSceneShotMoveAndZoom;
				}

	            if (mustTransition) {
	            	float time;
	            	if (!newStyle) {
						time=Float.parseFloat(atts.getValue("time"));
					}else {
						time=Float.parseFloat(atts.getValue("t"));
					}
	                currentSceneShot.moveTime = time;
	            }
	            
	            if (mustEasing) {
	            	int easing;
	            	if (!newStyle) {
						easing=Integer.parseInt(atts.getValue("easing"));
					}else {
						easing=Integer.parseInt(atts.getValue("e"));
					}
	                currentSceneShot.moveEasing = easing;
	            }
            }
            
        }  else if (localName.equalsIgnoreCase("zoom") || localName.equalsIgnoreCase("tz")) {
        	
        	Boolean mustTransition = false;
            if (!newStyle) {
				if (atts.getValue("time") != null && Float.parseFloat(atts.getValue("time")) > 0) mustTransition=true;
			}else {
				if (atts.getValue("t") != null && Float.parseFloat(atts.getValue("t")) > 0) mustTransition=true;

			}
            
            Boolean mustEasing = false;
            if (!newStyle) {
				if (atts.getValue("easing") != null && Integer.parseInt(atts.getValue("easing")) > 0) mustEasing=true;
			}else {
				if (atts.getValue("e") != null && Integer.parseInt(atts.getValue("e")) > 0) mustEasing=true;
			}
            
            if (_parsingShot) {
            	// Mirrors the move branch: when the type still equals the parallel value, zoom
            	// first gives ZoomAndMove.
            	if (currentSceneShot.transitionType==AFAveSceneShot.AFAveSceneShotParallel) {
            		currentSceneShot.transitionType=AFAveSceneShot.AFAveSceneShotZoomAndMove;
				}

	            if (mustTransition) {
	            	float time;
	            	if (!newStyle) {
						time=Float.parseFloat(atts.getValue("time"));
					}else {
						time=Float.parseFloat(atts.getValue("t"));
					}
	                currentSceneShot.zoomTime = time;
	            }
	            
	            if (mustEasing) {
	            	int easing;
	            	if (!newStyle) {
						easing=Integer.parseInt(atts.getValue("easing"));
					}else {
						easing=Integer.parseInt(atts.getValue("e"));
					}
	                currentSceneShot.zoomEasing = easing;
	            }
            }
        
        }   else if (!localName.equalsIgnoreCase("types_reader")
        		&& (localName.equalsIgnoreCase("reader") || localName.equalsIgnoreCase("content"))) { 
        	// Reader and content elements carry an integer type, and a missing or non-numeric type
        	// throws.
        	String tmpType = atts.getValue("type");
            
            
            if (Integer.parseInt(tmpType) == AFAveCinematic.AFAVE_TEXT_READER) {
            	
            	// collect scenes from start_scene to end_scene, cutting an article at each "break"
            	Vector<AFAveScene> ifText = new Vector<AFAveScene>();
            	// pageScenePosition returns a pair used as [scene index, page index], and the loop
            	// advances it in place.
            	int[] startPositionScenePage= null;
            	AFAveScene currentScene=null;
            	startPositionScenePage = currentCinematic.pageScenePosition(atts.getValue("start_scene"));
            	
            	AFAvePage currentPage;
            	boolean end=false;
            	// Walks scenes in page order from start_scene. It stops after visiting end_scene
            	// or after the last scene of the last page.
            	while (  (currentScene==null || !currentScene.getSceneId().equals(atts.getValue("end_scene")))  && !end){
            		
            		currentPage = currentCinematic.pageAtIndex(startPositionScenePage[1]);
            		currentScene = currentPage.scenes.get(startPositionScenePage[0]);
            		// Each visited scene gets this reader type and leaves the pending zoneText
            		// articles, because it now belongs to a range article.
            		currentScene.setReaderType(Integer.parseInt(atts.getValue("type")));
            		if (tmpNotJoinArticles.get(currentScene.getSceneId()) != null) {
						tmpNotJoinArticles.remove(currentScene.getSceneId());
					}
            		ifText.add(currentScene);
            		// An article closes at each break scene and at end_scene. Scenes s1, s2
            		// (break) and s3 with end s3 give articles [s1, s2] and [s3]. The Vector is
            		// copied because ifText is cleared and reused.
            		if (Integer.parseInt(atts.getValue("type")) == AFAveCinematic.AFAVE_TEXT_READER &&
            				(currentScene.textTransition.equals("break") 
            				|| currentScene.getSceneId().equals(atts.getValue("end_scene")))) {            			
            			if (Integer.parseInt(atts.getValue("type")) == AFAveCinematic.AFAVE_TEXT_READER) {
                            AFAveArticle newArt = new AFAveArticle(new Vector<AFAveScene>(ifText));
                            newArt.setIdNextScene(currentScene.nextSceneId);
                            this.lastArticle = newArt;
                        	currentCinematic.addArticle(newArt);
                        }
            			ifText.clear();
					}
                    // Moves to the next scene, or to the first scene of the next page when the
                    // current page is finished.
                    if (startPositionScenePage[0] < currentPage.sceneCount()-1 ){
                    	startPositionScenePage[0]++;
                    	
                    } else {                    
                       if ( startPositionScenePage[1] < currentCinematic.pageCount()-1  ){
                           startPositionScenePage[0] = 0;
                           startPositionScenePage[1]++;
                    	} else{
                    		end=true;
                    	}
                    }
            		
            	}
            	
            	
            	// Returning here skips linking the previous article, which happens only for
            	// non-text readers.
            	return;
            }else if (lastArticle!=null) {
            	// A non-text range makes the previous text article continue at this range's first
            	// scene.
            	lastArticle.setIdNextScene(atts.getValue("start_scene"));
			}
            
            
        } 
	}
	/**
	 * Clears the flags and current objects that startElement set. This matters because many
	 * startElement branches test them, for example continue and break only act while a transition
	 * is still current.
	 */
	public void endElement(String uri, String localName, String qName) { 
    	
        if (localName.equalsIgnoreCase("pages") || localName.equalsIgnoreCase("ps")) {
            _parsingPages = false;
            
        } else if (localName.equalsIgnoreCase("cinematics") || localName.equalsIgnoreCase("cs")) {
           _parsingCinematics = false;
           
        } else if (localName.equalsIgnoreCase("scenes") || localName.equalsIgnoreCase("ss")) {
            _parsingScenes = false;
        
        }  else if (localName.equalsIgnoreCase("scene") || localName.equalsIgnoreCase("s")) {
            
            // link the last article to this scene if it has no next scene yet
        	AFAveScene currentScene = currentCinematicPage.lastScene();
        	// On scene end, a scene whose reader type is the comic reader becomes the next scene
        	// of the cinematic's last article, but only if that article has no next scene yet
        	// (empty string).
        	if (currentScene.getReaderType()==AFAveCinematic.AFAVE_COMIC_READER && !currentCinematic.getArticles().isEmpty() && currentCinematic.lastArticle().getIdNextScene().equals("")){
        		currentCinematic.lastArticle().setIdNextScene(currentScene.getSceneId());
        	}
        	
        }  else if (localName.equals("types_reader")) {
        	// Text articles not covered by any text reader range are appended here in Hashtable
        	// enumeration order, which need not be document order. The map is then replaced so
        	// they are not added twice.
        	Enumeration<String> e = tmpNotJoinArticles.keys();
            while(e.hasMoreElements()){
            	String key = e.nextElement();
            	currentCinematic.addArticle(tmpNotJoinArticles.get(key));

            }
            tmpNotJoinArticles = new Hashtable<String, AFAveArticle>();
        } else if (localName.equalsIgnoreCase("localizations") || localName.equalsIgnoreCase("l")) {
           _parsingLocalizations=false;
            
        }  else if (localName.equalsIgnoreCase("shot") || localName.equalsIgnoreCase("sh")) {
        	currentSceneShot=null;
            _parsingShot=false;
            
        }  else if (localName.equalsIgnoreCase("text"))    {
        	_parsingText=false;
        	// Resets text gathering so the next text element starts empty.
        	iStartCallCounter=0;
        	iCharCallCounter=0;
        	value="";
        	oldValue="";
            
        }   else if (localName.equalsIgnoreCase("sceneTransitions") || localName.equalsIgnoreCase("sts")) {
            _parsingSceneTransitions=false;
            
        } else if (localName.equalsIgnoreCase("sceneTransition") || localName.equalsIgnoreCase("st")) {
            // Case-insensitive matching makes "st" also close "sT" groups.
            currentSceneTransitionGroup=null;
            
        } else if (localName.equalsIgnoreCase("transition") || localName.equalsIgnoreCase("t")) {
            currentSceneTransition=null;
            
        } else if (localName.equalsIgnoreCase("parallel") || localName.equalsIgnoreCase("tp")) {
        	if (_parsingShot) {
				// Resetting to parallel lets the next move or zoom in this shot choose the order
				// again.
				currentSceneShot.transitionType=AFAveSceneShot.AFAveSceneShotParallel;
			}
            
            
        }  else if (localName.equals("devices")) {
        	_parsingDevices=false;
		        	
	    } else if (_parsingDevices && 
	    		(localName.equalsIgnoreCase("device") || localName.equalsIgnoreCase("d"))) {
			// The device end clears the current cinematic only while inside the devices section.
			currentCinematic=null; 
	        
	    } else if (_parsingPages && _parsingCinematics && 
	    		(localName.equalsIgnoreCase("page") || localName.equalsIgnoreCase("p"))) {
			currentCinematicPage=null; 
	        
	    } else if (localName.equalsIgnoreCase("aveComicsXML")) {
    		// When the root element closes, the comic's info is set from its own dictionary form;
    		// a document without that root never reaches this.
    		comic.setComicInfo(comic.asDictionary());
		}    	
	}		

	/**
	 * Counters and buffers for characters(); endElement resets them for text elements.
	 */
	int iCharCallCounter=0;
	int iStartCallCounter=0;
	String value="";
	String oldValue=""; 
	/**
	 * Inside a text element, each chunk is appended to the text gathered so far: chunks "Hel" and
	 * "lo" give "Hello". The shot's text is set again after every chunk, so it ends up holding the
	 * whole element's text.
	 */
	public void characters(char[] ch, int start, int length) {
		
		iCharCallCounter++;
		String currentValue = new String(ch, start, length);
		
		// Characters outside text elements, such as whitespace between tags, only reset the
		// counters.
		if(!_parsingText ) {
			iStartCallCounter=0;
			iCharCallCounter=0;
		} else {
			if (iStartCallCounter != iCharCallCounter) {
				value  = new String(ch, start, length);
				value = oldValue.concat(value);
				oldValue = value;
				iStartCallCounter=0;
				iCharCallCounter=0;	
			}else {
				value = currentValue;
				oldValue = value;
			}
			
			// Text is stored only when the current shot was turned into a text shot by an earlier
			// zoneText element in the same shot.
			if (currentSceneShot instanceof AFAveTextShot) {
				((AFAveTextShot) currentSceneShot).setText(value);
        	}
		}
	}
}
