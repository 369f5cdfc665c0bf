package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Class to construct items for {@link AFGenAdapter} and {@link AFGenSeparatorAdapter}, using background resource
 * IDs for the different positions of the item in the list.
 * 
 * @param <T>
 *          the class associate to item
 */
public abstract class AFItemOptimized<T> extends LinearLayout implements AFIGenItem<T> {

  /**
   * Define the position in the list of the item.
   */
  public enum ItemPosition {
    /**
     * Means that the item is the first in the list.
     */
    First,
    /**
     * Means that the item is the middle of the list.
     */
    Middle,
    /**
     * Means that the item is the last of the list.
     */
    Last,
    /**
     * Means that the item is a single item in the list.
     */
    Alone
  };

  // position de l'item dans la liste
  private ItemPosition _itemPosition;
  // position de l'item dans le reel
  private int _itemReelPosition;

  // background res
  private int _resTopBackgroundItem;
  /**
   * These are resource IDs, where -1 means none is set and setBackgroundResource is skipped.
   */
  private int _resMiddleBackgroundItem;
  private int _resBottomBackgroundItem;
  private int _resAloneBackgroundItem;

  /**
   * Create an optimized item for {@link AFGenAdapter} or {@link AFGenSeparatorAdapter}.
   * 
   * @param context
   *          the context
   */
  public AFItemOptimized(Context context) {
    super(context);

    // Valeur par defaut à Middle
    _itemPosition = ItemPosition.Middle;
    // Starting at Middle, a first setItemPosition(Middle, ...) does not apply the background;
    // setMultipleBackground applies it directly.
    _resTopBackgroundItem = -1;
    _resMiddleBackgroundItem = -1;
    _resBottomBackgroundItem = -1;
    _resAloneBackgroundItem = -1;
  }

  /**
   * Get the background resource ID associated with the current {@link ItemPosition}.
   * 
   * @return the background res id of this item
   */
  protected int getResBackground() {
    // First, Last and Middle map to their own resource, and anything else, meaning Alone, uses the
    // alone resource.
    int currentResId = (_itemPosition == ItemPosition.First) ? _resTopBackgroundItem : (_itemPosition == ItemPosition.Last) ? _resBottomBackgroundItem : (_itemPosition == ItemPosition.Middle) ? _resMiddleBackgroundItem
        : _resAloneBackgroundItem;
    return currentResId;
  }

  /**
   * Use it if the background differ depending of the position of the item in the reel. Using this method, the
   * background of this {@link AFItemOptimized} is updated if needed.
   * 
   * @param firstItemBackground
   *          The resource ID for the first background.
   * @param middleItemBackground
   *          The resource ID for the middle background.
   * @param lastItemBackground
   *          The resource ID for the last background.
   * @param aloneItemBackground
   *          The resource ID for a single item alone background.
   */
  public void setMultipleBackground(int firstItemBackground, int middleItemBackground, int lastItemBackground, int aloneItemBackground) {
    _resTopBackgroundItem = firstItemBackground;
    _resMiddleBackgroundItem = middleItemBackground;
    _resBottomBackgroundItem = lastItemBackground;
    _resAloneBackgroundItem = aloneItemBackground;

    int resCurrentBackground = getResBackground();
    // Only the resource for the current position is applied now; the others wait for a position
    // change.
    if (resCurrentBackground != -1) {
      setBackgroundResource(resCurrentBackground);
    }
  }

  /**
   * Get the current position type of this item in the list.
   * 
   * @return The current {@link ItemPosition}.
   */
  public ItemPosition getItemTypePosition() {
    return _itemPosition;
  }

  /**
   * Get the position of this item in the reel.
   * 
   * @return The position of this item in the reel.
   */
  public int getItemReelPosition() {
    return _itemReelPosition;
  }

  /**
   * Set the {@link ItemPosition} to this instance of {@link AFItemOptimized}. Use this method if you have defined
   * different resources ID. See {@link #setMultipleBackground(int, int, int, int)}.
   * 
   * @param itemPosition
   *          The new position for this {@link AFItemOptimized}.
   * @param reelPosition
   *          The new position of this {@link AFItemOptimized} in the whole reel.
   */
  public void setItemPosition(ItemPosition itemPosition, int reelPosition) {
    // Comparing the old and new type avoids calling setBackgroundResource on every rebind in a
    // scrolling list.
    if (_itemPosition != itemPosition) {
      _itemPosition = itemPosition;

      int resCurrentBackground = getResBackground();
      if (resCurrentBackground != -1) {
        setBackgroundResource(resCurrentBackground);
      }
    }
    // The index in the whole list changes when a view is recycled, so it is stored even when the
    // type is the same.
    _itemReelPosition = reelPosition;
  }

}
