package com.ralvavan.dp.reader.glasspane;

import com.ralvavan.dp.reader.layoutelements.translation.ComicsAnnotationListener;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.List;
import java.util.Map;

/**
 * Holds the navigation state of the annotation overlay: the ordered annotation ids, which one is
 * selected, optional first and last bounds that cap navigation, and the translations keyed by id.
 * Nothing is copied; the list and map are kept by reference.
 */
public class ComicsAnnotationData {

    /**
     * Selected annotation id
     */
    private String _selectedAnnotationId;

    /**
     * List of annotations ids
     */
    private List<String> _annotations;

    /**
     * List of annotations translations
     */
    private Map<String,AnnotationTranslation> _annotationTranslations;

    /**
     * It is RTL mode
     */
    private boolean _isRightToLeftMode;

    /**
     * The selected annotation number in comic book mode
     */
    private int _selectedAnnotationNumber;

    /**
     * The first annotation
     */
    private String _firstAnnotation;

    /**
     * The last annotation
     */
    private String _lastAnnotation;
    /**
     * The annotation listener
     */
    private ComicsAnnotationListener _listener;

    /**
     * Construct an empty ComicsAnnotationData
     */
    public ComicsAnnotationData() {
    }

    /**
     * Construct a ComicsAnnotationData with data
     *
     * @param selectedAnnotationId          The selected annotation id
     * @param annotations                   The list of annotations ids
     * @param annotationTranslation         The annotation translations
     */
    public ComicsAnnotationData(String selectedAnnotationId, List<String> annotations, Map<String,AnnotationTranslation> annotationTranslation) {
        _selectedAnnotationId = selectedAnnotationId;
        // The list is kept as given, so later changes by the caller are seen by nextAnnotationId
        // and previousAnnotationId.
        _annotations = annotations;
        _annotationTranslations = annotationTranslation;
    }

    /**
     * Construct a ComicsAnnotationData with data
     *
     * @param selectedAnnotationId          The selected annotation id
     * @param annotations                   The list of annotations ids
     * @param annotationTranslation         The annotation translations
     * @param isRTLMode                     The RTL mode
     */
    public ComicsAnnotationData(String selectedAnnotationId, List<String> annotations, Map<String,AnnotationTranslation> annotationTranslation, boolean isRTLMode) {
        _selectedAnnotationId = selectedAnnotationId;
        _annotations = annotations;
        _annotationTranslations = annotationTranslation;
        _isRightToLeftMode = isRTLMode;
    }

    /**
     * Gets the selected annotation id
     *
     * @return The selected annotation id
     */
    public String getSelectedAnnotationId() {
        return _selectedAnnotationId;
    }

    /**
     * Sets the selected annotation id
     *
     * @param selectedAnnotationId The selected annotation id
     */
    public void setSelectedAnnotationId(String selectedAnnotationId) {
        _selectedAnnotationId = selectedAnnotationId;
    }

    /**
     * Gets the selected annotation number in comic book mode
     *
     * @return The selected annotation number in comic book mode
     */
    public int getSelectedAnnotationNumber() {
        return _selectedAnnotationNumber;
    }

    /**
     * Sets the selected annotation number
     *
     * @param selectedAnnotationNumber The selected annotation number
     */
    public void setSelectedAnnotationNumber(int selectedAnnotationNumber) {
        _selectedAnnotationNumber = selectedAnnotationNumber;
    }

    /**
     * Gets the list of annotations translations
     *
     * @return The list of annotations translations
     */
    public Map<String,AnnotationTranslation> getAnnotationTranslations() {
        return _annotationTranslations;
    }

    /**
     * Sets the list of annotations translations
     *
     * @param annotationTranslations The list of annotations translations
     */
    public void setAnnotationTranslations(Map<String,AnnotationTranslation> annotationTranslations) {
        _annotationTranslations = annotationTranslations;
    }

    /**
     * Gets the list of annotations ids
     *
     * @return The list of annotations ids
     */
    public List<String> getAnnotations() {
        return _annotations;
    }

    /**
     * Sets the list of annotations ids
     *
     * @param annotations The list of annotations ids
     */
    public void setAnnotations(List<String> annotations) {
        _annotations = annotations;
    }

    /**
     * It is RTL mode
     *
     * @return true if it is RTL mode
     */
    public boolean isRightToLeftMode() {
        return _isRightToLeftMode;
    }

    /**
     * Sets the RTL mode
     *
     * @param righToLeftMode The RTL mode
     */
    public void setIsRightToLeftMode(boolean righToLeftMode) {
        _isRightToLeftMode = righToLeftMode;
    }

    /**
     * Is the first annotation
     *
     * @return true if it is the first annotation
     */
    public boolean isFirstAnnotation(String annotationId) {
        // Throws NullPointerException when annotationId is null; a null _firstAnnotation just
        // gives false.
        return annotationId.equals(_firstAnnotation);
    }

    /**
     * Is the last annotation
     *
     * @return true if it is the last annotation
     */
    public boolean isLastAnnotation(String annotationId) {
        // Throws NullPointerException when annotationId is null; a null _lastAnnotation just gives
        // false.
        return annotationId.equals(_lastAnnotation);
    }

    /**
     * The listener of the annotations
     *
     * @return The listener of the annotations
     */
    public ComicsAnnotationListener getListener() {
        return _listener;
    }

    /**
     * Sets the listener of the annotations
     *
     * @param listener The listener of the annotations
     */
    public void setListener(ComicsAnnotationListener listener) {
        _listener = listener;
    }

    /**
     * Get the next annotation id
     *
     * @return The next annotation id
     */
    public String nextAnnotationId() {
        // Throws NullPointerException if no list was set; an unknown or null selection gives -1
        // and so null below.
        int index = _annotations.indexOf(_selectedAnnotationId);

        // Stops at the end of the list or at the id set as last annotation, whichever comes first.
        // For example, with ids [a, b, c], a selected and last set to "a", the result is null
        // rather than "b".
        if (index >= 0 && index + 1 < _annotations.size() && !isLastAnnotation(_selectedAnnotationId)) {
            return _annotations.get(index + 1);
        }

        return null;
    }

    /**
     * Get the Previous annotation id
     *
     * @return The Previous annotation id
     */
    public String previousAnnotationId() {
        // Throws NullPointerException if no list was set; index -1 or 0 both give null.
        int index = _annotations.indexOf(_selectedAnnotationId);

        // index > 0 keeps get(index - 1) in range, and the first-annotation bound stops navigation
        // before the list start is reached.
        if (index > 0 && !isFirstAnnotation(_selectedAnnotationId)) {
            return _annotations.get(index - 1);
        }

        return null;
    }

    /**
     * Set the first annotation
     *
     * @param firstAnnotation The first annotation id
     */
    public void setFirstAnnotation(String firstAnnotation) {
        _firstAnnotation = firstAnnotation;
    }

    /**
     * Get the first annotation
     *
     * @return The first annotation id
     */
    public String getFirstAnnotation() {
        return _firstAnnotation;
    }

    /**
     * Set the last annotation
     *
     * @param lastAnnotation The last annotation id
     */
    public void setLastAnnotation(String lastAnnotation) {
        _lastAnnotation = lastAnnotation;
    }

    /**
     * Get the last annotation
     *
     * @return The last annotation id
     */
    public String getLastAnnotation() {
        return _lastAnnotation;
    }

}
