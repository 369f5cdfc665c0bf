/*
 * Abstract base for quiz element variants, holding the context, the owning quiz element, a
 * stop-edition flag and the text style read from the element's description when constructed. Click
 * hooks are empty so subclasses override only what they need, and stopEdition only sets the flag
 * that subclasses check. Loading and saving go through QuizUtils keyed by the description ID, each
 * passing a touch flag from the owner and then clearing it. buildInteractionPattern turns the
 * description's choices and correct answers into a map shaped by the interaction type.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizUtils;
import com.ralvavan.dp.reader.model.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LEParentElementQuiz implements ILEElementQuiz {

    protected Context _context;
    protected LEElementQuizz _LEElementQuiz;
    protected boolean _stopEdition;
    protected TextStyle _textStyle;

    public LEParentElementQuiz(Context context, LEElementQuizz elementQuiz) {
        _context = context;
        _LEElementQuiz = elementQuiz;
        _textStyle = _LEElementQuiz.getLayoutElementDescription().getTextStyle();

        _stopEdition = false;
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onLayoutElementClick() {
    }

    @Override
    public void stopEdition() {
        _stopEdition = true;
    }

    protected String loadState() {
        String resultLoaded = QuizUtils.getInstance(_context).loadElementQuiz(_LEElementQuiz.getLayoutElementDescription().getID(), _LEElementQuiz.isLoadTouch());
        // Cleared after use, so the load-touch flag affects only this one load.
        _LEElementQuiz.setLoadTouch(false);
        return resultLoaded;
    }

    protected void saveState(String resultToSave) {
        QuizUtils.getInstance(_context).saveElementQuiz(_LEElementQuiz.getLayoutElementDescription().getID(), resultToSave, _LEElementQuiz.isSaveTouch());
        // Cleared after use, so the save-touch flag affects only this one save.
        _LEElementQuiz.setSaveTouch(false);
    }

    protected Map<String, Object> buildInteractionPattern(String interactionType) {

        Map<String, Object> result = new HashMap<String, Object>();
        String elementQuizId  = _LEElementQuiz.getElementQuizId();
        List<String> allSources = _LEElementQuiz.getLayoutElementDescription().getChoices();
        List<String> allCorrectResponses = _LEElementQuiz.getLayoutElementDescription().getCorrectAnswer();

        // Matching ignores case; any type not listed here yields a map holding only the OTHER type
        // marker.
        if(interactionType.equalsIgnoreCase("multichoice") || interactionType.equalsIgnoreCase("choices") || interactionType.equalsIgnoreCase("checkboxes")){
            result = buildInteractionForChoices(elementQuizId, allSources, allCorrectResponses);
        }else if(interactionType.equalsIgnoreCase("textChoice")){
            result = buildInteractionForFillIn(elementQuizId, allSources, allCorrectResponses);
        }else{
            result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_OTHER");
        }

        return result;
    }

    private Map<String,Object> buildInteractionForChoices(String id, List<String> sources, List<String> correctResp) {
        Map<String, Object> result = new HashMap<>();

        // Insertion order keeps the choices in description order; e.g. id "q1" with choices A and
        // B gives q1-0 to A and q1-1 to B.
        Map<String, String> allSources = new LinkedHashMap<>();
        List<String> correctResponses = new ArrayList<>();
        int countId = 0;
        correctResponses.addAll(correctResp);

        for(String choice : sources){
            allSources.put(id + "-" + countId, choice);
            countId++;
        }

        result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES");
        result.put("choices", allSources);
        result.put("responsePattern", correctResponses);

        return result;
    }

    private Map<String,Object> buildInteractionForFillIn(String id, List<String> sources, List<String> correctResp) {
        Map<String, Object> result = new HashMap<>();
        List<String> correctResponse = new ArrayList<>();

        // A null or empty answer list yields an empty responsePattern; unlike choices, no
        // "choices" entry is added.
        if(correctResp != null && correctResp.size() > 0){
            correctResponse.addAll(correctResp);
        }
        result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_FILLIN");
        result.put("responsePattern", correctResponse);

        return result;
    }
}
