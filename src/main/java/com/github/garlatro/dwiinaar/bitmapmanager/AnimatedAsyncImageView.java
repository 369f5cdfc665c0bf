/*
 * Stacks two ImageViews in a FrameLayout, a default drawable underneath and the loaded image
 * above, and switches between them as BitmapCache reports results for the current key. load(key)
 * subscribes this view to the cache and starts an async decode. onBitmapLoaded then shows the
 * bitmap, and eviction or a decode error drops back to the default. Window and temporary-detach
 * callbacks pause (cancel, unsubscribe, show default) and reload, and onDraw restarts decoding
 * while a key is set but no image is shown. View changes run directly on the main thread and are
 * posted to it otherwise.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.framework.R;

import java.io.File;
import java.net.URL;

/**
 * A view that asynchronously loads an image's bitmap from a file, an URL or a resource,
 * showing a default drawable until it is loaded.
 */
public class AnimatedAsyncImageView extends FrameLayout implements BitmapCache.Listener {

  private static final boolean DEBUG = false;
  private static final long ANIM_TIME = 250L;


  /**
   * One options object is reused for every decode of this view: pause() asks it to cancel, and
   * each new decode clears mCancel first so a previous cancel does not stop it.
   */
  protected final BitmapCache.Options dOptions = new BitmapCache.Options();
  /**
   * Key of the image currently wanted. Cache callbacks for any other key are ignored. Null means
   * nothing is requested or the last decode failed.
   */
  protected BitmapCache.Key dKey;
  protected ImageView dDefault, dImage;

  public AnimatedAsyncImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AnimatedAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    buildUI();

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DwiinaarAsyncImageView, defStyle, 0);
    setDefaultDrawable(a.getDrawable(R.styleable.DwiinaarAsyncImageView_loadingDrawable));
    a.recycle();
  }

  public AnimatedAsyncImageView(Context context, AttributeSet attrs, int defStyle, @DrawableRes int defaultResID) {
    super(context, attrs, defStyle);
    buildUI();
    setDefaultDrawableRessource(defaultResID);
  }

  private void buildUI() {
    // Order matters: dImage is added second, so it is drawn above dDefault and hides it once it
    // has a drawable.
    addView(dDefault = new ImageView(getContext()));
    addView(dImage = new ImageView(getContext()));
    // FrameLayout normally skips onDraw. Enabling drawing lets onDraw restart decoding when the
    // image is missing.
    setWillNotDraw(false);
  }


  public void setDefaultDrawable(Drawable d) {
    dDefault.setImageDrawable(d);
  }

  public void setDefaultDrawableRessource(@DrawableRes int resId) {
    setDefaultDrawable(this.getContext().getResources().getDrawable(resId));
  }


  protected Drawable transformDrawable(Bitmap value) {
    return new BitmapDrawable(getResources(), value);
  }

  @Override
  public void onBitmapLoaded(@NonNull final BitmapCache.Key key, @NonNull final Bitmap value) {
    if (key.equals(dKey)) {
      Runnable todo;

      // Fade in only when the bitmap did not arrive almost immediately
      if (SystemClock.uptimeMillis() - _loadingStart > 5) {
        // Fade path, for example a bitmap arriving 300 ms after load(key): the image starts fully
        // transparent over an opaque default, both animate for ANIM_TIME, and the default is
        // hidden when its fade ends.
        todo = new Runnable() {
          @Override
          public void run() {
            // Resets both views to the default state before the new drawable is set, so a repeated
            // load starts from the same point.
            fallbackToDefault();
            dImage.setImageDrawable(transformDrawable(value));
            onDrawableVisible(dKey, dImage.getDrawable(), dImage);

            dImage.setAlpha(0f);
            dDefault.setAlpha(1f);

            dImage.setVisibility(View.VISIBLE);

            dImage.animate().alpha(1f).setDuration(ANIM_TIME).setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }
              @Override
              public void onAnimationCancel(Animator animation) {
              }
              @Override
              public void onAnimationRepeat(Animator animation) {
              }
              @Override
              public void onAnimationEnd(Animator animation) {
                dImage.clearAnimation();
              }
            });

            dDefault.animate().alpha(0f).setDuration(ANIM_TIME).setListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }
              @Override
              public void onAnimationCancel(Animator animation) {
              }
              @Override
              public void onAnimationRepeat(Animator animation) {
              }
              @Override
              public void onAnimationEnd(Animator animation) {
                dDefault.setVisibility(View.GONE);
                dDefault.clearAnimation();
              }
            });

          }
        };
      } else {
        todo = new Runnable() {
          @Override
          public void run() {
            fallbackToDefault();
            dImage.setImageDrawable(transformDrawable(value));
            onDrawableVisible(dKey, dImage.getDrawable(), dImage);
            dImage.setVisibility(View.VISIBLE);
            dDefault.setVisibility(View.GONE);
          }
        };
      }
      // Callbacks may come from a decoding thread, and views may only be touched on the main
      // thread, so off-thread calls are posted.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        todo.run();
      } else {
        post(todo);
      }
    }
  }

  @Override
  public void onBitmapEvicted(@NonNull BitmapCache.Key key, boolean removed, @NonNull Bitmap oldValue, @Nullable Bitmap newValue) {
    // A removed bitmap leaves nothing to show. A replacement bitmap is handled like a fresh load
    // of the same key.
    if (removed) {
      fallbackToDefault();
    } else if (newValue != null) {
      onBitmapLoaded(key, newValue);
    }
  }

  @Override
  public void onBitmapDecodingError(@NonNull BitmapCache.Key key, @NonNull Throwable error) {
    fallbackToDefault();
    // Clearing the key stops onDraw from retrying the failed decode and makes load() do nothing. A
    // later load(key) with the same key starts over because it no longer equals dKey.
    dKey = null;
  }

  public void pause() {
    // dKey is kept here so that load() can later resubscribe and decode the same image again.
    BitmapCache.cancelPending(dKey);
    dOptions.requestCancelDecode();
    if (dKey != null) BitmapCache.unsubscribe(dKey, this);
    fallbackToDefault();
  }

  public void load() {
    if (dKey != null) {
      // load(key) returns early when the key equals dKey, so dKey is cleared first to force a
      // fresh subscribe and decode.
      BitmapCache.Key key = dKey;
      BitmapCache.unsubscribe(key, this);
      dKey = null;
      load(key);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    pause();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Reloads only if no image is shown, so a view whose bitmap is still set keeps it.
    if (dImage.getDrawable() == null) {
      load();
    }
  }

  @Override
  public void onStartTemporaryDetach() {
    super.onStartTemporaryDetach();
    pause();
  }

  @Override
  public void onFinishTemporaryDetach() {
    super.onFinishTemporaryDetach();
    load();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // While a key is set but no drawable is shown, each draw requests the decode again.
    if (dImage.getDrawable() == null && dKey != null) {
      dOptions.mCancel = false;
      BitmapCache.asyncDecode(dKey, dOptions);
    }
  }

  /**
   * Uptime in milliseconds when the current key was requested. onBitmapLoaded compares it with the
   * arrival time to choose between fading and switching at once.
   */
  protected long _loadingStart;

  public void load(@NonNull BitmapCache.Key key) {
    if (!key.equals(dKey)) {
      if (dKey != null) BitmapCache.unsubscribe(dKey, this);
      fallbackToDefault();
      dKey = key;
      BitmapCache.subscribe(key, this);
      _loadingStart = SystemClock.uptimeMillis();
      dOptions.mCancel = false;
      BitmapCache.asyncDecode(key, dOptions);
    }
  }

  public void setImageFile(@NonNull File file) {
    load(BitmapCache.getKey(file));
  }

  public void setImageURL(@NonNull URL url) {
    load(BitmapCache.getKey(url));
  }

  public void setImageResource(int res) {
    load(BitmapCache.getKey(getContext(), res));
  }

  private void fallbackToDefault() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      innerFallbackToDefault();
    } else {
      post(new Runnable() {
        @Override
        public void run() {
          innerFallbackToDefault();
        }
      });
    }
  }

  private void innerFallbackToDefault() {
    dImage.setVisibility(View.GONE);
    dImage.setImageDrawable(null);
    dDefault.setVisibility(View.VISIBLE);
  }

  @Nullable
  public Drawable getImageDrawable() {
    // Reports the loaded image when there is one, otherwise the default. getImageMatrix and
    // getImageAlpha below choose the same way.
    return dImage.getDrawable() != null ? dImage.getDrawable() : dDefault.getDrawable();
  }


  @Nullable
  public Matrix getImageMatrix() {
    return dImage.getDrawable() != null ? dImage.getImageMatrix() : dDefault.getImageMatrix();
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public float getImageAlpha() {
    return dImage.getDrawable() != null ? dImage.getAlpha() : dDefault.getAlpha();
  }

  public boolean loaded() {
    return dImage.getDrawable() != null;
  }

  /**
   * Called each time a loaded drawable is put into dImage. It does nothing here, so subclasses can
   * override it to react.
   */
  public void onDrawableVisible(BitmapCache.Key key, Drawable drawable, View parent) {

  }
}
