package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.widget.pager.eventwell.EllasticEffectDecorator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The elastic edge of the reader's pagers: how far a pull past the first or last screen goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ElasticPullTest {

    /**
     * The pull's limit is a quarter of this size: 250.
     */
    private static final int PAGER_SIZE = 1000;

    @Test
    public void pullFollowsTheFingerLessAndLessAndNeverPassesAQuarterOfThePager() {
        // From rest, 100 px of finger move the pager by 50, half.
        float pull = EllasticEffectDecorator.computePull(0, 100, PAGER_SIZE);
        assertEquals(50f, pull, 0.001f);
        // A fifth of the limit (250) is used: the next 100 px move the pager by 40.
        pull = EllasticEffectDecorator.computePull(pull, 100, PAGER_SIZE);
        assertEquals(90f, pull, 0.001f);

        float far = pull;
        for (int i = 0; i < 20; i++) {
            far = EllasticEffectDecorator.computePull(far, 400, PAGER_SIZE);
            assertTrue(far <= PAGER_SIZE / 4f);
        }
        // A single 5000 px pull from rest stops at the 250 limit.
        assertEquals(PAGER_SIZE / 4f, EllasticEffectDecorator.computePull(0, 5000, PAGER_SIZE), 0.001f);
    }

    @Test
    public void movingBackIsFollowedFullyAndEndsThePullAtTheEdge() {
        assertEquals(40f, EllasticEffectDecorator.computePull(90, -50, PAGER_SIZE), 0.001f);
        // Moving back past the edge ends the pull at 0, never below it.
        assertEquals(0f, EllasticEffectDecorator.computePull(90, -500, PAGER_SIZE), 0.001f);
    }
}
