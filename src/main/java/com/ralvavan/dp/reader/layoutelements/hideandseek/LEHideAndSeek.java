/*
 * Runs a hide-and-seek game on top of a sublayout: the description lists items in order, and the
 * hidden-things map gives each item a list of spots. initializeSpots arms only the current item's
 * spots, so a tap sends a notifyHAS generic action back to this element, runs the configured tap
 * actions and shows the marker. executeGenAction parses such actions on the handler.
 * executeGenericParserResult then counts finds, moves to the next item, or runs the finished
 * actions after the last one. _stateItem and _foundCount hold the game state, which is shown
 * through setText and set-image actions aimed at the count, title and model references.
 */
package com.ralvavan.dp.reader.layoutelements.hideandseek;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LEHideAndSeek extends LESubLayout implements IGenActionExecutor<java.util.Map<java.lang.String,java.lang.String>> {

    /**
     * Spots of the current item tapped since the last initializeSpots; compared with the size of
     * that item's spot list.
     */
    private int _foundCount;
    private LEHideAndSeekDescription _actualLEDesc;

    /**
     * Current item; null before the first start and after unload, which is when onStart begins a
     * new game.
     */
    private HiddenThingItem _stateItem;

    public LEHideAndSeek(Context context) {
        super(context);
    }

    @Override
    public void onPreload() {
        super.onPreload();
        // onStart and every helper read this typed description, so preload must run first.
        _actualLEDesc = (LEHideAndSeekDescription) _layoutElementDescription;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty item list leaves the game idle, and a later start without an unload in between
        // keeps the game in progress.
        if(_stateItem == null && _actualLEDesc.getItems().size() > 0){
            _stateItem = _actualLEDesc.getItems().get(0);
            initializeSpots();
            updateSpotCount();
            updateSpotTitleAndImage();
        }
    }

    @Override
    public void onUnload() {
        super.onUnload();
        // resetGame runs while _stateItem is still set, because it does nothing when it is null;
        // clearing the item afterwards makes the next start begin fresh.
        resetGame();
        _stateItem = null;
    }

    public void updateSpotCount(){
        AveGenAction setText = new AveGenAction("setText");
        setText.setTypeId("setText");

        // With 2 of 5 spots found the counter text is "2 / 5"; only numbers and the separator go
        // in, so no escaping is applied.
        setText.setActionXml("<action typeId=\"setText\" name=\"setText\">" +
                "<actionData text=\""+_foundCount + " / " + _actualLEDesc.getHiddenThings().get(_stateItem).size()+"\"/>" +
                "</action>"
        );
        setText.setContentId(_actualLEDesc.getSpotCountReference());

        performOnAveAction(setText);
    }

    public void updateSpotTitleAndImage(){
        AveGenAction setText = new AveGenAction("setText");
        setText.setTypeId("setText");

        // The title is the item's toString, escaped because it is placed inside a double-quoted
        // attribute.
        setText.setActionXml("<action typeId=\"setText\" name=\"setText\">" +
                "<actionData text=\""+ escapeXmlAttribute(_stateItem.toString()) + "\"/>" +
                "</action>"
        );
        setText.setContentId(_actualLEDesc.getSpotTitleReference());

        performOnAveAction(setText);

        // The model view then shows the current item's image.
        AveActionSetImageFileSource setImageAction = new AveActionSetImageFileSource();
        setImageAction.setFileSource(_stateItem.getImage());
        setImageAction.setContentId(_actualLEDesc.getModelReference());

        performOnAveAction(setImageAction);
    }

    /**
     * Escapes a value so it can be placed inside a double-quoted XML attribute.
     */
    private static String escapeXmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that entities added by the later replacements are not
        // escaped again; for example, a<"b" becomes a&lt;&quot;b&quot;.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Sets the tap actions of every spot: spots of the current item notify this element
     * and get the marker when tapped, the others get no actions.
     */
    void initializeSpots(){
        // Restarts the count for the item that has just become current.
        _foundCount = 0;

        Map<HiddenThingItem, List<HiddenThingSpot>> things = _actualLEDesc.getHiddenThings();
        List<HiddenThingItem> items = _actualLEDesc.getItems();

        AveGenAction notifyHideAndSeekAction;

        for(HiddenThingItem i : items){
            // Every item's spots are visited: the current item's spots are armed, and all others
            // get an empty tap list, which clears actions left from a previous item.
            boolean requiredItem = i.equals(_stateItem);

            // One notify action is built per item and shared by all its spots; its content ID
            // targets this element.
            notifyHideAndSeekAction = new AveGenAction("notifyHAS");
            notifyHideAndSeekAction.setContentId(_actualLEDesc.getID());
            notifyHideAndSeekAction.setActionXml("<action typeId=\"notifyHAS\" name=\"notifyHAS\"></action>");


            List<HiddenThingSpot> spots = things.get(i);
            for(HiddenThingSpot s : spots){
                AveActionSetImageFileSource setImageAction = new AveActionSetImageFileSource();
                setImageAction.setFileSource(_actualLEDesc.getMarker());
                setImageAction.setContentId(s.getReference());

                List<AveActionDescription> actionList = new ArrayList<>();
                AveActionSetTapActions setTapActions = new AveActionSetTapActions();
                // Each spot's tap list is limited to one execution.
                setTapActions.setNumberOfExecutions(1);
                setTapActions.setContentId(s.getReference());
                setTapActions.setTapActions(actionList);

                // List order: notify this element, then run the spot's own and the item's tap
                // actions, then place the marker on the spot.
                if(requiredItem){
                    actionList.add(notifyHideAndSeekAction);
                    actionList.addAll(s.getTapActions());
                    actionList.addAll(_stateItem.getTapActions());
                    actionList.add(setImageAction);
                }

                performOnAveAction(setTapActions);
            }
        }
    }




    @Override
    public void executeGenAction(AveGenAction genericAction) {
        // Generic actions that arrive without a sender are only logged.
        Log.e("execGenParsRes", "Unhandled generic action : " + genericAction);
    }

    @Override
    public void executeGenAction(View Sender, final AveGenAction genericAction) {

        Runnable parserRunnable = new Runnable() {
            public void run() {
                GenActionDataParser parser = new GenActionDataParser(genericAction);
                parser.setIGenActionExecutor(LEHideAndSeek.this);
                parser.execute();
            }
        };

        // Parsing is posted to the handler; the parser then calls executeGenericParserResult on
        // this element.
        _handler.post(parserRunnable);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction,
                                           List<Map<String, String>> actionData) {
        if (genericAction.getActionName().equals("notifyHAS")) {
            _foundCount++;
            // With 3 spots, for example, the third notify makes the count 3, which equals the list
            // size; the item's index plus one then decides between the next item and the finished
            // actions.
            if(_foundCount == _actualLEDesc.getHiddenThings().get(_stateItem).size()){
                int nextIndex = _actualLEDesc.getItems().indexOf(_stateItem)+1;
                if(nextIndex >= _actualLEDesc.getItems().size()){
                    // After the last item the finished actions run, and the state stays on that
                    // item until a reset or an unload.
                    performOnAveActions(_actualLEDesc.getFinishedActions());
                }else{
                    // Moving on re-arms the spots, which zeroes the count, before the labels are
                    // refreshed.
                    _stateItem = _actualLEDesc.getItems().get(nextIndex);
                    initializeSpots();
                    updateSpotCount();
                    updateSpotTitleAndImage();
                }
            }else{
               updateSpotCount();
            }
        }else if (genericAction.getActionName().equals("reset")){
            // Reset actions run first; resetGame then sets the first item, so the title, the image
            // and a "0 / n" count reflect it.
            performOnAveActions(_actualLEDesc.getResetActions());

            resetGame();
            updateSpotTitleAndImage();
            updateSpotCount();
        }
    }

    /**
     * Clears the image of every spot and restarts from the first item.
     */
    private void resetGame() {
        if(_stateItem != null){
            AveActionSetImageFileSource action = new AveActionSetImageFileSource();
            action.setFileSource(new FileSource());

            // A single action object is re-targeted at each spot of every item and performed each
            // time, giving each spot a newly built file source.
            for (List<HiddenThingSpot> spotList : _actualLEDesc.getHiddenThings().values()) {
                for (HiddenThingSpot spot : spotList) {
                    action.setContentId(spot.getReference());
                    performOnAveAction(action);
                }
            }

            _stateItem = _actualLEDesc.getItems().get(0);
            initializeSpots();
        }
    }
}
