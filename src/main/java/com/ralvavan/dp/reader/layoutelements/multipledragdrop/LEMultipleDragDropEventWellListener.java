/*
 * Turns touch gestures on a multiple drag-and-drop element into moves of one of its child items.
 * On OnDown, beginGesture picks the touched child, records where the finger sits inside it and
 * raises it above other children. The scroll callbacks then move its origin on one axis each, pass
 * it through setLegalBounds and check hover collisions. TouchUp runs drop collision handling and
 * releases the item. The container's screen position is cached and re-read by the next
 * beginGesture after setScaleDirty.
 */
package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ZoneType;

public class LEMultipleDragDropEventWellListener extends LayoutElementEventWellListener<LEMultipleDragDrop>
	{
	private static final String LOG_TAG = "LEMDDEventWellListener";

	/**
	 * Child being dragged: set on OnDown when the touched id maps to an element, cleared on
	 * TouchUp; while null, scroll events are left unhandled.
	 */
	private LayoutElement<?> _activeDragItem = null;
	/**
	 * Screen position of the parent's container from getLocationOnScreen, subtracted from event
	 * coordinates to get container-relative ones.
	 */
	private int[] _containerPos = new int[2];
	/**
	 * Finger position relative to the dragged item's top-left corner, so the item keeps its grip
	 * point instead of jumping. Example: origin x 100 and touch at container x 130 give offset 30,
	 * so a later touch at 200 puts the origin at 170.
	 */
	private int[] _touchOffset = new int[2];
	
	/**
	 * When true, beginGesture and both scroll callbacks report every gesture as handled and move
	 * nothing.
	 */
	private boolean _blockGestures = false;
    /**
     * Starts true so the first beginGesture reads the container position.
     */
    private boolean _scaleChanged = true;
    /**
     * When true, beginGesture skips the drag logic and returns the base result combined with
     * visibility.
     */
    private boolean _stopEdition = false;
    
	public LEMultipleDragDropEventWellListener(LEMultipleDragDrop layoutElement)
		{
		super(layoutElement);
		}

	public boolean isBlockingGestures()
		{
		return _blockGestures;
		}
	
	public void setBlocKGesture(boolean isBlocking)
		{
		_blockGestures = isBlocking;
		}
	
	public boolean stopEdition()
		{
		return _stopEdition;
		}
	
	public void setStopEdition(boolean stopEdition)
		{
		_stopEdition = stopEdition;
		}

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Point screenCoords)
    	{
    	boolean isHandled = super.beginGesture(type, direction, screenCoords);
    	// The base result is kept only while this element is visible.
    	isHandled = (isHandled && getLayoutElement().getVisibility() == View.VISIBLE);

    	if (!_blockGestures)
    		{
    		//If the LEMDD scale has changed we have to update it's position on the screen
    		if (_scaleChanged)
    			{
    			// Refreshed before the handled check, so the cache updates even for gestures this
    			// listener declines.
    			_layoutElement.getLayoutContainerParent().getLocationOnScreen(_containerPos);
    			_scaleChanged = false;
    			}
    
    		if (isHandled && !_stopEdition)
    			{
    			switch (type)
    				{
    				case OnDown:
    					// An empty or null id means no child lies under the finger, so the gesture
    					// is declined below.
    					String leId = getLayoutElement().findTouchedLE(screenCoords);
    					if (!TextUtils.isEmpty(leId))
    						{
    						_activeDragItem = _layoutElement.getLEMap().get(leId);
    						
    						if (_activeDragItem != null)
    							{
    							LayoutContainer parent = _activeDragItem.getLayoutContainerParent();
    							if (parent != null)
    								{
    								parent.removeView(_activeDragItem);
    								// getChildCount is read after the removal, so the item goes
    								// back in just below the last remaining child of its own
    								// parent.
    								parent.addView(_activeDragItem, parent.getChildCount() - 1);
    								}
    							}
    
    						//Setting the offset of touch
    						setOffset(screenCoords);
    
    						//Bringing the dragged item to front
    						getLayoutElement().getLayoutContainerParent().bringChildToFront(_activeDragItem);
    						}
    					else
    						isHandled = false;
    
    					break;
    
    				case TouchUp:
    					if (_activeDragItem != null)
    						{
    						// Drop collisions are checked while the item is still set, because
    						// handleCollisions reads it.
    						handleCollisions(ZoneType.DROP);
    						_activeDragItem = null;
    						
    						//Clearing the offset of the touch
    						clearOffset();
    						}
    					// TouchUp is always reported as unhandled, even after a drop.
    					isHandled = false;
    					break;
    
    				case ScrollHorizontal:
    					// Scrolls are claimed only while an item is being dragged.
    					if (_activeDragItem == null)
    						isHandled = false;
    					break;
    
    				case ScrollVertical:
    					if (_activeDragItem == null)
    						isHandled = false;
    					break;
    
    				default:
    					isHandled = false;
    					break;
    				}
    			}
    		}
    	else
    		isHandled = true;
		return isHandled;
    	}
    
    @Override
    public boolean endGesture(GestureType type, GestureDirection direction)
    	{
    	return false;
    	}
    
    @Override
    public GestureReturn scrollHorizontal(MotionEvent event, float decalX)
    	{
    	GestureReturn gr = GestureReturn.NotHandled;
    
    	if (_blockGestures)
    		gr = GestureReturn.Handled;
    	else if (_activeDragItem != null)
    		{
    		// Raw x minus container screen x and left padding gives content x, and the touch
    		// offset then gives the origin. Example: event 400, container 50, padding 10, offset
    		// 30 give origin 310.
    		double eventX = event.getX() - _containerPos[0] - _activeDragItem.getLayoutContainerParent().getPaddingLeft();
    		_activeDragItem.getBounds().origin.x = eventX - _touchOffset[0];
    		
    		// setLegalBounds may change the new origin before updateBounds applies it.
    		_layoutElement.setLegalBounds(_activeDragItem);
    		_activeDragItem.updateBounds();
    		
    		// Hover zones are checked after every move, not only on release.
    		handleCollisions(ZoneType.HOOVER);
    		
    		gr = GestureReturn.Handled;
    		}
    	return gr;
    	}
    
    @Override
    public GestureReturn scrollVertical(MotionEvent event, float decalY)
    	{
    	GestureReturn gr = GestureReturn.NotHandled;
    	
    	if (_blockGestures)
    		gr = GestureReturn.Handled;
    	else if (_activeDragItem != null)
    		{
    		// Same conversion as the horizontal case, using y, top padding and the vertical
    		// offset.
    		double eventY = event.getY() - _containerPos[1] - _activeDragItem.getLayoutContainerParent().getPaddingTop();
    		_activeDragItem.getBounds().origin.y = eventY - _touchOffset[1];
    		
    		_layoutElement.setLegalBounds(_activeDragItem);
    		_activeDragItem.updateBounds();
    		
    		handleCollisions(ZoneType.HOOVER);
    		
    		gr = GestureReturn.Handled;
    		}
    
    	return gr;
    	}
    
    /**
     * Looking for collision after determining if
     * an item has been dropped or not
     * @param type of collision handling : dropping or hooving
     */
    private void handleCollisions(ZoneType type)
    	{
    	// Null means the item overlaps no action zone for this collision type.
    	String collidedZoneId = _layoutElement.getActionZoneCollided(_activeDragItem, type);
    
    	if (collidedZoneId != null)
    		{
    		_layoutElement.onCollisionDetection(_activeDragItem, collidedZoneId);
    		}
    	else
    		{
    		// With no zone hit, the item is taken out of the busy map.
    		_layoutElement.removeInBusyMap(_activeDragItem);
    		}
    	}
    
    @Override
    public boolean isHandledScroll(GestureType type, GestureDirection direction)
    	{
    	return false;
    	}
    
    /**
     * Called when LEMDD scale changed
     */
    public void setScaleDirty()
    	{
    	// Only marks the cache, which the next beginGesture re-reads.
    	_scaleChanged = true;
    	}

    /**
     * Sets the offset of the touch compared to the upper left corner
     * of the dragged item.
     * @param screenCoords the screen coords
     */
	private void setOffset(Point screenCoords)
		{
		if (_activeDragItem != null)
			{
			// The same conversion as the scroll methods, so the offset and later origins share one
			// coordinate frame.
			double pageCoordX = screenCoords.x - _containerPos[0] - _activeDragItem.getLayoutContainerParent().getPaddingLeft();
			double pageCoordY = screenCoords.y - _containerPos[1] - _activeDragItem.getLayoutContainerParent().getPaddingTop();
			// The int cast drops the fraction, so origins may differ from the touch by under a
			// pixel.
			_touchOffset[0] = (int) (pageCoordX - _activeDragItem.getBounds().origin.x);
			_touchOffset[1] = (int) (pageCoordY - _activeDragItem.getBounds().origin.y);
			}
		}

	private void clearOffset()
		{
		_touchOffset[0] = 0;
		_touchOffset[1] = 0;
		}
	}
