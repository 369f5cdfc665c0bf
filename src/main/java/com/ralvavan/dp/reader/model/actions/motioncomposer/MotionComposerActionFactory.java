/*
 * Maps a callback name to a motion composer action. callAction and goTo get their subclasses with
 * no script, readyToDisplay gets a bare base action, and play, pause and toggle get base actions
 * preloaded with their mc calls.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MotionComposerActionFactory
{
    public static MotionComposerAction CreateAction(String action)
    {
        MotionComposerAction mCA = null;

        // Names must match exactly, including case. Any other name yields null, and a null name
        // throws NullPointerException because equals is called on it.
        if (action.equals("callAction"))
        {
            mCA = new MCActionCall(MotionComposerAction.CALL_ACTION_CALLBACK_TYPE);
        }
        else if (action.equals("readyToDisplay"))
        {
            mCA = new MotionComposerAction(MotionComposerAction.READY_TO_DISPLAY_CALLBACK_TYPE);
        }
        else if (action.equals("play"))
        {
            mCA = new MotionComposerAction(MotionComposerAction.PLAY_CALLBACK_TYPE);
            mCA.setJSAction("mc.play();");
        }
        else if (action.equals("pause"))
        {
            mCA = new MotionComposerAction(MotionComposerAction.PAUSE_CALLBACK_TYPE);
            mCA.setJSAction("mc.pause();");
        }
        else if (action.equals("toggle"))
        {
            mCA = new MotionComposerAction(MotionComposerAction.TOGGLE_CALLBACK_TYPE);
            mCA.setJSAction("mc.playPause();");
        }
        else if (action.equals("goTo"))
        {
            mCA = new MCActionGoTo(MotionComposerAction.GO_TO_CALLBACK_TYPE);
        }

        return mCA;
    }
}
