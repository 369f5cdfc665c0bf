/*
 * Tracks the loading of one page: its state, how many of its layout elements have loaded, the
 * total memory they report, whether it is the current page, and resource availability and
 * progress. Setters fire a property change only when the value actually changes. Each change is
 * named by a Properties string and uses the page as its source. Page listeners call incrLELoaded
 * and decrLELoaded as elements load and unload. Reaching the page's element count moves the state
 * to Loaded, and setting None clears the counter and the current-page flag.
 */
package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import java.beans.PropertyChangeSupport;

public class PageStatus extends Status {
    
    private Page _page;
    
    private LoadState _state;
    private boolean _currentPage;
    private int _nbLayoutElementLoaded;
    private int _resourceProgress;
    
    private long _memorySize;
    
    private boolean _resourcesAvailable;
    
    /**
     * These are the property names listeners subscribe to. toString returns the name string rather
     * than the constant name.
     */
    public enum Properties {
        STATE("state"),
        NBLELOADED("nbLELoaded"),
        MEMORY("memory"),
        CURRENTPAGE("current"),
        RESOURCESAVAILABLE("resoucesAvailable"),
        RESOURCESPROGRESS("resourcesProgress")
        ;
        private final String _text;
        
        private Properties(String text) {
            this._text = text;
        }
        
        @Override
        public String toString() {
            return _text;
        }
    }
    
    private static final long serialVersionUID = 3167683798900906644L;
    
    public PageStatus(Page p) {
        // Events fire with the page, not this status, as their source.
        _changeSupport = new PropertyChangeSupport(p);
        _page = p;
        _state = LoadState.None;
        _nbLayoutElementLoaded = 0;
        _memorySize = 0;
        _resourcesAvailable = false;
    }
    
    public LoadState getState() {
        return _state;
    }
    
    public void setState(LoadState state) {
        LoadState oldValue = _state;
        _state = state;
        // Clears the loaded count and the current-page flag without firing events for them.
        if (_state == LoadState.None)
            reset();
        if (oldValue != _state) {
            _changeSupport.firePropertyChange(Properties.STATE.toString(), oldValue, _state);
        }
    }
    
    public boolean isCurrentPage() {
        return _currentPage;
    }
    
    public int getNbLayoutElementLoaded() {
        return _nbLayoutElementLoaded;
    }
    
    /**
     * Synchronized, as is decrLELoaded, on this status. Example: with 3 elements, the third call
     * raises the count from 2 to 3 and sets Loaded, which fires STATE. It then fires NBLELOADED
     * from 2 to 3.
     */
    public synchronized void incrLELoaded() {
        int nbElts = _page.getLayoutElements().size();
        if (_nbLayoutElementLoaded <= nbElts) {
            int oldValue = _nbLayoutElementLoaded;
            _nbLayoutElementLoaded++;
            if (_nbLayoutElementLoaded == nbElts) {
                setState(LoadState.Loaded);
            }
            if (oldValue != _nbLayoutElementLoaded) {
                _changeSupport.firePropertyChange(Properties.NBLELOADED.toString(), oldValue, _nbLayoutElementLoaded);
            }
        }
    }
    
    public synchronized void decrLELoaded() {
        // Nothing changes at zero. Otherwise the state drops to Loading, firing STATE only if the
        // state differed, and no NBLELOADED event is sent.
        if (_nbLayoutElementLoaded > 0) {
            _nbLayoutElementLoaded--;
            setState(LoadState.Loading);
        }
    }
    
    
    private void reset() {
        _state = LoadState.None;
        _nbLayoutElementLoaded = 0;
        _currentPage = false;
    }
    
    public void setCurrentPage(boolean currentPage) {
        boolean oldValue = _currentPage;
        _currentPage = currentPage;
        if (oldValue != _currentPage) {
            _changeSupport.firePropertyChange(Properties.CURRENTPAGE.toString(), oldValue, _currentPage);
        }
    }
    
    public long getMemorySize() {
        return _memorySize;
    }
    
    public void setMemorySize(long memorySize) {
        long oldValue = _memorySize;
        _memorySize = memorySize;
        if (oldValue != _memorySize) {
            _changeSupport.firePropertyChange(Properties.MEMORY.toString(), oldValue, _memorySize);
        }
    }
    
    /**
     * To notify page that the ressources are ready to be used
     */
    public void setResourcesAvailable(boolean isAvailable){
        boolean oldValue = _resourcesAvailable;
        _resourcesAvailable = isAvailable;
        if (oldValue != _resourcesAvailable) {
            _changeSupport.firePropertyChange(Properties.RESOURCESAVAILABLE.toString(), oldValue, _resourcesAvailable);
        }
    }
    
    /**
     * Tell if the ressource of the page are available (always true when the page has no resource)
     */
    public boolean isResourcesAvailable(){
        // TextUtils.isEmpty returns true for both a null and an empty name.
        return _resourcesAvailable || TextUtils.isEmpty(_page.getResourceName());
    }
    
    /**
     * @return the resourceProgress
     */
    public int getResourcesProgress() {
        return _resourceProgress;
    }
    
    /**
     * @param resourceProgress
     *        the resourceProgress to set
     */
    public void setResourcesProgress(int resourceProgress) {
        int oldValue = _resourceProgress;
        _resourceProgress = resourceProgress;
        if (oldValue != _resourceProgress) {
            _changeSupport.firePropertyChange(Properties.RESOURCESPROGRESS.toString(), oldValue, _resourceProgress);
        }
    }
}
