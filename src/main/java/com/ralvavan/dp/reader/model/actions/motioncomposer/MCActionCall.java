/*
 * Motion composer callback that names a list id to execute. It adds no JavaScript, so getJSAction
 * returns the inherited empty default unless setJSAction is called.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MCActionCall extends MotionComposerAction
{
    private String _listIdToExecute;
    
    public MCActionCall(int type)
    {
        super(type);
    }

    public String getListIdToExecute()
    {
        return _listIdToExecute;
    }

    public void setListIdToExecute(String _listIdToExecute)
    {
        this._listIdToExecute = _listIdToExecute;
    }
}
