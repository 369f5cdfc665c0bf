/*
 * Implements a drawing layout element: touches become brush stamps or flood fills on an ARGB
 * canvas bitmap shown beneath an optional overlay image, whose see-through pixels bound fills and
 * assisted strokes. Loading runs as a chain of worker threads that wait on SimpleLock gates, each
 * opened by a BitmapWrapper callback, a UI post or an animation end, so the overlay, canvas and
 * saved drawing or default image are combined in order before the view fades in. _mutexBusy is
 * taken when a load starts and released when its fade-in ends, and onUnload takes it again for the
 * save it starts, which releases it when done. Modified drawings are saved per overlay index
 * through ReaderPersistance. Color, brush, overlay, reset and snapshot actions arrive as generic
 * actions parsed on the element's handler.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.OnColorChannelModified;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.OnPhotoCaptureExecutor;
import com.ralvavan.dp.reader.layoutelements.draw.PooledQueue.Recycler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription.Brush;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription.Tool;
import com.ralvavan.dp.reader.persistance.Persistor;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.media.BitmapWrapper.BitmapUnloadedException;
import com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener;
import com.squareup.seismic.ShakeDetector;
import com.squareup.seismic.ShakeDetector.Listener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;

/**
 * Acts as the listener for its own bitmap wrappers, color channel broadcasts, fade animations and
 * shake detection, so each callback compares its source against this element's fields to decide
 * which gate or state to update.
 */
public class LEDraw extends LayoutElement<LEDrawDescription> implements BitmapWrapperListener, OnColorChannelModified,
        IGenActionExecutor<DrawAction>, AnimationListener, Listener, OnPhotoCaptureExecutor {

    /**
     * Returns the next free snapshot name in the folder, creating the folder first: the highest
     * number among Drawing.NNN.png files plus one. For example Drawing.007.png and Drawing.012.png
     * give Drawing.013.png, and an empty folder gives Drawing.001.png. A matching name whose
     * middle is not an integer makes parseInt throw NumberFormatException, and past 999 the number
     * grows wider than three digits.
     */
    public static File getNextFile(File path) {
        if (!path.exists()) {
            path.mkdirs();
        }
        int maxIndex = 0;
        String[] filenames = path.list(_drawFilter);
        if (filenames != null) {
            for (String filename : path.list(_drawFilter)) {
                // The number is the text between the prefix and the four-character .png suffix.
                maxIndex = Math.max(maxIndex,
                        Integer.parseInt(filename.substring(DRAW_PREFIX.length(), filename.length() - ".png".length())));
            }
        }
        return new File(path, DRAW_PREFIX + String.format("%03d", maxIndex + 1) + ".png");
    }

    private static final String LOG_TAG = LEDraw.class.getSimpleName();

    private static final String DRAW_PREFIX = "Drawing.";

    /**
     * Accepts only names with the snapshot prefix and the PNG suffix, so getNextFile parses
     * numbers from those files alone.
     */
    private static final FilenameFilter _drawFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(DRAW_PREFIX) && filename.endsWith(".png");
        }
    };

    /**
     * Identity matrix for drawing full-size bitmaps at the origin, used for the stencil and for
     * snapshot compositing; it is shared by all instances and not modified.
     */
    private static final Matrix _defaultMatrix = new Matrix();

    // UI components
    private FrameLayout _drawView;
    /**
     * Bottom layer of the draw view, showing _canvasBitmap, the bitmap the user paints into.
     */
    private ImageView _canvasView;
    /**
     * Top layer showing the overlay image, so the painted colors appear beneath its lines.
     */
    private ImageView _overlayView;

    // Current context
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> _persistedDraws;

    /**
     * Each wrapper decodes one bitmap and reports back through onValidBitmap or onInvalidBitmap;
     * the saved-drawing and default-image wrappers are destroyed once drawn into the canvas.
     */
    private BitmapWrapper _overlayWrapper = null;
    private BitmapWrapper _brushWrapper = null;
    private BitmapWrapper _persistanceWrapper = null;
    private BitmapWrapper _defaultImageWrapper = null;

    /**
     * Alpha threshold, on the 0 to 255 scale of pixel alpha, below which an overlay pixel counts
     * as open for fills; it is -1 when there are no overlays, so no pixel qualifies.
     */
    private float _overlayAlphaTolerance;
    /**
     * Per-pixel mask of the overlay indexed [x][y], true where the overlay is see-through enough
     * to be filled; useOverlay rebuilds it and onUnload drops it.
     */
    private boolean[][] _overlayTransparentPixels;
    private int _color;
    private Tool _tool;
    private Brush _brush;

    /**
     * Index of the overlay being shown, which is also the key under which the drawing is saved.
     */
    private int _overlayIndex = 0;

    // Snapshot stuff
    private boolean _ignoreNextResume = false;

    // Performance variables
    private boolean _modified = false;
    /**
     * Scratch values reused by every touch conversion and stroke step, so drawing allocates
     * nothing per event.
     */
    private float[] _tmpBuffer = new float[2];
    private Constants.Point _bitmapPixel = new Constants.Point();
    private RectF _dirtyZone = new RectF();
    /**
     * Row-major ARGB buffer indexed y * width + x, shared by the overlay mask build and every
     * flood fill. getPixels allocates it at the size of the first bitmap it gets and freeCanvas
     * drops it, so it has to match the canvas and overlay size.
     */
    private int[] _tmpPixels = null;
    private Bitmap _canvasBitmap = null;
    /**
     * Canvas over _canvasBitmap; it is null while no canvas bitmap exists, which the brush entry
     * points test before drawing.
     */
    private Canvas _canvas = null;
    /**
     * Inverse of the canvas view's image matrix, refreshed on each conversion from view
     * coordinates to bitmap pixels.
     */
    private Matrix _canvasMatrixInverse = new Matrix();

    /**
     * Paint for brush stamps: its SRC_IN color filter tints the brush bitmap with _color while
     * keeping the bitmap's alpha, and for a non-assisted eraser it also carries DST_OUT.
     */
    private Paint _brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scales the brush bitmap to the brush size and holds the last stamp position as its
     * translation; _scatteredBrushMatrix is a per-stamp copy with rotation, size scatter and
     * centering added.
     */
    private Matrix _brushMatrix = new Matrix();
    private Matrix _scatteredBrushMatrix = new Matrix();
    /**
     * Mask of the region reachable from the start of an assisted stroke, filled opaque by
     * initStencil; assisted stamps are clipped to it.
     */
    private Bitmap _stencilBitmap = null;
    private Paint _stencilPaint = new Paint();
    /**
     * _stencilPaint gets DST_IN in onPreload to keep only layer pixels under the stencil;
     * _backupPaint composites the saved layer back and carries DST_OUT for assisted erasing.
     */
    private Paint _backupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Animation variables
    private Animation _fadeOut = new AlphaAnimation(1, 0);
    /**
     * Both fades last 250 ms; the end of the fade-out opens the overlay-change gate and the end of
     * the fade-in releases _mutexBusy.
     */
    private Animation _fadeIn = new AlphaAnimation(0, 1);

    // Thread handling
    private SnapshotSaver _snapSaver = null;

    // Lock objects
    private Thread _curSyncThread = null;
    /**
     * Gates that start locked and are each opened by one event: fade-out end, save finished, saved
     * drawing decoded, overlay decoded, default image decoded, canvas shown. Worker threads block
     * on them with lockInterruptibly. _mutexBusy alone starts open and guards a whole load or save
     * cycle.
     */
    private Lock _syncFadeOut = new SimpleLock(true);
    private Lock _syncPersistSave = new SimpleLock(true);
    private Lock _syncPersistLoad = new SimpleLock(true);
    private Lock _syncOverlayLoad = new SimpleLock(true);
    private Lock _syncDefaultImageLoad = new SimpleLock(true);
    private Lock _syncCanvasReady = new SimpleLock(true);
    private Lock _mutexBusy = new SimpleLock(false);

    /**
     * Pooled queue of Points for implementation of fill algorithm (non-recursive stack)
     */
    private PooledQueue<Point, Integer> _pointsToTreat = new PooledQueue<Point, Integer>(
            new Recycler<Point, Integer>() {
                // These counters only feed debugStats.
                public int recycled = 0;
                public int created = 0;

                @Override
                public Point recycle(Point recyclabe, Integer... params) {
                    // Reuses a pooled Point when one is given, setting it to the x and y passed as
                    // params, and otherwise creates one, so the fill's work stack does not
                    // allocate for every pushed seed.
                    if (recyclabe != null) {
                        recycled++;
                        recyclabe.set(params[0], params[1]);
                    } else {
                        created++;
                        recyclabe = new Point(params[0], params[1]);
                    }

                    return recyclabe;
                }

                @Override
                public void debugStats() {
                    // Logs and then resets the counters, so each report covers only the operations
                    // since the previous one.
                    Log.d("PooledQueue", "Operations since last debug created " + created + "  and recycled "
                            + recycled + " objects");
                    recycled = 0;
                    created = 0;
                }
            });

    private SensorManager _sensorManager;
    private ShakeDetector _shakeDetector;

    private LEDrawEventWellListener _eventWell;

    /**
     * @param context
     */
    public LEDraw(Context context) {
        super(context);
        buildUI();

        _eventWell = new LEDrawEventWellListener(this);

    }

    private void buildUI() {
        // The fade-out keeps its final transparent state after it ends, so the draw view stays
        // hidden until the fade-in; both animations report to this element.
        _fadeOut.setInterpolator(new LinearInterpolator());
        _fadeOut.setAnimationListener(this);
        _fadeOut.setDuration(250L);
        _fadeOut.setFillAfter(true);
        _fadeOut.setFillEnabled(true);
        _fadeIn.setInterpolator(new LinearInterpolator());
        _fadeIn.setAnimationListener(this);
        _fadeIn.setDuration(250L);

        // The frame stacks the canvas view and the overlay view at full size; FIT_CENTER on both
        // keeps their bitmaps aligned as long as they share a size, which initCanvas ensures by
        // sizing the canvas from the overlay.
        _drawView = new FrameLayout(getContext());
        _drawView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Canvas where we draw is invisible at the beginning, we will make
        // it appear when everything is ready to avoid ugly flickering
        _canvasView = new ImageView(getContext());
        _canvasView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _canvasView.setScaleType(ScaleType.FIT_CENTER);
        _canvasView.setVisibility(View.INVISIBLE);

        _overlayView = new ImageView(getContext());
        _overlayView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        _overlayView.setScaleType(ScaleType.FIT_CENTER);

        // Display overlay content above the one that we draw
        _drawView.addView(_canvasView);
        _drawView.addView(_overlayView);

        addView(_drawView);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    @Override
    public void onPreload() {

        // The tolerance comes from the overlay at the current index, which is 0 on the first
        // preload.
        _overlayAlphaTolerance = (this._layoutElementDescription.getOverlays().size() > 0) ? this._layoutElementDescription
                .getOverlay(_overlayIndex).getAlphaTolerance()
                : -1;

        _color = this._layoutElementDescription.getDefaultColor();

        _tool = this._layoutElementDescription.getTool();

        _brush = this._layoutElementDescription.getBrush();
        // Tints the brush with the default color; later color changes go through setColor, which
        // replaces this filter.
        _brushPaint.setColorFilter(new PorterDuffColorFilter(_color, Mode.SRC_IN));
        _stencilPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN)); // never changes

        setLoadContentState(LoadState.Loading);

        // A brush description without an image falls back to the bundled brush drawable.
        if (this._layoutElementDescription.getBrush().getImage() != null) {

            // Loading the brush image from file
            _brushWrapper = new BitmapWrapper(getContext(), this._layoutElementDescription.getBrush().getImage()
                    .getAbsoluteFilePath(), this);
        } else {

            // Used the default brush that is bundled
            _brushWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_simpledraw_brush, this);
        }

        _brushWrapper.preload();

        if (this._layoutElementDescription.getBrush() != null) {
            // changeBrush replaces _brushWrapper and sets the eraser transfer modes from the tool
            // read just above, so the tool has to be set first.
            changeBrush(this._layoutElementDescription.getBrush());
        }

        if (this._layoutElementDescription.isPersistent()) {
            // The map from overlay index to saved drawing path is fetched only for persistent
            // elements; hasPersistence checks isPersistent before reading it.
            _persistedDraws = ReaderPersistance.getInstance().getDraws(this._layoutElementDescription.getID());
        }
    }

    @Override
    public void onLoad() {
        // Every gate is reset to locked before a new load, so the callbacks of this cycle open
        // them afresh.
        resyncEverything();

        _brushWrapper.load();

        // With no save running, this thread takes _mutexBusy and starts loading at once; the mutex
        // is released when the fade-in ends.
        if (this._mutexBusy.tryLock()) {
            startLoading();
        } else {
            // If _mutexBusy we are waiting for the end of the persistance save
            _curSyncThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        _mutexBusy.lockInterruptibly();
                        startLoading();
                        _curSyncThread = null;
                    } catch (InterruptedException e) {

                        // If thread has been interrupted, stop. No need to worry.
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            _curSyncThread.start();
        }
    }

    @Override
    public void onStart() {
        // Registers for color channel broadcasts; onUnload removes the registration.
        DispatchListenersManager.getInstance().addListener(OnColorChannelModified.class, this);

        if (this._layoutElementDescription.eraseWhenShaked()) {
            _sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            _shakeDetector = new ShakeDetector(this);
            _shakeDetector.start(_sensorManager);
        }

        // Shows the canvas view 100 ms after start, since buildUI left it invisible.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                _canvasView.setVisibility(View.VISIBLE);
            }
        }, 100L);
    }

    @Override
    public void onPause() {}

    @Override
    public void onUnload() {
        // Interrupting the pending worker and relocking the gates stops a half-finished load
        // before its resources are released below.
        resyncEverything();

        if (this._layoutElementDescription.eraseWhenShaked()) {
            if (_shakeDetector != null) {
                _shakeDetector.stop();
            }
        }

        if (hasOverlay()) {
            if (_overlayWrapper != null) {
                _overlayWrapper.unload();
            }
        }

        if (_brushWrapper != null) {
            _brushWrapper.unload();
        }

        freeStencil();

        // Only a modified drawing is saved; that save also frees the canvas and releases
        // _mutexBusy, which a following onLoad waits for.
        if (_modified) {
            if (this._mutexBusy.tryLock()) {
                savePersistance(true);
            } else {
                // Another operation holds _mutexBusy, so wait for it in a thread before doing our own save
                _curSyncThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            _mutexBusy.lockInterruptibly();
                            savePersistance(true);
                            _curSyncThread = null;
                        } catch (InterruptedException e) {

                            // If thread has been interrupted, stop. No need to worry.
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                _curSyncThread.start();
            }
        }

        // The mask is dropped along with the canvas; useOverlay rebuilds it on the next load.
        _overlayTransparentPixels = null;

        DispatchListenersManager.getInstance().removeListener(OnColorChannelModified.class, this);
    }

    @Override
    public void onDestroy() {
        if (_overlayWrapper != null) {
            _overlayWrapper.destroy();
        }
        if (_brushWrapper != null) {
            _brushWrapper.destroy();
        }
    }

    @Override
    public void onActivityPause() {
        // Activity pause and resume map onto unload and load, so pausing the activity also saves a
        // modified drawing.
        onUnload();
    }

    @Override
    public void onActivityResume() {
        // SnapshotSaver sets this flag, so the next resume after a snapshot skips reloading once.
        if (_ignoreNextResume) {
            _ignoreNextResume = false;
        } else {
            onLoad();
        }
    }

    /**
     * Implement BitmapWrapperListener interface.
     */

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
        // Each decoded bitmap opens the gate its worker waits on; the brush instead recomputes
        // brush scale and opacity, which need its dimensions.
        if (wrapper == _overlayWrapper) {
            _syncOverlayLoad.unlock();
        } else if (wrapper == _persistanceWrapper) {
            _syncPersistLoad.unlock();
        } else if (wrapper == _defaultImageWrapper) {
            _syncDefaultImageLoad.unlock();
        } else if (wrapper == _brushWrapper) {
            reloadBrushParams();
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
        if (wrapper == _overlayWrapper) {
            // BitmapUnloadedException comes from a deliberate unload, so the gate stays closed;
            // any other failure opens it so the waiting worker goes on without that bitmap instead
            // of blocking.
            if (!(error instanceof BitmapUnloadedException)) {
                Log.d(LOG_TAG, "Unable to load overlay!");
                _syncOverlayLoad.unlock();
            }

            // A failed overlay also clears the overlay view and frees the canvas bitmap.
            _overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            freeCanvas();
        } else if (wrapper == _persistanceWrapper) {
            if (!(error instanceof BitmapUnloadedException)) {
                Log.d(LOG_TAG, "Unable to load persistence!");
                _syncPersistLoad.unlock();
            }
        } else if (wrapper == _defaultImageWrapper) {
            if (!(error instanceof BitmapUnloadedException)) {
                Log.d(LOG_TAG, "Unable to load persistence!");
                _syncDefaultImageLoad.unlock();
            }
        } else if (wrapper == _brushWrapper) {
            if (!(error instanceof BitmapUnloadedException)) {
                Log.d(LOG_TAG, "Unable to load brush!");
            }
        }
    }

    /**
     * Implement OnColorChannelModified interface.
     */

    @Override
    public void onColorChannelModified(int channel, int color) {
        // Only colors broadcast on the channel configured for this element apply.
        if (this._layoutElementDescription.getColorChannel() == channel) {
            setColor(color);
        }
    }

    public void setColor(int color) {
        // Replacing the SRC_IN filter affects later stamps only; strokes already on the canvas
        // keep their color.
        _color = color;
        _brushPaint.setColorFilter(new PorterDuffColorFilter(_color, Mode.SRC_IN));
    }

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);

        // loadOverlay hides the draw view, so it is shown again as the fade-in begins.
        if (animation == _fadeIn) {
            _drawView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // The end of the fade-out opens _syncFadeOut, letting the overlay-change worker continue.
        if (animation == _fadeOut) {
            _drawView.setVisibility(View.INVISIBLE);
            _syncFadeOut.unlock();
        } else if (animation == _fadeIn) {
            // Resetting both animations clears their started state, which changeOverlay checks
            // through _fadeOut.hasStarted() before allowing another switch; releasing _mutexBusy
            // ends the load cycle.
            _drawView.clearAnimation();
            _fadeIn.reset();
            _fadeIn.setStartTime(-1);
            _fadeOut.reset();
            _fadeOut.setStartTime(-1);
            _mutexBusy.unlock();
        }
    }

    /**
     * Implement Listener interface.
     */

    @Override
    public void hearShake() {
        // Shaking clears the canvas the same way a RESET action does.
        execReset();
    }

    /**
     * Implement IGenActionExecutor interface.
     */

    @Override
    public void executeGenAction(final AveGenAction genericAction) {
        // From unknown threads we send the message back to our own thread
        Runnable parserRunnable = new Runnable() {

            @Override
            public void run() {
                LEDrawGenActionParser parser = new LEDrawGenActionParser(LEDraw.this, genericAction);
                parser.setIGenActionExecutor(LEDraw.this);

                parser.execute();
            }
        };
        // Actions may come from any thread, so parsing runs on the element's handler; the parser
        // calls back into executeGenericParserResult.
        _handler.post(parserRunnable);
    }

    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        executeGenAction(genericAction);
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<DrawAction> actions) {
        // An empty result list is logged and ignored.
        if (actions.size() == 0) {
            Log.d(LOG_TAG, "Received invalid action, ignoring.");
        } else {
            // Only the first one will be executed
            DrawAction action = actions.iterator().next();

            // Each action type maps to one private handler; CHANGE_BRUSH and ERASER both take the
            // action's brush.
            switch (action.getType()) {
            case CHANGE_COLOR:
                execActionChangeColor(action.getColor());
                break;
            case CHANGE_BRUSH:
                execActionChangeBrush(action.getBrush());
                break;
            case ERASER:
                execActionEraser(action.getBrush());
                break;
            case FILL:
                execActionFill();
                break;
            case NEXT:
                execActionNext();
                break;
            case PREVIOUS:
                execActionPrev();
                break;
            case SNAPSHOT:
                execActionSnapshot(action);
                break;
            case CHOOSE_OVERLAY:
                execChooseOverlay(action.getOverlayIndex());
                break;
            case RESET:
                execReset();
                break;
            case RESET_ALL:
                execResetAll();
                break;
            }
        }
    }

    private void execActionChangeColor(int color) {
        setColor(color);
    }

    private void execActionPrev() {
        // PREVIOUS and NEXT move one overlay back or forward, wrapping around through modulo in
        // changeOverlay.
        changeOverlay(-1);
    }

    private void execActionNext() {
        changeOverlay(1);
    }

    private void execActionFill() {
        // Only the tool changes here; the fill happens on the next call to fill.
        _tool = Tool.FILL;
    }

    private void execActionEraser(Brush brush) {
        // The tool is set before changeBrush because changeBrush reads _tool to choose the eraser
        // transfer mode.
        _tool = Tool.ERASER;
        changeBrush(brush);
    }

    private void execActionChangeBrush(Brush brush) {
        _tool = Tool.BRUSH;
        changeBrush(brush);
    }

    private void execActionSnapshot(DrawAction action) {
        // A snapshot request while one is running is ignored; SnapshotSaver clears the field when
        // it finishes.
        if (_snapSaver == null) {
            _snapSaver = new SnapshotSaver(action);
            _snapSaver.execute();
        }
    }

    private void execReset() {
        // Clears to transparent and marks the canvas modified, so the empty state is what gets
        // saved on unload.
        if (_canvasBitmap != null) {
            _canvasBitmap.eraseColor(Color.TRANSPARENT);
            canvasModified(null);
        }
    }

    private void execResetAll() {
        execReset();

        // Besides clearing the canvas, removes the stored drawings of this element and empties the
        // local map, so hasPersistence then finds nothing to load for any overlay.
        ReaderPersistance.getInstance().resetDraw(this._layoutElementDescription.getID());
        if (hasPersistence()) {
            _persistedDraws.clear();
        }
    }

    private void execChooseOverlay(int overlayIndex) {
        // Turns an absolute index into an offset for changeOverlay, so going from index 1 to index
        // 3 passes 2; choosing the current overlay does nothing.
        if (overlayIndex != this._overlayIndex) {
            changeOverlay(overlayIndex - this._overlayIndex);
        }
    }

    /**
     * Brush stuff.
     */

    public void forceBrushRes(int resId) {
        // The previous wrapper is destroyed before being replaced; brush parameters are recomputed
        // when the new one reports a valid bitmap.
        if (_brushWrapper != null) {
            _brushWrapper.destroy();
        }
        _brushWrapper = new BitmapWrapper(getContext(), resId, this);
        _brushWrapper.load();
    }

    public Tool getTool() {
        return _tool;
    }

    public void fill(Constants.Point layoutElementPos) {
        enrichmentPointToBitmapPixel(layoutElementPos);

        // Fills from the touch point converted to bitmap pixels. Because && binds tighter than ||,
        // the loaded and bounds tests apply only with an overlay. With an overlay the scanline
        // fill runs in an AsyncTask and the view is invalidated on completion; without one nothing
        // bounds the fill, so the whole canvas takes the current color.
        if (!hasOverlay() || _overlayWrapper.loaded()
                && !(_bitmapPixel.x < 0 || _bitmapPixel.x > _overlayWrapper.get().getWidth()
                        || _bitmapPixel.y < 0 || _bitmapPixel.y > _overlayWrapper.get().getHeight())) {
            if (hasOverlay()) {
                if (_overlayWrapper.loaded() && _canvasBitmap != null) {
                    AsyncTask<Void, Void, Void> drawTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            doFill(_canvasBitmap, _color, (int) _bitmapPixel.x, (int) _bitmapPixel.y);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            canvasModified(null);
                        }
                    };

                    drawTask.execute();
                }
            } else {
                _canvasBitmap.eraseColor(_color);
                canvasModified(null);
            }
        }
    }

    /**
     * Starts a stroke: sizes the brush and moves the brush matrix to the touch point, from which
     * brushUpdate measures the stroke, and returns whether the brush was ready. For an assisted
     * brush the stencil is rebuilt by a fill from the touch point, unless the point already lies
     * inside the current stencil region, in which case that region is reused.
     */
    public boolean brushInit(Constants.Point layoutElementPos) {
        boolean result = false;

        if (_canvas != null) {
            enrichmentPointToBitmapPixel(layoutElementPos);

            if (!hasOverlay() || _overlayWrapper.loaded()
                    && !(_bitmapPixel.x < 0 || _bitmapPixel.x >= _overlayWrapper.get().getWidth()
                            || _bitmapPixel.y <= 0 || _bitmapPixel.y >= _overlayWrapper.get().getHeight())) {
                result = reloadBrushParams();
                _brushMatrix.postTranslate((float) _bitmapPixel.x, (float) _bitmapPixel.y);
            }

            if (_brush.isAssisted()
                    && _overlayWrapper != null // There can be a case when the stencil is flash-cleared, making the
                                               // bitmap null.
                    && _bitmapPixel.x >= 0
                    && _bitmapPixel.y >= 0
                    && _bitmapPixel.x < _canvasBitmap.getWidth()
                    && _bitmapPixel.y < _canvasBitmap.getHeight()
                    && (_stencilBitmap == null
                            || Color.alpha(_stencilBitmap
                                    .getPixel((int) _bitmapPixel.x, (int) _bitmapPixel.y)) == 0)) {
                initStencil((int) _bitmapPixel.x, (int) _bitmapPixel.y);
            }
        }

        return result;
    }

    /**
     * Draws stamps from the last stamp position toward the new touch point and invalidates only
     * the stroke's dirty zone.
     */
    public void brushUpdate(Constants.Point layoutElementPos) {
        if (_canvas != null) {
            enrichmentPointToBitmapPixel(layoutElementPos);

            doBrush(_canvas, (int) _bitmapPixel.x, (int) _bitmapPixel.y, true);
            canvasModified(_dirtyZone);
        }
    }

    /**
     * Ends a stroke with a full invalidation of the canvas view.
     */
    public void brushStop() {
        canvasModified(null);
    }

    /**
     * Draws one stamp at the touch point without stroke interpolation, resetting the brush matrix
     * first so the stamp lands exactly there.
     */
    public void brushStampAt(Constants.Point layoutElementPos) {
        if (_canvas != null) {
            enrichmentPointToBitmapPixel(layoutElementPos);

            reloadBrushParams();
            _brushMatrix.postTranslate((float) _bitmapPixel.x, (float) _bitmapPixel.y);

            doBrush(_canvas, (int) _bitmapPixel.x, (int) _bitmapPixel.y, false);
            canvasModified(_dirtyZone);
        }
    }

    /**
     * Helper stuff.
     */

    private void resyncEverything() {
        // Stops the current worker, then unlocks every gate, waking any waiter, and locks each
        // again so all gates start closed for the next cycle; the relock does not wait because
        // each gate was just opened.
        if (_curSyncThread != null) {
            _curSyncThread.interrupt();
            _curSyncThread = null;
        }

        // We unlock everything just in case
        _syncFadeOut.unlock();
        _syncPersistSave.unlock();
        _syncPersistLoad.unlock();
        _syncOverlayLoad.unlock();
        _syncDefaultImageLoad.unlock();
        _syncCanvasReady.unlock();

        // Then relock it all!
        _syncFadeOut.lock();
        _syncPersistSave.lock();
        _syncPersistLoad.lock();
        _syncOverlayLoad.lock();
        _syncDefaultImageLoad.lock();
        _syncCanvasReady.lock();
    }

    /**
     * Marks the drawing for saving and schedules a redraw. A dirty rectangle in bitmap pixels is
     * mapped through the view's image matrix into view coordinates, changing the passed rectangle
     * in place, so only that area is invalidated; null invalidates the whole view. postInvalidate
     * lets this run from worker threads too.
     */
    private void canvasModified(RectF dirty) {
        _modified = true;

        if (dirty == null) {
            _canvasView.postInvalidate();
        } else {
            _canvasView.getImageMatrix().mapRect(dirty);
            _canvasView.postInvalidate((int) dirty.left, (int) dirty.top, (int) dirty.right, (int) dirty.bottom);
        }
    }

    /**
     * Threaded methods for loads.
     */

    private void startLoading() {

        // Starts the overlay or blank-canvas worker first so it is already waiting on its gates,
        // then starts decoding the saved drawing or default image whose callback opens them.
        if (hasOverlay()) {
            loadOverlay();
        } else {
            initCanvasWithoutOverlay();
        }

        if (hasPersistence()) {
            loadPersistance();
        } else if (hasDefaultImage()) {
            loadDefaultImage();
        }

        if (_brushWrapper != null) {
            _brushWrapper.load();
        }
    }

    /**
     * Basic layout stuff.
     * 
     * @param enrichmentPoint
     */

    private void enrichmentPointToBitmapPixel(Constants.Point enrichmentPoint) {
        // Maps a view point to bitmap pixels by inverting the image matrix that FIT_CENTER
        // applied. For a 1000 pixel wide bitmap shown 500 wide with no offset, view x 100 becomes
        // bitmap x 200. The result can fall outside the bitmap; callers check bounds.
        _canvasView.getImageMatrix().invert(_canvasMatrixInverse);
        _tmpBuffer[0] = (float) enrichmentPoint.x;
        _tmpBuffer[1] = (float) enrichmentPoint.y;
        _canvasMatrixInverse.mapPoints(_tmpBuffer);

        _bitmapPixel.x = (double) _tmpBuffer[0];
        _bitmapPixel.y = (double) _tmpBuffer[1];
    }

    /**
     * Remainder kept in 0 to right - 1 for negative left too: modulo(-1, 3) is (-1 + 3) % 3 = 2,
     * so stepping back from the first of three overlays reaches the last.
     */
    private int modulo(int left, int right) {
        return (left % right + right) % right;
    }

    private boolean hasOverlay() {
        // An overlay entry without an image is treated like having no overlay.
        return _layoutElementDescription.getOverlays().size() > 0
                && this._layoutElementDescription.getOverlay(_overlayIndex).getImage() != null;
    }

    /**
     * Overlay changing logic.
     */

    private void changeOverlay(final int offset) {
        // Closes the fade-out and save gates so the worker below waits for the fade-out end and,
        // when the drawing was modified, for the save of the old overlay.
        _syncFadeOut.tryLock();
        _syncPersistSave.tryLock();

        setLoadContentState(LoadState.Loading);
        // Read before savePersistance, whose thread clears _modified, so the worker knows whether
        // a save is pending.
        final boolean prevModified = _modified;

        // Below Ice Cream Sandwich both views are first cleared to transparent on the UI thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    _overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                    _canvasView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                }
            });
        }

        // Switching needs two or more overlays and no fade-out in progress; the fade-out counts as
        // started until the fade-in end resets it.
        if (_layoutElementDescription.getOverlays().size() > 1 && !_fadeOut.hasStarted()) {
            if (_modified) {
                // The save captures the old index before _overlayIndex changes below, and keeps
                // the canvas.
                savePersistance(false);
            }

            // With 3 overlays, index 2 and offset 1, the new index is 0.
            _overlayIndex = modulo(_overlayIndex + offset, _layoutElementDescription
                    .getOverlays().size());
            _overlayAlphaTolerance = _layoutElementDescription.getOverlay(_overlayIndex).getAlphaTolerance();

            // Once the fade-out has ended, the worker starts decoding the new overlay's saved
            // drawing or default image and then runs loadOverlay, which shows the new content with
            // a fade-in.
            _curSyncThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        _syncFadeOut.lockInterruptibly();
                        if (hasPersistence()) {
                            if (prevModified) {
                                _syncPersistSave.lockInterruptibly();
                            }
                            loadPersistance();
                        } else if (hasDefaultImage()) {
                            loadDefaultImage();
                        }
                        loadOverlay();
                    } catch (InterruptedException e) {

                        // If thread has been interrupted, stop. No need to
                        // worry
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        _curSyncThread = null;
                    }
                }
            });
            _curSyncThread.start();

            _handler.post(new Runnable() {

                @Override
                public void run() {
                    _drawView.clearAnimation();
                    _drawView.startAnimation(_fadeOut);
                }
            });
        }
    }

    /**
     * Closes the overlay, default image, canvas and saved-drawing gates, starts a worker that
     * waits on them in order, and only then starts decoding the overlay whose callback opens the
     * first. The worker hides the draw view, builds the canvas from the overlay, waits until the
     * canvas is ready, draws the saved drawing or default image into it, marks the content loaded
     * and fades in.
     */
    private void loadOverlay() {
        _syncOverlayLoad.tryLock();

        _syncDefaultImageLoad.tryLock();
        _syncCanvasReady.tryLock();
        _syncPersistLoad.tryLock();

        setLoadContentState(LoadState.Loading);
        _curSyncThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    _handler.post(new Runnable() {

                        @Override
                        public void run() {
                            _drawView.setVisibility(View.INVISIBLE);
                        }
                    });
                    if (hasOverlay()) {
                        _syncOverlayLoad.lockInterruptibly();
                        useOverlay();
                    }
                    // Opened by useOverlay and again by the UI post in initCanvas, so the worker
                    // continues once the canvas exists.
                    _syncCanvasReady.lockInterruptibly();

                    if (hasPersistence()) {
                        _syncPersistLoad.lockInterruptibly();
                        usePersistance();
                    } else if (hasDefaultImage()) {
                        _syncDefaultImageLoad.lockInterruptibly();
                        useDefaultImage();
                    }

                    setLoadContentState(LoadState.Loaded);
                    _handler.post(new Runnable() {

                        @Override
                        public void run() {
                            _drawView.setVisibility(View.VISIBLE);
                            _drawView.clearAnimation();
                            _drawView.startAnimation(_fadeIn);
                        }
                    });
                } catch (InterruptedException e) {

                    // If thread has been interrupted, stop. No need to
                    // worry
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    _curSyncThread = null;
                }
            }
        });
        _curSyncThread.start();

        // The previous overlay wrapper is destroyed before one is created for the current index.
        if (_overlayWrapper != null) {
            _overlayWrapper.destroy();
            _overlayWrapper = null;
        }
        if (hasOverlay()) {
            _overlayWrapper = new BitmapWrapper(getContext(), this._layoutElementDescription.getOverlay(_overlayIndex)
                    .getImage().getAbsoluteFilePath(), this);
            // Caps the decoded overlay at the larger side of the element bounds.
            _overlayWrapper.setMaxSize((int) Math.max(getBounds().size.width, getBounds().size.height));
            _overlayWrapper.load();
        } else {
            _overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
        }
    }

    /**
     * Rebuilds the canvas at the overlay size, shows the overlay, then computes the mask from the
     * overlay pixels. A pixel is open when its alpha, the top byte of the ARGB value, is below the
     * tolerance: with tolerance 128, alpha 64 is open and alpha 200 is not.
     */
    private void useOverlay() {
        final Bitmap bitmap = _overlayWrapper.get();
        if (bitmap != null) {
            freeCanvas();
            initCanvas();

            _syncCanvasReady.unlock();

            _handler.post(new Runnable() {

                @Override
                public void run() {
                    _overlayView.setImageBitmap(bitmap);
                }
            });

            int[] sizes = { bitmap.getWidth(), bitmap.getHeight() };
            _overlayTransparentPixels = (boolean[][]) Array.newInstance(boolean.class, sizes);

            // freeCanvas has just dropped _tmpPixels, so getPixels allocates it at the overlay
            // size, which also fits the new canvas that doFill works on.
            getPixels(bitmap);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    _overlayTransparentPixels[x][y] = (_tmpPixels[y * width + x] >>> 24 < _overlayAlphaTolerance);
                }
            }
        }
    }

    /**
     * Swaps the brush bitmap, falling back to the bundled brush when the description has no image,
     * then sets transfer modes for the current tool. Both paints are reset first so switching from
     * eraser back to brush stops erasing.
     */
    private void changeBrush(Brush newBrush) {
        if (newBrush.getImage() == null) {
            Log.d(LOG_TAG, "changeBrush action: image's brush was null, falling back to default one");
            forceBrushRes(R.drawable.afdpreaderengine_simpledraw_brush);
        } else {
            if (_brushWrapper != null) {
                _brushWrapper.destroy();
            }
            _brushWrapper = new BitmapWrapper(getContext(), newBrush.getImage().getAbsoluteFilePath(), this);
            _brushWrapper.load();
        }

        // Eraser paint must only apply when we draw the brush
        _backupPaint.setXfermode(null);
        _brushPaint.setXfermode(null);
        if (_tool == Tool.ERASER) {
            // An assisted eraser puts DST_OUT on the paint that composites the clipped layer back,
            // so only the stenciled part is removed; a plain eraser puts it on the brush paint
            // itself.
            if (newBrush.isAssisted()) {
                _backupPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
            } else {
                _brushPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
            }
        }

        _brush = newBrush;
    }

    /**
     * Resets the brush matrix to scale the brush bitmap to the brush size, times the layout scale,
     * and sets the base alpha from the opacity. For a 64 pixel brush bitmap, size 32 and layout
     * scale 2, the scale is 32 / 64 * 2 = 1. setScale discards earlier translation, so callers
     * translate afterwards. Returns false without changing the matrix while the brush is not
     * loaded.
     */
    private boolean reloadBrushParams() {
        boolean result = true;

        if (_brushMatrix == null || _brush == null || !_brushWrapper.loaded()) {
            if (_brushWrapper.get().isRecycled()) {
                _brushWrapper.load();
            }

            result = false;
        } else {
            int width = _brushWrapper.get().getWidth();
            int height = _brushWrapper.get().getHeight();
            _brushMatrix.setScale((float) _brush.getSize() / width, (float) _brush.getSize() / height);
            _brushMatrix.postScale((float) _layoutScale, (float) _layoutScale);
            _brushPaint.setAlpha((int) (_brush.getOpacity() * 255));
        }

        return result;
    }

    /**
     * Builds the matrix for one stamp from the base matrix, with a single random factor in [-1, 1)
     * driving angle, size and opacity scatter together. Rotation is about the brush bitmap's
     * center, and the final shift of half the size centers the stamp on the point. Opacity is
     * capped at 1: opacity 0.5, opacity scatter 0.4 and factor 0.5 give 0.6, alpha 153.
     */
    private void scatterBrushParams(float angleTracking) {
        float scatter = (float) (Math.random() * 2 - 1);
        _scatteredBrushMatrix.set(_brushMatrix);
        _scatteredBrushMatrix.preRotate(_brush.getAngle() + angleTracking + _brush.getAngleScatter() * scatter * 360,
                _brushWrapper.get().getWidth() / 2, _brushWrapper.get().getHeight() / 2);
        if (_brush.getSizeScatter() != 0F) {
            // For size 20, size scatter 0.5 and factor 0.5, scale is 1.25 and offset is -5, so the
            // stamp shifts by -2.5 on each axis to stay centered.
            float scale = 1 + _brush.getSizeScatter() * scatter;
            float offset = _brush.getSize() - _brush.getSize() * scale;
            _scatteredBrushMatrix.preScale(scale, scale);
            _scatteredBrushMatrix.postTranslate(offset / 2, offset / 2);
        }
        // Pivot is in the middle, we translate the brush scaled and rotated a bit more to make this work
        _scatteredBrushMatrix.postTranslate(-_brush.getSize() / 2, -_brush.getSize() / 2);

        float opacity = Math.min(1, _brush.getOpacity() + _brush.getOpacityScatter() * scatter * _brush.getOpacity());
        _brushPaint.setAlpha((int) (255 * opacity));
    }

    /**
     * Canvas object.
     */

    private void initCanvas() {
        // Creates an empty ARGB canvas the size of the loaded overlay, or of the element bounds
        // without one, after freeing the previous canvas. When the element has a saved drawing, a
        // camera screenshot recorded for the current orientation is drawn into it. The bitmap is
        // set on the view and the canvas gate opened from a UI post.
        freeCanvas();

        int width, height;
        if (_overlayWrapper != null && _overlayWrapper.loaded()) {
            width = _overlayWrapper.get().getWidth();
            height = _overlayWrapper.get().getHeight();
        } else {
            width = (int) getBounds().size.width;
            height = (int) getBounds().size.height;
        }
        try {
            _canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (_canvasBitmap != null && !_canvasBitmap.isRecycled()) {
                _canvas = new Canvas(_canvasBitmap);
            }

            if (hasPersistence()) {
                Bitmap bmp = loadBitmapFromPersistanceFile();
                if (bmp != null && !bmp.isRecycled()) {
                    _canvas.drawBitmap(bmp, null, new Rect(0, 0, width, height), new Paint());
                }
            }
        } catch (OutOfMemoryError ex) {
            // Try to clear cache to avoid crashes
            BitmapCache.getInstance(getContext()).clear();
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        _handler.post(new Runnable() {

            @Override
            public void run() {
                _canvasView.setImageBitmap(_canvasBitmap);
                _syncCanvasReady.unlock();
            }
        });
    }

    /**
     * Path for elements without an overlay image: the worker waits for the canvas, then for the
     * saved drawing or default image, draws it, marks the content loaded and fades in. The canvas
     * itself is built after the worker starts, on the calling thread.
     */
    private void initCanvasWithoutOverlay() {
        _syncCanvasReady.tryLock();
        _syncPersistLoad.tryLock();

        setLoadContentState(LoadState.Loading);
        _curSyncThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    _syncCanvasReady.lockInterruptibly();

                    if (hasPersistence()) {
                        _syncPersistLoad.lockInterruptibly();
                        usePersistance();
                    } else if (hasDefaultImage()) {
                        _syncDefaultImageLoad.lockInterruptibly();
                        useDefaultImage();
                    }

                    setLoadContentState(LoadState.Loaded);
                    _handler.post(new Runnable() {

                        @Override
                        public void run() {
                            _drawView.clearAnimation();
                            _drawView.startAnimation(_fadeIn);
                        }
                    });
                } catch (InterruptedException e) {

                    // If thread has been interrupted, stop. No need to
                    // worry
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    _curSyncThread = null;
                }
            }
        });
        _curSyncThread.start();

        initCanvas();
    }

    private void freeCanvas() {

        // Detaches the canvas bitmap from the view on the UI thread and waits for that before
        // recycling, so the view is not left drawing a recycled bitmap. The pixel buffer and
        // stencil go too, since they share the canvas size.
        SafeHandler.getInstance().postAndWait(new Runnable() {

            @Override
            public void run() {
                _canvasView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            }
        });

        if (_canvasBitmap != null) {
            _canvasBitmap.recycle();
            _canvasBitmap = null;
            _canvas = null;
        }

        if (_tmpPixels != null) {
            _tmpPixels = null;
        }

        if (_stencilBitmap != null) {
            _stencilBitmap.recycle();
            _stencilBitmap = null;
        }
    }

    /**
     * Persistence management.
     */

    private boolean hasPersistence() {
        // isPersistent is tested first because the map is fetched only for persistent elements.
        return this._layoutElementDescription.isPersistent() && this._persistedDraws.get(_overlayIndex) != null;
    }

    /**
     * Starts decoding the drawing saved for the current overlay; onValidBitmap then opens
     * _syncPersistLoad.
     */
    private void loadPersistance() {
        if (this._layoutElementDescription.isPersistent()) {
            String persistance = _persistedDraws.get(_overlayIndex);

            if (persistance != null) {
                _persistanceWrapper = new BitmapWrapper(getContext(), persistance, this);
                _persistanceWrapper.load();
            }
        }
    }

    private void usePersistance() {
        // Stretches the saved drawing over the whole canvas, schedules a redraw and releases the
        // wrapper; nothing happens until both the canvas and the bitmap are ready.
        if (_canvas != null && _persistanceWrapper != null && _persistanceWrapper.loaded()) {
            _canvas.drawBitmap(_persistanceWrapper.get(), null, new Rect(0, 0, _canvas.getWidth(), _canvas.getHeight()),
                    null);
            _canvasView.postInvalidateDelayed(50);
            _persistanceWrapper.destroy();
            _persistanceWrapper = null;
        }
    }

    /**
     * Writes the canvas on a new thread and records the returned path under the overlay index
     * captured at call time, since changeOverlay changes _overlayIndex right after calling this.
     * Afterwards it optionally frees the canvas, opens the save gate, releases _mutexBusy and
     * clears _modified.
     */
    private void savePersistance(final boolean freeCanvas) {
        final int overlayIndex = _overlayIndex;

        _curSyncThread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (LEDraw.this._layoutElementDescription.isPersistent() && _canvasBitmap != null) {
                    ReaderPersistance _persistor = ReaderPersistance.getInstance();
                    if (_persistor != null) {
                        String path = _persistor.setDraw(LEDraw.this._layoutElementDescription.getID(), overlayIndex,
                                _canvasBitmap);
                        _persistedDraws.put(overlayIndex, path);
                    }
                }

                if (freeCanvas) {
                    freeCanvas();
                }

                _syncPersistSave.unlock();

                _mutexBusy.unlock();
                _modified = false;
                _curSyncThread = null;
            }
        });

        _curSyncThread.start();
    }

    /**
     * Called only after hasDefaultImage, which ensures the current overlay has a default image
     * path.
     */
    private void loadDefaultImage() {
        _defaultImageWrapper = new BitmapWrapper(getContext(), this._layoutElementDescription.getOverlay(_overlayIndex)
                .getDefaultImage().getAbsoluteFilePath(), this);
        _defaultImageWrapper.load();
    }

    private boolean hasDefaultImage() {
        // A draw without overlays (a blank canvas) has no default image either.
        FileSource source = this._layoutElementDescription.getOverlays().isEmpty() ? null
                : this._layoutElementDescription.getOverlay(_overlayIndex).getDefaultImage();
        // A null or empty path counts as no default image.
        return source != null && !TextUtils.isEmpty(source.getAbsoluteFilePath());
    }

    private void useDefaultImage() {
        if (_canvas != null && _defaultImageWrapper != null && _defaultImageWrapper.loaded()) {
            _canvas.drawBitmap(_defaultImageWrapper.get(), null,
                    new Rect(0, 0, _canvas.getWidth(), _canvas.getHeight()), null);
            _canvasView.postInvalidateDelayed(100);
            _defaultImageWrapper.destroy();
            _defaultImageWrapper = null;
        }
    }

    /**
     * Assisted locks management.
     */

    private void initStencil(int left, int top) {
        // Reuses the stencil bitmap when present, clearing it, then fills from the touch point
        // with -1, which as an ARGB int is opaque white. The result is opaque over the region
        // reachable without crossing overlay lines, plus the bordering line pixels that doFill
        // also paints.
        if (_stencilBitmap == null) {
            _stencilBitmap = Bitmap.createBitmap(_canvasBitmap.getWidth(), _canvasBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            _stencilBitmap.eraseColor(Color.TRANSPARENT);
        }

        doFill(_stencilBitmap, -1, left, top);
    }

    private void freeStencil() {
        // We clean everything up (removing assisted locks)
        if (_stencilBitmap != null) {
            _stencilBitmap.recycle();
            _stencilBitmap = null;
        }
    }

    /**
     * Huge performance booster methods!
     */

    // Getting pixels simultaneously is faster
    private void getPixels(Bitmap bmp) {
        // Allocates only when the buffer is missing, so an existing buffer must already fit this
        // bitmap; freeCanvas drops it whenever the canvas changes.
        if (_tmpPixels == null) {
            _tmpPixels = new int[bmp.getWidth() * bmp.getHeight()];
        }
        bmp.getPixels(_tmpPixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }

    // Setting pixels simultaneously is faster
    private void setPixels(Bitmap bmp) {
        // Writes the whole buffer back in one call; it must hold width * height pixels of this
        // bitmap.
        bmp.setPixels(_tmpPixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Draw methods.
     */

    private void doFill(Bitmap dst, int dstColor, int left, int top) {

        // JUST TO BE SAFE, NOT SUPPOSED TO HAPPEN!!!
        assert (_overlayWrapper != null);

        // Scanline flood fill algorithm
        final int realWidth = dst.getWidth(), realHeight = dst.getHeight();

        // 1) Copy all pixels of bitmap into integer array
        getPixels(dst);

        // Flood fill of dstColor bounded by the overlay mask, using the pooled queue as an
        // explicit stack of seeds instead of recursion. Each seed expands to the opaque ends of
        // its run, fills the run including those end pixels, and pushes one seed per new open run
        // on the lines above and below; opaque pixels beside the run are painted too, so color
        // reaches under the overlay's lines. Pixels already holding dstColor are not seeded again,
        // which ends the loop.
        _pointsToTreat.clear();

        _pointsToTreat.implace(left, top);

        // 2) Look out for empty pixels and push them on the stack as start
        // locations for fill
        while (!_pointsToTreat.isEmpty()) {
            Point current_ = _pointsToTreat.recycle();
            int west = current_.x;
            int east = west;
            int line = current_.y;
            int nextLine = line + 1;
            int prevLine = line - 1;

            // If we are drawing from an empty point
            if (_overlayTransparentPixels[west][line] && _tmpPixels[line * realWidth + west] != dstColor) {
                // 3) While west doesn't hit any obstacles, keep decrementing position
                while (west > 0 && _overlayTransparentPixels[west][line]) {
                    // West stops on the first opaque pixel or at column 0.
                    west--;
                }
                // 4) While east doesn't hit any obstacles, keep incrementing position
                while (east < realWidth && _overlayTransparentPixels[east][line]) {
                    east++;
                }
                // East stops on the first opaque pixel, which this step includes, or at the width.
                // For an open run at x 3 to 6 with opaque pixels at 2 and 7, a seed at 5 gives
                // west 2 and east 8, so pixels 2 to 7 are filled.
                if (east < realWidth) {
                    east++;
                }
                // Reinitialize antiLoop bools
                boolean overlayOpaqueTop = true;
                // overlayOpaqueTop follows the line below and overlayOpaqueBot the line above;
                // each is true at the start of a run so that only the first unfilled open pixel of
                // that run is pushed.
                boolean overlayOpaqueBot = true;

                // 5) Set all pixel in a scan line to desired colour
                while (west != east) {
                    // Really fill point
                    _tmpPixels[line * realWidth + west] = dstColor;

                    // Check the line below the scan line
                    if (nextLine < realHeight) {
                        if (_overlayTransparentPixels[west][nextLine]) {
                            // Start of a new transparent run not yet filled: push a new fill point
                            if (overlayOpaqueTop && _tmpPixels[nextLine * realWidth + west] != dstColor) {
                                overlayOpaqueTop = false;
                                _pointsToTreat.implace(west, nextLine);
                            }
                        } else {
                            // Opaque overlay pixel: fill it too and allow a new run to start after it
                            overlayOpaqueTop = true;
                            _tmpPixels[nextLine * realWidth + west] = dstColor;
                        }
                    }
                    // Check the line above the scan line
                    if (prevLine >= 0) {
                        if (_overlayTransparentPixels[west][prevLine]) {
                            // Start of a new transparent run not yet filled: push a new fill point
                            if (overlayOpaqueBot && _tmpPixels[prevLine * realWidth + west] != dstColor) {
                                overlayOpaqueBot = false;
                                _pointsToTreat.implace(west, prevLine);
                            }
                        } else {
                            // Opaque overlay pixel: fill it too and allow a new run to start after it
                            overlayOpaqueBot = true;
                            _tmpPixels[prevLine * realWidth + west] = dstColor;
                        }
                    }

                    west++;
                }
            }
        }

        // 6) Write pixel array back into bitmap
        setPixels(dst);
    }

    /**
     * Draws stamps onto dst. For an assisted brush with an overlay, stamps go into a saved layer
     * that is clipped by the stencil with DST_IN and composited back on restore through
     * _backupPaint. With scroll set, stamps are spaced one step apart from the last stamp toward
     * the target, leaving any remainder shorter than a step for the next call; otherwise one stamp
     * is drawn. _dirtyZone is set for the caller's invalidation.
     */
    private void doBrush(Canvas dst, int left, int top, boolean scroll) {
        if (_brushWrapper.loaded()) {
            if (_brush.isAssisted() && _overlayWrapper != null) {

                // We backup our current canvas so that we can restore it after the stencil
                dst.saveLayer(null, _backupPaint, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);
            }

            if (scroll) {
                // Calculate the drawing increments and if tracking direction is activated this rotation
                float angleTrackingRotation = 0;
                _tmpBuffer[0] = 0;
                _tmpBuffer[1] = 0;
                // Mapping the origin through the brush matrix yields its translation, which is the
                // last stamp position.
                _brushMatrix.mapPoints(_tmpBuffer);

                float diffX = left - _tmpBuffer[0];
                float diffY = top - _tmpBuffer[1];
                float length = (float) Math.sqrt(diffX * diffX + diffY * diffY);
                float scale = _brush.getStep() / length;
                // For a move from (0, 0) to (30, 40) with step 10, length is 50, so 5 stamps move
                // (6, 8) each. A zero length gives zero increments, so nothing is drawn.
                int increments = (int) (length / _brush.getStep());
                if (_brush.isAngleTracked()) {
                    if (diffX == 0) {
                        if (diffY > 0) {
                            angleTrackingRotation = 90;
                        } else {
                            angleTrackingRotation = -90;
                        }
                    } else {
                        // atan of the absolute slope gives 0 to 90 degrees and the signs then pick
                        // the quadrant; with y growing downward, a move of (-10, 10) gives 45 and
                        // then 135.
                        angleTrackingRotation = (float) (180 / Math.PI * Math.atan(Math.abs(diffY / diffX)));
                        if (diffX < 0 && diffY >= 0) {
                            angleTrackingRotation = 180 - angleTrackingRotation;

                        } else if (diffX < 0 && diffY < 0) {
                            angleTrackingRotation = 180 + angleTrackingRotation;

                        } else if (diffX > 0 && diffY < 0) {
                            angleTrackingRotation = -angleTrackingRotation;

                        }
                    }
                }

                // Draw the line in several steps with optional angle tracking
                _dirtyZone.left = Math.min(_tmpBuffer[0], left) - _brush.getSize() * 2; // *2 because of rotation
                _dirtyZone.top = Math.min(_tmpBuffer[1], top) - _brush.getSize() * 2; // *2 because of rotation
                _dirtyZone.right = Math.max(_tmpBuffer[0], left) + _brush.getSize() * 2; // *2 because of rotation
                _dirtyZone.bottom = Math.max(_tmpBuffer[1], top) + _brush.getSize() * 2; // *2 because of rotation

                for (int i = 0; i < increments; ++i) {
                    // Advancing the base matrix carries the stroke position forward; scatter only
                    // affects the per-stamp copy.
                    _brushMatrix.postTranslate(diffX * scale, diffY * scale); // Translate whole brush
                    scatterBrushParams(angleTrackingRotation);
                    dst.drawBitmap(_brushWrapper.get(), _scatteredBrushMatrix, _brushPaint);
                }
            } else {
                _dirtyZone.left = left - _brush.getSize();
                _dirtyZone.top = top - _brush.getSize();
                _dirtyZone.right = _brush.getSize() + left;
                _dirtyZone.bottom = _brush.getSize() + top;

                scatterBrushParams(0f);
                dst.drawBitmap(_brushWrapper.get(), _scatteredBrushMatrix, _brushPaint);
            }

            if (_brush.isAssisted() && _overlayWrapper != null) {
                // DST_IN keeps only the layer pixels inside the stencil's region before restore
                // composites the layer onto the canvas.
                dst.drawBitmap(_stencilBitmap, _defaultMatrix, _stencilPaint);

                // We restore the previous canvas state (that had been saved before)
                dst.restore();
            }
        }
    }

    /**
     * Saves the canvas with the overlay as a PNG in the shared Pictures folder while a
     * non-cancelable progress dialog is shown, then shows the action's title and message, or an
     * error dialog if anything failed.
     */
    private class SnapshotSaver extends AsyncTask<Void, Void, Void> {
        protected ProgressDialog _progressDialog;
        protected Exception _catchedException = null;
        protected DrawAction _action;

        public SnapshotSaver(DrawAction action) {
            _action = action;
        }

        @Override
        protected void onPreExecute() {
            _progressDialog = new ProgressDialog(getContext());
            _progressDialog.setTitle(getContext().getString(R.string.afdpreaderengine_ledraw_wait));
            _progressDialog.setMessage(getContext().getString(R.string.afdpreaderengine_ledraw_saving));
            _progressDialog.setCancelable(false);
            _progressDialog.setIndeterminate(true);
            _progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File file = getNextFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

                // Screenshots can have a transparent background.
                // Avoid that by painting the screenshot on a pure white background
                Bitmap bitmap = Bitmap.createBitmap(_canvasBitmap.getWidth(), _canvasBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(bitmap);
                // The overlay is drawn over the drawing, as the views stack them, both at the
                // origin since the canvas is sized from the overlay.
                canvas.drawBitmap(_canvasBitmap, _defaultMatrix, null);
                if (hasOverlay()) {
                    if (_overlayWrapper.loaded()) {
                        canvas.drawBitmap(_overlayWrapper.get(), _defaultMatrix, null);
                    }
                }

                OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                IOUtils.closeQuietly(os);

                // Media scan to update path in gallery
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                getContext().sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                _catchedException = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Makes the next onActivityResume skip onLoad once.
            _ignoreNextResume = true;
            _progressDialog.dismiss();
            if (_catchedException == null) {
                DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, _action.getTitle(),
                        _action.getMessage(), null);
                _ignoreNextResume = true;
            } else {
                DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert,
                        getContext().getString(R.string.afdpreaderengine_dialog_title_error),
                        getContext().getString(R.string.afdpreaderengine_ledraw_error), null);
                _ignoreNextResume = true;

                Log.d(LOG_TAG, "Error while saving snapshot: " + _catchedException.getMessage());
                _catchedException.printStackTrace();
            }

            // Clearing the field allows another snapshot to start.
            _snapSaver = null;
        }
    }

    /**
     * Returns a File for the path, creating it empty when it does not exist; a failure to create
     * it is ignored.
     */
    private File createImageFile(String path) {
        File image = new File(path);

        if (!image.exists()) {
            try {
                image.createNewFile();
            } catch (IOException e) {
                // ignored, the file is only prepared for the capture
            }
        }

        return image;
    }

    /**
     * Builds the camera capture intent with one target file per orientation, named from the
     * element ID followed by the ratio, so ID d1 with ratio 0.75 gives d10.75.jpg in the LEDraw
     * persistence folder. The files are created empty and their paths stored in LEPersistance,
     * where loadBitmapFromPersistanceFile reads them back.
     */
    private Intent createTakePictureIntent(float vRatio, float hRatio) {
        Persistor p = Persistor.getInstance();

        String vPath = p.getPersistanceFolderPath() + File.separator + "LEDraw" + File.separator
                + this.getLayoutElementDescription().getID() + vRatio + ".jpg";
        String hPath = p.getPersistanceFolderPath() + File.separator + "LEDraw" + File.separator
                + this.getLayoutElementDescription().getID() + hRatio + ".jpg";

        this.createImageFile(vPath);
        this.createImageFile(hPath);

        LEPersistance.getInstance().addLEEntry(this._layoutElementDescription.getID(), "vertical_screenshot_path",
                vPath);
        LEPersistance.getInstance().addLEEntry(this._layoutElementDescription.getID(), "horizontal_screenshot_path",
                hPath);

        Intent takePictureIntent = new Intent(this.getContext(), CameraCaptureActivity.class);
        takePictureIntent.putExtra("LayoutElementVRatio", vRatio);
        takePictureIntent.putExtra("LayoutElementHRatio", hRatio);
        takePictureIntent
                .putExtra("VerticalLayoutElementImagePath", vPath);
        takePictureIntent.putExtra("horizontalLayoutElementImagePath", hPath);

        return takePictureIntent;
    }

    /**
     * Returns the camera screenshot for the current orientation, or null when none is recorded or
     * the orientation is neither portrait nor landscape. The cached copy is removed first so a
     * file rewritten at the same path is decoded again.
     */
    public Bitmap loadBitmapFromPersistanceFile() {
        Bitmap bitmap;

        String vPath = LEPersistance.getInstance().getLEEntry(this._layoutElementDescription.getID(),
                "vertical_screenshot_path", "");
        String hPath = LEPersistance.getInstance().getLEEntry(this._layoutElementDescription.getID(),
                "horizontal_screenshot_path", "");

        if (!TextUtils.isEmpty(vPath) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            this.removePathFromCache(vPath);
            bitmap = this.loadBitmapFromPersistance(vPath, "vertical_screenshot_path");
        } else if (!TextUtils.isEmpty(hPath) && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            this.removePathFromCache(hPath);
            bitmap = this.loadBitmapFromPersistance(hPath, "horizontal_screenshot_path");
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * A recorded path whose file no longer exists has its entry reset to an empty string, so later
     * calls skip it.
     */
    protected Bitmap loadBitmapFromPersistance(String imagePath, String persistanceKey) {
        File image = new File(imagePath);
        Bitmap bmp = null;

        if (image.exists()) {
            bmp = bitmapWithPath(imagePath);
        } else {
            LEPersistance.getInstance().addLEEntry(this._layoutElementDescription.getID(), persistanceKey, "");
        }

        return bmp;
    }

    /**
     * Helpers
     **/
    protected Bitmap bitmapWithPath(String path) {
        return bitmapWithPath(path, true, 2048);
    }

    /**
     * Decodes through BitmapCache keyed by the MD5 of the path, decoding only on a miss or a
     * recycled entry. When isZaveCrypted reports true the file is read through a FileInputStream
     * passed to BitmapUtils, otherwise by path. On OutOfMemoryError the cache is cleared and one
     * retry at maxSize 512 is made, with retry false stopping further recursion; a failed decode
     * returns null.
     */
    protected Bitmap bitmapWithPath(String path, boolean retry, int maxSize) {

        BitmapCache cache = BitmapCache.getInstance(getContext());
        String hashPath = MD5.getHashString(path);
        Bitmap bmp = cache.get(hashPath, null);

        if (bmp == null || bmp.isRecycled()) {
            try {
                try {
                    if (InputStreamFactory.getInstance().isZaveCrypted() == true) {
                        InputStream is = null;
                        try {
                            is = new FileInputStream(path);
                            bmp = BitmapUtils.getOptimizedBitmap(path, is, maxSize);
                        } finally {
                            IOUtils.closeQuietly(is);
                        }
                    } else {
                        bmp = BitmapUtils.getOptimizedBitmap(path, maxSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bmp != null) {
                    cache.put(hashPath, bmp, null);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Try to clear cache to avoid crashes
                cache.clear();
                if (retry) {
                    // Try to retry to load with lower size to avoid crashing
                    bmp = bitmapWithPath(path, false, 512);
                }
            }
        }

        return bmp;
    }

    protected void removePathFromCache(String path) {

        String pathMD5 = path;
        // Uses the same MD5 key as bitmapWithPath, so the removed entry is the one it would have
        // returned.
        String hashPath = MD5.getHashString(pathMD5);
        BitmapCache.getInstance(getContext()).remove(hashPath);
    }

    @Override
    public void executeCameraCapture(AveActionPhotoCapture action) {
        // Only capture actions start the camera activity, passing the ratios for portrait and
        // landscape.
        if (action.getType() == AveActionDescription.ACTION_TYPE_CAPTURE) {
            Intent takePictureIntent = this.createTakePictureIntent(action.getOrientationRatio(Configuration.ORIENTATION_PORTRAIT), action.getOrientationRatio(Configuration.ORIENTATION_LANDSCAPE));
            this.getContext().startActivity(takePictureIntent);
        }
    }

    /**
     * A non-reentrant lock on one AtomicBoolean, true meaning held, with no owner: any thread may
     * unlock, which is how callbacks and UI posts open gates that worker threads wait on. Waiters
     * sleep on the boolean's monitor and unlock wakes all of them.
     */
    public static class SimpleLock implements Lock {
        AtomicBoolean _lock;

        public SimpleLock(boolean defaultState) {
            _lock = new AtomicBoolean(defaultState);
        }

        @Override
        public void lock() {
            // Loops until the flag is clear, swallowing interrupts, then marks the lock held.
            while (_lock.get()) {
                try {
                    synchronized (_lock) {
                        _lock.wait();
                    }
                } catch (InterruptedException e) {
                    Log.d(LOG_TAG, "Trying to interrupt a lock(), use lockInteruptibly() instead, continuing to wait..");
                }
            }

            _lock.set(true);
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            // Waits for a single notification while the lock is held, then marks it held; an
            // interrupt during the wait throws, which the workers treat as cancellation.
            synchronized (_lock) {
                if (_lock.get()) {
                    _lock.wait();
                }
            }

            _lock.set(true);
        }

        @Override
        public boolean tryLock() {
            boolean acquired = true;

            // Non-blocking: takes the lock only when it is free and reports whether it did.
            if (_lock.get()) {
                acquired = false;
            } else {
                _lock.set(true);
            }

            return acquired;
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            boolean acquired = true;

            // Waits once for up to the given time, then fails if the lock is still held.
            if (_lock.get()) {
                synchronized (_lock) {
                    _lock.wait(unit.toMillis(time));
                }

                if (_lock.get()) {
                    return false;
                }
            }

            _lock.set(true);

            return acquired;
        }

        @Override
        public void unlock() {
            // The flag is cleared before notifying, so woken waiters find the lock free.
            _lock.set(false);

            synchronized (_lock) {
                _lock.notifyAll();
            }
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }

}
