/*
 * Runs a spot-the-differences game inside a sublayout. On start it binds the two sublayouts (ID
 * plus "-LAYOUT1" and "-LAYOUT2") to each other and gives every spot and its "-CLONE" copy a
 * one-shot tap list that shows the marker image and ends with a notifySpotDifferences generic
 * action; it also writes the remaining count to a text element. A tap comes in through
 * executeGenAction(View, ...), which records the spot id so it counts once and posts a parser to
 * the handler. The parser calls back executeGenericParserResult, which counts the find, updates
 * the text and runs the finished actions at the total. onPreload must run before onStart, because
 * it sets the description and the notify action.
 */
package com.ralvavan.dp.reader.layoutelements.spotdifferences;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LESpotDifferences extends LESubLayout implements IGenActionExecutor<Map<String, String>>
{
    /**
     * The base description cast to this element's type in onPreload; every other method reads
     * spots, marker and actions from it.
     */
    private LESpotDifferencesDescription _actualLEDesc;
    private AveGenAction _notifySpotDifferences;
    /**
     * Total number of spots across all hidden-thing lists, counted once in onPreload and not
     * recomputed on reset.
     */
    private int _numberOfDifferences;
    /**
     * Incremented once per accepted notify; set back to 0 in onLoad, onStart and resetGame.
     */
    private int _numberOfFounds;
    /**
     * Spot ids, with any "-CLONE" suffix removed, that have already been counted; recreated empty
     * in each onStart and cleared on reset.
     */
    private List<String> _ignoreList;
    
    public LESpotDifferences(Context context)
    {
        super(context);
    }
    
    @Override
    public void onPreload()
    {
        super.onPreload();
        _actualLEDesc = (LESpotDifferencesDescription) _layoutElementDescription;
        _numberOfDifferences = getNumberOfDifferences();
        
        // A single instance is appended to every spot's tap list; executeGenericParserResult
        // recognises it by its action name "notifySpotDifferences".
        _notifySpotDifferences = new AveGenAction("notifySpotDifferences");
        _notifySpotDifferences.setContentId(_actualLEDesc.getID());
        _notifySpotDifferences.setActionXml("<action typeId=\"notifySpotDifferences\" name=\"notifySpotDifferences\"></action>");
    }
    
    @Override
    public void onLoad()
    {
        super.onLoad();
        _numberOfFounds = 0;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        _ignoreList = new ArrayList<String>();
        _numberOfFounds = 0;
        bindSubLayouts();
        initializeSpots();
        updateDiffCount();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();

    }
    
    @Override
    public void onUnload()
    {
        super.onUnload();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    private void bindSubLayouts()
    {
        // For an element ID "SD1" these are "SD1-LAYOUT1" and "SD1-LAYOUT2".
        String firstSubLayoutID = _actualLEDesc.getID() + "-LAYOUT1";
        String secondSubLayoutID = _actualLEDesc.getID() + "-LAYOUT2";
        
        AveActionBindSubLayout bindFirstToSecond = new AveActionBindSubLayout();
        bindFirstToSecond.setContentId(firstSubLayoutID);
        bindFirstToSecond.setTargetToBindTo(secondSubLayoutID);
        
        AveActionBindSubLayout bindSecondToFirst = new AveActionBindSubLayout();
        bindSecondToFirst.setContentId(secondSubLayoutID);
        bindSecondToFirst.setTargetToBindTo(firstSubLayoutID);
        
        // Binding is done in both directions so that each layout is tied to the other.
        performOnAveAction(bindFirstToSecond);
        performOnAveAction(bindSecondToFirst);
    }
    
    private void initializeSpots()
    {
        List<HiddenThingItem> items = _actualLEDesc.getItems();
        Map<HiddenThingItem, List<HiddenThingSpot>> things = _actualLEDesc.getHiddenThings();
        for (HiddenThingItem item : items)
        {
            // Every item returned by getItems needs an entry in getHiddenThings, otherwise spots
            // is null and the loop throws.
            List<HiddenThingSpot> spots = things.get(item);
            
            for (HiddenThingSpot spot : spots)
            {
            	AveActionSetTapActions setTapActions = new AveActionSetTapActions();
                List<AveActionDescription> actionList = new ArrayList<AveActionDescription>();
                AveActionSetImageFileSource set = new AveActionSetImageFileSource();
                AveActionSetImageFileSource setClone = new AveActionSetImageFileSource();
                String spotCloneRef = spot.getReference() + "-CLONE";
                set.setFileSource(_actualLEDesc.getMarker());
                set.setContentId(spot.getReference());
                setClone.setFileSource(_actualLEDesc.getMarker());
                setClone.setContentId(spotCloneRef);
                // Order of the tap list: marker on the spot, marker on the clone, the spot's own
                // tap actions, then the notify action last.
                actionList.add(set);
                actionList.add(setClone);
                actionList.addAll(spot.getTapActions());
                actionList.add(_notifySpotDifferences);
                
                setTapActions.setContentId(spot.getReference());
                // Each spot fires its list only once per arming; resetGame re-arms it by calling
                // initializeSpots again.
                setTapActions.setNumberOfExecutions(1);
                setTapActions.setTapActions(actionList);
                performOnAveAction(setTapActions);
                
                // The same action object and list are reused for the clone, so a tap on either one
                // marks both images and sends a notify.
                setTapActions.setContentId(spotCloneRef);
                performOnAveAction(setTapActions);
            }
        }
    }
    
    private void updateDiffCount()
    {
        // With 5 spots and 2 found, the text becomes "3".
        int remaining = _numberOfDifferences - _numberOfFounds;
        AveGenAction setText = new AveGenAction("setText");
        setText.setTypeId("setText");
        setText.setContentId(_actualLEDesc.getDiffCountReference());
        setText.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + remaining + "\"/></action>");
        performOnAveAction(setText);
    }
    
    private int getNumberOfDifferences()
    {
        int numberOfDiff = 0;
        for (List<HiddenThingSpot> list : _actualLEDesc.getHiddenThings().values())
        {
            numberOfDiff += list.size();
        }

        return numberOfDiff;
    }

    @Override
    public void executeGenAction(AveGenAction genericAction)
    {
        // Generic actions without a sender are only logged and never counted.
        Log.e("execGenParsRes", "Unhandled generic action : " + genericAction);
    }
    
    @Override
	public void executeGenAction(View sender, final AveGenAction genericAction) {
        if(sender instanceof LayoutElement){
	        final LayoutElement layoutElement = (LayoutElement) sender;
	        String id = layoutElement.getLayoutElementDescription().getID();
	        // Strip the "-CLONE" suffix so a spot and its copy share the same id
	        int index = id.lastIndexOf("-CLONE");
	        if (index >= 0) {
	        	id = id.substring(0, index);
	        }
	        // The spot and its clone are each armed once, so both can send a notify; the shared id
	        // lets only the first of the pair be counted.
	        if (! _ignoreList.contains(id)) {
	        	_ignoreList.add(id);
	            Runnable parserRunnable = new Runnable() {
	                @Override
	                public void run()
	                {
	                    GenActionDataParser parser = new GenActionDataParser(genericAction);
	                    parser.setIGenActionExecutor(LESpotDifferences.this);
	                    parser.execute();
	                }
	            };
	            // Parsing is posted to _handler, so the count is updated later on the handler's
	            // thread rather than inside the tap.
	            _handler.post(parserRunnable);
	        }
        }
	}
    
    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData)
    {
        // Any action name other than notifySpotDifferences or reset is ignored.
        if(genericAction.getActionName().equals("notifySpotDifferences"))
        {
            _numberOfFounds++;
            updateDiffCount();
            
            if(_numberOfFounds == _numberOfDifferences)
            {
                // Equality makes the finished actions run once, when the last distinct spot is
                // found; the ignore list blocks any further notifies.
                performOnAveActions(_actualLEDesc.getFinishedActions());
            }
        }
        else if(genericAction.getActionName().equals("reset"))
        {
            // The configured reset actions run before the game state is cleared and the spots are
            // re-armed.
            performOnAveActions(_actualLEDesc.getResetActions());
            resetGame();
        }
    }
    
    private void resetGame()
    {
        String firstSubLayoutID = _actualLEDesc.getID() + "-LAYOUT1";
        String secondSubLayoutID = _actualLEDesc.getID() + "-LAYOUT2";
        
        AveActionSetImageFileSource resetImageAction = new AveActionSetImageFileSource();
        // A new empty FileSource clears the marker image; the one action object is reused, with
        // only its content id changed for each spot and clone.
        resetImageAction.setFileSource(new FileSource());
        for (List<HiddenThingSpot> spotList : _actualLEDesc.getHiddenThings().values())
        {
            for (HiddenThingSpot spot : spotList)
            {
            	String spotCloneRef = spot.getReference() + "-CLONE";
            	
                resetImageAction.setContentId(spot.getReference());
                performOnAveAction(resetImageAction);
                
                resetImageAction.setContentId(spotCloneRef);
                performOnAveAction(resetImageAction);
            }
        }
        
        _ignoreList.clear();
        _numberOfFounds = 0;
        
        updateDiffCount();
        // Re-arms the one-shot tap lists after the counter has been reset, so the display shows
        // the full total again.
        initializeSpots();
    }
}
