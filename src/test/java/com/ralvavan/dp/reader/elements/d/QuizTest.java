package com.ralvavan.dp.reader.elements.d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.open.OpenedIssueTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz page of the showcase issue (stubs/server-data/packages/elements-d) read from the app by a
 * signed-in reader: the question's answer picked from its list and submitted; a wrong answer shows
 * "try again", the right one "right", and each attempt's statements, for the reader's mail, reach the
 * learning record store that the backend's application metadata names.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends OpenedIssueTest {

    @Override
    protected String issueId() {
        return "showcase-d";
    }

    @Override
    protected void beforeReading() {
        // The device is linked to the reader before reading, so the statements carry the reader's
        // mail.
        KioskKitController kiosk = KioskKitController.getInstance(_context);
        kiosk.linkDeviceWithUser("reader@example.com", "kiosk-reader");
        waitFor(kiosk::isLinked);
    }

    @Test
    public void wrongAnswerAsksAgainRightAnswerPassesBothReported() throws Exception {
        // Article 1, page 0, without animation.
        readerView().goToPageInArticle(1, 0, false);
        waitForPage("page-quiz");
        waitForElements();
        LayoutElement<?> right = element("right");
        LayoutElement<?> wrong = element("wrong");
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, wrong.getVisibility());

        answer("Red");
        waitFor(() -> wrong.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, right.getVisibility());

        answer("Blue");
        waitFor(() -> right.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, wrong.getVisibility());

        // Each attempt: launched, the question answered, the quiz completed, failed then passed.
        waitFor(() -> sServer.getStatements().size() == 6);
        List<String> received = new ArrayList<>();
        for (JsonObject statement : sServer.getStatements()) {
            // The actor is named by "mailto:" plus the mail the device was linked with.
            assertEquals("mailto:reader@example.com", statement.getAsJsonObject("actor").get("mbox").getAsString());
            // Each entry is the verb's en-US name, followed by the result's success when a result
            // is present; "launched" has none.
            received.add(statement.getAsJsonObject("verb").getAsJsonObject("display").get("en-US").getAsString()
                    + (statement.has("result") ? " " + statement.getAsJsonObject("result").get("success").getAsBoolean() : ""));
        }
        assertEquals("[launched, answered false, completed false, launched, answered true, completed true]", received.toString());
    }

    /**
     * A tap on the question opens its list of answers; a tap on the answer puts it in the question's
     * field; a tap on the button submits it.
     */
    private void answer(String choice) throws Exception {
        tap(element("sky"));
        waitFor(() -> popup() != null && popup().isShowing() && find(popup().getContentView(), ListView.class) != null);
        ListView answers = find(popup().getContentView(), ListView.class);
        int position = 0;
        // The choice must be in the list: the search stops only on a match.
        while (!choice.equals(answers.getAdapter().getItem(position))) {
            position++;
        }
        // The answer is clicked with no view; its id is its position.
        answers.performItemClick(null, position, position);
        assertEquals(choice, find(element("sky"), TextView.class).getText().toString());
        tap(element("submit"));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
