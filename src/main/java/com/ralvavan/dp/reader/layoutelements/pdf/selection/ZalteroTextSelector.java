/*
 * Starts or extends a text selection from a pointer position. A chain of finders maps the position
 * to a character index, and the excerpt grows by whole words or by single characters in the given
 * direction. A chain of polishers then adjusts its bounds, and its text is refreshed from the
 * document helper. The selector acts as both finder and polisher by delegating to its two lists.
 * Each list starts with one built-in entry and accepts more through addFinder and addPolisher.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ZalteroTextSelector implements PDFTextSelector {

    /**
     * Only stored and returned; select does not read it.
     */
    private DisplayContext _context;
    private PDFTextHelper _zalteroDocument;
    private List<SelectionPolisher> _polishers;
    private List<SelectionFinder> _finders;

    public ZalteroTextSelector(PDFTextHelper zalteroDocument, DisplayContext context) {
        this._zalteroDocument = zalteroDocument;
        this._context = context;
        this.init();
    }

    private void init() {
        _polishers = new ArrayList<SelectionPolisher>();
        // Collapses an inverted excerpt onto its anchor. Moving forward with end 12 before start
        // 15 sets the end to 15; moving backward with start 20 after end 18 sets the start to 18.
        _polishers.add(new SelectionPolisher() {
            @Override
            public void polish(SelectStrategy strategy, TextExcerpt excerpt, SelectionDirection direction, PDFTextHelper helper) {
                if (excerpt == null)
                    return;

                if (direction == SelectionDirection.FORWARD && excerpt.getEndIndex() < excerpt.getStartIndex()) {
                    excerpt.setEndIndex(excerpt.getStartIndex());
                }

                if (direction == SelectionDirection.BACKWARD && excerpt.getStartIndex() > excerpt.getEndIndex()) {
                    excerpt.setStartIndex(excerpt.getEndIndex());
                }
            }
        });

        _finders = new ArrayList<SelectionFinder>();
        _finders.add(new SelectionFinder() {
            @Override
            public int getIndex(TextExcerpt excerpt, PointF devicePosition, SelectionDirection direction, PDFTextHelper helper) {
                // The position is copied, so the caller's point is unchanged even if the helper
                // alters its argument.
                PointF copiePosition = new PointF(devicePosition.x, devicePosition.y);
                return helper.getCharIndex(copiePosition);
            }
        });
    }

    @Override
    public void setContext(DisplayContext dc) {
        this._context = dc;
    }

    @Override
    public void addPolisher(SelectionPolisher polisher) {
        _polishers.add(polisher);
    }

    @Override
    public void addFinder(SelectionFinder finder) {
        _finders.add(finder);
    }

    public DisplayContext getContext() {
        return _context;
    }

    @Override
    public int getIndex(TextExcerpt excerpt, PointF devicePosition, SelectionDirection direction, PDFTextHelper helper) {
        int index;
        // Finders run in insertion order and the first non-negative index wins, so the built-in
        // finder takes precedence over any finder added later.
        for (SelectionFinder sf : _finders) {
            index = sf.getIndex(excerpt, devicePosition, direction, helper);
            if (index >= 0)
                return index;
        }
        return -1;
    }

    @Override
    public void polish(SelectStrategy strategy, TextExcerpt excerpt, SelectionDirection direction, PDFTextHelper helper) {
        for (SelectionPolisher sp: _polishers ) {
            sp.polish(strategy, excerpt, direction, helper);
        }
    }

    public TextExcerpt select(SelectStrategy strategy, PointF position, SelectionDirection direction) {
        // Starts a fresh selection with no prior excerpt.
        return select(strategy, position, null, direction);
    }

    @Override
    public TextExcerpt select(SelectStrategy strategy, PointF position, TextExcerpt excerpt, SelectionDirection direction) {
        int index = getIndex(excerpt, position, direction, _zalteroDocument);
        // When no finder yields an index, the excerpt is returned unchanged, possibly null.
        if (index < 0)
            return excerpt;

        // A fresh excerpt becomes the whole word at the index; otherwise only the moving end takes
        // the word's matching bound. For example, moving forward with excerpt 5..9 and word 14..18
        // gives 5..18.
        if (strategy == SelectStrategy.WORD) {
            if (excerpt == null) {
                excerpt = _zalteroDocument.getWord(index);
            } else {
                TextExcerpt wordAtIndex = _zalteroDocument.getWord(index);
                if (wordAtIndex == null)
                    return excerpt;
                if (direction == SelectionDirection.FORWARD)
                    excerpt.setEndIndex(wordAtIndex.getEndIndex());
                else {
                    excerpt.setStartIndex(wordAtIndex.getStartIndex());
                }
            }
        } else { // STRICT
            if (excerpt == null) {
                // A strict selection starts as a one-character excerpt at the index.
                excerpt = new ZalteroTextExcerpt(index, index, _zalteroDocument.getText(index, 1));
            } else {
                if (direction == SelectionDirection.FORWARD) {
                    excerpt.setEndIndex(index);
                } else {
                    excerpt.setStartIndex(index);
                }
            }
        }

        // getWord can return null for a fresh word selection, and that null is returned as is.
        if (excerpt == null) return null;
        // Polishing runs before the text refresh, so the stored string matches the final adjusted
        // bounds.
        polish(strategy, excerpt, direction, _zalteroDocument);
        excerpt.setExcerpt(_zalteroDocument.getText(excerpt.getStartIndex(), excerpt.getLength()));

        return excerpt;
    }
}
