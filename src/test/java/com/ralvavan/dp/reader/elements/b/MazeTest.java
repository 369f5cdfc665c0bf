package com.ralvavan.dp.reader.elements.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/**
 * The maze page (a jbox2d world over the page): the ball stays put on a level device; tilted, it rolls
 * down into the exit, whose contact action shows the "bravo".
 */
@RunWith(RobolectricTestRunner.class)
public class MazeTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void tiltingRollsTheBallIntoTheExit() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.MAZE);
        LayoutElement<?> ball = sample.element("maze-ball");
        LayoutElement<?> exit = sample.element("maze-exit");
        LayoutElement<?> bravo = sample.element("maze-bravo");
        sample.waitFor(() -> shadowOf(sensors).hasListener(sample.element("maze-world")));
        float startY = ElementsPages.at(ball, 0.5f, 0.5f)[1];

        // Lying flat: no pull.
        tilt(sensors, accelerometer, 0f);
        sample.idle(500);
        assertEquals(startY, ElementsPages.at(ball, 0.5f, 0.5f)[1], 1);
        assertEquals(View.INVISIBLE, bravo.getVisibility());

        // Held upright: the earth pulls along the screen's height.
        tilt(sensors, accelerometer, 9.8f);
        sample.waitFor(() -> bravo.getVisibility() == View.VISIBLE);
        assertEquals(ElementsPages.at(exit, 0.5f, 0.5f)[0], ElementsPages.at(ball, 0.5f, 0.5f)[0], 5);
        sample.close();
    }

    @Test
    public void upsideDownTheBallStillRollsDownTheScreen() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);

        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-b", null);
        sample.goToArticle(Articles.MAZE);
        sample.waitFor(() -> shadowOf(sensors).hasListener(sample.element("maze-world")));

        // The device upside down, held upright: the earth pulls toward its top, the screen's
        // bottom, so the ball rolls down into the exit, whose contact shows the "bravo".
        tilt(sensors, accelerometer, -9.8f);
        sample.waitFor(() -> sample.element("maze-bravo").getVisibility() == View.VISIBLE);
        sample.close();
    }

    private static void tilt(SensorManager sensors, Sensor accelerometer, float alongHeight) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(System.nanoTime()).setValues(new float[] { 0f, alongHeight, 0f }).build());
    }
}
