package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizSubmitResult;
import com.ralvavan.dp.reader.layoutelements.quizz.utils.QuizUtils;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ActionZoneDragItemData;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ZoneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

public class LEMultipleDragDrop extends LayoutElement<LEMultipleDragDropDescription> implements IGenActionExecutor<Map<String,String>>
{
	// Some debug flags
	private final static String LOG_TAG = "DragNDrop_debug";
    private static boolean ACTIVE_DEBUG = false;
    	
	// Used to capture all TouchEvent (Down, Up, Move)
	private LEMultipleDragDropEventWellListener _eventWell = new LEMultipleDragDropEventWellListener(this);
	
	/**
	 * All Highlighted Zones (contains DragItems which collide with a ZoneDraggable)
	 */
	private List<ActionZoneDragItemData> _busyDataList = new ArrayList<ActionZoneDragItemData>();
	
	/**
	 * A Map<DragItem ID, DragItem LE> which is used to labelled DragItems
	 */
	private HashMap<String, LayoutElement<?>> _leDragItemsMap = new HashMap<String, LayoutElement<?>>();	
	
	/**
	 * A Map<ActionZone ID, ActionZone LE> which is used to labelled ActionZones
	 */
	private HashMap<String, LayoutElement<?>> _leActionZonesMap = new HashMap<String, LayoutElement<?>>();	
	
	/**
	 * A Map<DragItem ID, DragItem Start Position> which store every start positions of DragItems
	 */
	private HashMap<String, Constants.Point> _startPositionsMap = new HashMap<String, Constants.Point>();
	
	/**
	 * Map (ActionZoneID, ArrayList(HighlightColors)) used to display several Highlight Colors on a same ActionZoneId
	 */
	Map<String, List<ZoneHighlight>> _zonesHighlight = new HashMap<String, List<ZoneHighlight>>();
	
	/**
	 * All couples (ActionZoneId, DragItemId) which define all valid positions for each DragItems
	 */
	private HashMap<String, HashMap<String, ActionZoneDragItemData>> _allCouplesMap;
	
	/**
	 * This container is used for buildAnswersMap() method
	 * Map<DragItemId, List<ActionZoneId>> : for each DragItem, the ActionZones giving its best solutionScore
	 */
	private Map<String,List<String>> _bestAnswersMap = new HashMap<String, List<String>>();
	
	/**
	 * This Container is used for check mode :
	 * Store the whole DragItem-ActionZone correct couples, each one written as 'itemId[.]zoneId'.
	 */
	private List<String> _correctResponsesPattern = new ArrayList<String>();
	
	/**
	 * Number of DragItems having at least one correct ActionZone, needed to correctly get values with getScore().
	 */
	private int _correctAnswersWithoutOccurences = 0;
	
	/**
	 * Used to know if restore state has been called. If false : save() mode is on else restore() mode is on
	 */
	private boolean _hasNotBeenRestored = true;
	
	/**
	 * Boolean used to Stop Edition mode (i.e. stop editing the current drag&drop question)
	 */
	private boolean _stopEdition;
	
	/**
	 * The ElementNumber used as object id of the result submitted when getScores() is called
	 */
	private int _elementNumber;
	
    public LEMultipleDragDrop(Context context)
    {
        super(context);                
    }
    
    @Override
    public void setFactorScale(double factorScale)
    {
    	super.setFactorScale(factorScale);
    	
    	// Touch geometry depends on the scale, so the listener must recompute it.
    	_eventWell.setScaleDirty();
    }
    
    @Override
	public void onPreload()
	{
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
        
        // Core of the LE (here one-time) => Put in storage in all DragItem and ActionZone LE + get all possible real answers
		buildLEMap();
		
		buildAnswersMap();
	}
	
	public void onLoad()
	{
        
	}

	public void onStart()
	{
		// Re-register the event well listener (removed first to avoid a double registration)
		EventWellLayout.getInstance(_parentLayoutContainer.getContext()).removeViewToReceiveEvents(_eventWell);
		EventWellLayout.getInstance(_parentLayoutContainer.getContext()).addViewToReceiveEvents(_eventWell);
		
		// Reapplies the stop-edition state after a restart.
		if(_stopEdition)
			stopEdition(_stopEdition);
	}
	public void onPause()
	{

	}
	
	public void onUnload()
	{
        
	}
	
	public void onDestroy()
	{

	}
		
	@Override
	public LayoutElementEventWellListener<?> getEventWellListener()
	{
		return _eventWell;
	}
	
	private void buildLEMap()
	{
		// Couple map keyed by zone id, then by item id.
		_allCouplesMap = getLayoutElementDescription().getActionZonesDataMap().getMap();
		
		if(ACTIVE_DEBUG)
		for(Entry<String, HashMap<String, ActionZoneDragItemData>> data : _allCouplesMap.entrySet())
		{
			Log.d(LOG_TAG, "ZoneID="+data.getKey() + " can contain :");

			Map<String, ActionZoneDragItemData> map = data.getValue();
			
			for(Entry<String, ActionZoneDragItemData> res : map.entrySet())
			{
				Log.d(LOG_TAG, "   DragItemId="+res.getKey() + " : Couple("+res.getValue().toString()+")");
			}
		}
		
		// ID map of all ActionZones and DragItems
		HashMap<String, LayoutElement<?>> containerLEMap = getLayoutContainerParent().getChildrenCollection();
		
		// Zones without a couple map are left out of every structure.
		for (String actionZoneId : _allCouplesMap.keySet())
		{
			if(_allCouplesMap.get(actionZoneId) == null)
			{
				continue;
			}
			
			if(!_leActionZonesMap.containsKey(actionZoneId))
			{
				// The stored value is null if the parent container has no child with this id.
				_leActionZonesMap.put(actionZoneId, containerLEMap.get(actionZoneId));
			}
			
			// Store LayoutElement corresponding to each DragItems and their respective start position
			for (String itemId : _allCouplesMap.get(actionZoneId).keySet())
			{
				if(!_leDragItemsMap.containsKey(itemId))
				{
					_leDragItemsMap.put(itemId, containerLEMap.get(itemId));
					
					if(_leDragItemsMap != null)
					{
						if(_leDragItemsMap.get(itemId) != null)
						{
							if(_leDragItemsMap.get(itemId).getBounds() != null)
							{
								Constants.Point leOrigin = _leDragItemsMap.get(itemId).getBounds().origin;
								// A copy of the origin is stored, so later moves of the item leave
								// its start position unchanged.
								_startPositionsMap.put(itemId, new Constants.Point(leOrigin.x, leOrigin.y));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Build a Map<String, List<String>> which is as following :
	 * => MapKeys (First Key): itemID
	 * => MapValues (First Value) : List<actionZoneId> (and these actionZones have the best possible solutionScore)
	 */
	private void buildAnswersMap()
	{
		// Every map must exist before the answers are built.
		if(_allCouplesMap == null || _leDragItemsMap == null || _leActionZonesMap == null || _bestAnswersMap == null || _correctResponsesPattern == null)
			throw new NullPointerException("LEMultipleDrag&Drop : buildAnswersMap() => Some DragNDrop map aren't initialized !");
		
		String actionZoneId = "";
		List<String> actionZoneIds = null;
		double scoreTmp = 0;
		double score = 0;
		ActionZoneDragItemData action = null;

		for(String itemId : _leDragItemsMap.keySet())
		{
			score = 0;
			actionZoneIds = new ArrayList<String>();
			
			for(Iterator<String> actionIterator = _leActionZonesMap.keySet().iterator(); actionIterator.hasNext(); )
			{
				actionZoneId = actionIterator.next();
				// Only zones with a non-null couple map were put in _leActionZonesMap, so this
				// get() returns a map. The item may still have no couple in it.
				action = _allCouplesMap.get(actionZoneId).get(itemId);
				
				// Find the best solution score for each DragItem
				if(action != null)
				{
					if(action.isCorrect())
					{
						// Negative scores of correct couples are treated as 0. Equal scores
						// collect every tied zone, so an item can have several best zones. For
						// example, scores 2, 3 and 3 keep only the two zones scoring 3.
						scoreTmp = Math.max(0, action.getScore());
						
						if(scoreTmp > score)
						{
							actionZoneIds.clear();
							actionZoneIds.add(actionZoneId);
							score = scoreTmp;
						}
						else if(scoreTmp == score)
						{
							actionZoneIds.add(actionZoneId);
						}
						
						// Every correct couple is recorded here, not only the best-scoring ones.
						// getScores() compares the user's couples against this list.
						_correctResponsesPattern.add(itemId+"[.]"+actionZoneId);
					}
				}
			}
			
			if(!actionZoneIds.isEmpty())
			{
				// Counts items with at least one correct zone. getScores() subtracts it from the
				// pattern size to allow for items with several correct zones.
				_correctAnswersWithoutOccurences++;
				_bestAnswersMap.put(itemId, actionZoneIds);
			}
		}
	}

	public String findTouchedLE(Point screen_curPos) 
	{
		String nearestLE = null;
		double minSquareDistance = 0;

		for(Entry<String, LayoutElement<?>> leEntry : _leDragItemsMap.entrySet())
		{
			if(leEntry.getValue() != null)
			{
				if(leEntry.getValue().getEventWellListener().isContainsGesture(screen_curPos))
				{
					// Among all items containing the touch point, the one whose center is nearest
					// wins. Squared distances keep the same order, so no square root is needed.
					if(nearestLE == null)
					{
						nearestLE = leEntry.getKey();
						minSquareDistance = getSquareDistancePointLE(screen_curPos, leEntry.getValue());
					}
					else
					{
						double leDist = getSquareDistancePointLE(screen_curPos, leEntry.getValue());
						
						if(leDist < minSquareDistance)
						{
							nearestLE = leEntry.getKey();
							minSquareDistance = leDist;
						}
					}
				}
			}
		}
		
		return nearestLE;
	}
	
	private String getLEId(LayoutElement<?> le)
	{
		String id = null;
		
		for(String itemId : _leDragItemsMap.keySet())
		{
			if(le == _leDragItemsMap.get(itemId))
			{
				id = itemId;
				break;
			}
		}
		return id;
	}
	
	public double getSquareDistancePointLE(Point screeCurPos, LayoutElement<?> le)
	{
		Point leCenter = le.getRectInScreenPhone().getCenter();
		
		double xSquare = leCenter.x - screeCurPos.x;
		xSquare *= xSquare;
		
		double ySquare = leCenter.y - screeCurPos.y;
		ySquare *= ySquare;
		
		return xSquare + ySquare;
	}
	
	  /**
	   * Set the correct bound of a LayoutElement : Avoid to drag it outside the parent bounds
	   * @param le the LayoutElement whose bounds need to be corrected
	   */
	  public void setLegalBounds(LayoutElement<?> le)
	  {
		  Rect leBounds = le.getBounds();
		  Rect thisBounds = getBounds();
		  
		  // Each axis is clamped to the parent. The left and top edges are checked first, so an
		  // item larger than the parent is aligned to the parent's origin.
		  if(leBounds.origin.x < thisBounds.origin.x)
		  {
			  leBounds.origin.x = thisBounds.origin.x;
		  }
		  else if(leBounds.origin.x + leBounds.size.width > thisBounds.origin.x + thisBounds.size.width)
		  {
			  leBounds.origin.x = (thisBounds.origin.x + thisBounds.size.width) - leBounds.size.width;
		  }

		  if(leBounds.origin.y < thisBounds.origin.y)
		  {
			  leBounds.origin.y = thisBounds.origin.y;
		  }
		  else if(leBounds.origin.y + leBounds.size.height > thisBounds.origin.y + thisBounds.size.height)
		  {
			  leBounds.origin.y = (thisBounds.origin.y + thisBounds.size.height) - leBounds.size.height;
		  }
	  }
	
	/**
	 * Called when a DragItem enter on the range of an actionZone
	 * @param dragItem The DragItem LayoutElement which cross the ActionZone.
	 * @param actionZoneId The ActionZone ID crossed by the DragItem.
	 */
	public void onCollisionDetection(LayoutElement<?> dragItem, String actionZoneId)
	{
		if(_allCouplesMap.get(actionZoneId) == null)
		{
			return;
		}
		
		String dragItemId = getLEId(dragItem);
		ActionZoneDragItemData data = _allCouplesMap.get(actionZoneId).get(dragItemId);
		
		if(data != null && _busyDataList != null)
		{
			// A couple that is already busy is skipped, so its actions and highlight are not
			// triggered twice while the item stays in the zone.
			if(!_busyDataList.contains(data))
			{
				// Execute each avegenactions described in a Couple (the current dragEditor couple is described in the current method parameters)
				performOnAveActions(data.getAveActionDescriptions());

				_busyDataList.add(data);
				
				addHighlight(data);
			}
		}
	}
	
	public void removeInBusyMap(LayoutElement<?> dragItem)
	{
		String dragItemId = getLEId(dragItem);
		if(dragItemId != null)
			removeInBusyMap(dragItemId);
		
	}
	public void removeInBusyMap(String dragItemId)
	{

		ActionZoneDragItemData toRemove = null;
		for(ActionZoneDragItemData data : _busyDataList)
		{
			// Only the first busy couple of the item is removed, together with its highlight.
			if(data.getDragItemId().contentEquals(dragItemId))
			{
				toRemove = data;
				break;
			}
		}
		
		if (toRemove!=null)
		{
			boolean canRemove = _busyDataList.remove(toRemove);
			if (canRemove)
			{
			    removeHighlight(toRemove.getActionZoneId(), toRemove.getDragItemId(), toRemove.getHighlightColor());
			}
		}
	}
	
	private void addHighlight(ActionZoneDragItemData coupleItemZone)
	{
		LayoutElement leZone = _leActionZonesMap.get(coupleItemZone.getActionZoneId());
		
		if(leZone != null)
		{
			if(coupleItemZone.hasHighlight())
			{
				LinearLayout layoutHighlight = new LinearLayout(getContext());
				layoutHighlight.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutHighlight.setLayoutParams(params);
				// One layer is added per couple, so several items in a zone show several colors.
				layoutHighlight.setBackgroundColor(coupleItemZone.getHighlightColor());
				leZone.addView(layoutHighlight);
				
				String zoneId = coupleItemZone.getActionZoneId();
				List<ZoneHighlight> zoneHighlights = _zonesHighlight.get(zoneId);
				
				ZoneHighlight newHighlight = new ZoneHighlight(coupleItemZone.getHighlightColor(), zoneId, coupleItemZone.getDragItemId(), layoutHighlight);
				
				if(zoneHighlights == null)
					zoneHighlights = new ArrayList<ZoneHighlight>();
				
				zoneHighlights.add(newHighlight);
				
				_zonesHighlight.put(zoneId, zoneHighlights);
				
				Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				// The highlight fades in over 2 s, and several highlights can stack on one zone.
				fadeInAnimation.setDuration(2000);
				layoutHighlight.startAnimation(fadeInAnimation);
			}
		}
	}
	
	/**
	 * Find the right highlight and remove it. And create the right transparency effect.
	 */
	private void removeHighlight(String zoneId, String itemId, int color)
	{
		int position = 0;
		ZoneHighlight zoneHighlightToRemove = null;
		LayoutElement leZone = _leActionZonesMap.get(zoneId);
			
		if(leZone != null)
		{
			List<ZoneHighlight> highlights = _zonesHighlight.get(zoneId);
			
			if(highlights != null)
			{
				for(ZoneHighlight zoneHighlight : highlights)
				{
					if(zoneHighlight.getItemId() == itemId && zoneHighlight.getHighlightColor() == color)
					{
						zoneHighlightToRemove = zoneHighlight;
						position++;
						break;
					}						
				}
				if(zoneHighlightToRemove != null)
				{
					LinearLayout layoutHighlight = zoneHighlightToRemove.getLayoutHighlight();
					
					if(position == highlights.size())
					{
						Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
						fadeInAnimation.setDuration(1000);
						layoutHighlight.startAnimation(fadeInAnimation);
					}
					leZone.removeView(layoutHighlight);
					highlights.remove(zoneHighlightToRemove);
					_zonesHighlight.put(zoneId, highlights);	
				}
			}
		}
	}
	
	/**
	 * Iterate on all ActionZones to return which one is collided with the DragItem LayoutElement
	 * @param dragItem The LayoutElement object to test
	 * @return - the actionZoneId collided
	 * 		   - null if none actionZones are collided with the current dragItem LayoutElement
	 */
	public String getActionZoneCollided(LayoutElement<?> dragItem, ZoneType zoneType)
	{
		ZoneType currentZoneType;
		String dragItemId = null;
		
		for(String zoneId : _leActionZonesMap.keySet())
		{
			currentZoneType = ZoneType.UNDEFINED;
			
			if(_allCouplesMap.get(zoneId) != null)
			{
				dragItemId = getLEId(dragItem);
				
				if(_allCouplesMap.get(zoneId).get(dragItemId) != null)
				{
					currentZoneType = _allCouplesMap.get(zoneId).get(dragItemId).getZoneType();
				}
			}
			
			// Si la zone déposée est une HOOVER ou est du type ciblé par le paramètre, alors on continue le traitement
			if(ZoneType.HOOVER == currentZoneType || currentZoneType == zoneType)
			{
				// A drop counts when the item's center lies inside the zone bounds, not when the
				// shapes merely overlap.
				if(_leActionZonesMap.get(zoneId).getBounds().contains(dragItem.getBounds().getCenter()))
				{
					return zoneId;
				}
			}
		}
		return null;
	}
	
	public HashMap<String, LayoutElement<?>> getLEMap()
	{
		return _leDragItemsMap;
	}
	
	@Override
	public void executeGenAction(AveGenAction genericAction)
	{
		if(genericAction.getActionName().equals("show"))
		{
			showAnswers();
		}
		else if(genericAction.getActionName().equals("reset"))
		{
			resetAll();
		}
		else if(genericAction.getActionName().equals("load"))
		{
			// Restore answers after a click
			restoreState(true);
		}
		else if(genericAction.getActionName().equals("autoLoad"))
		{
			// Restore answers automatically
			restoreState(false);
		}
		else if(genericAction.getActionName().equals("save"))
		{
			// Save answers after a click
			saveState(true);
		}
		else if(genericAction.getActionName().equals("autoSave"))
		{
			// Save answers automatically
			saveState(false);
		}
		else if(genericAction.getActionName().equals("stopEdition"))
		{
			_stopEdition = true;
			stopEdition(_stopEdition);
		}
	}
	
	/**
	 * Save the current Element Position
	 * @param saveAfterSaveClick Boolean used to know if the user click on a save button
	 */
	private void saveState(boolean saveAfterSaveClick)
	{
		if(!_hasNotBeenRestored)
		{
			String save = "";
			
			for(ActionZoneDragItemData couple : _busyDataList)
			{
				// Each entry is "zoneId,itemId,color;". restoreState() builds the same format and
				// compares entries as whole strings, so both places must stay identical.
				save += couple.getActionZoneId() + ","+ couple.getDragItemId() + "," + couple.getHighlightColor();
				save += ";";
			}
			
			QuizUtils.getInstance(getContext()).saveElementQuiz(this.getLayoutElementDescription().getID(), save, saveAfterSaveClick);
		}
	}
	
	/**
	 * Restore the last save of the current Element Position
	 * @param restoreAfterLoadClick Boolean used to know if the user click on a load button
	 */
	private void restoreState(boolean restoreAfterLoadClick)
	{
		// From here on saveState() is allowed to write. Nothing is saved until a restore has run
		// once.
		_hasNotBeenRestored = false;
		
		// Only restore if at least one LayoutElement is found
		if((_leDragItemsMap != null) && (_leDragItemsMap.size() > 0))
		{
			List<String> couplesToReset = null;
			List<String> lastCouples = null;
			List<String> couples = new ArrayList<String>();
			List<String> couplesToShow = null;
			List<String> couplesDoNotMove = null;
			List<ActionZoneDragItemData> couplesToRemoved = new ArrayList<ActionZoneDragItemData>();
			
			// Get actual state
			for(ActionZoneDragItemData couple : _busyDataList)
			{
				couplesToRemoved.add(couple);
				// Must match the format written by saveState(), because couples are matched by
				// string equality with the saved entries.
				couples.add(couple.getActionZoneId() + "," + couple.getDragItemId() + "," + couple.getHighlightColor());
				// Highlights are removed before the busy list is emptied. Couples that are shown
				// again get their highlight back through collision detection afterwards.
				removeHighlight(couple.getActionZoneId(), couple.getDragItemId(), couple.getHighlightColor());
			}
			
			// Delete all current couples
			_busyDataList.removeAll(couplesToRemoved);
			
			// Compare last states saved and actual states
			String lastCouplesSaved = QuizUtils.getInstance(getContext()).loadElementQuiz(this.getLayoutElementDescription().getID(), restoreAfterLoadClick);
			// An empty saved string splits into one empty entry. Its split on "," has length 1, so
			// restoreWithAnimation skips it.
			lastCouples = new ArrayList<String>(Arrays.asList(lastCouplesSaved.split(";")));
			
			// These are set differences on "zone,item,color" strings. For example, the current
			// couples {a,b} and the saved couples {b,c} give: reset a, keep b, show c.
			couplesToReset = new CopyOnWriteArrayList<String>(couples);
			couplesToReset.removeAll(lastCouples);
			
			couplesDoNotMove = new CopyOnWriteArrayList<String>(couples);
			couplesDoNotMove.removeAll(couplesToReset);
			
			couplesToShow = new CopyOnWriteArrayList<String>(lastCouples);
			couplesToShow.removeAll(couplesDoNotMove);
			
			// Update View UI
            restoreWithAnimation(couplesToReset, couplesToShow);
		}
	}
	
    private void restoreWithAnimation(List<String> couplesToReset, List<String> couplesToShow)
    {       
        // Reset items
        String zoneId = "";
        String itemId = "";
        int color = 0;
        
        // Items are reset first, then saved couples are moved into place, and collisions are
        // checked last.
        for(String s : couplesToReset)
        {
            String[] couple = s.split(",");
            
            // Only get couple values
            if(couple.length == 3)
            {
                zoneId = couple[0];
                itemId = couple[1];
                // Integer.parseInt throws if the saved color is not an integer.
                color = Integer.parseInt(couple[2]);
                
                if(!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(itemId))
                {
                    resetItem(itemId);
                }
                removeHighlight(zoneId, itemId, color);
            }
        }
        
        // Move items
        Point toGo = null;
        
        for(String s : couplesToShow)
        {
            String[] couple = s.split(",");
            
            // Only get couple values
            if(couple.length == 3)
            {
                zoneId = couple[0];
                itemId = couple[1];
                
                if(!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(itemId))
                {
                    // Same centering as showAnswers(): the zone center minus half of the item
                    // size.
                    toGo = new Point(_leActionZonesMap.get(zoneId).getBounds().getCenter().x - _leDragItemsMap.get(itemId).getBounds().size.width / 2,
                                     _leActionZonesMap.get(zoneId).getBounds().getCenter().y - _leDragItemsMap.get(itemId).getBounds().size.height / 2);
                    
                    startShowAnimation(_leDragItemsMap.get(itemId), toGo);
                }
            }
        }
        
        // Detect collisions once the items have moved
        startCollisionDectectionAfterShowAnimation();
    }
	
	private void showAnswers()
	{
		if(_bestAnswersMap == null || _leDragItemsMap == null || _leActionZonesMap == null || _busyDataList == null)
		{
			Log.d(LOG_TAG, "Not initialized !");
			return;
		}
	
		int indexOfZone = 0;
		
		LayoutElement<?> actionZone = null;
		LayoutElement<?> dragItem = null;
		
		Point toGo = null;
		
		for (Entry<String, List<String>> itemAndZones : _bestAnswersMap.entrySet())
		{
			indexOfZone = 0;
			
			if (itemAndZones.getValue().size() > 1)
			{
				for (ActionZoneDragItemData actionZone2 : _busyDataList)
				{
					if (itemAndZones.getKey().equals(actionZone2.getDragItemId()))
					{
						final String actionZoneId = actionZone2.getActionZoneId();
						
						if(itemAndZones.getValue().contains(actionZoneId))
						{
							indexOfZone = itemAndZones.getValue().indexOf(actionZoneId);
						}
						break;
					}
				}
			}
			
			// If an item has several best zones and currently sits in one of them, it stays there.
			// Otherwise the first best zone is used.
			actionZone = _leActionZonesMap.get(itemAndZones.getValue().get(indexOfZone));
			dragItem = _leDragItemsMap.get(itemAndZones.getKey());
			
			// Centers the item in the zone. For example, zone center (100,80) and item size 40x20
			// give origin (80,70).
			toGo = new Point(actionZone.getBounds().getCenter().x - dragItem.getBounds().size.width / 2,
					actionZone.getBounds().getCenter().y - dragItem.getBounds().size.height / 2);
			
			startShowAnimation(dragItem, toGo);
		}
		
		startCollisionDectectionAfterShowAnimation();
	}
	
	/**
	 * Replace the dragItem specify by dragItemId in it's start position
	 * @param dragItemId the ID of the DragItem.
	 */
	private void resetItem(String dragItemId)
	{
		LayoutElement<?> le = _leDragItemsMap.get(dragItemId);
		
		if(le != null)
		{
			double x = _startPositionsMap.get(dragItemId).x;
			double scale = _parentScale;
			double y = _startPositionsMap.get(dragItemId).y * _parentScale;
			
			Point startPos = new Point(x*scale, y);
			
			startResetAnimation(le, startPos);	
		}
	}	
	
	private void resetAll()
	{
	    // Reset items
		for(String dragItemId : _startPositionsMap.keySet())
		{
			resetItem(dragItemId);
		}
		
		// Reset Highlights
		LayoutElement leZone = null;
		List<ZoneHighlight> zonesHighlight = null;
		
		for(Entry<String, List<ZoneHighlight>> zoneHighlight : _zonesHighlight.entrySet())
		{
			leZone = _leActionZonesMap.get(zoneHighlight.getKey());
			
			if(leZone != null)
			{
				zonesHighlight = zoneHighlight.getValue();
				
				if(zoneHighlight != null)
				{
					int numberOfHighlightColors = zonesHighlight.size();
					
					int maxRange = leZone.getChildCount();
					int minRange = maxRange-numberOfHighlightColors;
					
					// Highlight views were appended last through addView, so they are the last N
					// children of the zone. This relies on nothing being added to the zone after
					// them.
					leZone.removeViews(minRange, numberOfHighlightColors);
				}
			}
		}
		
		_zonesHighlight.clear();
		_busyDataList.clear();
		
		if(_stopEdition)
		{
			stopEdition(true);
		}
	}
	
	private void startResetAnimation(LayoutElement<?> le, Constants.Point endPosition)
	{
		DragDropTranslateAnimation translateAnimation = new DragDropTranslateAnimation(le, endPosition, 0, (float)(endPosition.x - le.getBounds().origin.x), 0, (float) (endPosition.y - le.getBounds().origin.y));
		
		translateAnimation.setDuration(1000);
		translateAnimation.setFillEnabled(true);
		le.startAnimation(translateAnimation);
	}
	
	private void startShowAnimation(final LayoutElement<?> le, final Constants.Point endPosition)
	{
		float posX = (float)(endPosition.x - le.getBounds().origin.x);
		float posY = (float)(endPosition.y - le.getBounds().origin.y);
		
		TranslateAnimation translateAnimation = new TranslateAnimation(0, posX, 0, posY);
		translateAnimation.setDuration(1000);
		translateAnimation.setFillEnabled(true);
		
		le.startAnimation(translateAnimation);
		le.getAnimation().setAnimationListener(new AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				// Touch gestures stay blocked while the item is animated and are released in
				// onAnimationEnd.
				_eventWell.setBlocKGesture(true);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{	
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				// TranslateAnimation only moves what is drawn. The real bounds are set here so
				// that hit tests and collisions match what is on screen.
				le.getBounds().origin.x = endPosition.x;
				le.getBounds().origin.y = endPosition.y;
				
				le.updateBounds();
				_eventWell.setBlocKGesture(false);
			}
		});
	}
	
	/**
	 * Runs the collision detection of each DragItem LayoutElement with the Action Zones.
	 * This should only be called after the end of showAnimation() (see startShowAnimation() method for more details).
	 */
	private void startCollisionDectectionAfterShowAnimation()
	{
	    
		// The 1100 ms delay outlasts the 1000 ms show animation. By then onAnimationEnd has
		// written the final bounds, so collisions are tested against the new positions.
		new Handler().postDelayed(new Runnable()
		{
            
			@Override
			public void run()
			{
				for (Entry<String, LayoutElement<?>> itemEntry : _leDragItemsMap.entrySet())
				{
					String key = itemEntry.getKey();
					
					LayoutElement<?> dragItem = itemEntry.getValue();
					
					String collidedZoneId = getActionZoneCollided(dragItem, ZoneType.DROP);
					
					if (collidedZoneId != null)
						onCollisionDetection(dragItem, collidedZoneId);
				}
			}
		}, 1100);
	}
	
	private void check(View Sender)
	{
		if (Sender instanceof LEQuizz)
		{
			int correctsAnswersCount = 0;
			int incorrectAnswersCount = 0;

			for (String actionZoneId : _leActionZonesMap.keySet())
			{
				for (ActionZoneDragItemData toCheck : _busyDataList)
				{
					// Counts busy couples per zone. The total passed on is correct plus incorrect
					// couples.
					if (toCheck.getActionZoneId().contentEquals(actionZoneId) && toCheck.isCorrect())
						correctsAnswersCount++;
					else
					{
						if (toCheck.getActionZoneId().contentEquals(actionZoneId) && !toCheck.isCorrect())
							incorrectAnswersCount++;
					}
				}
			}
			((LEQuizz) Sender).setCheckResult(correctsAnswersCount, correctsAnswersCount + incorrectAnswersCount);
		}
	}
	
	private void getScores(View Sender)
	{
		if(ACTIVE_DEBUG)
		{
			Log.d(LOG_TAG, "All scores (TotalMinScore:"+_layoutElementDescription.getMinScore()+", TotalMaxScore:"+_layoutElementDescription.getMaxScore()+") :");
			for(ActionZoneDragItemData action : _busyDataList)
			{
				Log.d(LOG_TAG, "  "+action.toString());
			}
		}
		
		Map<String, Object> patternTincan = new HashMap<String, Object>();
		List<String> userResponses = new ArrayList<String>();
		
		String userAnswer = "";
		boolean isCorrect = false;
		double minScore = 0;
		double maxScore = 0;
		
		patternTincan.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MATCHING");
		patternTincan.put("source", getLayoutElementDescription().getSourceItems());
		patternTincan.put("target", getLayoutElementDescription().getTargetZones());
		patternTincan.put("responsePattern", _correctResponsesPattern);

		// userAnswer is something like this :
		// DragItem1[.]ActionZone1[,]DragItem2[.]ActionZone2[,]DragItem3[.]ActionZone3
		for(ActionZoneDragItemData action : _busyDataList)
		{
			// Separators go only between couples, never before the first one.
			if(!TextUtils.isEmpty(userAnswer))
			{
				userAnswer += "[,]";
			}
			
			if(action.isCorrect())
			{
				maxScore += Math.max(0, action.getScore());
			}
			else
			{
				minScore += Math.min(action.getScore(), 0);
			}
			
			String couple = action.getDragItemId()+"[.]"+action.getActionZoneId();
			userAnswer += couple;
			userResponses.add(couple);
		}
		
		// Only positive scores of correct couples and only negative scores of incorrect couples
		// count. For example, a correct couple worth 2 plus an incorrect couple worth -1 gives 1.
		// A correct couple with a negative score adds 0.
		double totalScore = maxScore + minScore;
		
		int numberOfCorrectAnswers = _correctResponsesPattern.size();
		
		List<String> correctResponses = new ArrayList<String>(_correctResponsesPattern);
		correctResponses.removeAll(userResponses);
		
		// G√®re les questions avec des occurrences (enlever le nombre d'anwsers occurences)
		if(correctResponses.size() == (numberOfCorrectAnswers - _correctAnswersWithoutOccurences))
		{
			isCorrect = true;
		}

		QuizSubmitResult result = new QuizSubmitResult();
		result.setScore(totalScore);
		result.setIsCorrect(isCorrect);
		result.setRequireScore(true);
		result.setQuestion(getLayoutElementDescription().getQuestion());
		result.setDisplayName(getLayoutElementDescription().getDisplayName());
		result.setMaxScore(getLayoutElementDescription().getMaxScore());
		result.setMinScore(getLayoutElementDescription().getMinScore());
		result.setResultsNames(userAnswer);
		result.setObjectId("" + _elementNumber);
		// Si la réponse est vide alors l'étudiant n'est pas passé à la question
		result.setIsCompleted(!TextUtils.isEmpty(result.getResultsNames()));
		result.setInteractionPattern(patternTincan);

		if(ACTIVE_DEBUG)
			Log.d(LOG_TAG, result.toString());
		
		((LEQuizz)Sender).addScoreToSubmit(result);
	}
	
	@Override
	public void executeGenAction(View Sender, final AveGenAction genericAction)
	{
		if (genericAction.getActionName().equals("check"))
		{
			check(Sender);
		}
		else if(genericAction.getActionName().equals("getScore"))
		{
			getScores(Sender);
		}
		else if(genericAction.getActionName().equals("elementQuizIdentifier"))
		{
			Runnable parserRunnable = new Runnable()
			{
				public void run()
				{
					GenActionDataParser parser = new GenActionDataParser(genericAction);
					parser.setIGenActionExecutor(LEMultipleDragDrop.this);
					parser.execute();
				}
			};

			// Parsing runs later on _handler, and the result comes back through
			// executeGenericParserResult().
			_handler.post(parserRunnable);
		}
		else
		{
			// All other action names go to the single-argument handler.
			executeGenAction(genericAction);
		}
	}
	
	@Override
	public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData)
	{
		if(genericAction.getActionName().equals("elementQuizIdentifier"))
		{
			if(actionData != null && actionData.size() > 0)
			{
				Map<String, String> data = actionData.get(0);
				
				if(data != null && data.size() > 0 && data.get("number") != null)
				{
					// Integer.valueOf throws NumberFormatException if "number" is not numeric.
					_elementNumber = Integer.valueOf(data.get("number"));
				}
			}
		}
	}
	
	/**
	 * Stop all editing possibilities (not allowed to drag & drop item in all actionZones)
	 */
	private void stopEdition(boolean stopEdition)
	{
		_stopEdition = stopEdition;
		_eventWell.setStopEdition(stopEdition);
	}
	
	private class DragDropTranslateAnimation extends TranslateAnimation implements AnimationListener
	{
		private LayoutElement<?> _leChild;
		private Point _endPosition;
		private boolean _hasStarted;
		
		public DragDropTranslateAnimation(LayoutElement<?> leChild, Point endPosition, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
		{
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);

			_leChild = leChild;
			_endPosition = endPosition;
			_hasStarted = false;
			
			setAnimationListener(this);
			
			// Lets the layout start this animation later. hasStarted() reports whether
			// onAnimationStart has already run.
			_leChild.setAwaitingAnimationListener(new LayoutElement.AwaitingAnimationListener()
			{
				@Override
				public void launchAnimation()
				{
					_leChild.startAnimation(DragDropTranslateAnimation.this);
				}
				
				@Override
				public boolean hasStarted()
				{
					return _hasStarted;
				}
			});
		}
		
		@Override
		public void onAnimationStart(Animation animation)
		{
			_hasStarted = true;
			
			_eventWell.setBlocKGesture(true);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) 
		{	
		}
		
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			// As in startShowAnimation, the bounds are committed only when the animation ends.
			_leChild.getBounds().origin.x = _endPosition.x;
			_leChild.getBounds().origin.y = _endPosition.y;
			
			_leChild.updateBounds();
			_eventWell.setBlocKGesture(false);
		}
	}
	
	/**
	 * Private class used to store data for each highlightColor and for animating with transparency
	 */
	private class ZoneHighlight
	{
		private Integer _highlightColor;
		private String _zoneId;
		private String _itemId;
		private LinearLayout _layoutHighlight;
		
		public ZoneHighlight(Integer color, String zoneId, String itemId, LinearLayout layoutHighlight)
		{
			_highlightColor = color;
			_zoneId = zoneId;
			_itemId = itemId;
			_layoutHighlight = layoutHighlight;
		}
		
		public String getZoneId()
		{
			return _zoneId;
		}
		public void setZoneId(String zoneId)
		{
			this._zoneId = zoneId;
		}
		
		public String getItemId()
		{
			return _itemId;
		}
		public void setItemId(String itemId)
		{
			this._itemId = itemId;
		}
		
		public Integer getHighlightColor()
		{
			return _highlightColor;
		}
		public void setHighlightColor(Integer highlightColor)
		{
			_highlightColor = highlightColor;
		}
		
		public LinearLayout getLayoutHighlight()
		{
			return _layoutHighlight;
		}
		public void setLayoutHighlight(LinearLayout layoutHighlight)
		{
			_layoutHighlight = layoutHighlight;
		}
		
		
		@Override
		public boolean equals(Object zh)
		{
			boolean equal = false;
			
			if(zh instanceof ZoneHighlight)
			{
				ZoneHighlight zoneHighlight = (ZoneHighlight) zh;
				if(zoneHighlight.getItemId() == _itemId &&
				   zoneHighlight.getZoneId() == _zoneId &&
				   zoneHighlight.getHighlightColor() == _highlightColor)
					equal = true;
				else
					equal = false;
			}
			return equal;
		}
		
		@Override
		public int hashCode()
		{
			// Combines the same three fields that equals() compares.
			return _itemId.hashCode() + _zoneId.hashCode() + _highlightColor.hashCode();
		}
		
	}
}
