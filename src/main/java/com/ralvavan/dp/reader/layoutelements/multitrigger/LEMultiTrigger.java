/*
 * A layout element with no drawing and no touch listener that holds a set of boolean triggers and
 * runs the description's triggered actions when a "changeTriggerValue" generic action allows it.
 * That action is posted to the handler, where a LEMultiTriggerGenActionParser runs with this
 * element as executor, and its maps return through executeGenericParserResult. Trigger values are
 * set in onRestoreLEState, from the "triggers_value" entry when the description is persistent, and
 * stored back in onSaveLEState.
 */
package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;

import java.util.List;
import java.util.Map;

public class LEMultiTrigger extends LayoutElement<LEMultiTriggerDescription> implements IGenActionExecutor<Map<String, String>>
    {
    public LEMultiTrigger(Context context)
        {
        super(context);
        }
    
    @Override
    public void onPreload()
        {
        setBackgroundColor(Color.TRANSPARENT);
        // Nothing is loaded, so the element is marked loaded already at preload.
        setLoadContentState(Status.LoadState.Loaded);
        }
        
    @Override
    public void onLoad()
        {

        }
    
    @Override
    public void onStart()
        {
		
        }
    
    @Override
	public void onPause()
		{
		
		}

    @Override
    public void onUnload()
        {
		
        }
        
    @Override
    public void onDestroy()
        {
        }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
        {
        // Null means this element takes no touch gestures.
        return null;
        }
 
    @Override
    public void executeGenAction(final AveGenAction genericAction)
        {
        // Any other action name is ignored.
        if (genericAction.getActionName().equals("changeTriggerValue"))
        	{
			Runnable parserRunnable = new Runnable()
				{
				@Override
				public void run()
					{
					LEMultiTriggerGenActionParser parser = new LEMultiTriggerGenActionParser(genericAction);
					//Creation and execution of parser's task which will hand its result back to this element.
					parser.setIGenActionExecutor(LEMultiTrigger.this);
					parser.execute();
					}
				};
			
			// Posting defers parsing to the handler's thread, so this call returns before any
			// trigger changes.
			_handler.post(parserRunnable);
        	}//end of if
		}

	@Override
	public void executeGenAction(View Sender, AveGenAction genericAction)
		{
		executeGenAction(genericAction);
		}
	
	@Override
	public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> listData)
		{
		//For each data from data list
		for (Map<String, String> data : listData)
			{
			LEMultiTriggerDescription layoutElementDescription = getLayoutElementDescription();
			// typeId comes from triggerIdentifiedBy attributes; a missing or unknown typeId leaves
			// canExecuteActions false and runs nothing.
			String typeId = data.get("typeId");
			if (typeId != null)
				{
				boolean canExecuteActions = false;
				if (typeId.equals("local.identifyTriggerAll"))
					{
					// The setter's return value decides whether actions run; that rule lives in
					// the description.
					canExecuteActions = layoutElementDescription.setTriggersValue(Constants.parseBoolean(data.get("value")));
					}//end if
				else if (typeId.equals("local.identifyTriggerWithIndex"))
					{
					canExecuteActions = layoutElementDescription.setTriggerValue(Constants.parseInt(data.get("index")), Constants.parseBoolean(data.get("value")));					
					}//end if
				else if (typeId.equals("local.identifyTriggerWithName"))
					{
					canExecuteActions = layoutElementDescription.setTriggerValue(data.get("name"), Constants.parseBoolean(data.get("value")));					
					}//end if
				
				//retrieve trigger actions
				if (canExecuteActions)
					{
					// Runs once per map whose update returned true, so three maps can run the
					// actions up to three times.
					performOnAveActions(layoutElementDescription.getTriggeredAction());					
					}//end if
				}//end if
			}//end for
		}

    @Override
    protected void onRestoreLEState()
        {
        super.onRestoreLEState();
        
        // Non-persistent triggers are reset on each restore.
        if (!_layoutElementDescription.isPersistent())
        	{
        	_layoutElementDescription.initTriggers();
        	}
        else
        	{
        	// The empty string is the fallback when no entry was stored.
        	_layoutElementDescription.initTriggersFromPersistance(LEPersistance.getInstance()
        	        .getLEEntry(_layoutElementDescription.getID(), "triggers_value", ""));
        	}
        }

    @Override
    protected boolean onSaveLEState()
        {
        if (_layoutElementDescription.isPersistent())
        	{
        	// The entry is written before super.onSaveLEState runs.
        	LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), "triggers_value", _layoutElementDescription.getTriggersDataForPersistance());
        	}
        return super.onSaveLEState();
        }        
    }//end of LEMultiTrigger class
