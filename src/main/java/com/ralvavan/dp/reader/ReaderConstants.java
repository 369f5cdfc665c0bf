/*
 * Compile-time switches for the reader, plus fixed version strings and an annotation default.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;

public class ReaderConstants {
    /**
     * Follows the engine's debug mode, so the debug bar can't be switched separately from it.
     */
    public static final boolean DEBUG_BAR = ReaderEngineConstants.DEBUG_MODE;
    /**
     * These fixed false values turn their features off unless the source is changed.
     */
    public static final boolean ANNOTATION_BAR = false;

    public static final boolean FORCE_GLASSPANE = false;
    public static final boolean FORCE_CLIP_GESTURE = false;
    public static final boolean FORCE_ANIMATION_FRAME = false;

    public static final String VERSION_NAME = "1.5.4";
    public static final String VERSION_CODE = "5";

    public static final boolean ENABLE_ANNOTATION_DEFAULT_VALUE = false;
}
