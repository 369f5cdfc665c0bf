/*
 * Builds ObjectCriteria from QueryConditions and checks the WHERE text and parameter array they
 * produce. It then runs them through SQLiteDatabase.query against a four-row table that is set up
 * again before each test. The find helper returns the matching ids ordered by id, so expected
 * lists compare directly. An empty criteria gives a null clause and null params, which query takes
 * as no filter.
 */
package com.ralvavan.utils.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria built from QueryConditions (as the annotation synchronisation builds them) become a
 * parameterised WHERE clause that selects the right rows of a real SQLite table, the same way
 * the annotation Repository runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectCriteriaSqlTest {

    private SQLiteDatabase _db;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, which the close in tearDown discards, so each
        // test starts from the same four rows.
        _db = SQLiteDatabase.create(null);
        _db.execSQL("CREATE TABLE annotations (id TEXT, parent TEXT, modification_date INTEGER)");
        insert("a1", "user#issue", 100);
        insert("a2", "user#issue", 300);
        insert("a3", "other#issue", 500);
        // A value with a quote only works when bound as a parameter.
        insert("a4", "o'brien#issue", 400);
    }

    @After
    public void tearDown() {
        _db.close();
    }

    private void insert(String id, String parent, long date) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("parent", parent);
        cv.put("modification_date", date);
        _db.insert("annotations", null, cv);
    }

    private List<String> find(ObjectCriteria criteria) {
        List<String> ids = new ArrayList<String>();
        // Ordering by id fixes the order of the results, so the list comparisons don't depend on
        // SQLite's scan order.
        Cursor c = _db.query("annotations", new String[]{"id"}, criteria.getStringConditions(), criteria.getParams(), null, null, "id");
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        return ids;
    }

    @Test
    public void conditionsBecomeBoundParametersJoinedWithAnd() {
        // Double-brace initialisation: an anonymous subclass whose instance initializer calls add,
        // equivalent to the separate add calls used for quoted.
        ObjectCriteria criteria = new ObjectCriteria() {
            {
                add(new QueryCondition("parent", "EQ", "user#issue"));
                // The Long 200 is expected in params as the string "200". Against the INTEGER
                // column, a2 (300) passes and a1 (100) fails, and a3 (500) is dropped by its
                // parent.
                add(new QueryCondition("modification_date", "GT", 200L));
            }
        };

        assertEquals("parent = ? AND modification_date > ?", criteria.getStringConditions());
        assertArrayEquals(new String[]{"user#issue", "200"}, criteria.getParams());
        assertEquals(java.util.Collections.singletonList("a2"), find(criteria));

        ObjectCriteria quoted = new ObjectCriteria();
        quoted.add(new QueryCondition("parent", "EQ", "o'brien#issue"));
        // LE keeps a4, whose date is exactly 400. Its quoted parent matches only because the value
        // is bound rather than written into the SQL text.
        quoted.add(new QueryCondition("modification_date", "LE", 400));
        assertEquals(java.util.Collections.singletonList("a4"), find(quoted));
    }

    @Test
    public void noConditionSelectsEveryRow() {
        ObjectCriteria criteria = new ObjectCriteria();

        assertNull(criteria.getStringConditions());
        assertNull(criteria.getParams());
        // All four rows inserted in setUp come back.
        assertEquals(4, find(criteria).size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownComparatorIsRefused() {
        ObjectCriteria criteria = new ObjectCriteria();
        // The test passes whether add or getStringConditions throws the IllegalArgumentException.
        criteria.add(new QueryCondition("parent", "CONTAINS", "user"));
        criteria.getStringConditions();
    }
}
