package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Class containing spot the differences specific properties
 */
public class LESpotDifferencesDescription extends LEWithHiddenThingsDescription {

    /**
     * Never read or written in the code here, so it stays false.
     */
    private boolean _shouldFindInOrder;
    private String _diffCountReference;

    /**
     * Suffixes kept as public constants for building derived element ids.
     */
    public static final String LAYOUT_SUFFIX = "-LAYOUT";
    public static final String CLONE_SUFFIX = "-CLONE";

    public LESpotDifferencesDescription() {
    }

    /**
     * Sets the diffCount reference.
     */
    public void setDiffCountReference(String diffCountReference) {
        this._diffCountReference = diffCountReference;
    }

    /**
     * Gets the diffCount reference.
     */
    public String getDiffCountReference() {
        return this._diffCountReference;
    }

}
