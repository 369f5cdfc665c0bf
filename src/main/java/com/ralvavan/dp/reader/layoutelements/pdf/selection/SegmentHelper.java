package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Runs of characters of a PDF page's text, as the text helpers give them for a region of the page.
 */
public class SegmentHelper {

    /**
     * A run of characters: the index of its first character in the page's text, and how many there are.
     */
    public static class Segment {
        private final int _index;
        private final int _length;

        /**
         * Both values are fixed at construction; the index is an offset into the page's text, and
         * length counts characters.
         */
        public Segment(int index, int length) {
            _index = index;
            _length = length;
        }

        public int getIndex() {
            return _index;
        }

        public int getLength() {
            return _length;
        }
    }
}
