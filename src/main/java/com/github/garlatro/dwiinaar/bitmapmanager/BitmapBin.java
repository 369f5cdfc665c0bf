package com.github.garlatro.dwiinaar.bitmapmanager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A bin of bitmaps given back after use: a claim for the same size and config takes one from the bin
 * instead of allocating a new bitmap.
 */
public class BitmapBin {

  /**
   * The shared bin holds at most 8 bitmaps.
   */
  private static final BitmapBin sInstance = new BitmapBin(8);

  private final int _capacity;
  private final LinkedList<Bitmap> _bitmaps = new LinkedList<>();

  /**
   * @param capacity the most bitmaps the bin keeps; more offered are left to the garbage collector
   */
  public BitmapBin(int capacity) {
    _capacity = capacity;
  }

  /**
   * The bin shared by the whole application.
   */
  public static BitmapBin getInstance() {
    return sInstance;
  }

  /**
   * A mutable, cleared bitmap of this size and config: one from the bin when it holds such a bitmap,
   * a new one otherwise, or null for a size that isn't positive.
   */
  @Nullable
  public synchronized Bitmap claim(int width, int height, Bitmap.Config config) {
    for (Iterator<Bitmap> it = _bitmaps.iterator(); it.hasNext(); ) {
      Bitmap bitmap = it.next();
      // A bitmap is reused only for the exact width, height and config.
      if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == config) {
        it.remove();
        // Cleared so that none of the previous user's pixels show.
        bitmap.eraseColor(Color.TRANSPARENT);
        return bitmap;
      }
    }
    // A size that isn't positive gives null here instead of an exception from createBitmap.
    return width > 0 && height > 0 ? Bitmap.createBitmap(width, height, config) : null;
  }

  /**
   * Gives a bitmap the caller no longer uses back to the bin.
   */
  public synchronized void offer(@Nullable Bitmap bitmap) {
    // Only mutable, unrecycled bitmaps can be drawn into again; once the bin is full the rest are
    // dropped.
    if (bitmap != null && bitmap.isMutable() && !bitmap.isRecycled() && _bitmaps.size() < _capacity) {
      _bitmaps.add(bitmap);
    }
  }

  /**
   * Empties the bin.
   */
  public synchronized void gc() {
    _bitmaps.clear();
  }
}
