/*
 * Holds the display and navigation settings of a reader and announces changes to the main ones
 * through a PropertyChangeSupport. The setters for zoom, snapping, paging mode, document type,
 * page display, transition type, guided navigation, inverse reading, RM detector and page caption
 * summary fire an event named by the matching Properties text. The other setters only store their
 * value. Listeners register either for every event or for one Properties entry, and a listener
 * already registered the same way is not added twice. Paging mode is resolved lazily from the
 * document type, so the document type has to be set before the first getPagingMode call for that
 * resolution to use it.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Constants.PageCaptionSummary;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ReaderSettings {

    /**
     * Set through disableGlasspanPreview and read through ignoreGlasspanPreview; false until
     * disabled.
     */
    private boolean _noGlasspanPreview = false;

    private boolean _skipPreviews;

    /**
     * Names of the properties whose changes are broadcast; a listener registered with one entry
     * receives only events fired with that entry's text.
     */
    public enum Properties {
        ZOOMMAX("zoomMax"), CANZOOM("canZoom"), PAGEDISPLAY("pageDisplay"), SNAPACTIVATED("snapActivated"), DOCUMENTTYPE("documentType"), PAGINGMODE("pagingMode"), TRANSITIONTYPE("transitionType"),
        GUIDEDNAVIGATIONACTIVATED("guidedNavigationActivated"), READINVERSED("readInverse"), RMDETECTORACTIVATED("rmDetectorActivated"), PAGECAPTIONSUMMARY("pageCaptionSummary");

        private final String _text;

        private Properties(String text) {
            this._text = text;
        }

        /**
         * Returns the event name rather than the constant name; every setter and every listener
         * registration passes this text to PropertyChangeSupport, so both sides match.
         */
        public String toString() {
            return this._text;
        }
    }

    /**
     * Packed Android color int, white by default.
     */
    private int _backgroundColor = Color.WHITE;
    private boolean _canZoom;
    private LinkHighlighter _linkHighlighter;
    private float _zoomMax;
    private boolean _isSnapActivated;
    /**
     * -1 marks a paging mode not yet resolved; getPagingMode replaces it on first read.
     */
    private int _pagingMode;
    private AVEDocumentType _documentType;
    private PageDisplay _pageDisplay;
    /**
     * Created in the constructor with this object as the event source; all notifications and
     * listener registrations go through it.
     */
    private PropertyChangeSupport _changeSupport;
    private PageTransition.TransitionType _transitionType;
    private boolean _isGuidedNavigationActivated;
    private boolean _isReadInversed;
    private boolean _isRMDetectorActivated;
    private boolean _isSubLayoutScrollBarsEnable;
    private boolean _isSubLayoutScrollBarsAlwaysVisible;
    private ReflowSettings _reflowSettings;
    private SearchSettings _searchSettings;
    private boolean _hasGlassPan;
    private int _glassPanTimeOut;
    private PageCaptionSummary _pageCaptionSummary;
    private QuizzConnectionData _quizzConnectionData;
    private WebServerControllerListener _webServerControllerListener;
    private UserData _userData;
    private boolean _isFitInBestLayout;
    private IssueData _issueData;
    private Point _previewsResolution;
    private boolean _pdfAnnotationEnabled;

    /**
     * Document type and page caption summary stay null here, so the first set of either fires an
     * event whose old value is null.
     */
    public ReaderSettings() {
        _canZoom = true;
        _zoomMax = 1.0F;
        _pageDisplay = PageDisplay.PageDisplayDefault;
        _changeSupport = new PropertyChangeSupport(this);
        _isSnapActivated = true;
        _pagingMode = -1;
        _transitionType = PageTransition.TransitionType.SCROLL;
        _isGuidedNavigationActivated = true;
        _isRMDetectorActivated = true;
        _isSubLayoutScrollBarsEnable = false;
        _isSubLayoutScrollBarsAlwaysVisible = false;
        _isFitInBestLayout = true;
        _reflowSettings = new ReflowSettings();
        _linkHighlighter = new LinkHighlighter();
        _searchSettings = new SearchSettings();
        _hasGlassPan = true;
        _glassPanTimeOut = 2000;
        _previewsResolution = null;
    }

    public synchronized void setCanZoom(boolean canZoom) {
        boolean oldValeur = _canZoom;
        _canZoom = canZoom;
        // PropertyChangeSupport fires nothing when old and new values are equal and non-null, so
        // setting the same value again notifies no listener.
        _changeSupport.firePropertyChange(ReaderSettings.Properties.CANZOOM.toString(), oldValeur, _canZoom);
    }

    public boolean canZoom() {
        return _canZoom;
    }

    public synchronized void setZoomMax(float zoomMax) {
        float oldValeur = _zoomMax;
        _zoomMax = zoomMax;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.ZOOMMAX.toString(), oldValeur, _zoomMax);
    }

    public synchronized float getZoomMax() {
        return _zoomMax;
    }

    public synchronized void setSnapActivated(boolean snapActivated) {
        boolean oldValeur = _isSnapActivated;
        _isSnapActivated = snapActivated;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.SNAPACTIVATED.toString(), oldValeur, _isSnapActivated);
    }

    public synchronized boolean isSnapActivated() {
        return _isSnapActivated;
    }

    public synchronized void setPagingMode(int pagingMode) {
        int oldValeur = _pagingMode;
        _pagingMode = pagingMode;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.PAGINGMODE.toString(), oldValeur, _pagingMode);
    }

    /**
     * Resolves the -1 marker on first read: 0 for a magazine document, 1 for any other type
     * including a null one. The result is stored back without firing an event, so a later
     * setDocumentType does not change it. For example, if this is read before the type is set to
     * Mag, it stays 1 until setPagingMode is called.
     */
    public synchronized int getPagingMode() {
        int mode = _pagingMode;
        if (mode == -1) {
            mode = 1;
            if (getDocumentType() == AVEDocumentType.AVEDocumentTypeMag) {
                mode = 0;
            }
        }
        _pagingMode = mode;

        return _pagingMode;
    }

    /**
     * Changing the document type does not reset an already resolved paging mode; it does change
     * what isFitInBestLayout returns.
     */
    public synchronized void setDocumentType(AVEDocumentType documentType) {
        AVEDocumentType oldValeur = _documentType;
        _documentType = documentType;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.DOCUMENTTYPE.toString(), oldValeur, _documentType);
    }

    public synchronized AVEDocumentType getDocumentType() {
        return _documentType;
    }

    public synchronized void setPageDisplay(PageDisplay pageDisplay) {
        PageDisplay oldValeur = _pageDisplay;
        _pageDisplay = pageDisplay;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.PAGEDISPLAY.toString(), oldValeur, _pageDisplay);
    }

    public synchronized PageDisplay getPageDisplay() {
        return _pageDisplay;
    }

    /**
     * Compares by reference against the listeners registered for all properties, so registering
     * the same listener twice still delivers each event once.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        boolean isAlreadyRegister = false;
        PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();
        for (PropertyChangeListener l : listeners) {
            if (l == listener) {
                isAlreadyRegister = true;
                break;
            }
        }

        if (isAlreadyRegister == false) {
            _changeSupport.addPropertyChangeListener(listener);
        }
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Checks only the listeners registered under this property's name; a listener also registered
     * for all properties receives this property's events twice.
     */
    public synchronized void addPropertyChangeListener(ReaderSettings.Properties propertyName, PropertyChangeListener listener) {
        boolean isAlreadyRegister = false;
        PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners(propertyName.toString());
        for (PropertyChangeListener l : listeners) {
            if (l == listener) {
                isAlreadyRegister = true;
                break;
            }
        }

        if (isAlreadyRegister == false) {
            _changeSupport.addPropertyChangeListener(propertyName.toString(), listener);
        }
    }

    /**
     * Removes only the registration made under this property name; a registration for all
     * properties stays in place.
     */
    public synchronized void removePropertyChangeListener(ReaderSettings.Properties propertyName, PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(propertyName.toString(), listener);
    }

    /**
     * Starts as SCROLL; the type is one of the PageTransition values.
     */
    public PageTransition.TransitionType getTransitionType() {
        return _transitionType;
    }

    /**
     * Fires TRANSITIONTYPE with the previous type as the old value, so listeners can compare the
     * two.
     */
    public void setTransitionType(PageTransition.TransitionType transitionType) {
        PageTransition.TransitionType oldValeur = _transitionType;
        _transitionType = transitionType;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.TRANSITIONTYPE.toString(), oldValeur, _transitionType);
    }

    public boolean isGuidedNavigationActivated() {
        return _isGuidedNavigationActivated;
    }

    /**
     * Guided navigation starts enabled; each change fires GUIDEDNAVIGATIONACTIVATED.
     */
    public void setGuidedNavigationActivated(boolean isGuidedNavigationDetectorActivated) {
        boolean oldValeur = _isGuidedNavigationActivated;
        _isGuidedNavigationActivated = isGuidedNavigationDetectorActivated;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.GUIDEDNAVIGATIONACTIVATED.toString(), oldValeur, _isGuidedNavigationActivated);
    }

    public boolean isReadInversed() {
        return _isReadInversed;
    }

    /**
     * Starts false because the field has no initializer in the constructor.
     */
    public void setReadInversed(boolean isReadInversed) {
        boolean oldValeur = _isReadInversed;
        _isReadInversed = isReadInversed;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.READINVERSED.toString(), oldValeur, _isReadInversed);
    }

    public boolean isRMDetectorActivated() {
        return _isRMDetectorActivated;
    }

    public void setRMDetectorActivated(boolean isRMDetectorActivated) {
        boolean oldValeur = _isRMDetectorActivated;
        _isRMDetectorActivated = isRMDetectorActivated;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.RMDETECTORACTIVATED.toString(), oldValeur, _isRMDetectorActivated);
    }

    public boolean isSubLayoutScrollBarsEnable() {
        return _isSubLayoutScrollBarsEnable;
    }

    /**
     * The two scroll bar flags fire no change event, so code that needs them has to read them
     * again.
     */
    public void setSubLayoutScrollBarsEnable(boolean isSublayoutScrollBarsEnable) {
        _isSubLayoutScrollBarsEnable = isSublayoutScrollBarsEnable;
    }

    public boolean isSubLayoutScrollBarsAlwaysVisible() {
        return _isSubLayoutScrollBarsAlwaysVisible;
    }

    public void setSubLayoutScrollBarsAlwaysVisible(boolean isSublayoutScrollBarsAlwaysVisible) {
        _isSubLayoutScrollBarsAlwaysVisible = isSublayoutScrollBarsAlwaysVisible;
    }

    public ReflowSettings getReflowSettings() {
        return _reflowSettings;
    }

    /**
     * Replaces the whole ReflowSettings object the constructor created; no event is fired.
     */
    public void setReflowSettings(ReflowSettings reflowSettings) {
        _reflowSettings = reflowSettings;
    }

    /**
     * Glass pan display starts enabled; no event is fired on change.
     */
    public void setDisplayGlasspan(boolean hasGlassPan) {
        _hasGlassPan = hasGlassPan;
    }

    public boolean displayGlassPan() {
        return _hasGlassPan;
    }

    /**
     * Starts at 2000.
     */
    public int getGlassPanTimeOut() {
        return _glassPanTimeOut;
    }

    public void setGlassPanTimeOut(int glassPanTimeOut) {
        _glassPanTimeOut = glassPanTimeOut;
    }

    /**
     * Always false for a PDF document, whatever the stored flag; with a null document type the
     * stored flag alone decides.
     */
    public boolean isFitInBestLayout() {
        return _isFitInBestLayout && _documentType != AVEDocumentType.AVEDocumentTypePdf;
    }

    public void setFitInBestLayout(boolean isFitInBestLayout) {
        _isFitInBestLayout = isFitInBestLayout;
    }

    /**
     * Null until set, which the constructor states explicitly.
     */
    public Point getPreviewsResolution() {
        return _previewsResolution;
    }

    public void setPreviewsResolution(Point previewsResolution) {
        _previewsResolution = previewsResolution;
    }

    /**
     * Caption summary has no default, so the getter returns null until this is called.
     */
    public synchronized void setPageCaptionSummary(PageCaptionSummary pageCaptionSummary) {
        PageCaptionSummary oldValeur = _pageCaptionSummary;
        _pageCaptionSummary = pageCaptionSummary;
        _changeSupport.firePropertyChange(ReaderSettings.Properties.PAGECAPTIONSUMMARY.toString(), oldValeur, _pageCaptionSummary);
    }

    public PageCaptionSummary getPageCaptionSummary() {
        return _pageCaptionSummary;
    }

    public LinkHighlighter getLinkHighlighter() {
        return _linkHighlighter;
    }

    /**
     * Replaces the LinkHighlighter the constructor created; no event is fired.
     */
    public void setLinkHighlighter(LinkHighlighter linkHighlighter) {
        _linkHighlighter = linkHighlighter;
    }

    /**
     * Replaces the SearchSettings the constructor created; no event is fired.
     */
    public void setSearchSettings(SearchSettings searchSettings) {
        _searchSettings = searchSettings;
    }

    public SearchSettings getSearchSettings() {
        return _searchSettings;
    }

    /**
     * Null until set; nothing in the constructor creates it.
     */
    public QuizzConnectionData getQuizzConnectionData() {
        return _quizzConnectionData;
    }

    public void setQuizzConnectionData(QuizzConnectionData _quizzConnectionData) {
        this._quizzConnectionData = _quizzConnectionData;
    }

    /**
     * Stored here only so other code can reach it; null until set.
     */
    public WebServerControllerListener getWebServerControllerListener() {
        return _webServerControllerListener;
    }

    public void setWebServerControllerListener(WebServerControllerListener webServerControllerListener) {
        _webServerControllerListener = webServerControllerListener;
    }

    public UserData getUserData() {
        return _userData;
    }

    public void setUserData(UserData userData) {
        _userData = userData;
    }

    public IssueData getIssueData() {
        return _issueData;
    }

    public void setIssueData(IssueData issueData) {
        _issueData = issueData;
    }

    /**
     * Starts false; no event is fired on change.
     */
    public void setPDFAnnotationEnabled(boolean hasEnabledPDFAnnot) {
        _pdfAnnotationEnabled = hasEnabledPDFAnnot;
    }

    public boolean isPDFAnnotationEnabled() {
        return _pdfAnnotationEnabled;
    }

    /**
     * Starts false; read through isSkipPreviews.
     */
    public void setSkipPreviews(boolean skip) {
        _skipPreviews = skip;
    }

    public boolean isSkipPreviews() {
        return _skipPreviews;
    }

    /**
     * A true value makes ignoreGlasspanPreview return true; this is separate from the glass pan
     * display flag.
     */
    public void disableGlasspanPreview(boolean disable) {
        _noGlasspanPreview = disable;
    }

    public boolean ignoreGlasspanPreview() {
        return _noGlasspanPreview;
    }

	public int getBackgroundColor() {
		return _backgroundColor;
	}

	/**
	 * Takes a packed color int like the default; no event is fired on change.
	 */
	public void setBackgroundColor(int backgroundColor) {
		this._backgroundColor = backgroundColor;
	}
}
