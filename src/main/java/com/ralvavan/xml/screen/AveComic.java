/*
 * Holds a comic's descriptive metadata as plain strings, together with three collections: page
 * references keyed by page ID in insertion order, one cinematic per device-type string, and a list
 * of devices. Setters and getters do no validation or conversion. Numeric-looking values such as
 * the year, the ISBNs, the volume and the sample flag therefore stay as the text they were given.
 */
package com.ralvavan.xml.screen;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public class AveComic {

	private String _comicID;
	private String _comicTitle;
	private String _comicAuthors;
	private String _comicPublisher;
	private String _comicPublishingYear;
	private String _comicCollection;
	private String _comicReadingDirection;
	private String _comicOrientation;
	private String _comicCover;
	private String _comicIsSampleOnly;
	private String _comicISBN10;
	private String _comicISBN13;
	private String _comicVolume;
	private String _comicChapter;
	/**
	 * Path and version of the source XML, written through setComicXMLPath and setComicXMLVersion
	 * and read through getXMLPath and getXMLVersion.
	 */
	private String _xmlPath;
	private String _xmlVersion;
	/**
	 * LinkedHashMap keeps the order in which page IDs were first added; re-adding an existing ID
	 * replaces the value but keeps its original place.
	 */
	private LinkedHashMap<String, AvePageReference> _pagesReference = new LinkedHashMap<String, AvePageReference> ();
	/**
	 * Hashtable rejects null keys and values with NullPointerException, so addCinematicForDevice
	 * needs a non-null device type and cinematic.
	 */
	private Dictionary<String, AveCinematic> _cinematics = new Hashtable<String, AveCinematic> ();
	/**
	 * addDevice appends to it, so devices stay in the order they were added.
	 */
	private Vector<AveDevice> _devices = new Vector<AveDevice> ();

	// Getter
	public String getComicID () {
		return (_comicID);
	}

	public String getComicTitle () {
		return (_comicTitle);
	}

	public String getComicAuthors () {
		return (_comicAuthors);
	}

	public String getComicPublisher () {
		return (_comicPublisher);
	}
	
	public String getComicPublishingYear () {
		return (_comicPublishingYear);
	}

	public String getComicCollection () {
		return (_comicCollection);
	}

	public String getComicReadingDirection () {
		return (_comicReadingDirection);
	}

	public String getComicOrientation () {
		return (_comicOrientation);
	}

	public String getComicCover () {
		return (_comicCover);
	}

	public String getComicIsSampleOnly () {
		return (_comicIsSampleOnly);
	}

	public String getComicISBN10 () {
		return (_comicISBN10);
	}
	
	public String getComicISBN13 () {
		return (_comicISBN13);
	}
	
	public String getComicVolume () {
		return (_comicVolume);
	}
	
	/**
	 * The only reader of _comicChapter.
	 */
	public String getComicChapter () {
		return (_comicChapter);
	}

	public String getXMLPath () {
		return (_xmlPath);
	}
	
	public String getXMLVersion () {
		return (_xmlVersion);
	}

	/**
	 * Returns the live map, so a caller's changes alter this comic's references.
	 */
	public LinkedHashMap<String, AvePageReference> getPagesReference () {
		return (_pagesReference);
	}

	// Setter
	public void setComicID (String comicID) {
		_comicID = comicID;
	}

	public void setComicTitle (String comicTitle) {
		_comicTitle = comicTitle;
	}

	public void setComicAuthors (String comicAuthors) {
		_comicAuthors = comicAuthors;
	}

	public void setComicPublisher (String comicPublisher) {
		_comicPublisher = comicPublisher;
	}
	
	public void setComicPublishingYear (String comicPublishingYear) {
		_comicPublishingYear = comicPublishingYear;
	}

	public void setComicCollection (String comicCollection) {
		_comicCollection = comicCollection;
	}

	/**
	 * Setter paired with getComicReadingDirection, despite its shorter name.
	 */
	public void setComicDirection (String comicReadingDirection) {
		_comicReadingDirection = comicReadingDirection;
	}
	
	public void setComicOrientation (String comicOrientation) {
		_comicOrientation = comicOrientation;
	}

	public void setComicCover (String comicCover) {
		_comicCover = comicCover;
	}

	public void setComicIsSampleOnly (String comicIsSampleOnly) {
		_comicIsSampleOnly = comicIsSampleOnly;
	}

	public void setComicISBN10 (String comicISBN10) {
		_comicISBN10 = comicISBN10;
	}

	public void setComicISBN13 (String comicISBN13) {
		_comicISBN13 = comicISBN13;
	}
	
	public void setComicVolume (String comicVolume) {
		_comicVolume = comicVolume;
	}

	public void setComicChapter (String comicChapter) {
		_comicChapter = comicChapter;
	}

	public void setComicXMLPath (String xmlPath) {
		_xmlPath = xmlPath;
	}
	
	public void setComicXMLVersion (String xmlVersion) {
		_xmlVersion = xmlVersion;
	}

	// Method
	public void addPageReference (AvePageReference pageReference) {
		// Keyed by the reference's ID at the moment of adding, so the ID must be set first; a
		// later setPageID on the reference does not re-key it.
		_pagesReference.put (pageReference.getPageID (), pageReference);
	}

	public AvePageReference getPageReference (String pageID) {
		// Exact, case-sensitive match, unlike the ignore-case scans in AveCinematic and AvePage;
		// returns null when the ID is absent.
		return (_pagesReference.get (pageID));
	}

	public void addDevice (AveDevice device) {
		_devices.add (device);
	}

	public void addCinematicForDevice (String typeDevice, AveCinematic cinematic) {
		_cinematics.put (typeDevice, cinematic);
	}

	/**
	 * Returns null when no cinematic was registered for that device type.
	 */
	public AveCinematic getCinematicByDevice (String typeDevice) {
		return (_cinematics.get (typeDevice));
	}
}
