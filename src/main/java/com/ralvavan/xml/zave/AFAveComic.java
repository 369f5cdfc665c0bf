package com.ralvavan.xml.zave;

import java.util.Dictionary;
import java.util.Hashtable;

public class AFAveComic {

////////////////////////////////////
// Comic basic properties
////////////////////////////////////
    
    //------------------------------------
    //      AVeComic  properties
    //------------------------------------
    
    public String comicID;
    /**
     * The fields from here to the chapter field are the book metadata. Only some of them are
     * copied by asDictionary.
     */
    public String  AFAveComicID;
    public String  AFAveComicBookTitle;
    public String  AFAveComicBookVolume;
    // version of the XML format of the Comic
    public String aveVersion;
    
    // this is the path of the comic XML description file, when available
    
    public String   comicXMLPath;
    
    // comic info in the form of a dictionary
    public Dictionary<String, String> comicInfo ;
    
    
    public String AFAveComicBookAuthors;
    public String AFAveComicBookPublisher ;   
    public String AFAveComicBookPublishingYear;
    public String AFAveComicBookCollection ;
    public String AFAveComicBookISBN13   ;
    public String AFAveComicBookISBN10   ;
    public String AFAveComicBookIsSampleOnly ;	
    public String AFAveComicBookReadingDirection ;
    public String AFAveComicBookOrientation     ;
    public String AFAveComicBookCover;
    public String AFAveComicBookChapter;        
    
    

	
    // this is the index of pages in the comic, key is ID of page
    public Dictionary<String, AFAvePageReference> _pagesRef;

	/**
	 * This returns the live page index, and setPages replaces it entirely, null included.
	 */
	public Dictionary<String, AFAvePageReference> getPages() {
		return _pagesRef;
	}

	public void setPages(Dictionary<String, AFAvePageReference> pages) {
		this._pagesRef = pages;
	}

	public Dictionary<String, AFAveCinematic> cinematics;

	/**
	 * Keyed by device id, and filled through addCinematic.
	 */
	public Dictionary<String, AFAveCinematic> getCinematics() {
		return cinematics;
	}

	public void setCinematics(Dictionary<String, AFAveCinematic> cinematics) {
		this.cinematics = cinematics;
	}


    /**
     *  public constructor with version in param
     * @param   value  the version of the XML format of the comic
     */
    
    public AFAveComic(String value)
    {
		aveVersion=value;
        
        // initialize instances
        comicInfo=new Hashtable<String, String>();

        
        _pagesRef = new Hashtable<String, AFAvePageReference>();
		
		cinematics= new Hashtable<String,AFAveCinematic>();
		
    }
    
    
    /**
     *  Return the comicID
     * @return   a String containing the unique comic ID of this comic
     */
    public String getComicId()
    {
        return comicID;
    }
	
	
	/**
     *  set the comicID of this comic.
     
     @param  _comicID  new ID for this comic
     */
    public void setComicId( String _comicID) {
		
		comicID = _comicID;
	}
	
	public String getAFAveComicID()  {
        return AFAveComicID;
    }
    
    public void setAFAveComicID( String aveComicID) {
        AFAveComicID = aveComicID;
    }
    
    
    public String getAFAveComicBookTitle()  {
        return AFAveComicBookTitle;
    }
    
    public void setAFAveComicBookTitle( String aveComicBookTitle) {
        AFAveComicBookTitle = aveComicBookTitle;
    }
    
    public String getAFAveComicBookVolume()  {
        return AFAveComicBookVolume;
    }
    
    public void setAFAveComicBookVolume( String aveComicBookVolume) {
        AFAveComicBookVolume = aveComicBookVolume;
    }
    
    
    public String getAveVersion()  {
        return aveVersion;
    }
    
    public void setAveVersion( String _aveVersion) {
        aveVersion = _aveVersion;
    }
    
    public String getComicXMLPath()  {
        return comicXMLPath;
    }
    
    public void setComicXMLPath( String _comicXMLPath) {
        comicXMLPath = _comicXMLPath;
    }
    
    
    /**
     * This returns the same live table as the comicInfo field, typed loosely.
     */
    public Dictionary<?,?> getComicInfo()  {
        return comicInfo ;
    }
    
    public void setComicInfo( Dictionary<String,String> _comicInfo) {
        comicInfo = _comicInfo;
    }
    
    
    public String getAFAveComicBookAuthors()  {
        return AFAveComicBookAuthors;
    }
    
    public void setAFAveComicBookAuthors( String aveComicBookAuthors) {
        AFAveComicBookAuthors = aveComicBookAuthors;
    }

    
    public String getAFAveComicBookPublisher()  {
        return AFAveComicBookPublisher;
    }
    
    public void setAFAveComicBookPublisher( String aveComicBookPublisher) {
        AFAveComicBookPublisher = aveComicBookPublisher;
    }
    
    
    public String getAFAveComicBookPublishingYear()  {
        return AFAveComicBookPublishingYear;
    }
    
    public void setAFAveComicBookPublishingYear( String aveComicBookPublishingYear) {
        AFAveComicBookPublishingYear = aveComicBookPublishingYear;
    }
    
    public String getAFAveComicBookCollection()  {
        return AFAveComicBookCollection;
    }
    
    public void setAFAveComicBookCollection( String aveComicBookCollection) {
        AFAveComicBookCollection = aveComicBookCollection;
    }
    
    
    
    
    public String getAFAveComicBookReadingDirection()  {
        return AFAveComicBookReadingDirection;
    }
    
    public void setAFAveComicBookReadingDirection( String aveComicBookReadingDirection) {
        AFAveComicBookReadingDirection = aveComicBookReadingDirection;
    }
    
    
    
    
    public String getAFAveComicBookOrientation()  {
        return AFAveComicBookOrientation;
    }
    
    public void setAFAveComicBookOrientation( String aveComicBookOrientation) {
        AFAveComicBookOrientation = aveComicBookOrientation;
    }
    
    

    public String getAFAveComicBookCover()  {
        return AFAveComicBookCover;
    }
    
    public void setAFAveComicBookCover( String aveComicBookCover) {
        AFAveComicBookCover = aveComicBookCover;
    }
    
    
    public String getAFAveComicBookChapter()  {
        return AFAveComicBookChapter;
    }
    
    public void setAFAveComicBookChapter( String aveComicBookChapter) {
        AFAveComicBookChapter = aveComicBookChapter;
    }
    
    
    
    /**
     *  get the dictionary representation of the comic info
     * @return  a dictionary representation of the comic
     */
    
    public Dictionary <String, String>asDictionary()
    {
        // Only non-null fields are added because Hashtable rejects null values.
        Dictionary <String, String> dict = new Hashtable<String, String>();
        
        
        if (comicID!=null)
        {
            dict.put ("Comic_ID",comicID);
        }
        
        
        if (AFAveComicBookCover!=null)
        {
            dict.put ("Cover",AFAveComicBookCover);
        }
        
        if (AFAveComicBookOrientation!=null)
        {
            dict.put ("Orientation",AFAveComicBookOrientation);
        }
        
        if (AFAveComicBookPublisher!=null)
        {
            dict.put ("Publisher",AFAveComicBookPublisher);   
        }
        
        if (AFAveComicBookTitle!=null)
        {
            dict.put ("Title",AFAveComicBookTitle);
        }
        

		if (AFAveComicBookAuthors!=null)
        {
            dict.put ("Authors",AFAveComicBookAuthors);
        }	
        
        if (_pagesRef!=null)
        {
            // Counts distinct page ids, since addPage keeps only the last page for each id.
            dict.put ("Number of Pages",""+_pagesRef.size());
        }
        
        if (aveVersion!=null)
        {
            dict.put ("ave-version",aveVersion);
        }
        
        
        
        return dict;
    }
    
    
    

	
	/**
     *  get page count
     * @return the number of pages present in this comic XML
     */
    
    public int pageCount()
    {
        return _pagesRef.size ();
    }
        
    /**
     *  return the page with a given ID if any is referenced
     * @return  the AFAvePageReference representing the page with given ID, if any, null if not
     */
    public AFAvePageReference pageWithId (String pageId)
    {
        AFAvePageReference AFAvePageReference=null;
        
        // A null id returns null without querying, because Hashtable.get throws on a null key.
        if (pageId!=null)  AFAvePageReference=_pagesRef.get(pageId);
                
        return (AFAvePageReference);
    }
    
    /**
     *  This method adds an AFAvePageReference, indexed by its page ID
     *    @param page the new AFAvePageReference to add.
     */

    public void addPage (AFAvePageReference page)
    {
        // Pages without an id are dropped silently. A repeated id replaces the earlier page.
        if ((page!=null) && (page.getPageId()!=null))
        {
            _pagesRef.put(page.getPageId(),page);                       
        }
    }
    
    
    //----------------------------------------------------------------------------------
	//
	//						Cinematic
	//
	//---------------------------------------------------------------------------------
	
    public int cinematicsCount()
	{
		
		return cinematics.size();
	}
	
	public void addCinematic (AFAveCinematic _cinematic, String _deviceID)
    {
		// One cinematic per device id. Adding again for the same id replaces the previous one.
		if ((_cinematic!=null) && (_deviceID!=null) && (_deviceID!="") )
        {
        	cinematics.put(_deviceID, _cinematic);
        }
    }

	
	public AFAveCinematic cinematicForDevice (String deviceID)
	{
		AFAveCinematic cinematic=null;
		
		if ((deviceID!=null) && (deviceID!=""))
		{
			// The cast is redundant because the table is already typed.
			cinematic=cinematics.get(deviceID);
		}
		
		return(cinematic);
	}
	
	
	public Boolean hasCinematicForDevice 
		(
		 String deviceID
		 )
	{
		return(cinematicForDevice(deviceID)!=null);
	}
    
    
    /**
     *  Add or remove a key/info pair to the info of the comic.
     * @param infoData  the string the string representation of the info to add or remove.
     * @param key  the string index of the info, constant defined in comic spec
     */
    public void setInfoForKey (String infoData, String key)
    {
        
        // The empty check compares references. A runtime empty key gets past it, and the equals
        // check below then sends it to remove.
        if ((key!=null) && (key!=""))
        {
            // A null infoData removes the key, so passing null is the way to clear an entry.
            if ((infoData!=null) && (!(key.equals("" ))))
            {
                comicInfo. put (key, infoData);       
            }
            else
            {       
                comicInfo. remove (key);
            }
        }
        
    }
    
    // get a information item for a key
    /**
     *  Return the Serialized (String) form of the infoKey for the comic file.
     * @param key  the comic infoKey
     * @return the String info or null if key is null or empty or not found
     *  
     */
    
    public String infoForKey (String key)
    {
        String tmp=null;
        
        // A null key returns null instead of throwing from Hashtable.get.
        if ((key!=null) && (key!=""))
        {
            tmp= comicInfo.get(key);
        }
        
        return(tmp);
               
    }
    
    public String toString()
    {
        String tmp="";
        
        tmp+="comicId: "+ getComicId()+ "\n";
        
        
        tmp+=" path   : "+ comicXMLPath+ "\n";
        
        tmp+="version: " + aveVersion+ "\n";
        
        
        // This throws if comicInfo, the page index or cinematics has been set to null through its
        // setter.
        tmp+="info   : \n" + comicInfo.toString() +"\n";
        
        tmp+="pages  : \n" + _pagesRef.toString()+"\n";
        tmp+="cinematics  : \n" + cinematics.toString()+"\n";
        
        
        
        return tmp;
        
    }
   
}
