package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionGoTo;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerActionFactory;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;

import java.util.List;
import java.util.Map;

/**
 * A Motion Composer animation (its motionComposerElement.html, shown as a web view, with the
 * reader's mzDoc.js bridge appended by LEWebView). Actions named play, pause, toggle and goTo (or
 * the start, pause and toggle codes) drive the animation through its "mc" object; callAction runs
 * one of the element's composition action lists (its actionData "listId", "randomAction" for any).
 * The animation's own calls of those actions run here too. The will-appear lists run each time the
 * element starts, and a reset goes back to the first slide, fading in when the description asks.
 */
public class LEMotionComposer extends LEWebView
{
    public LEMotionComposer(Context context)
    {
        super(context);
    }

    private LEMotionComposerDescription getMotionComposerDescription()
    {
        return (LEMotionComposerDescription) _layoutElementDescription;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        List<AveActionDescription> willAppearActions = getMotionComposerDescription().getWillAppearActions();
        if (willAppearActions != null)
        {
            performOnAveActions(willAppearActions);
        }
    }

    /**
     * Motion Composer actions the animation sends without a target are run on this element.
     */
    @Override
    public void performOnAveAction(AveActionDescription action)
    {
        // Only actions with neither a content nor a group ID that map to a Motion Composer action
        // run here. Anything else, including targeted ones, goes to the base handling.
        if (action instanceof AveGenAction && TextUtils.isEmpty(action.getContentID()) && TextUtils.isEmpty(action.getGroupID())
                && createAction((AveGenAction) action) != null)
        {
            executeGenAction((AveGenAction) action);
        }
        else
        {
            super.performOnAveAction(action);
        }
    }

    @Override
    public void executeGenAction(final AveGenAction action)
    {
        final MotionComposerAction mcAction = createAction(action);
        // Unknown names and the ready-to-display callback are not animation commands, so the base
        // class handles them.
        if (mcAction == null || mcAction.getTypeAction() == MotionComposerAction.READY_TO_DISPLAY_CALLBACK_TYPE)
        {
            super.executeGenAction(action);
        }
        else if ((mcAction instanceof MCActionCall || mcAction instanceof MCActionGoTo) && action.getActionXml() != null)
        {
            // Their parameters are in the action's actionData.
            GenActionDataParser parser = new GenActionDataParser(action);
            // The parsed actionData arrives through executeGenericParserResult; the other two
            // callbacks are not used here.
            parser.setIGenActionExecutor(new IGenActionExecutor<Map<String, String>>()
            {
                @Override
                public void executeGenAction(View view, AveGenAction aveGenAction)
                {
                }

                @Override
                public void executeGenAction(AveGenAction aveGenAction)
                {
                }

                @Override
                public void executeGenericParserResult(AveGenAction genAction, List<Map<String, String>> data)
                {
                    // Only the first parsed entry of actionData is used.
                    executeMotionComposerAction(mcAction, data.get(0), isReset(action));
                }
            });
            parser.execute();
        }
        else
        {
            // Without actionData a goTo keeps the indexes it was created with, and a call falls
            // back to "randomAction".
            executeMotionComposerAction(mcAction, null, isReset(action));
        }
    }

    /**
     * The Motion Composer action of a generic action, by its name or its start / pause / toggle /
     * reset code; null when it is none.
     */
    private static MotionComposerAction createAction(AveGenAction action)
    {
        String name = action.getActionName();
        if (name == null)
        {
            return null;
        }
        // Action names are strings, so the start, pause and toggle codes are compared as their
        // decimal text.
        if (name.equals(String.valueOf(AveActionDescription.ACTION_TYPE_START)))
        {
            name = "play";
        }
        else if (name.equals(String.valueOf(AveActionDescription.ACTION_TYPE_PAUSE)))
        {
            name = "pause";
        }
        else if (name.equals(String.valueOf(AveActionDescription.ACTION_TYPE_TOGGLE)))
        {
            name = "toggle";
        }
        else if (isReset(action))
        {
            // A reset is a goTo to slide 0, state 0; the scene index stays whatever MCActionGoTo
            // starts with.
            MCActionGoTo reset = new MCActionGoTo(MotionComposerAction.GO_TO_CALLBACK_TYPE);
            reset.setSlideIndex(0);
            reset.setStateIndex(0);
            return reset;
        }
        // Also reached for the start, pause and toggle codes after they are renamed; the factory
        // gets the name.
        return MotionComposerActionFactory.CreateAction(name);
    }

    private static boolean isReset(AveGenAction action)
    {
        return String.valueOf(AveActionDescription.ACTION_TYPE_RESET).equals(action.getActionName());
    }

    private void executeMotionComposerAction(MotionComposerAction mcAction, Map<String, String> data, boolean reset)
    {
        if (mcAction instanceof MCActionCall)
        {
            ((MCActionCall) mcAction).setListIdToExecute(data != null && data.get("listId") != null ? data.get("listId") : "randomAction");
            List<AveActionDescription> actions = getMotionComposerDescription().getCompositionList(((MCActionCall) mcAction).getListIdToExecute());
            if (actions != null)
            {
                performOnAveActions(actions);
            }
            // A call never reaches the web view. It runs the description's action list here, so it
            // works before the page is loaded.
            return;
        }
        if (mcAction instanceof MCActionGoTo && data != null)
        {
            MCActionGoTo goTo = (MCActionGoTo) mcAction;
            // Each key falls back to the action's current value, so actionData may give only some
            // of the four.
            goTo.setSceneIndex(Constants.parseInt(data.get("sceneIndex"), goTo.getSceneIndex()));
            goTo.setSlideIndex(Constants.parseInt(data.get("slideIndex"), goTo.getSlideIndex()));
            goTo.setStateIndex(Constants.parseInt(data.get("stateIndex"), goTo.getStateIndex()));
            goTo.setAndPause(Constants.parseBoolean(data.get("andPause"), goTo.isAndPause()));
        }
        // Without a web view the command is dropped; nothing is queued for later.
        if (_webView != null)
        {
            // The fade only happens for a reset, and only when the description asks for it. It
            // starts before the script jumps to the first slide.
            if (reset && getMotionComposerDescription().isFade())
            {
                _webView.startAnimation(_fadeInAnimation);
            }
            AQViewUtils.evaluateJavascript(_webView, mcAction.getJSAction());
        }
    }
}
