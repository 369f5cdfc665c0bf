package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists of parts are written to ".zavePartList" by ZavePartPersistor. Field changes can make lists
 * already on disk unreadable, and getParts then returns null.
 */
public class ZavePart implements Comparable<ZavePart>, Serializable{

	/**
	 * Keep this fixed so that serialized part lists already on disk still read back.
	 */
	private static final long serialVersionUID = -8677165288744110425L;
	/** id de la partie */
    String _id;
    /** chemin de la zave */
    String _partName;
    /** size de la part */
	long _zavePartSize;
	/** path pour telecharger la partie **/
	String _zavePartSrc;
	long _firstPartSize;
	
	long _zaveSize;

    public String getId() {
        return _id;
    }

    /**
     * retourne le chemin de la zave.
     */
    public String getPartName() {
        return _partName;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setPartName(String partName) {
        this._partName = partName;
    }

	public String getZavePartSrc() {
		return _zavePartSrc;
	}

	public void setZavePartSrc(String _zavePartSrc) {
		this._zavePartSrc = _zavePartSrc;
	}

	public long getZavePartSize() {
		return _zavePartSize;
	}

	public void setZavePartSize(long _zavePartSize) {
		this._zavePartSize = _zavePartSize;
	}
	
	public void setZaveSize(long size){
		this._zaveSize = size;
	} 
	
	public long getZaveSize(){
		return _zaveSize;
	}
	
	/**
	 * recupere la position de la part a partir du premier nombre de son nom
	 */
	public Integer getZavePartPosition(){
        // Example: "part_12_of_30" becomes ";12;30" and splits to "", "12", "30". The leading
        // empty entry is skipped and 12 is returned. A name with no digits gives -1, and a digit
        // run beyond int range makes parseInt throw.
        String[] split= _partName.replaceAll("[^0-9]+", ";").trim().split(";");
        int i=0;
        while(i < split.length && TextUtils.isEmpty(split[i])){
            i++;
        }
        return i < split.length ? Integer.parseInt(split[i]) : -1;
	}
	

	@Override
	public int compareTo(ZavePart another) {
		// Parts with the same number, or with no number (-1), compare equal.
		return getZavePartPosition().compareTo(another.getZavePartPosition());
	}


    /**
     * Crée la premiere zave part a partir du metadatas (sans avoir besoin de telecharger le documentInfo)
     */
    public static ZavePart createFirstZavePart(Map<String, Object> map) {
        ZavePart part = new ZavePart();
        //setting the id and the partName with the process of zave parts.
        part.setId("zave.zaveParts");
        // The id and the name share one fixed value for this first part.
        part.setPartName("zave.zaveParts");

        // When "filesize" is absent, the size stays 0.
        if (map.get("filesize") != null) {
            part.setZavePartSize(CollectionsUtils.optLongFromMap(map, "filesize", 0));
        }

        String mainSource = CollectionsUtils.optStringFromMap(map, "source", "");
        part.setZavePartSrc(mainSource);

        return part;
	}


    /**
     * transform Resource Part List => ZavePart List
     */
    public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> resourcePartList) {
        // A null or empty input returns null, not an empty list.
        List<ZavePart> parts = null;
        if (resourcePartList != null && resourcePartList.size() > 0) {
            parts = new ArrayList<>();

            for (Map<String, Object> currentMap : resourcePartList) {
                ZavePart part = new ZavePart();
                part.setId(CollectionsUtils.optStringFromMap(currentMap, "id", null));
                // The id also serves as the part name, so the download URL and the sort position
                // both come from the id.
                part.setPartName(CollectionsUtils.optStringFromMap(currentMap, "id", null));
                part.setZavePartSize(CollectionsUtils.optLongFromMap(currentMap, "filesize", 0));
                part.setZavePartSrc(CollectionsUtils.optStringFromMap(currentMap, "src", null));
                parts.add(part);
            }

            // Parts are ordered by the first number in their name.
            Collections.sort(parts);
        }

        return parts;
	}
	
}
