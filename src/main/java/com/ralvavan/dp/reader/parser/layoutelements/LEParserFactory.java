/*
 * Maps the XML node names of layout elements to parser classes, and builds a new parser for a
 * given node name by reflection. The static table is filled once, when the class loads.
 * getLayoutElementParser looks up the name, calls the class's public constructor that takes an
 * AVEDocument, and returns the new instance. Names not in the table fall back to UnknowLEParser. A
 * mapped class that fails to construct gives null, so callers must handle a null return.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEDefinitionParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEMenuParser;
import com.ralvavan.dp.reader.parser.layoutelements.specific.LEScrollParser;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class LEParserFactory {

    private static final String LOG_TAG = "LEParserFactory";

    /**
     * Keys are element local names and values are parser classes. Several keys may share one
     * class: "richText" and "label" both map to LETextParser. A class whose public AVEDocument
     * constructor cannot be found or run makes getLayoutElementParser return null for its key.
     */
    private static Map<String, Class<?>> slayoutElementParsers;

    static {
        slayoutElementParsers = new HashMap<String, Class<?>>();
        slayoutElementParsers.put("frame", LEFrameParser.class);
        slayoutElementParsers.put("image", LEImageParser.class);
        slayoutElementParsers.put("imageCollection", LEImageCollectionParser.class);
        slayoutElementParsers.put("pdf", LEPDFParser.class);
        slayoutElementParsers.put("actions", LEActionFrameParser.class);
        slayoutElementParsers.put("richText", LETextParser.class);
        slayoutElementParsers.put("label", LETextParser.class);
        slayoutElementParsers.put("webView", LEWebViewParser.class);
        slayoutElementParsers.put("textResizable", LETextResizableParser.class);
        slayoutElementParsers.put("video", LEVideoParser.class);
        slayoutElementParsers.put("audio", LESoundParser.class);
        slayoutElementParsers.put("animatedImage", LEAnimatedImageParser.class);
        slayoutElementParsers.put("subLayout", LESubLayoutParser.class);
        slayoutElementParsers.put("motionComposer", LEMotionComposerParser.class);
        slayoutElementParsers.put("physicsLight", LEPhysicsLightParser.class);
        slayoutElementParsers.put("simpleMaze2", LEDragNDropParser.class);
        slayoutElementParsers.put("mazePhysics", LEMazePhysicsParser.class);
        slayoutElementParsers.put("actionConcentrator", LEActionConsentratorParser.class);
        slayoutElementParsers.put("multiTrigger", LETriggerParser.class);
        slayoutElementParsers.put("draw", LEDrawParser.class);
        slayoutElementParsers.put("colorPicker", LEColorPickerParser.class);
        slayoutElementParsers.put("pageActions", LEPageActionsParser.class);
        slayoutElementParsers.put("marker", LEMarkerParser.class);
        slayoutElementParsers.put("toggleButton", LEToggleButtonParser.class);
        slayoutElementParsers.put("map", LEMapParser.class);
        slayoutElementParsers.put("imageComparator", LEImageComparatorParser.class);
        slayoutElementParsers.put("karaoke", LEKaraokeParser.class);
        slayoutElementParsers.put("pdfAudio", LEPDFAudioParser.class);
        slayoutElementParsers.put("elementQuizz", LEElementQuizzParser.class);
        slayoutElementParsers.put("quizz", LEQuizzParser.class);
        slayoutElementParsers.put("slice", LESliceParser.class);
        slayoutElementParsers.put("hideAndSeek", LEHideAndSeekParser.class);
        slayoutElementParsers.put("spotDifferences", LESpotDifferencesParser.class);
        slayoutElementParsers.put("multipleDragDrop", LEMultipleDragDropParser.class);
        slayoutElementParsers.put("menubayard", LEMenuParser.class);
        slayoutElementParsers.put("scroll", LEScrollParser.class);
        slayoutElementParsers.put("definition", LEDefinitionParser.class);
    }

    /**
     * Get the parser corresponding of the node name.
     *
     * @param aveDocument The aveDocument.
     * @param nodeName    The node's name to get the parser.
     * @return The {@link LEParser} corresponding to the node's name.
     */
    public static LEParser<? extends LayoutElementDescription> getLayoutElementParser(AVEDocument aveDocument, String nodeName) {
        LEParser<? extends LayoutElementDescription> layoutElementParser;

        // A name that is not in the table gives a null class here and takes the fallback branch
        // below.
        Class<?> clazz = slayoutElementParsers.get(nodeName);

        if (clazz != null) {
            try {
                // getConstructor finds only public constructors. If none takes exactly an
                // AVEDocument, it throws NoSuchMethodException, which the catch below handles.
                Constructor<?> constructor = clazz.getConstructor(AVEDocument.class);
                // Each call builds a new parser, so one parser instance never serves two nodes.
                // The cast is checked at runtime against the raw LEParser type.
                layoutElementParser = (LEParser<? extends LayoutElementDescription>) constructor.newInstance(aveDocument);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "Can't create element for node : " + nodeName);
                return null;
            }
        } else {
            // Unmapped names still get a parser, so parsing can go on past unknown elements; only
            // a warning is logged.
            layoutElementParser = new UnknowLEParser(aveDocument);
            Log.w(LOG_TAG, "Can't recognise LE tag " + nodeName + " defaulting to UnknowLEParser.");
        }
        return layoutElementParser;
    }
}
