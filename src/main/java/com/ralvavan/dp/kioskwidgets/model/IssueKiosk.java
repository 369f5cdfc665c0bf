package com.ralvavan.dp.kioskwidgets.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.observer.AFIObservable;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.zave.ZavePart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issue enriched for Kiosk.
 *
 */

public class IssueKiosk extends Issue implements Serializable, AFIObservable {
	/**
	 * IssueKiosk extends Issue; the observer list is transient, so a deserialized instance starts
	 * with no observers until addObserver is called again.
	 */
	private static final long serialVersionUID = 1L;
	private transient List<AFIObserver> _observers;
	
	private Object _tag;
	private boolean _isBinded = false;
	
	/**
	 * Map of sources constructed from _foreignSources parameter of Issue
	 */
	private Map<String, SourceKiosk> _foreignSourcesKiosk;
	/**
	 * Map of sources constructed from _sourcesList parameter of Issue
	 */
	private Map<String, SourceKiosk> _serviceSourcesKiosk;

	public IssueKiosk(){
		_foreignSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
		_serviceSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
	}
	
	/**
	 * This constructor never creates the two maps itself. updateFromIssue creates them only when
	 * the ids differ, so the issue passed in must carry a non-null id that differs from this one.
	 */
	public IssueKiosk(Issue issue) {
		updateFromIssue(issue);
	}
	
	/**
	 * Update this IssueKiosk from a given issue 
	 * Update informations about issue and its sources 
	 * @param issue
	 */
	public void updateFromIssue(Issue issue){
		// A different id means a different issue, so both maps are rebuilt from scratch. The same
		// id keeps existing SourceKiosk objects so their download and extraction state survives
		// the update.
		if(!issue.getId().equals(this.getId())){
			_foreignSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
			_serviceSourcesKiosk = new ConcurrentHashMap<String, SourceKiosk>();
			setSources(issue.getForeignSources());
			setSourcesList(issue.getSourcesList());
			updateSourcesKiosk();
		}else{
			//Update foreign sources for kiosk and issue
			_foreignSourcesKiosk = updateSourceListsFromIssue(issue.getForeignSources(), _foreignSourcesKiosk);
			//Update service sources for kiosk and issue
			_serviceSourcesKiosk = updateSourceListsFromIssue(issue.getSourcesList(), _serviceSourcesKiosk);
			// The Source lists are copied after the maps are merged. That way
			// updateSourceListsFromIssue matches against the previous SourceKiosk entries, not
			// against the new lists.
			setSources(issue.getForeignSources());
			setSourcesList(issue.getSourcesList());
		}
		
		//Update informations about issue
		setAvailability(issue.getAvailability());
		setAcquired(issue.isAcquired());
		setAcquirableViaSubscription(issue.isAcquirableViaSubscription());
		setRestrictedAccess(issue.isRestrictedAccess());
		setInLibrary(issue.isInLibrary());
		setSku(issue.getSku());
		setBuying(issue.isBuying());
		setDescription(issue.getDescription());
		setHtmlDescription(issue.getHtmlDescription());
		// The id is assigned only here, after the id comparison above, so that comparison always
		// sees the previous id.
		setId(issue.getId());
		setManifest(issue.getManifest());
		setName(issue.getName());
		setPublicationDate(issue.getPublicationDate());
		setEndPublicationDate(issue.getEndPublicationDate());
		setRead(issue.isRead());
		setReadDate(issue.getReadDate());
		setTest(issue.isTest());
		setTitle(issue.getTitle());
		setTitleBundleId(issue.getTitleBundleId());
		setTitleName(issue.getTitleName());
		setType(issue.getType());
		setVersion(issue.getVersion());
		setMetadatas(issue.getMetaData());
		setPrice(issue.getPrice());
		setNumber(issue.getNumber());
		setCoverId(issue.getCoverId());
		setCoverIds(issue.getCoverIdsDatas());
		setThumbnailId(issue.getThumbnailId());
		setThumbnailIds(issue.getThumbnailIdsDatas());
		setPreviewId(issue.getPreviewId());
		setPreviewIds(issue.getPreviewIdsDatas());
		setSummaryId(issue.getSummaryId());
		setSummaryIds(issue.getSummaryIdsDatas());
	}
	
	/**
	 * Return a source map updated from issue
	 * @param sourceList
	 * @param previousSourceMap
	 * @return
	 */
	private Map<String, SourceKiosk> updateSourceListsFromIssue(@Nullable Collection<Source> sourceList, Map<String, SourceKiosk> previousSourceMap){
		// This builds a fresh map, so sources missing from sourceList are dropped. Matching
		// sources keep their SourceKiosk object with its state, and a null list gives an empty
		// map.
		Map<String, SourceKiosk> newMapSource = new ConcurrentHashMap<String, SourceKiosk>();
		if(sourceList != null){
			for (Source currentSource : sourceList) {
				SourceKiosk previousSK = previousSourceMap.get(currentSource.getId());
				if(previousSK != null){
					previousSK.updateSource(currentSource);
					newMapSource.put(previousSK.getId(), previousSK);
				}else{
					newMapSource.put(currentSource.getId(),new SourceKiosk(currentSource));
				}
			}
		}
		return newMapSource;
	}

    /**
     * Getter
     *
     * @return the tag
     */
    public Object getTag() {
        return _tag;
    }

    /**
     * Setter
     *
     * @param tag the tag
     */
    public void setTag(Object tag) {
        _tag = tag;
    }
	
	/**
	 * After the default fields, only the foreign source map is written. The service map is rebuilt
	 * lazily by getSourcesKiosk when it is needed.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
	    // default serialization 
	    oos.defaultWriteObject();
	    oos.writeObject(_foreignSourcesKiosk);        
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
	    ois.defaultReadObject();
	    // This relies on _foreignSourcesKiosk being non-null after defaultReadObject. The map must
	    // be read in the same order it was written.
	    _foreignSourcesKiosk.putAll((Map<String, SourceKiosk>)ois.readObject());	    
	}

	@Override
	public String toString() {
		return "[IssueKiosk id=" + super.getId() + ", name=" + super.getName() + "]";
	}
	
	/*
	 * OBSERVABLE METHODS IMPLEMENTATIONS
	 */
	@Override
	public void addObserver(AFIObserver observer) 
	{
		// The list is created lazily here without a lock. Only the duplicate check and the add
		// below run under synchronization.
		if (	_observers == null)
		{
			_observers = new ArrayList<>();
		}
		
		synchronized (_observers) 
		{
			if (_observers.contains(observer) == false)
				_observers.add(observer);
		}
	}

	@Override
	public void removeObserver(AFIObserver observer) 
	{
		if (_observers != null)
		{
			_observers.remove(observer);
		}
	}

	@Override
	public void notifyObservers() 
	{
		if (_observers != null)
		{
			// Observers are iterated without a lock. An addObserver or removeObserver call from
			// updateModel during this loop would modify the list while it is being walked.
			Iterator<AFIObserver> iterator = _observers.iterator();
			
			AFIObserver observer;
			while (iterator.hasNext())
			{
				observer = iterator.next();
				observer.updateModel(this);
			}
		}
	}

	/**
	 * Get the list of observers
	 * @return
	 */
	public List<AFIObserver> getObservers()
	{
		return _observers;
	}
	
	/**
	 * Search the specific sourcesKiosk corresponding to the sourceType
	 * @param sourceType
	 * @return
	 */
	public SourceKiosk getSourceKiosk(SourceType sourceType) {
		// Search order is as follows. First, a source of the wanted type whose kind matches
		// MULTI_PART_ACCESS and that has a URL. Then any source of that type with a URL. Then one
		// of the matching kind without a URL. Finally, any source of that type. When several
		// match, the last one iterated wins.
		SourceKiosk res = null;
		Map<String, SourceKiosk> sourcesKiosk = getSourcesKiosk();
		if(sourcesKiosk != null && !sourcesKiosk.isEmpty()){
			if(KioskKitController.MULTI_PART_ACCESS){
				for (String sourceId : sourcesKiosk.keySet()) {
					if(sourcesKiosk.get(sourceId).getType() == sourceType &&
							sourcesKiosk.get(sourceId).getKind() == SourceKind.MULTI_PART && 
							!TextUtils.isEmpty(sourcesKiosk.get(sourceId).getUrl())){
						res = sourcesKiosk.get(sourceId);
					}
				}
			}else{
				for (String sourceId : sourcesKiosk.keySet()) {
					if(sourcesKiosk.get(sourceId).getType() == sourceType &&
							sourcesKiosk.get(sourceId).getKind() == SourceKind.SINGLE_PART && 
							!TextUtils.isEmpty(sourcesKiosk.get(sourceId).getUrl())){
						res = sourcesKiosk.get(sourceId);
					}
				}
			}

			//If no source found, search any source of this type with an url
			if(res == null){
				for (String sourceId : sourcesKiosk.keySet()) {
					if(sourcesKiosk.get(sourceId).getType() == sourceType &&
							!TextUtils.isEmpty(sourcesKiosk.get(sourceId).getUrl())){
						res = sourcesKiosk.get(sourceId);
					}
				}
			}
			
			if(KioskKitController.MULTI_PART_ACCESS && res == null){
				for (String sourceId : sourcesKiosk.keySet()) {
					if(sourcesKiosk.get(sourceId).getType() == sourceType&& sourcesKiosk.get(sourceId).getKind() == SourceKind.MULTI_PART){
						res = sourcesKiosk.get(sourceId);
					}
				}
			}else if(res == null){
				for (String sourceId : sourcesKiosk.keySet()) {
					if(sourcesKiosk.get(sourceId).getType() == sourceType&& sourcesKiosk.get(sourceId).getKind() == SourceKind.SINGLE_PART){
						res = sourcesKiosk.get(sourceId);
					}
				}
			}

			//If no source found, search any source of this type
			if(res == null){
				for (String sourceId : sourcesKiosk.keySet()) {
					if(sourcesKiosk.get(sourceId).getType() == sourceType){
						res = sourcesKiosk.get(sourceId);
					}
				}
			}
			
			if(res == null){
				// The map is keyed by String, so get(0) finds no key. The result stays null when
				// no source of the wanted type exists.
				res = sourcesKiosk.get(0);
			}
		}
		return res;
	}
	
	/**
	 * Fill the map of _foreignSourcesKiosk from foreignSources
	 */
	public void updateForeignSourcesKiosk(){
		_foreignSourcesKiosk.clear();
		// clear() is called first, so the map mirrors the current foreign sources. Sources with
		// duplicate ids collapse to the last one.
		mapSourcesByIds(getForeignSources(), _foreignSourcesKiosk);
	}
	
	/**
	 * Fill the map of _serviceSourcesKiosk from sourcesList
	 */
	public void updateServiceSourcesKiosk(){
		_serviceSourcesKiosk.clear();
		mapSourcesByIds(getSourcesList(), _serviceSourcesKiosk);
	}
	
	/**
	 * Update foreign and service sources kiosk
	 */
	public void updateSourcesKiosk(){
		//Update foreign sources
		updateForeignSourcesKiosk();
		
		//If foreign isn't available, update with service sources 
		if(_foreignSourcesKiosk.isEmpty()){
			// Service sources are built only when no foreign source exists. Foreign sources take
			// precedence everywhere in this class.
			updateServiceSourcesKiosk();
		}
	}
	
	/**
	 * Add SourcesKiosk list to a Map by their Id
	 * @param sourceCollection
	 * @param destMap
	 */
	public static void mapSourcesByIds(@Nullable Collection<Source> sourceCollection, Map<String, SourceKiosk> destMap){
		if(sourceCollection != null){
			// If any source throws, the rest of the collection is skipped and destMap is left
			// partly filled.
			try {
				for (Source source : sourceCollection) {
					destMap.put(source.getId(), new SourceKiosk(source));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Getter for SourceKiosk
	 * @return
	 */
	public SourceKiosk getSourceKiosk(String id) {
		// A null id returns null instead of throwing.
		return (id == null) ? null : getSourcesKiosk().get(id);
	}
	
	/**
	 * Getter for SourceKiosks -- foreign sources if any, otherwise service sources, mapped by id.
	 * @return
	 */
	public Map<String, SourceKiosk> getSourcesKiosk() {
		Map<String, SourceKiosk> res;
		// Calling getForeignSourcesKiosk may itself rebuild the foreign map from
		// getForeignSources() when that map is empty.
		if(getForeignSourcesKiosk() != null && !getForeignSourcesKiosk().isEmpty()){
			res = _foreignSourcesKiosk;
		}else{
			// When there are no foreign sources, the service map is rebuilt on every call while it
			// stays empty.
			if(_serviceSourcesKiosk == null || _serviceSourcesKiosk.isEmpty()){
				updateServiceSourcesKiosk();
			}
			res =  _serviceSourcesKiosk;
		}
		return res;
	}

	/**
	 * Getter for Source from foreignSource
	 * @return
	 */
	public Map<String, SourceKiosk> getForeignSourcesKiosk() {
		if(_foreignSourcesKiosk == null || _foreignSourcesKiosk.isEmpty()){
			updateForeignSourcesKiosk();
		}
		return _foreignSourcesKiosk;
	}

	//REDIRECT CALL TO SOURCEKIOSK
	
	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public int getGlobalDownloadProgress() {
		// Every deprecated redirect below targets the source chosen by getSourceKiosk for its
		// type. When there is none, the getters return 0, false or an empty list, and the setters
		// do nothing.
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return( content != null ) ? content.getGlobalDownloadProgress() : 0;
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public int getFirstPartDownloadProgress(){
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return( content != null ) ? content.getFirstPartDownloadProgress() : 0;
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public List<ZavePart> getIssueParts() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return( content != null ) ? content.getParts() : new ArrayList<ZavePart>();
	}

	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isDownloadCancelling() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return (content != null) ? content.isDownloadCancelling() : false;
	}

	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isExtracting() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return (content != null) ? content.isExtracting(): false;
	}

	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isDeleting() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return (content != null) ? content.isDeleting() : false;
	}

	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isDownloading() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return (content != null) ? content.isDownloading() : false;
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isReadable() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return (content != null) ? content.isReadable() : false;
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isDownloadStarted() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return (content != null) ? content.isDownloadStarted() : false;
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @param downloadProgress
	 */
	@Deprecated
	public void setGlobalDownloadProgress(int downloadProgress) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setGlobalDownloadProgress(downloadProgress);
		}
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @param firstPartDownloadProgress
	 */
	@Deprecated
	public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setFirstPartDownloadProgress(firstPartDownloadProgress);
		}
	}

	/**
	 * Redirection to the content SourceKiosk
	 * @param issueParts
	 */
	@Deprecated
	public void setIssueParts(List<ZavePart> issueParts) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setParts(issueParts);
		}
	}

	/**
	 * Redirection to the content SourceKiosk
	 * @param isDownloadCancelling
	 */
	@Deprecated
	public void setDownloadCancelling(boolean isDownloadCancelling) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setDownloadCancelling(isDownloadCancelling);
		}
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @param isReadable
	 */
	@Deprecated
	public void setIsReadable(boolean isReadable) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setReadable(isReadable);
		}
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @param isDeleting
	 */
	@Deprecated
	public void setDeleting(boolean isDeleting) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setDeleting(isDeleting);
		}
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @param isDownloading
	 */
	@Deprecated
	public void setDownloading(boolean isDownloading) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setDownloading(isDownloading);
		}
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @param isDownloadStarted
	 */
	@Deprecated
	public void setDownloadStarted(boolean isDownloadStarted) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setDownloadStarted(isDownloadStarted);
		}
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @param isExtracting
	 */
	@Deprecated
	public void setIsExtracting(boolean isExtracting) {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setExtracting(isExtracting);
		}
	}

	/**
	 * Redirection to the content SourceKiosk
	 * @param isDownloaded
	 */
	@Deprecated
	public void setIsDownloaded(boolean isDownloaded) {

		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		if(content != null){
			content.setDownloaded(isDownloaded);
		}
	}
	
	/**
	 * Redirection to the content SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isDownloaded() {
		SourceKiosk content = getSourceKiosk(SourceType.CONTENT);
		return (content != null) ? content.isDownloaded() : false;
	}

	/**
	 * Redirection to the preview SourceKiosk
	 * @return
	 */
	@Deprecated
	public int getPreviewDownloadProgress(){
		SourceKiosk preview = getSourceKiosk(SourceType.PREVIEW);
		return(preview != null) ? preview.getGlobalDownloadProgress() : 0;
	}
	
	/**
	 * Redirection to the preview SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isPreviewDownloaded(){
		SourceKiosk preview = getSourceKiosk(SourceType.PREVIEW);
		return (preview != null) ? preview.isDownloaded() : false;
	}
	
	/**
	 * Redirection to the preview SourceKiosk
	 * @return
	 */
	@Deprecated
	public boolean isDownloadingPreview(){
		SourceKiosk preview = getSourceKiosk(SourceType.PREVIEW);
		return (preview != null) ? preview.isDownloading() : false;
	}

	/**
	 * Setter
	 *
	 * @param previewDownloadProgress
	 */
	@Deprecated
	public void setPreviewDownloadProgress(int previewDownloadProgress) {
		SourceKiosk preview = getSourceKiosk(SourceType.PREVIEW);
		if(preview != null){
			preview.setGlobalDownloadProgress(previewDownloadProgress);
		}
	}

	/**
	 * Setter
	 *
	 * @param isPreviewDownloaded
	 */
	@Deprecated
	public void setPreviewDownloaded(boolean isPreviewDownloaded) {
		SourceKiosk preview = getSourceKiosk(SourceType.PREVIEW);
		if(preview != null){
			preview.setDownloaded(isPreviewDownloaded);
		}
	}

	/**
	 * Setter
	 *
	 * @param isDownloadingPreview
	 */
	@Deprecated
	public void setDownloadingPreview(boolean isDownloadingPreview) {
		SourceKiosk preview = getSourceKiosk(SourceType.PREVIEW);
		if(preview != null){
			preview.setDownloading(isDownloadingPreview);
		}
	}

    public boolean isBinded() {
        return _isBinded;
    }

    public void setBinded(boolean binded) {
        _isBinded = binded;
    }
}
