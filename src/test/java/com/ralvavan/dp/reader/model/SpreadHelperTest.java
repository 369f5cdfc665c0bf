package com.ralvavan.dp.reader.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpreadHelperTest {

    /**
     * Page indexes are set as strings; null leaves a page with no index.
     */
    private static Page page(String globalIndex, String name) {
        Page page = new Page();
        page.setPageIndex(globalIndex);
        page.setName(name);
        return page;
    }

    @Test
    public void captionsAndIndexesOfTheSpreadPages() {
        ReaderSettings settings = new ReaderSettings();
        Spread spread = new Spread();
        spread.getPages().add(page("4", "iv"));
        spread.getPages().add(page("5", "v"));
        spread.setReaderSettings(settings);

        // The spread joins its pages' values; each page is found again at its index in the spread.
        assertEquals(5, SpreadHelper.getPageIndex(spread, 1));
        assertEquals("5", SpreadHelper.getPageCaptionForDisplay(spread, 0));
        assertEquals(Arrays.asList("5", "6"), SpreadHelper.getPagesDisplay(spread));
        assertEquals("5-6", SpreadHelper.getPageCaptionForDisplay(spread));

        // Documents that caption their pages by name.
        settings.setPageCaptionSummary(Constants.PageCaptionSummary.PageName);
        assertEquals("v", SpreadHelper.getPageCaptionForDisplay(spread, 1));
        assertEquals("iv-v", SpreadHelper.getPageCaptionForDisplay(spread));
    }

    @Test
    public void singlePagesAndMissingValues() {
        // A page alone answers for any index in its spread; a page without index has no caption.
        assertEquals(7, SpreadHelper.getPageIndex(page("7", null), 1));
        // A page with no index answers -1, and its caption is empty.
        assertEquals(-1, SpreadHelper.getPageIndex(page(null, null), 0));
        assertEquals("", SpreadHelper.getPageCaptionForDisplay(page(null, null), 0));
        // A trailing ";" adds no empty entry; null gives an empty list, not null.
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), SpreadHelper.splitString("a.jpg;b.jpg;"));
        assertEquals(0, SpreadHelper.splitString(null).size());
    }
}
