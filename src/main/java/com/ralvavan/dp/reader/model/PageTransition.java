package com.ralvavan.dp.reader.model;

/**
 * Bean used to describe the page transition settings.
 * 
 */
public class PageTransition {

    private String _id;
    private float _duration;
    private PageTransition.TransitionType _transitionType;
    private boolean _useFade;
    private ParallaxItem _parallaxItem;

    /**
     * Possible values for the transition property.
     * 
     */
    public enum TransitionType {

        /**
         * Each constant carries the identifier used in XML; getTransitionType matches on these
         * strings, so renaming one breaks parsing of existing documents.
         */
        NONE("none"), SCROLL("scroll"), PUSH("local.typePush"), REVEAL("local.typeReveal"), MOVE_IN("local.typeMoveIn"), DISSOLVE("local.typeDissolve"), CROSSFADE("local.typeCrossFade"), FADE_THROUGH_BLACK("local.typeFadeThroughBlack"), PAGE_CURL(
                "local.typePageCurl"), PAGE_CURL_REVERSE("local.typePageCurlReverse"), FLIP("local.typeFlip");

        private String _value;

        private TransitionType(String identifier) {
            _value = identifier;
        }

        /**
         * Gets the value of the transition type of the object (identifier string).
         * 
         * @return the value used in XML (depending on the transition type).
         */
        public String getValue() {
            return this._value;
        }

        /**
         * Looks up a transition type by its XML identifier, ignoring case; returns null when no
         * value matches, including when id is null.
         */
        public static TransitionType getTransitionType(String id) {
            TransitionType result = null;
            for (TransitionType itemType : TransitionType.values()) {
                if (itemType.getValue().equalsIgnoreCase(id)) {
                    result = itemType;
                    break;
                }
            }
            return result;
        }
    }

    public enum ParallaxType {
        /**
         * The numbers are the identifiers read from documents and are not contiguous, so ordinal()
         * cannot replace getValue().
         */
        NONE(0), SIMPLE(4), DOUBLE(5), MULTIPLE(6);

        private int _value;

        private ParallaxType(int identifier) {
            _value = identifier;
        }

        public int getValue() {
            return this._value;
        }

        /**
         * Looks up a parallax type by its numeric identifier; returns null for any number not
         * listed, for example 1, 2 or 3.
         */
        public static ParallaxType getParallaxType(int id) {
            ParallaxType result = null;
            for (ParallaxType itemType : ParallaxType.values()) {
                if (itemType.getValue() == id) {
                    result = itemType;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Non-static inner class, so every instance is bound to an enclosing PageTransition and is
     * created from inside one.
     */
    public class ParallaxItem {
        private ParallaxType _type;
        private float _amplitude;

        public ParallaxItem() {
            setType(ParallaxType.NONE);
            setAmplitude(0.0f);
        }

        public ParallaxItem(ParallaxType type, float amplitude) {
            setType(type);
            setAmplitude(amplitude);
        }

        /**
         * Copies type and amplitude into a new item, so later setters on either item do not affect
         * the other.
         */
        public ParallaxItem(ParallaxItem toCopy) {
            setType(toCopy.getType());
            setAmplitude(toCopy.getAmplitude());
        }

        public ParallaxType getType() {
            return _type;
        }

        public void setType(ParallaxType type) {
            this._type = type;
        }

        public float getAmplitude() {
            return _amplitude;
        }

        public void setAmplitude(float amplitude) {
            this._amplitude = amplitude;
        }
    }

    /**
     * Builds a transition with the defaults for the given document type; see initWithDocumentType
     * for the values.
     */
    public static PageTransition getDefault(Constants.AVEDocumentType type) {
        PageTransition defaultPageTransition = new PageTransition();
        defaultPageTransition.initWithDocumentType(type);

        return defaultPageTransition;
    }

    /**
     * The duration set here is overwritten at once by the PDF defaults below, which leave it at 0.
     */
    public PageTransition() {
        this._duration = 0.7f;
        initWithDocumentType(Constants.AVEDocumentType.AVEDocumentTypePdf);
    }

    /**
     * Only the magazine and PDF types set fields; any other type leaves them as they were, so from
     * getDefault the id, type and parallax item stay null and the parallax getters and setters
     * throw.
     */
    private void initWithDocumentType(Constants.AVEDocumentType type) {
        switch (type) {
            case AVEDocumentTypeMag:
                this._id = "";
                this._duration = 0.7f;
                // Magazines default to a 0.7 second push; PDFs use scroll with no duration.
                this._transitionType = TransitionType.PUSH;
                this._useFade = false;
                this._parallaxItem = new ParallaxItem();
                break;
            case AVEDocumentTypePdf:
                this._id = "";
                this._duration = 0f;
                this._transitionType = TransitionType.SCROLL;
                this._useFade = false;
                this._parallaxItem = new ParallaxItem();
                break;
        }
    }

    /**
     * Gets the identifier string of the transition object.
     * 
     * @return A string that identifies the transition object.
     */
    public String getId() {
        return _id;
    }

    /**
     * Sets the identifier string of the transition object.
     * 
     * @param id
     *            A string that identifies the transition object.
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Gets the float value that corresponds to the duration of transition type of the object.
     * 
     * @return The duration of transition type of the object.
     */
    public float getDuration() {
        return _duration;
    }

    /**
     * Sets the float value that corresponds to the duration of transition type of the object.
     * 
     * @param duration
     *            The duration of transition type of the object.
     */
    public void setDuration(float duration) {
        this._duration = duration;
    }

    /**
     * Gets the value of the transition type of the object (identifier string).
     * 
     * @return the value used in XML (depending on the transition type).
     */
    public TransitionType getType() {
        return _transitionType;
    }

    /**
     * Sets the value of the transition type of the object (identifier string).
     * 
     * @param type
     *            The value used in XML (depending on the transition type).
     */
    public void setType(TransitionType type) {
        this._transitionType = type;
    }

    /**
     * Gets the boolean value that corresponds to the useFade property of the transition type of the object.
     * 
     * @return The useFade of the transition type of the object.
     */
    public boolean isUseFade() {
        return _useFade;
    }

    /**
     * Sets the boolean value that corresponds to the useFade property of the transition type of the object.
     * 
     * @param useFade
     *            The useFade of the transition type of the object.
     */
    public void setUseFade(boolean useFade) {
        this._useFade = useFade;
    }

    /**
     * The parallax accessors delegate to the held item and throw if setParallaxItem was given
     * null.
     */
    public ParallaxType getParallaxType() {
        return _parallaxItem.getType();
    }

    public void setParallaxType(ParallaxType parallaxType) {
        _parallaxItem.setType(parallaxType);
    }

    public float getParallaxAmplitude() {
        return _parallaxItem.getAmplitude();
    }

    public void setParallaxAmplitude(float parallaxAmplitude) {
        _parallaxItem.setAmplitude(parallaxAmplitude);
    }

    public ParallaxItem getParallaxItem() {
        return _parallaxItem;
    }

    /**
     * The item is stored by reference, not copied; later changes to it are seen by this
     * transition.
     */
    public void setParallaxItem(ParallaxItem parallaxItem) {
        this._parallaxItem = parallaxItem;
    }
}
