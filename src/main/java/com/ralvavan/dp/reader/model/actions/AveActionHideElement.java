/*
 * Describes a hide-element action: which of three hidden states to apply to the content or group
 * it targets, whether the change persists, and a fade duration scaled on the way in.
 */
package com.ralvavan.dp.reader.model.actions;

import android.text.TextUtils;

public class AveActionHideElement extends AveActionDescription
{
    /**
     * Values for _hidden; the field starts at 0, so a new action means HIDDEN_STATE_DISPLAYED
     * until setHidden is called.
     */
    public static final int HIDDEN_STATE_DISPLAYED = 0;
    public static final int HIDDEN_STATE_HIDDEN = 1;
    public static final int HIDDEN_STATE_TOGGLED = 2;

    private static final long serialVersionUID = -3866174395133362035L;

    private int _hidden;
    private boolean _persistent = true;

    private float _fadeDuration;

    public AveActionHideElement()
    {
        super(ACTION_TYPE_HIDEELEMENT);
    }

    public int getHidden()
    {
        return _hidden;
    }

    public void setHidden(int hidden)
    {
        this._hidden = hidden;
    }

    public void setPersistent(boolean persistent)
    {
        _persistent = persistent;
    }

    public boolean isPersistent()
    {
        return _persistent;
    }

    public float getFadeDuration()
    {
        return _fadeDuration;
    }

    public void setFadeDuration(float animationDuration)
    {
        // Scales the argument by 1000 before storing, e.g. 0.25 becomes 250.0, and getFadeDuration
        // returns the scaled value.
        this._fadeDuration = 1000 * animationDuration;
    }

    @Override
    public String toString()
    {
        String contentID = getContentID();
        // Falls back to the group ID when the content ID is null or empty, so the output names
        // whichever target is set.
        if (TextUtils.isEmpty(contentID))
            contentID = getGroupID();

        return "(AveActionHideElement contentID:" + contentID + " hidden:" + _hidden + ")";
    }
}
