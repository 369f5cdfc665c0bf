/*
 * One spread's translation bubbles, held in a map keyed by bubble id; the spread deserializer
 * builds it through the map constructor.
 */
package com.ralvavan.dp.reader.model.json.translation;

import java.util.Map;

public class TranslationSpread {

    private static final String LOG_TAG = "TranslationSpread";

    private Map<String, TranslationBubble> bubbles;

    public TranslationSpread(Map<String, TranslationBubble> bubbles) {
        this.bubbles = bubbles;
    }

    public Map<String, TranslationBubble> getBubbles() {
        return bubbles;
    }

    public void setBubbles(Map<String, TranslationBubble> bubbles) {
        this.bubbles = bubbles;
    }

    @Override
    public String toString() {
        String desc = LOG_TAG + hashCode();

        // A null map, which an empty spread object produces, is reported as zero bubbles.
        if (bubbles != null) {
            desc += ":: bubblesCount(" + bubbles.size() + ")";
        }
        else {
            desc += ":: bubblesCount(0)";
        }

        return desc;
    }
}
