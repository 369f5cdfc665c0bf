package com.ralvavan.dp.reader.elements.d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.elements.ElementsPages;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The quiz page of stubs/server-data/packages/elements-d, opened as KioskUtils.startReader opens an issue
 * with a learner's quiz connection: the question's answer picked from its list and submitted; a wrong
 * answer shows "try again", the right one "right".
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void wrongAnswerAsksAgainRightAnswerPasses() throws Exception {
        QuizzConnectionData learner = new QuizzConnectionData();
        learner.setEndPoint("http://localhost:8642/lrs/");
        learner.setUserName("lrs");
        learner.setPassword("lrs-key");
        learner.setActorName("Reader");
        learner.setActorMail("reader@example.com");
        final ElementsPages pages = new ElementsPages(_folder.getRoot(), "elements-d",
                Collections.<String, Object>singletonMap("ExtraQuizzConnectionModel", learner));
        pages.goToArticle(1);
        LEElementQuizz sky = pages.laidOut("sky");
        LayoutElement<?> submit = pages.laidOut("submit");
        LayoutElement<?> right = pages.laidOut("right");
        LayoutElement<?> wrong = pages.laidOut("wrong");
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, wrong.getVisibility());

        answer(pages, sky, "Red");
        pages.tap(submit);
        pages.waitFor(() -> wrong.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, right.getVisibility());

        answer(pages, sky, "Blue");
        pages.tap(submit);
        pages.waitFor(() -> right.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, wrong.getVisibility());
        pages.close();
    }

    /** A tap on the question opens its list of answers; a tap on the answer puts it in the question's field. */
    private static void answer(ElementsPages pages, LEElementQuizz question, String choice) throws Exception {
        pages.tap(question);
        pages.waitFor(() -> popup() != null && popup().isShowing() && ElementsPages.find(popup().getContentView(), ListView.class) != null);
        ListView answers = ElementsPages.find(popup().getContentView(), ListView.class);
        int position = 0;
        while (!choice.equals(answers.getAdapter().getItem(position))) {
            position++;
        }
        answers.performItemClick(null, position, position);
        pages.idle(100);
        assertEquals(choice, ElementsPages.find(question, TextView.class).getText().toString());
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
