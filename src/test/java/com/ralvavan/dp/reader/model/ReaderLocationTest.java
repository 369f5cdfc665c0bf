/*
 * Checks how reader locations are made from type codes, kind names and stored strings, and when
 * two locations count as the same. Annotations and table of contents entries rebuild their
 * location from strings. Page positions parse a "section/spread/page" value. Equality and hash
 * codes decide whether a rebuilt location finds the links a Reader keeps in maps for
 * ReaderNextgenUtil.getTargetLink.
 */
package com.ralvavan.dp.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReaderLocationTest {

    @Test
    public void kindsFromTheirIntegerAndStringForms() {
        // The type codes of sdk/LocationUtils.
        assertEquals(InternalPagePositionLocation.class, ReaderLocation.createReaderLocationFromInteger(-1).getClass());
        assertEquals(PagePositionLocation.class, ReaderLocation.createReaderLocationFromInteger(0).getClass());
        assertEquals(AnchorLocation.class, ReaderLocation.createReaderLocationFromInteger(1).getClass());
        assertEquals(SceneLocation.class, ReaderLocation.createReaderLocationFromInteger(2).getClass());
        assertEquals(ElementLocation.class, ReaderLocation.createReaderLocationFromInteger(3).getClass());
        assertEquals(ArticleLocation.class, ReaderLocation.createReaderLocationFromInteger(4).getClass());
        // A link target whose kind is known later keeps its code and its string.
        ReaderLocation placeholder = ReaderLocation.createReaderLocationFromInteger(-2);
        // Code -2 is a kind not known yet, so the value is kept as given and not parsed into a
        // typed location.
        placeholder.setLocation("scene7");
        assertEquals(-2, placeholder.getLocationType());
        assertEquals("scene7", placeholder.getLocation());

        // The stored form of an annotation: type code, value and reader as strings.
        Annotation annotation = new Annotation();
        // The annotation stores the type code as text, so "1" must give the same anchor kind as
        // createReaderLocationFromInteger(1).
        annotation.setLocationType("1");
        annotation.setLocationId("intro");
        annotation.setReaderId("mag");
        // The cast throws ClassCastException if the stored code leads to any kind other than an
        // anchor.
        AnchorLocation anchor = (AnchorLocation) annotation.getLocation();
        assertEquals("intro", anchor.getAnchorName());
        assertEquals("mag", anchor.getReaderId());

        // A table of contents entry: "section/spread/page" of type "0".
        TocContent toc = new TocContent("/doc");
        // Type "0" is a page position, so "2/5/1" is split into section 2, spread 5 and page 1.
        toc.setReaderLocation("2/5/1", "0");
        PagePositionLocation page = (PagePositionLocation) toc.getDefaultLocation();
        assertEquals(2, page.getNumSection());
        assertEquals(5, page.getNumSpread());
        assertEquals(1, page.getNumPage());
        // The parsed numbers are joined back into the same string.
        assertEquals("2/5/1", page.getLocation());

        // Kinds by name (next-gen tables of contents), by code, and an unreadable code.
        assertEquals(3, ReaderLocation.createReaderLocationFromString("element").getLocationType());
        // The capitalized name is also accepted.
        assertEquals(4, ReaderLocation.createReaderLocationFromString("Article").getLocationType());
        // A string of digits is read as a type code, not as a name.
        assertEquals(0, ReaderLocation.createReaderLocationFromString("0").getLocationType());
        // Text that is not a number falls back to -2, the same code as the link target placeholder
        // above.
        assertEquals(-2, ReaderLocation.createReaderLocationFromInteger("page?").getLocationType());
    }

    @Test
    public void pagePositionReadsMissingPartsAsZero() {
        PagePositionLocation page = new PagePositionLocation(0, 0, 0);
        // "3/null" gives section 3, while the non-numeric part and the absent page part both read
        // as 0, so the path is rebuilt as "3/0/0".
        page.setLocation("3/null");
        assertEquals(3, page.getNumSection());
        assertEquals(0, page.getNumSpread());
        assertEquals("3/0/0", page.getPath());
        // The clone has its own numbers, so setting its page to 1 leaves the original at 0.
        PagePositionLocation copy = (PagePositionLocation) page.clone();
        copy.setNumPage(1);
        assertEquals(0, page.getNumPage());
    }

    @Test
    public void equalLocationsFindTheSameLinks() {
        // Links between readers are kept in maps keyed by location: a location made again from its
        // kind and value finds them, whatever its reader id.
        ReaderLocation source = new PagePositionLocation("mag", 1, 2, 0);
        ReaderLocation target = new ArticleLocation("web", "12");
        Map<ReaderLocation, List<ReaderLocation>> links = new HashMap<ReaderLocation, List<ReaderLocation>>();
        links.put(source, new ArrayList<ReaderLocation>(Arrays.asList(target)));
        Reader mag = new Reader();
        mag.setId("mag");
        mag.setType("Mag");
        // Mag's links are filed under the id of the reader they lead to.
        mag.addLinks("web", links);
        Reader web = new Reader();
        web.setId("web");
        web.setType("webReflow");
        List<Reader> readers = Arrays.asList(mag, web);

        // This location has no reader id but equals the source, so the reader id plays no part in
        // equality or hashing.
        ReaderLocation sameSource = ReaderLocation.createReaderLocationFromInteger(0);
        sameSource.setLocation("1/2/0");
        assertEquals(source, sameSource);
        assertEquals(source.hashCode(), sameSource.hashCode());
        // The lookup returns the very target object stored in the list, not a copy.
        assertSame(target, ReaderNextgenUtil.getTargetLink(readers, mag, sameSource, Constants.ReaderType.ReaderTypeReflowNextgen));

        // Another position, or the same numbers as an internal position, is another key.
        assertNull(ReaderNextgenUtil.getTargetLink(readers, mag, new PagePositionLocation(1, 2, 1), Constants.ReaderType.ReaderTypeReflowNextgen));
        // The same numbers under code -1 are a different kind, so this is neither equal to the
        // source nor a key of the map.
        ReaderLocation internal = new InternalPagePositionLocation("mag", 1, 2, 0);
        assertNotEquals(source, internal);
        assertFalse(links.containsKey(internal));
        // A clone is equal to the source and hashes the same, so it finds the entry.
        assertTrue(links.containsKey(source.clone()));
    }
}
