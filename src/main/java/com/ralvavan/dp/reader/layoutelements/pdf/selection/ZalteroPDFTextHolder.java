package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for storing the Zaltero extract.
 */
public class ZalteroPDFTextHolder {

    private String _wholeText;
    private int _textLength;
    private String _cutedText;

    public String getWholeText() {
        return _wholeText;
    }

    public void setWholeText(String wholeText) {
        _wholeText = wholeText;
    }

    private int[] _generatedIndexes;

    //Indexes of the characters whose unicode value is 0
    private List<Integer> _faultyIndexes = new ArrayList<Integer>();

    public ZalteroPDFTextHolder(int textLength, String cutedText, String wholeText) {
        this._textLength = textLength;
        this._cutedText = cutedText;
        this._wholeText = wholeText;
    }

    /**
     * Each value becomes one char by a narrowing cast, so only the low 16 bits are kept; zeros are
     * recorded in _faultyIndexes. A null array leaves the text and the faulty list unchanged.
     */
    public void setWholeText(long[] bytes) {
        if (bytes != null) {
            List<Integer> faultyIndexes = new ArrayList<Integer>();
            StringBuilder b = new StringBuilder(bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == 0) {
                    faultyIndexes.add(i);
                }
                b.append((char)bytes[i]);
            }
            this._wholeText = b.toString();
            this._faultyIndexes = faultyIndexes;
        }
    }


    public void check() {
        // Checks nothing if the long[] setter was never called with a non-null array,
        // since _faultyIndexes starts empty.
        for (int faulty: _faultyIndexes) {
            // An index equal to the length passes this test but makes charAt throw.
            if (faulty <= _wholeText.length())
                _wholeText.charAt(faulty);
        }
    }
}
