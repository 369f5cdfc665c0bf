package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * An ImageView that loads its bitmap through the {@link BitmapCache}, showing a default drawable until
 * it is loaded. The single-view counterpart of {@link AnimatedAsyncImageView}, without the cross-fade.
 */
public class AsyncImageView extends ImageView implements BitmapCache.Listener {

  /**
   * One options object serves every decode of this view; its cancel flag is cleared before each
   * new decode.
   */
  protected final BitmapCache.Options dOptions = new BitmapCache.Options();
  /**
   * The image wanted, or null when none is being loaded.
   */
  protected BitmapCache.Key dKey;
  protected Drawable dDefault;

  public AsyncImageView(Context context) {
    super(context);
  }

  public AsyncImageView(Context context, @DrawableRes int defaultResID) {
    super(context);
    dDefault = ContextCompat.getDrawable(context, defaultResID);
    setImageDrawable(dDefault);
  }

  protected Drawable transformDrawable(Bitmap value) {
    return new BitmapDrawable(getResources(), value);
  }

  /**
   * Shows the loaded bitmap, on the main thread.
   */
  protected void showBitmap(@NonNull BitmapCache.Key key, @NonNull Bitmap value) {
    setImageDrawable(transformDrawable(value));
    // getDrawable returns the drawable just set.
    onDrawableVisible(key, getDrawable(), this);
  }

  /**
   * Called after each loaded image is shown; does nothing here.
   */
  public void onDrawableVisible(BitmapCache.Key key, Drawable drawable, View parent) {
  }

  public void load(@NonNull BitmapCache.Key key) {
    // A key already wanted is left to load; a new one replaces the old subscription.
    if (!key.equals(dKey)) {
      // Unsubscribing the old key keeps its later results from reaching this view.
      if (dKey != null) BitmapCache.unsubscribe(dKey, this);
      dKey = key;
      setImageDrawable(dDefault);
      // The view subscribes before the decode is asked for, so it is already listening when the
      // result is delivered.
      BitmapCache.subscribe(key, this);
      // A cancel requested by pause is cleared, or the new decode could be cancelled.
      dOptions.mCancel = false;
      BitmapCache.asyncDecode(key, dOptions);
    }
  }

  public void setImageFile(@NonNull File file) {
    load(BitmapCache.getKey(file));
  }

  /**
   * Cancels the decode and stops listening, keeping dKey so the image loads again when attached.
   */
  public void pause() {
    BitmapCache.cancelPending(dKey);
    dOptions.requestCancelDecode();
    if (dKey != null) BitmapCache.unsubscribe(dKey, this);
  }

  private void resume() {
    if (dKey != null) {
      BitmapCache.subscribe(dKey, this);
      dOptions.mCancel = false;
      BitmapCache.asyncDecode(dKey, dOptions);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    resume();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    pause();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The bitmap shown was evicted: ask for it again.
    if (getDrawable() == dDefault && dKey != null) {
      dOptions.mCancel = false;
      BitmapCache.asyncDecode(dKey, dOptions);
    }
  }

  private void runOnMainThread(Runnable todo) {
    // Results can come from any thread; the view is only changed on the main thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      todo.run();
    } else {
      post(todo);
    }
  }

  @Override
  public void onBitmapLoaded(@NonNull final BitmapCache.Key key, @NonNull final Bitmap value) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // A late result for an earlier image never replaces the current one.
        if (key.equals(dKey)) {
          showBitmap(key, value);
        }
      }
    });
  }

  @Override
  public void onBitmapEvicted(@NonNull final BitmapCache.Key key, boolean removed, @NonNull Bitmap oldValue, @Nullable Bitmap newValue) {
    // A bitmap replaced in the cache is shown in its new form; a removed one falls back to the
    // default, with the key kept so onDraw asks for it again.
    if (!removed && newValue != null) {
      onBitmapLoaded(key, newValue);
    } else {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          if (key.equals(dKey)) {
            setImageDrawable(dDefault);
          }
        }
      });
    }
  }

  @Override
  public void onBitmapDecodingError(@NonNull final BitmapCache.Key key, @NonNull Throwable error) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // Clearing the key stops the view asking again for an image that can't be decoded.
        if (key.equals(dKey)) {
          setImageDrawable(dDefault);
          dKey = null;
        }
      }
    });
  }
}
