package com.ralvavan.dp.reader.model.fanga;

import android.graphics.Typeface;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines available datas for fanga ui settings.<br />
 * <ul>
 *     <li>{@link #MASK_ENABLED MASK_ENABLED} (boolean) - (Default value - <b>true</b> - available values <b>[true | false]</b>) <br />Defines whether panels darker background has to be shown or no.</li>
 *     <li>{@link #MASK_COLOR MASK_COLOR} (int) - (Default value - <b>0</b> <br />Defines the overlay in the background of the slices for balloons. Leave 0 to get no overlay (full transparent).</li>
 *     <li>{@link #PANELING_FILE_PATH PANELING_FILE_PATH} (string) <br />Defines the path to paneling file to use to retrieve paneling informations</li>
 *     <li>{@link #LOCALES_FILE_PATH LOCALES_FILE_PATH} (string) <br />Defines the path to locales file to use to retrieve available languages for translation.</li>
 *     <li>{@link #TRANSLATION_FILE_PATH TRANSLATION_FILE_PATH} (string) <br />Defines path to translation file. This file includes translations for each language available in locale file</li>
 *     <li>{@link #TRANSLATION_LANGUAGE_ID TRANSLATION_LANGUAGE_ID} (string) <br />Defines language ID to be used to translate texts</li>
 *     <li>{@link #FONT_FILES FONT_FILES}(Map<String, Typeface>) <br />Contains font files that will be used for translations.</li>
 * </ul>
 *
 */
public class ComicsSettings implements Parcelable {

    /**
     * Tag differs from the class name; log filters must use this value.
     */
    private static final String LOG_TAG = "FangaSettings";

    /**
     * Fields are public and mutable; only the path, language and mask fields survive parceling,
     * loaded typefaces do not.
     */
    public boolean MASK_ENABLED = true;
    public int     MASK_COLOR   = 0;

    public String PANELING_FILE_PATH = null;
    public String LOCALES_FILE_PATH  = null;

    public String TRANSLATION_FILE_PATH      = null;
    public String TRANSLATION_LANGUAGE_ID    = null;

    public Map<String, String>   FONT_FILES_PATH = null;
    public Map<String, Typeface> FONT_FILES      = null;

    /**
     * Construct settings from locales, paneling files & translations.
     *
     * @param locales
     * @param paneling
     * @param translation
     * @param languageId
     * @param fontpaths
     *
     */
    public ComicsSettings(@NonNull String locales,
                          @NonNull String paneling,
                          @Nullable String translation,
                          @NonNull String languageId,
                          @NonNull Map<String, String> fontpaths) {

        // Each path is kept only if a file exists there, otherwise the field ends null, so callers
        // must null-check after construction.
        initLocalesFile(locales);
        initPanelingFile(paneling);
        initTranslationFile(translation);
        initCurrentLanguage(languageId);
        initFonts(fontpaths);
    }

    /**
     * Read order must match writeToParcel exactly: locales, paneling, translation, language, font
     * map, mask flag, mask color.
     */
    public ComicsSettings(@NonNull Parcel in) {
        LOCALES_FILE_PATH = in.readString();
        PANELING_FILE_PATH = in.readString();
        TRANSLATION_FILE_PATH = in.readString();
        TRANSLATION_LANGUAGE_ID = in.readString();
        FONT_FILES_PATH = new HashMap<>();
        in.readMap(FONT_FILES_PATH, String.class.getClassLoader());
        MASK_ENABLED = in.readInt() != 0;
        MASK_COLOR = in.readInt();

        // Typefaces are rebuilt from paths on unparceling, so a font file deleted meanwhile is
        // silently dropped.
        initLocalesFile(LOCALES_FILE_PATH);
        initPanelingFile(PANELING_FILE_PATH);
        initTranslationFile(TRANSLATION_FILE_PATH);
        initCurrentLanguage(TRANSLATION_LANGUAGE_ID);
        initFonts(FONT_FILES_PATH);
    }

    private void initPanelingFile(@NonNull String panelingFile) {
        // This default is immediately overwritten by the argument, so a null argument leaves the
        // path null.
        PANELING_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/paneling.json";
        PANELING_FILE_PATH = panelingFile;
        if (PANELING_FILE_PATH != null) {
            Log.i(LOG_TAG, "Checking file " + PANELING_FILE_PATH + " as paneling file...");
            File file = new File(PANELING_FILE_PATH);
            if (!file.exists()) {
                Log.i(LOG_TAG, "File " + PANELING_FILE_PATH + " not found as paneling file, setting null value.");
                PANELING_FILE_PATH = null;
            } else {
                Log.i(LOG_TAG, "File " + PANELING_FILE_PATH + " found as paneling file (" + file + ").");
            }
        }
    }

    private void initLocalesFile(@NonNull String localesFile) {
        // This default is immediately overwritten by the argument, so a null argument leaves the
        // path null.
        LOCALES_FILE_PATH = Environment.getExternalStorageDirectory() + "/FangaAssets/locales.json";
        LOCALES_FILE_PATH = localesFile;
        if (LOCALES_FILE_PATH != null) {
            Log.i(LOG_TAG, "Checking file " + LOCALES_FILE_PATH + " as available locales file...");
            File file = new File(LOCALES_FILE_PATH);
            if (!file.exists()) {
                Log.i(LOG_TAG, "File " + LOCALES_FILE_PATH + " not found as available locales file, setting null value.");
                LOCALES_FILE_PATH = null;
            } else {
                Log.i(LOG_TAG, "File " + LOCALES_FILE_PATH + " found as available locales file (" + file + ").");
            }
        }
    }

    private void initTranslationFile(@Nullable String translationFile) {
        TRANSLATION_FILE_PATH = translationFile;
        if (TRANSLATION_FILE_PATH != null) {
            Log.i(LOG_TAG, "Checking file " + TRANSLATION_FILE_PATH + " as translation file...");
            File file = new File(TRANSLATION_FILE_PATH);
            if (!file.exists()) {
                Log.i(LOG_TAG, "File " + TRANSLATION_FILE_PATH + " not found as translation file, setting null value.");
                TRANSLATION_FILE_PATH = null;
            } else {
                Log.i(LOG_TAG, "File " + TRANSLATION_FILE_PATH + " found as translation file (" + file + ").");
            }
        }
    }

    /**
     * Stored without validation; may be null when coming from a parcel.
     */
    private void initCurrentLanguage(String languageId) {
        TRANSLATION_LANGUAGE_ID = languageId;
    }

    private void initFonts(@NonNull Map<String, String> fonts) {
        // With a null or empty map, FONT_FILES_PATH keeps its prior value and FONT_FILES stays
        // null, so writeToParcel may write a null map.
        if (fonts != null && !fonts.isEmpty()) {
            FONT_FILES_PATH = fonts;
            FONT_FILES = new HashMap<>();
            for (String fontId : fonts.keySet()) {
                checkFont(fontId, fonts.get(fontId));
            }
        }
    }

    /**
     * A missing file is logged and skipped, so FONT_FILES can hold fewer entries than
     * FONT_FILES_PATH.
     */
    private void checkFont(String fontId, String fontFile) {
        Log.i(LOG_TAG, "Checking file " + fontFile + " as font file...");
        File file = new File(fontFile);
        if (!file.exists()) {
            Log.i(LOG_TAG, "File " + fontFile + " not found as font file, setting null value.");
        } else {
            Log.i(LOG_TAG, "File " + fontFile + " found as font file (" + file + ").");
            // Typeface.createFromFile can still throw for an existing file that is not a valid
            // font.
            FONT_FILES.put(fontId, Typeface.createFromFile(fontFile));
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(LOCALES_FILE_PATH);
        dest.writeString(PANELING_FILE_PATH);
        dest.writeString(TRANSLATION_FILE_PATH);
        dest.writeString(TRANSLATION_LANGUAGE_ID);
        // A null map is written when no fonts were given; readMap then fills the fresh HashMap
        // with nothing.
        dest.writeMap(FONT_FILES_PATH);
        dest.writeInt(MASK_ENABLED ? 1 : 0);
        dest.writeInt(MASK_COLOR);
    }

    public static final Parcelable.Creator<ComicsSettings> CREATOR = new Parcelable.Creator<ComicsSettings>() {

        @Override
        public ComicsSettings createFromParcel(Parcel source) {
            return new ComicsSettings(source);
        }

        @Override
        public ComicsSettings[] newArray(int size) {
            return new ComicsSettings[size];
        }
    };


}
