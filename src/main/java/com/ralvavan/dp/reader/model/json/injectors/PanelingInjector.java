/*
 * Turns a parsed paneling model into reading motions on a document. Pages are visited in article,
 * layout and page order and paired by position with the model's spreads, so the nth page visited
 * takes the nth spread. Each matched page gets a single reading motion. Its zones come from the
 * spread's panels, or are whole-page zones when the spread has no panels. The motions are linked
 * forward and backward across pages into one chain, and pages beyond the last spread end up with
 * no reading motions.
 */
package com.ralvavan.dp.reader.model.json.injectors;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.json.paneling.PanelingBubble;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingPanel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingSpread;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationCoordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PanelingInjector
{

    /**
     * Prefix of the scene ID given to generated whole-page zones, followed by the page index. For
     * example, page index 3 gives "RZ_CREATED_FOR_FILLING_3".
     */
    private static final String READING_ZONE_NAME_CREATING_WITHOUT_MODEL = "RZ_CREATED_FOR_FILLING_";

    /**
     * Replaces the reading motions of each page with one built from the matching paneling spread.
     */
    public static void inject(AVEDocument document, PanelingModel model)
    {
        // With a null document, a null model or a null spread list, the document is left
        // untouched, including its existing reading motions.
        if (document != null && model != null)
        {
            List<PanelingSpread> spreads = model.getSpreads();
            if (spreads != null)
            {
                int panelingSpreadCount = spreads.size();
                int transformationIndex = 0;
                ReadingMotion previousRM = null;
                for (Article article : document.getArticles())
                {
                    for (Layout layout : article.getLayouts())
                    {
                        for (Page page : layout.getPages())
                        {
                            // Runs for every page before the count check, so pages with no
                            // matching spread lose any reading motions they had.
                            page.setReadingMotions(null);
                            if (transformationIndex < panelingSpreadCount)
                            {
                                ReadingMotion currentRM = new ReadingMotion();
                                // Links this motion to the previous page's motion, keeping the
                                // chain doubly linked. The first motion has no previous link and
                                // the last has no next link.
                                currentRM.setPreviousReadingMotion(previousRM);
                                if (previousRM != null)
                                {
                                    previousRM.setNextReadingMotion(currentRM);
                                }
                                currentRM.setPageID(page.getIndex());
                                currentRM.setType("712");
                                currentRM.setReadingZones(getAsReadingZoneArrayList(spreads.get(transformationIndex), page, document.isRightToLeftMode()));
                                ArrayList<ReadingMotion> motions = new ArrayList<>();
                                motions.add(currentRM);
                                page.setReadingMotions(motions);
                                // The index advances only for pages that took a spread. With 3
                                // spreads and 5 pages, pages 1 to 3 are matched and pages 4 and 5
                                // stay empty.
                                transformationIndex++;
                                previousRM = currentRM;
                            }
                        }
                    }
                }
            }
        }
    }

    // Helper
    private static final double OFFSET_FOR_FULL_PAGE_PANEL = 0.0001d;

    /**
     * Returns null for a null spread, and an empty list when the spread has no panels and the page
     * is null. Otherwise each panel becomes one zone, in the panels' order. With no panels, zones
     * covering the page are made instead: one per half of a two-page spread, and a single zone for
     * anything else.
     */
    private static ArrayList<ReadingZone> getAsReadingZoneArrayList(PanelingSpread panelingSpread, Page page, boolean isRightToLeftMode)
    {
        ArrayList<ReadingZone> result;
        if (panelingSpread != null)
        {
            List<PanelingPanel> panels = panelingSpread.getPanels();
            result = new ArrayList<>();
            if (panels != null && !panels.isEmpty())
            {
                for (PanelingPanel panel : panels)
                {
                    result.add(getAsReadingZone(panel));
                }
            }
            else if (page != null)
            {
                // No panels: fill in with reading zones covering the whole page(s)
                if (page instanceof Spread)
                {
                    Spread spread = (Spread) page;
                    if (spread.getNumberOfPages() == 2)
                    {
                        ReadingZone leftReadingZone = new ReadingZone();
                        // Zones are x, y, width and height as page fractions, inset by the offset.
                        // This one starts at 0.0001, 0.0001 and spans 0.4999 by 0.9999, so it ends
                        // at 0.5.
                        leftReadingZone.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL, OFFSET_FOR_FULL_PAGE_PANEL, 0.5 - OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL));
                        // In right-to-left mode the left half belongs to the spread's second page,
                        // so that page's index goes into the scene ID.
                        leftReadingZone.setSceneID(READING_ZONE_NAME_CREATING_WITHOUT_MODEL + ((isRightToLeftMode) ? spread.getPages().get(1).getPageIndex() : spread.getPages().get(0).getPageIndex()));
                        leftReadingZone.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);
                        ReadingZone rightReadingZone = new ReadingZone();
                        // Starts at 0.5001 and spans 0.4999, so it ends at 1.0 without overlapping
                        // the left zone.
                        rightReadingZone.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL + 0.5, OFFSET_FOR_FULL_PAGE_PANEL, 0.5 - OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL));
                        rightReadingZone.setSceneID(READING_ZONE_NAME_CREATING_WITHOUT_MODEL + ((isRightToLeftMode) ? spread.getPages().get(0).getPageIndex() : spread.getPages().get(1).getPageIndex()));
                        rightReadingZone.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);
                        // List order is the reading order: the right half comes first in
                        // right-to-left mode, the left half first otherwise.
                        if (isRightToLeftMode)
                        {
                            result.add(rightReadingZone);
                            result.add(leftReadingZone);
                        }
                        else
                        {
                            result.add(leftReadingZone);
                            result.add(rightReadingZone);
                        }
                    }
                    else
                    {
                        // A spread with any other page count gets one zone across the whole width,
                        // named after its first page.
                        ReadingZone result1 = new ReadingZone();
                        result1.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL, OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL));
                        result1.setSceneID(READING_ZONE_NAME_CREATING_WITHOUT_MODEL + spread.getPages().get(0).getPageIndex());
                        result1.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);
                        result.add(result1);
                    }
                }
                else
                {
                    ReadingZone result1 = new ReadingZone();
                    result1.setZone(new Constants.Rect(OFFSET_FOR_FULL_PAGE_PANEL, OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL, 1 - OFFSET_FOR_FULL_PAGE_PANEL));
                    result1.setSceneID(READING_ZONE_NAME_CREATING_WITHOUT_MODEL + page.getPageIndex());
                    result1.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);
                    result.add(result1);
                }
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * Copies the panel's rectangle and ID into an image zone. Bubbles whose kind is "point", in
     * any letter case, become annotations that keep their x and y as a point. Every other kind
     * becomes a shot that keeps its full rectangle. When the bubbles are null, neither shots nor
     * annotations are set.
     */
    private static ReadingZone getAsReadingZone(PanelingPanel panel)
    {
        ReadingZone result = new ReadingZone();
        Constants.Rect zone = new Constants.Rect(panel.x, panel.y, panel.width, panel.height);
        result.setZone(zone);
        result.setSceneID(panel.getId());
        result.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

        if (panel.getBubbles() != null)
        {
            List<String> shotsId = new ArrayList<>();
            Map<String, Constants.Rect> shotsRect = new HashMap<>();
            List<String> annotationsId = new ArrayList<>();
            Map<String, AnnotationCoordinate> annotationsPoint = new HashMap<>();

            for (PanelingBubble bubble : panel.getBubbles().values())
            {
                if (!bubble.getKind().equalsIgnoreCase("point"))
                {
                    // IDs go into both a list and a map, so a repeated ID appears twice in the
                    // list but only its last rectangle stays in the map.
                    shotsId.add(bubble.getId());
                    shotsRect.put(bubble.getId(), new Constants.Rect(bubble.x, bubble.y, bubble.width, bubble.height));
                }
                else
                {
                    annotationsId.add(bubble.getId());
                    annotationsPoint.put(bubble.getId(), new AnnotationCoordinate(bubble.getId(), new Constants.Point(bubble.x, bubble.y)));
                }
            }

            result.setShots(shotsId);
            result.setShotRects(shotsRect);

            result.setAnnotations(annotationsId);
            result.setAnnotationCoordinates(annotationsPoint);
        }
        return result;
    }
}
