package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Class representing a location in a digital publication. <br/>
 * The location types are defined in this class.
 */
public abstract class Location implements Cloneable {

    /**
     * The location type defined by the section number, the index in this section and the subpage index.
     */
    public static final int TYPE_PAGE_POSITION = 0;

    /**
     * The location type defined by the anchor name.
     */
    public static final int TYPE_ANCHOR = 1;

    /**
     * The location type defined by the scene ID.
     */
    public static final int TYPE_SCENE = 2;

    /**
     * The location type defined by the element ID.
     */
    public static final int TYPE_ELEMENT = 3;

    /**
     * The location type defined by the article number.
     */
    public static final int TYPE_ARTICLE = 4;

    /**
     * The reader ID, can be null.
     */
    @Nullable
    protected String _readerID;

    /**
     * The location type.
     * @see #TYPE_PAGE_POSITION
     * @see #TYPE_ANCHOR
     * @see #TYPE_SCENE
     * @see #TYPE_ELEMENT
     * @see #TYPE_ARTICLE
     */
    protected int _type;

    /**
     * This constructor is private in order to create a location with one of its subclasses.
     * @param readerID the reader ID.
     * @param type the type of the location.
     */
    private Location(@Nullable String readerID, int type) {
        // Only the nested subclasses can reach this constructor, so the set of Location kinds is
        // closed to this file and the type code always matches the subclass.
        _readerID = readerID;
        _type = type;
    }

    /**
     * Return a clone of this class except for the reader ID.
     * @param readerID the new reader ID.
     * @return the cloned instance of the current {@link Location}.
     */
    Location cloneForNewReaderID(String readerID) {
        try {
            // Object.clone gives a shallow copy, so the subclass fields (section, page, subpage or
            // the string ID) and the type are carried over unchanged and only the reader ID is
            // replaced.
            Location result = (Location) super.clone();
            result._readerID = readerID;
            return result;
        } catch (CloneNotSupportedException e) {
            // Never happens, this class implements clonable.
            throw new RuntimeException("CloneNotSupportedException shouldn't happen, Location implements Clonable.");
        }
    }

    public int getType() {
        return _type;
    }

    /**
     * Get the location's reader reference ID.
     * @return the reference ID, or {@code null}.
     */
    @Nullable
    public String getReaderID() {
        return _readerID;
    }

    /**
     * Equality is left to each subclass; none of them compares the reader ID, so the same position
     * in two different readers counts as equal.
     */
    @Override
    public abstract boolean equals(Object object);

    /**
     * Each subclass seeds its hash with its own type code, which keeps hashes consistent with
     * equals and spreads equal IDs across different kinds.
     */
    @Override
    public abstract int hashCode();

    /**
     * Position at page index (section/page/subpage) in the parent reader.
     * @see Location#TYPE_PAGE_POSITION
     */
    public static class PagePositionLocation extends Location {

        /**
         * Section index of the location.
         */
        protected int _section;

        /**
         * Page index of the location.
         */
        protected int _page;

        /**
         * Sub-page index of the location.
         */
        protected int _subpage;

        /**
         * Create a new location having this type, and given parameters.
         * @param readerID reference ID of the reader for this location (can be {@code null}).
         * @param section section index of the location.
         * @param page page index of the location.
         * @param subpage subpage index of the location.
         */
        PagePositionLocation(@Nullable String readerID, int section, int page, int subpage) {
            super(readerID, TYPE_PAGE_POSITION);

            _section = section;
            _page = page;
            _subpage = subpage;
        }

        public int getSection() {
            return _section;
        }

        public int getPage() {
            return _page;
        }

        public int getSubPage() {
            return _subpage;
        }

        @Override
        public String toString() {
            return "PagePositionLocation(" + _section + ", " + _page + ", " + _subpage + ")";
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;

            // The instanceof test already rejects null, so the null check adds nothing; the reader
            // ID is deliberately not part of the comparison.
            if (object != null && object instanceof PagePositionLocation) {
                PagePositionLocation another = (PagePositionLocation) object;
                result = getSection() == another.getSection() && getPage() == another.getPage() && getSubPage() == another.getSubPage();
            }

            return result;
        }

        @Override
        public int hashCode() {
            // Example: section 1, page 2, subpage 3 gives ((0*31+1)*31+2)*31+3 = 1026; the int
            // arithmetic may overflow and wrap, which is fine for a hash.
            int result = TYPE_PAGE_POSITION;
            // Multiply by a prime number to get fewer collisions.
            result = 31 * result + _section;
            result = 31 * result + _page;
            result = 31 * result + _subpage;
            return result;
        }
    }

    /**
     * Position at anchor defined in the parent reader.
     * @see Location#TYPE_ANCHOR
     */
    public static class AnchorLocation extends Location {

        /**
         * Name of the anchor in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        protected String _anchor;

        /**
         * Create a new location having this type, and given parameters.
         * @param readerID reference ID of the reader for this location (can be {@code null}).
         * @param anchor name of the anchor in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        AnchorLocation(@Nullable String readerID, @NonNull String anchor) {
            super(readerID, TYPE_ANCHOR);

            _anchor = anchor;
        }

        @NonNull
        public String getAnchor() {
            return _anchor;
        }

        @Override
        public String toString() {
            return "AnchorLocation(" + _anchor + ")";
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;

            // Only the anchor name is compared, so locations from different readers with the same
            // anchor are equal.
            if (object != null && object instanceof AnchorLocation) {
                AnchorLocation another = (AnchorLocation) object;
                result = getAnchor().equals(another.getAnchor());
            }

            return result;
        }

        @Override
        public int hashCode() {
            int result = TYPE_ANCHOR;
            // Multiply by a prime number to get fewer collisions.
            result = 31 * result + _anchor.hashCode();
            return result;
        }
    }

    /**
     * Position at scene defined in the parent reader.
     * @see Location#TYPE_SCENE
     */
    public static class SceneLocation extends Location {

        /**
         * ID of the scene in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        protected String _scene;

        /**
         * Create a new location having this type, and given parameters.
         * @param readerID reference ID of the reader for this location (can be {@code null}).
         * @param scene ID of the scene in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        SceneLocation(@Nullable String readerID, @NonNull String scene) {
            super(readerID, TYPE_SCENE);

            _scene = scene;
        }

        @NonNull
        public String getScene() {
            return _scene;
        }

        @Override
        public String toString() {
            return "SceneLocation(" + _scene + ")";
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;

            // Only the scene ID is compared; the reader ID is ignored.
            if (object != null && object instanceof SceneLocation) {
                SceneLocation another = (SceneLocation) object;
                result = getScene().equals(another.getScene());
            }

            return result;
        }

        @Override
        public int hashCode() {
            int result = TYPE_SCENE;
            // Multiply by a prime number to get fewer collisions.
            result = 31 * result + _scene.hashCode();
            return result;
        }
    }

    /**
     * Position at element defined in the parent reader.
     * @see Location#TYPE_ELEMENT
     */
    public static class ElementLocation extends Location {

        /**
         * ID of the element in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        protected String _element;

        /**
         * Create a new location having this type, and given parameters.
         * @param readerID reference ID of the reader for this location (can be {@code null}).
         * @param element ID of the element in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        ElementLocation(@Nullable String readerID, @NonNull String element) {
            super(readerID, TYPE_ELEMENT);

            _element = element;
        }

        @NonNull
        public String getElement() {
            return _element;
        }

        @Override
        public String toString() {
            return "ElementLocation(" + _element + ")";
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;

            // Only the element ID is compared; the reader ID is ignored.
            if (object != null && object instanceof ElementLocation) {
                ElementLocation another = (ElementLocation) object;
                result = getElement().equals(another.getElement());
            }

            return result;
        }

        @Override
        public int hashCode() {
            int result = TYPE_ELEMENT;
            // Multiply by a prime number to get fewer collisions.
            result = 31 * result + _element.hashCode();
            return result;
        }
    }

    /**
     * Position at article defined in parent Reflow Reader.
     * @see Location#TYPE_ARTICLE
     */
    public static class ArticleLocation extends Location {

        /**
         * ID of the article (number in string format) in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        protected String _article;

        /**
         * Create a new location having this type, and given parameters.
         * @param readerID reference ID of the reader for this location (can be {@code null}).
         * @param article ID of the article in the {@link com.ralvavan.dp.reader.model.AVEDocument}.
         */
        ArticleLocation(@Nullable String readerID, @NonNull String article) {
            super(readerID, TYPE_ARTICLE);

            _article = article;
        }

        @NonNull
        public String getArticle() {
            return _article;
        }

        @Override
        public String toString() {
            return "ArticleLocation(" + _article + ")";
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;

            // Only the article string is compared; the reader ID is ignored.
            if (object != null && object instanceof ArticleLocation) {
                ArticleLocation another = (ArticleLocation) object;
                result = getArticle().equals(another.getArticle());
            }

            return result;
        }

        @Override
        public int hashCode() {
            int result = TYPE_ARTICLE;
            // Multiply by a prime number to get fewer collisions.
            result = 31 * result + _article.hashCode();
            return result;
        }
    }
}
