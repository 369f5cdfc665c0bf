package com.ralvavan.dp.reader.model.json.locales;

import java.io.Serializable;

/**
 * A language available for a title, filled by Gson from snake_case keys.
 */
public class LocalesLanguageTitle implements Serializable {

    /**
     * The language code.
     */
    private String language;

    /**
     * Is this language the original language.
     */
    private boolean origin_language;

    /**
     * The field origin_language keeps the snake_case of its JSON key, because Gson matches fields
     * by name.
     */
    @Override
    public String toString() {
        // hashCode is the identity hash here, so two equal languages print different tags.
        String desc = "LocalesLanguage" + hashCode();
        return desc + ":: language(" + language + ")" + (origin_language ? ":: Original language." : "");
    }
}
