/*
 * A quiz layout element that hands nearly all of its behavior to a child ILEElementQuiz, which
 * LEElementQuizFactory picks by the description's element type. The child is created on the
 * handler during preload, started together with its own generic action in onStart, and saved or
 * restored through the element's state hooks when the description is persistent. Generic actions
 * are dispatched by name to the child. "elementQuizIdentifier" is parsed asynchronously by
 * GenActionDataParser, which calls back into executeGenericParserResult to store the element
 * number. The class also offers text-styling helpers that the child views use.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LEElementQuizFactory;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.List;
import java.util.Map;

public class LEElementQuizz extends LayoutElement<LEElementQuizzDescription> implements AdapterView.OnItemClickListener, IGenActionExecutor<Map<String, String>>{


    /**
     * Returned by getEventWellListener, so the activity's event well sends this element's gestures
     * to it.
     */
    private LEElementQuizzEventWellListener _gestureDetector;
    /**
     * Null until the runnable posted by onPreload has run buildUI, and still null if the factory
     * returns no child, which is why every use checks for null.
     */
    private ILEElementQuiz _LEElementQuizChild;
    private String _elementQuizId;
    /**
     * Set only by executeGenericParserResult. Until then it is null, and createElementIdentifier
     * returns the string "null".
     */
    private Integer _elementNumber;
    /**
     * Both flags become true only through the explicit "save" and "load" actions, never through
     * "autoSave" or "autoLoad". Apart from the setters, nothing here resets them.
     */
    private boolean _saveTouch;
    private boolean _loadTouch;


    public LEElementQuizz(Context context) {
        super(context);
        createInternalComponents();
        _saveTouch = false;
        _loadTouch = false;
    }

    public LEElementQuizz(Context context, LEElementQuizzDescription layoutElementDescription) {
        super(context, layoutElementDescription);
        createInternalComponents();
        _saveTouch = false;
        _loadTouch = false;
    }

    /**
     * Called by both constructors, so the gesture listener exists before any description is
     * applied.
     */
    public void createInternalComponents() {
        _gestureDetector = new LEElementQuizzEventWellListener(this);
    }

    /**
     * The cast requires the element's context to be an Activity. Setting adjust-resize makes the
     * window shrink around the soft keyboard while quiz fields are edited.
     */
    private void buildUI () {

        setBackgroundColor(_layoutElementDescription.getBackgroundColor());


        _LEElementQuizChild = LEElementQuizFactory.getInstance().createLEElementQuiz(getLayoutElementDescription().getElementType(), getContext(),this);
        _elementQuizId = getLayoutElementDescription().getElementQuizId();

        ((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if(_LEElementQuizChild != null){
            _LEElementQuizChild.buildUI();
        }

    }

    @Override
    public void onPreload() {
        // Building runs inside a posted runnable on _handler, and the child's onPreload runs in
        // the same runnable right after buildUI, so the child already exists when it is preloaded.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                buildUI();
                if(_LEElementQuizChild != null){
                    _LEElementQuizChild.onPreload();
                }

            }
        });

    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onStart() {
        // After starting, the child runs its own generic action.
        if(_LEElementQuizChild != null){
            _LEElementQuizChild.onStart();
            _LEElementQuizChild.executeGenAction();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    protected void onRestoreLEState() {
        super.onRestoreLEState();
        // Restore and save both reach the child only when the description is persistent. Saving
        // hands off to the child before the base class, and its return value comes from the base
        // class.
        if (_layoutElementDescription.isPersistent() && _LEElementQuizChild != null) {
            _LEElementQuizChild.restoreState();
        }
    }

    @Override
    protected boolean onSaveLEState() {
        if (_layoutElementDescription.isPersistent() && _LEElementQuizChild != null) {
            _LEElementQuizChild.saveState();
        }

        return super.onSaveLEState();
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        if(_LEElementQuizChild != null){
            // The child also receives _handler so that it can post its own view updates.
            _LEElementQuizChild.setFactorScale(_handler, factorScale);
        }

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if(_LEElementQuizChild != null){
            // Only the clicked position is forwarded; the view and id are dropped.
            _LEElementQuizChild.onItemClick(position);
        }
    }

    public void onLayoutElementClick(){
        if(_LEElementQuizChild != null){
            _LEElementQuizChild.onLayoutElementClick();
        }
    }


    /**
     * With a text style that has a font path, the font is loaded from that path and the size is
     * double the style's text size, capped at 75% of the bounds height except for "freetext".
     * Example: size 12 gives 24, and a 30-pixel box caps it at 22.5. With no font path, the text
     * is black, uses the given gravity centered vertically and uses size in sp. "dropdown" views
     * keep their own layout params.
     */
    public void setTextViewStyle (TextView textView, int gravity, float size, String type) {


        textView.setHintTextColor(Color.parseColor("#B2B2B2"));
        if(!type.equals("dropdown")) {
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setMargins(0, 0, 0, 0);
            textView.setLayoutParams(layout);
        }

        if(!type.equals("freetext")) {
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }



        TextStyle textStyle = getLayoutElementDescription().getTextStyle();
        if (textStyle != null && !TextUtils.isEmpty(textStyle.getFontPath())) {

            textView.setTypeface(Typeface.createFromFile(textStyle.getFontPath()));
            textView.setIncludeFontPadding(true);
            float boxHeight = (float) getBounds().size.height;

            Float textSize = textStyle.getTextSize() * 2;



            if (textSize != null) {
                if(textSize > (boxHeight * 0.75)  && !type.equals("freetext")){
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (boxHeight * 0.75));
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (boxHeight * 0.75));
            }


            textView.setTextColor(textStyle.getIntTextColor());
            if (Float.valueOf(textStyle.getLineSpacing()) != null) {
                textView.setLineSpacing(textStyle.getLineSpacing(), 1);
            }

            if (!TextUtils.isEmpty(textStyle.getTextAlignment())) {
                // The "right" and "center" alignments map to RIGHT and CENTER_HORIZONTAL, and any
                // other value falls back to LEFT. Non-freetext views are also centered vertically.
                int textGravity = Gravity.LEFT;
                if (textStyle.getTextAlignment().equals("right")) {
                    textGravity = Gravity.RIGHT;
                } else if (textStyle.getTextAlignment().equals("center")) {
                    textGravity = Gravity.CENTER_HORIZONTAL;
                }
                if(!type.equals("freetext")) {
                    textView.setGravity(textGravity | Gravity.CENTER_VERTICAL);
                } else {
                    textView.setGravity(textGravity);
                }
            } else {
                textView.setGravity(gravity);
            }
        } else {
            textView.setTextColor(Color.BLACK);
            textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
        }
    }

    /**
     * Returns the style's raw text size, without the doubling that setTextViewStyle applies, or
     * the given fallback when there is no style or no size.
     */
    public float getTextSize(float size) {
        TextStyle textStyle = getLayoutElementDescription().getTextStyle();
        if (textStyle != null) {
            Float textSize = textStyle.getTextSize();

            if (textSize != null) {
                return getLayoutElementDescription().getTextStyle().getTextSize();
            }
        }
        return size;
    }

    public boolean isTextStyleExists () {
        TextStyle textStyle = getLayoutElementDescription().getTextStyle();
        if (textStyle != null) {
            return true;
        }
        return false;
    }

    public String createElementIdentifier(){
        return _elementNumber + "";
    }


    /**
     * "save" and "load" also set the touch flags. "autoSave" and "autoLoad" make the same child
     * calls without setting them. Unknown names, and any call before the child exists, do nothing.
     */
    @Override
    public void executeGenAction(AveGenAction genericAction){
        if(_LEElementQuizChild != null){
            if(genericAction.getActionName().equals("save")){
                _saveTouch = true;
                _LEElementQuizChild.saveState();
            } else if(genericAction.getActionName().equals("autoSave")){
                _LEElementQuizChild.saveState();
            }  else if(genericAction.getActionName().equals("show")){
                _LEElementQuizChild.showAnswer();
            } else if(genericAction.getActionName().equals("reset")){
                _LEElementQuizChild.resetState();
            } else if(genericAction.getActionName().equals("load")) {
                _loadTouch = true;
                _LEElementQuizChild.restoreState();
            } else if(genericAction.getActionName().equals("autoLoad")) {
                _LEElementQuizChild.restoreState();
            } else if(genericAction.getActionName().equals("stopEdition")){
                _LEElementQuizChild.stopEdition();
            }
        }
    }

    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        // "check" and "getScore" report to the sender only when the sender is an LEQuizz. These
        // actions then still fall through to executeGenAction(genericAction) below, where no name
        // matches.
        if(genericAction.getActionName().equals("check")){
            if(_LEElementQuizChild != null){
                _LEElementQuizChild.checkAnswer();
                if(sender instanceof  LEQuizz){
                    _LEElementQuizChild.sendCheckResult((LEQuizz) sender);
                }
            }
        } else if(genericAction.getActionName().equals("getScore")){
            if(_LEElementQuizChild != null){
                if(sender instanceof  LEQuizz){
                    _LEElementQuizChild.sendScoreToSubmit((LEQuizz) sender);
                }
            }

        }


        if(genericAction.getActionName().equals("elementQuizIdentifier")){
            // The parser is run on _handler with this element as its executor, so its result comes
            // back through executeGenericParserResult.
            final Runnable parserRunnable = new Runnable() {
                @Override
                public void run() {
                    GenActionDataParser parser = new GenActionDataParser(genericAction);
                    parser.setIGenActionExecutor(LEElementQuizz.this);
                    parser.execute();
                }
            };
            _handler.post(parserRunnable);
        } else{
            executeGenAction(genericAction);
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction aveGenAction, List<Map<String, String>> list) {
        // Only the "number" entry of the first map is used. A value that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        if(aveGenAction.getActionName().equals("elementQuizIdentifier")){
            if(list != null){
                if(list.size() > 0) {
                    Map<String, String> params = list.get(0);
                    if(params != null){
                        if(params.size() >0){
                            if(params.get("number") != null){
                                _elementNumber = Integer.valueOf(params.get("number"));
                            }
                        }
                    }
                }
            }
        }
    }

    public String getElementQuizId(){
        return _elementQuizId;
    }

    public void setElementQuizId(String elementId){
        _elementQuizId = elementId;
    }

    public ILEElementQuiz getLEElementQuiz(){
        return _LEElementQuizChild;
    }

    public  boolean isSaveTouch(){
        return _saveTouch;
    }
    public void setSaveTouch(boolean isTouch) {
        _saveTouch = isTouch;
    }

    public boolean isLoadTouch(){
        return _loadTouch;
    }
    public void setLoadTouch(boolean isTouch) {
        _loadTouch = isTouch;
    }
}
