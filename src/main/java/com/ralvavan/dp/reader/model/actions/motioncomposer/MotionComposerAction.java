/*
 * Base motion composer callback that pairs an int type code, fixed at construction, with a
 * JavaScript string. The codes are the CALLBACK_TYPE constants, and the script defaults to empty.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MotionComposerAction
{
    public static final int CALL_ACTION_CALLBACK_TYPE    = 0;
    public static final int READY_TO_DISPLAY_CALLBACK_TYPE = 1;
    public static final int PLAY_CALLBACK_TYPE = 2;
    public static final int PAUSE_CALLBACK_TYPE = 3;
    public static final int GO_TO_CALLBACK_TYPE = 4;
    public static final int TOGGLE_CALLBACK_TYPE = 5;

    protected int _typeAction = -1;
    protected String _jsAction = "";

    public MotionComposerAction(int typeAction)
    {
        _typeAction = typeAction;
    }

    public int getTypeAction()
    {
        return _typeAction;
    }

    /**
     * Subclasses may override this to build the script from their own fields instead of using the
     * stored value, as MCActionGoTo does.
     */
    public String getJSAction()
    {
        return _jsAction;
    }

    public void setJSAction(String _jsAction)
    {
        this._jsAction = _jsAction;
    }
}
