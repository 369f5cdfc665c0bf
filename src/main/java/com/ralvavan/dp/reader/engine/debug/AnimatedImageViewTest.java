/*
 * Shows the frames of an animated image one at a time and lets vertical scrolling step through
 * them. The activity reads the description from its intent and hosts one AnimatedImageView. Each
 * accepted scroll changes the frame index, adjusts the decode sample size and loads that frame,
 * then schedules a full-resolution reload half a second later. onDrawableVisible ends each cycle
 * by stamping the display time and releasing the lock that the next scroll tests.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;

import java.io.File;

public class AnimatedImageViewTest extends Activity {
	
	public static String LOG_TAG = AnimatedImageViewTest.class.getSimpleName();
	/**
	 * Intent extra key under which the caller must put a serializable LEAnimatedImageDescription,
	 * since onCreate casts the extra to that type.
	 */
	public static String EXTRA_DESC = LEAnimatedImageDescription.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(new AnimatedImageView(this, (LEAnimatedImageDescription) getIntent().getSerializableExtra(EXTRA_DESC)));
	}

	class AnimatedImageView extends AsyncImageView {

		GestureDetector _detector;
		LEAnimatedImageDescription _desc;
		LEDraw.SimpleLock _lock = new LEDraw.SimpleLock(false);
		int _currentFrame = 0;
		long _currentFrameTime = 0;
		int _currentSampleSize = 1;
		/**
		 * Reloads the current frame at sample size 1 once scrolling pauses; setFrame reposts it,
		 * so only the latest frame gets upgraded.
		 */
		Runnable _goHiRes = new Runnable() {
			@Override
			public void run() {
				Log.d("DEBUG", "Running HiRes");
				load(getKey(_currentFrame, 1));
				AnimatedImageView.this.removeCallbacks(_goHiRes);
			};
		};
		int _increaseIgnoreCount = 0;

		public AnimatedImageView(Context context, LEAnimatedImageDescription desc) {
			super(context);
			_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					// Allows at most one frame step per interval: the event time and
					// _currentFrameTime are both uptime milliseconds, and the interval is the
					// description's frame rate value times 1000.
					if (e2.getEventTime() - _currentFrameTime > _desc.getAnimationFrameRate() * 1000) {
						if (dKey == null && _lock.tryLock()) // If the previous frame has been background loaded, accept to increase quality
							increaseQuality();
						else
							reduceQuality();

						Log.d("DEBUG", "Current sample size " + _currentSampleSize);

						// A positive distanceY moves forward and anything else moves back; mod
						// wraps the index, so stepping back from frame 0 of 5 gives frame 4.
						setFrame( _currentFrame = mod(_currentFrame + (distanceY > 0 ? 1 : -1), _desc.getFileSources().size()) );
					}
					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			});

			this._desc = desc;
			setFrame(0);
			_currentFrameTime = SystemClock.uptimeMillis();
		}

		public int mod(int value, int modulo) {
			// Plain % keeps the sign of value, so modulo is added before the second %: (-1 % 5 +
			// 5) % 5 = 4 instead of -1.
			return (value % modulo + modulo) % modulo;
		}
		
		public void setFrame(int frame) {
			load(getKey(frame, _currentSampleSize));
			
			// In half a second, go to hi res.
			removeCallbacks(_goHiRes);
			// Removing the callback first leaves one pending upgrade, so continued scrolling keeps
			// deferring the full-resolution load.
			postDelayed(_goHiRes, 500);
		}

		private void reduceQuality() {
			// Doubles the sample size up to a cap of 16: 1, 2, 4, 8, 16, 16.
			_currentSampleSize = Math.min(16, _currentSampleSize << 1);
		}

		private void increaseQuality() {
			_increaseIgnoreCount++;
			// With sample size 8, the first call only counts and the second halves it to 4 and
			// resets the count; the size never drops below 1.
			if (_increaseIgnoreCount > 1) {
				_currentSampleSize = Math.max(1, _currentSampleSize >> 1);
				_increaseIgnoreCount = 0;
			}
		}

		private BitmapCache.Key getKey(int frame, int sampleSize) {
			FileSource fs = _desc.getFileSources().get(frame);
			File file = new File(fs.getAbsoluteFilePath());
			BitmapCache.Key key = BitmapCache.getKey(file);
			// The suffix test is case-sensitive; JPEG files get RGB_565 since they carry no alpha,
			// all others ARGB_8888.
			final boolean isJpeg = file.getName().endsWith(".jpeg") || file.getName().endsWith(".jpg");
			return BitmapCache.reconfigure(key, isJpeg ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888, sampleSize, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return _detector.onTouchEvent(event) || super.onTouchEvent(event);
		}

		@Override
		public void onDrawableVisible(BitmapCache.Key key, Drawable drawable, View currentView) {
			super.onDrawableVisible(key, drawable, currentView);

			// Restarting the interval here times the next step from when this frame appeared, not
			// from when it was requested; clearing dKey and unlocking let the next scroll choose
			// increaseQuality.
			_currentFrameTime = SystemClock.uptimeMillis();
			dDefault = drawable;
			dKey = null;
			_lock.unlock();
		}
	}
}
