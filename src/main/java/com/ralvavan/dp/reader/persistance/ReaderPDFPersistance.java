package com.ralvavan.dp.reader.persistance;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.ReaderSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that keeps the PDF reader settings in one string map under PREFIX_PDF_SETTINGS, inside
 * a Persistor rooted at the app files directory. Every value is stored as its String.valueOf text.
 */
public class ReaderPDFPersistance {

    // /////////////////////////////////////////////////////////////////////
    // Statics
    // /////////////////////////////////////////////////////////////////////
    private static final String PREFIX_PDF_SETTINGS = "AFPDFSettings_";
    public static final String CONTENT_MODE_KEY = "ContentMode";
    /**
     * Stored through getValue() and turned back into a PageDisplay through
     * PageDisplay.getPageDisplay, so the stored value has to stay readable by that lookup.
     */
    public static final PageDisplay CONTENT_MODE_DEFAULT_KEY = PageDisplay.PageDisplayDefault;
    public static final String GUIDED_NAVIGATION_KEY = "GuidedNavigationActivated";
    public static final boolean GUIDED_NAVIGATION_DEFAULT_KEY = true;
    public static final String SNAP_KEY = "SnapActivated";
    public static final boolean SNAP_DEFAULT_KEY = true;
    public static final String MODE_2D_KEY = "2DModeActivated";
    public static final boolean MODE_2D_DEFAULT_KEY = true;
    public static final String READ_REVERSED_KEY = "ReadInversedActivated";
    public static final boolean READ_REVERSED_DEFAULT_KEY = false;
    public static final String ZOOM_MAX_KEY = "ZoomMax";
    public static final float ZOOM_MAX_DEFAULT_KEY = 1.0f;
    public static final String SHOW_RMBAR_AUTO_KEY = "ShowRMBarAuto";
    public static final boolean SHOW_RMBAR_AUTO_DEFAULT_KEY = true;

    /**
     * Created lazily by getInstance and cleared by releaseInstance. Only the Context of the first
     * call is used until the instance is released.
     */
    private static ReaderPDFPersistance _instance;

    // ////////////////////////////////////////////////////////////////////
    // Variables
    // /////////////////////////////////////////////////////////////////////
    private Persistor _persistor;

    /**
     * Uses its own Persistor rather than a shared one, so these settings reach disk only through
     * save().
     */
    private ReaderPDFPersistance(Context context) {
        _persistor = new Persistor();
        _persistor.initialize(context.getFilesDir().getAbsolutePath());
    }

    /**
     * Not synchronized: two threads calling this on a null instance at the same time could each
     * build one.
     */
    public static ReaderPDFPersistance getInstance(Context context) {
        if (_instance == null) {
            _instance = new ReaderPDFPersistance(context);
        }
        return _instance;
    }

    /**
     * Saves before dropping the instance, so setter changes made since the last save are written.
     * Without this call they stay in memory only.
     */
    public static void releaseInstance() {
        if (_instance != null) {
            _instance.save();
        }
        _instance = null;
    }
    
    protected void save() {
        _persistor.save();
    }

    public boolean is2DMode() {
        return getEntry(MODE_2D_KEY, MODE_2D_DEFAULT_KEY);
    }

    /**
     * Read inversed mode for the PDF Document
     */
    public boolean isReadInversed() {
        return getEntry(READ_REVERSED_KEY, READ_REVERSED_DEFAULT_KEY);
    }

    
    /**
     * Check if the Guided Navigation is Activated
     * @return {@code true}, if the Guided Navigation is activated<br>
     * {@code false}, otherwise
     */
    public boolean isGuidedNavigationActivated() {
        return getEntry(GUIDED_NAVIGATION_KEY, GUIDED_NAVIGATION_DEFAULT_KEY);
    }

    /**
     * Set the Guided Navigation active status
     * @param activated Guided Navigation active status
     */
    public void setGuidedNavigationActivated(boolean activated) {
        addEntry(GUIDED_NAVIGATION_KEY, activated);
    }
    
    /**
     * Check if snap is Activated
     * @return {@code true}, if the snap is activated <br>
     * {@code false}, otherwise
     */
    public boolean isSnapActivated() {
        return getEntry(SNAP_KEY, SNAP_DEFAULT_KEY);
    }

    /**
     * Set the Snap active status
     * @param activated Snap active status
     */
    private void setSnapActivated(boolean activated) {
        addEntry(SNAP_KEY, activated);
    }

    /**
     * Retrieves the page display mode from the persistence
     * @return The page display mode
     */
    public PageDisplay getPageDisplay() {
        // The default's getValue() is passed so the value read back has the same type that
        // setPageDisplay stored.
        return PageDisplay.getPageDisplay(getEntry(CONTENT_MODE_KEY, CONTENT_MODE_DEFAULT_KEY.getValue()));
    }

    /**
     * Set the page display mode
     * @param pageDisplayMode Page display mode
     */
    public void setPageDisplay(PageDisplay pageDisplayMode) {
        addEntry(CONTENT_MODE_KEY, pageDisplayMode.getValue());
    }

    /**
     * Retrieves the zoom max from the persistence
     * @return The zoom max
     */
    public float getZoomMaxValue() {
        return getEntry(ZOOM_MAX_KEY, ZOOM_MAX_DEFAULT_KEY);
    }

    /**
     * Set the zoom max
     * @param zoomMax The zoom max
     */
    private void setZoomMaxValue(float zoomMax) {
        addEntry(ZOOM_MAX_KEY, zoomMax);
    }

    /**
     * Retrieves the RM bar auto show status from the persistence
     * @return {@code true}, if the RM bar is shown automatically<br>
     * {@code false}, otherwise
     */
    public boolean isShowRMBarAuto() {
        return getEntry(SHOW_RMBAR_AUTO_KEY, SHOW_RMBAR_AUTO_DEFAULT_KEY);
    }

    /**
     * Set the RM bar auto show status
     * @param showRMBarAuto RM bar auto show status
     */
    private void setShowRMBarAuto(boolean showRMBarAuto) {
        addEntry(SHOW_RMBAR_AUTO_KEY, showRMBarAuto);
    }

    /**
     * Add an entry
     * @param propertieKey The entry key
     * @param propertieValue The entry value
     */
    private void addEntry(String propertieKey, Object propertieValue) {
        // Creates and registers the shared settings map on the first write. Later writes change
        // that map in place, so nothing has to be added again.
        Map<String, String> properties = _persistor.getEntry(PREFIX_PDF_SETTINGS);
        if (properties == null) {
            properties = new HashMap<String, String>();
            _persistor.addEntry(PREFIX_PDF_SETTINGS, properties);
        }
        // Null values are stored as the text "null", which the typed read in getEntry would then
        // have to handle.
        properties.put(propertieKey, String.valueOf(propertieValue));
    }

    /**
     * Retrieve an entry from the persistence
     * @param propertyKey The entry key
     * @param defaultValue The default value, returned if the entry is not available in the persistence
     * @return The entry value or {@code defaultValue} if the entry is not available
     */
    private <T> T getEntry(String propertyKey, T defaultValue) {
        T result = _persistor.getEntry(PREFIX_PDF_SETTINGS, propertyKey, defaultValue);
        return result;
    }

    // ------------------------------------------------------
    // Restore & Save Entries
    // ------------------------------------------------------

    /**
     * Restore entries from the persistence
     * @param readerSettings {@link ReaderSettings} which will store entries
     */
    public void restore(ReaderSettings readerSettings) {
        readerSettings.setZoomMax(getZoomMaxValue());
        PageDisplay pageDisplay = getPageDisplay();
        // A stored Default mode leaves the current setting of readerSettings alone instead of
        // writing Default over it. getPageDisplay is read a second time here, from the same map.
        if (pageDisplay != null && pageDisplay != PageDisplay.PageDisplayDefault) {
            readerSettings.setPageDisplay(getPageDisplay());
        }
        readerSettings.setSnapActivated(isSnapActivated());
        readerSettings.setGuidedNavigationActivated(isGuidedNavigationActivated());
        // The RM bar auto show value is applied to the RM detector flag, and save() reads it back
        // from that same flag.
        readerSettings.setRMDetectorActivated(isShowRMBarAuto());
    }

    /**
     * Save entries into the persistence
     * @param readerSettings {@link ReaderSettings} to save
     */
    public void save(ReaderSettings readerSettings) {
        setZoomMaxValue(readerSettings.getZoomMax());
        setPageDisplay(readerSettings.getPageDisplay());
        setSnapActivated(readerSettings.isSnapActivated());
        setGuidedNavigationActivated(readerSettings.isGuidedNavigationActivated());
        setShowRMBarAuto(readerSettings.isRMDetectorActivated());
    }

}
