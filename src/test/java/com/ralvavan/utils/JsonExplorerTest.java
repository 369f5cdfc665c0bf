/*
 * Checks that push extras become a message, a content flag and an issue id, and that JsonExplorer
 * lookups fall back to the caller's default when the text isn't JSON, an index is out of range or
 * a value has the wrong type.
 */
package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.kioskwidgets.push.PushData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * A push from the backend carries its message as JSON under "aps"; PushData reads it through
 * JsonExplorer, which gives defaults for whatever is missing or malformed.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonExplorerTest {

    @Test
    public void pushMessageIsReadFromTheApsJson() {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("aps", "{\"alert\":\"New issue out\",\"content-available\":1}");
        // The id is padded with spaces, and the assertion below expects it back without them.
        extra.put("issueId", " 42 ");

        PushData pushData = PushData.from(extra);

        assertEquals("New issue out", pushData.getMessage());
        // content-available holds the number 1, yet isContentAvailable is expected to report true.
        assertTrue(pushData.isContentAvailable());
        assertEquals("42", pushData.getIssueId());
    }

    @Test
    public void missingOrMalformedPathsGiveTheDefaults() {
        assertNull(new JsonExplorer("{not json").optString("alert", null));
        assertFalse(new JsonExplorer("{\"alert\":{}}").optBoolean("alert", false));
        // Index 3 of a one-element array gives the default "", while index 0 below reaches the
        // object.
        assertEquals("", new JsonExplorer("[{\"t\":\"x\"}]").find(3).optString("t", ""));
        assertEquals("x", new JsonExplorer("[{\"t\":\"x\"}]").find(0).optString("t", ""));
        // The value under "7" is an object, not an array, so findArray is expected to leave no
        // current element.
        assertNull(new JsonExplorer("{\"7\":{}}").findArray("7").getCurrentJsonElement());
        assertEquals(2, new JsonExplorer("{\"7\":[1,2]}").findArray("7").getCurrentJsonElement().getAsJsonArray().size());
    }
}
