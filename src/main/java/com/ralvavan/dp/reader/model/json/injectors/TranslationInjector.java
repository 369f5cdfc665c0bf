/*
 * Copies translated bubble texts onto the reading zones that the paneling injector built. Pages
 * are walked in the same article, layout and page order, and the nth page is paired with the nth
 * translation spread, matching how paneling spreads were assigned. Nothing is injected unless the
 * translation and paneling models share an issue ID and a spread count. For each zone of a page's
 * first reading motion, the zone's annotation IDs are looked up in the spread's bubble map, and
 * the matches are stored as the zone's annotation translations.
 */
package com.ralvavan.dp.reader.model.json.injectors;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingSpread;
import com.ralvavan.dp.reader.model.json.translation.TranslationBubble;
import com.ralvavan.dp.reader.model.json.translation.TranslationModel;
import com.ralvavan.dp.reader.model.json.translation.TranslationSpread;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TranslationInjector
{
    private static final String LOG_TAG = "TranslationInjector";

    /**
     * Attaches the translated bubble texts to the annotations of the reading zones built from the paneling model.
     */
    public static void injectTranslationAnnotations(AVEDocument document, String translationFilePath, TranslationModel model, PanelingModel panelingModel)
    {

        // A null or empty path, or a null paneling model, makes the call do nothing, with no log
        // entry. The translation model itself must be non-null, because it is read right away.
        if (translationFilePath != null && translationFilePath.length() > 0 && panelingModel != null)
        {
            if (model.getCloudIssueId().equals(panelingModel.getCloud_issue_id()))
            {
                List<TranslationSpread> spreads = model.getSpreads();
                List<PanelingSpread> pSpreads = panelingModel.getSpreads();

                // Different spread counts are refused outright. If either list is null, no count
                // check happens and the next branch also does nothing.
                if (spreads != null && pSpreads != null && spreads.size() != pSpreads.size())
                {
                    Log.e(LOG_TAG, "inject::Invalid models : different spreads count.");

                }
                else if (spreads != null && pSpreads != null && document != null)
                {
                    int spreadsCount = spreads.size();
                    int transformationIndex = 0;
                    for (Article article : document.getArticles())
                    {
                        for (Layout layout : article.getLayouts())
                        {
                            for (Page page : layout.getPages())
                            {
                                // The index moves for every page below the spread count, even when
                                // the page is skipped for lacking motions or bubbles. This keeps
                                // later pages paired with the right spread.
                                if (transformationIndex < spreadsCount)
                                {
                                    List<ReadingMotion> readingMotions = page.getReadingMotions();
                                    TranslationSpread translationSpread = spreads.get(transformationIndex);
                                    Map<String, TranslationBubble> translationBubbleMap = translationSpread.getBubbles();
                                    if (readingMotions != null && !readingMotions.isEmpty() && translationBubbleMap != null && !translationBubbleMap.isEmpty())
                                    {
                                        // Only the first reading motion is used; the paneling
                                        // injector puts exactly one on each matched page.
                                        ReadingMotion readingMotion = readingMotions.get(0);
                                        List<ReadingZone> readingZones = readingMotion.getReadingZones();
                                        if (readingZones != null && !readingZones.isEmpty())
                                        {
                                            for (ReadingZone readingZone : readingZones)
                                            {
                                                Map<String, AnnotationTranslation> annotationTranslations = new HashMap<>();
                                                // These are the IDs of the "point" bubbles that the
                                                // paneling injector recorded as annotations, matched
                                                // here by ID against the translation bubbles.
                                                List<String> shots = readingZone.getAnnotations();
                                                if (shots != null && !shots.isEmpty())
                                                {
                                                    for (String shot : shots)
                                                    {
                                                        TranslationBubble bubble = translationBubbleMap.get(shot);
                                                        // Annotation IDs with no translated bubble are
                                                        // skipped, so the map may hold fewer entries than
                                                        // the list.
                                                        if (bubble != null)
                                                        {
                                                            annotationTranslations.put(shot, getTranslationAnnotation(bubble));
                                                        }
                                                    }
                                                }
                                                // Set on every zone, even when the map is empty,
                                                // replacing any translations stored earlier.
                                                readingZone.setAnnotationTranslations(annotationTranslations);
                                            }
                                        }
                                    }
                                    transformationIndex++;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                Log.e(LOG_TAG, "inject::using models from different issues. Issues are " + model.getCloudIssueId() + " | " + panelingModel.getCloud_issue_id());
            }
        }
    }

    /**
     * Keeps only the bubble's ID and text.
     */
    private static AnnotationTranslation getTranslationAnnotation(TranslationBubble translationBubble)
    {
        return new AnnotationTranslation(translationBubble.getId(), translationBubble.getText());
    }
}
