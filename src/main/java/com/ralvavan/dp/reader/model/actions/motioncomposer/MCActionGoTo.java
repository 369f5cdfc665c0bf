/*
 * Motion composer go-to action that holds scene, slide and state indexes plus a pause flag. It
 * turns them into a JavaScript mc.goTo call each time getJSAction is read.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

public class MCActionGoTo extends MotionComposerAction
{
    private int _slideIndex = -1;
    private int _stateIndex = -1;
    private int _sceneIndex = -1;
    private boolean _andPause = false;

    public MCActionGoTo(int typeAction)
    {
        super(typeAction);
    }

    public int getSlideIndex()
    {
        return _slideIndex;
    }

    public void setSlideIndex(int slideIndex)
    {
        this._slideIndex = slideIndex;
    }

    public int getStateIndex()
    {
        return _stateIndex;
    }

    public void setStateIndex(int stateIndex)
    {
        this._stateIndex = stateIndex;
    }

    public boolean isAndPause()
    {
        return _andPause;
    }

    public void setAndPause(boolean andPause)
    {
        this._andPause = andPause;
    }

    @Override
    public String getJSAction()
    {
        String js = "";
        // A scene index above -1 selects the four-argument form; for example, scene 2, slide 1,
        // state 0 and pause true give "mc.goTo(2,1,0,true);". With the default scene of -1 the
        // scene is left out, so slide 3 and state 1 give "mc.goTo(3,1,false);".
        if (_sceneIndex > -1)
        {
            js = "mc.goTo(" + _sceneIndex + "," + _slideIndex + "," + _stateIndex + "," + String.valueOf(_andPause) + ");";            
        }
        else
        {
            js = "mc.goTo(" + _slideIndex + "," + _stateIndex + "," + String.valueOf(_andPause) + ");";
        }
        
        return js;
    }

    public int getSceneIndex()
    {
        return _sceneIndex;
    }

    public void setSceneIndex(int sceneIndex)
    {
        this._sceneIndex = sceneIndex;
    }
}
