package com.ralvavan.dp.reader.elements.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Page 1 of the elements sample: its page actions set the multi-trigger's first trigger when the
 * page appears, the reader's tap on the knocker sets the second, and the trigger then shows the lamp.
 */
@RunWith(RobolectricTestRunner.class)
public class PageActionsTriggerTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void pageActionsAndTapFireTheMultiTrigger() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-c", null);

        sample.waitFor(() -> sample.element("lock") != null && sample.element("knocker") != null);
        final LEMultiTriggerDescription lock = (LEMultiTriggerDescription) sample.element("lock").getLayoutElementDescription();
        final LayoutElement<?> lamp = sample.element("lamp");

        // The page appeared: its actions opened the door, the knock is still awaited.
        sample.waitFor(() -> lock.getTriggers().get("door"));
        assertFalse(lock.getTriggers().get("knock"));
        assertTrue(lamp.getVisibility() != View.VISIBLE);

        sample.tap(sample.element("knocker"));
        sample.waitFor(() -> lock.getTriggers().get("knock"));
        sample.waitFor(() -> lamp.getVisibility() == View.VISIBLE);
        assertEquals(1f, lamp.getAlpha(), 0f);

        sample.close();
    }

    @Test
    public void oneActionSetsEachTriggerItNames() throws Exception {
        ElementsPages sample = new ElementsPages(_folder.getRoot(), "elements-c", null);
        sample.waitFor(() -> sample.element("lock") != null);
        final LEMultiTrigger lock = sample.element("lock");
        sample.waitFor(() -> lock.getLayoutElementDescription().getTriggers().get("door"));

        // One action closes the door and knocks: each actionData names its own trigger.
        AveGenAction action = new AveGenAction("changeTriggerValue");
        action.setActionXml("<action name=\"changeTriggerValue\" contentId=\"lock\">"
                + "<actionData value=\"0\"><triggerIdentifiedBy typeId=\"local.identifyTriggerWithName\" name=\"door\"/></actionData>"
                + "<actionData value=\"1\"><triggerIdentifiedBy typeId=\"local.identifyTriggerWithName\" name=\"knock\"/></actionData></action>");
        lock.executeGenAction(action);
        sample.waitFor(() -> lock.getLayoutElementDescription().getTriggers().get("knock"));
        assertFalse(lock.getLayoutElementDescription().getTriggers().get("door"));
        sample.close();
    }
}
