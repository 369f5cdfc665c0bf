/*
 * Hosts a physics simulation as a page layout element, driven by an LEPhysicsLightController that
 * onPreload creates. Every later lifecycle, sensor, draw and action method uses that controller,
 * so onPreload must run first. onStart queues world creation on a shared background executor and
 * registers the accelerometer, and onPause cancels the pending creation. Accelerometer readings
 * become gravity according to the display rotation. Generic actions either reset the world or
 * toggle a body; toggles are parsed on the handler thread, and the parser calls back
 * executeGenericParserResult. When debug is on, onDraw renders the world through CustomDebugDraw.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.OrientationLockListener;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jbox2d.common.OBBViewportTransform;

public class LEPhysicsLight extends LayoutElement<LEPhysicsLightDescription> implements SensorEventListener,
        IGenActionExecutor<Map<String, String>> {

    /**
     * TAG
     */
    private static final String TAG = "LEPhysicsLight";

    /**
     * Shared by every instance; clearStatics empties it.
     */
    private static BlockingQueue<Runnable> sExecutorQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * The queue has no bound, so the executor never adds threads beyond its single core thread.
     * World creations from all instances therefore run one at a time, in submission order.
     */
    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(),
            200, TimeUnit.MILLISECONDS, sExecutorQueue);

    /**
     * Physics controller
     */
    private LEPhysicsLightController _physicsController;

    /**
     * Gesture detector
     */
    private LEPhysicsLightEventWellListener _gestureDetector;

    /**
     * Sensor manager
     */
    private SensorManager _sensorManager;

    /**
     * Accelerometer sensor
     */
    private Sensor _accelerometer;

    /**
     * Future of the most recent creation submitted by onStart, which the creation task reads to
     * learn whether it was cancelled.
     */
    private Future _worldCreation;
    /**
     * Runs on the executor thread. createWorld always runs; the cancel check comes only after it
     * returns. A cancelled creation therefore still builds the world but skips starting,
     * unpausing, debug setup and the Loaded state. Whether the interrupt from cancel(true) cuts
     * createWorld short depends on that method.
     */
    private Runnable _worldCreationRunnable = new Runnable() {

        @Override
        public void run() {
            _physicsController.createWorld();

            if (!_worldCreation.isCancelled()) {
                _physicsController.setPageIsStarted(true);

                // A hidden element stays paused here; setVisibility unpauses it later, once
                // isWorldCreated reports true.
                if (getVisibility() == View.VISIBLE) {
                    _physicsController.setPaused(false);
                }

                if (_layoutElementDescription.isDebugActivate()) {
                    // Set up only now, because it is attached to the newly created world.
                    _debugDraw = new CustomDebugDraw(new OBBViewportTransform());
                    _debugDraw.setFlags(15);
                    _debugDraw.setScaleFactor((float) getParentScale());
                    _debugDraw.setPageOffset((float) getBounds().origin.x, (float) getBounds().origin.y);
                    _physicsController.getWorld().setDebugDraw(_debugDraw);
                    // Each tick requests a redraw. postInvalidate can be called from a thread
                    // other than the UI thread.
                    _physicsController.setTickListener(new LEPhysicsLightController.ITickListener() {

                        @Override
                        public void onWorldTick() {
                            LEPhysicsLight.this.postInvalidate();
                        }
                    });
                }

                // Reached only when not cancelled, so the element stays in the Loading state set
                // by onPreload until a creation completes.
                setLoadContentState(Status.LoadState.Loaded);
            }
        }
    };

    /**
     * Debug
     */
    private CustomDebugDraw _debugDraw;

    /**
     * Gravity
     */
    private PointF _gravity;

    /**
     * Last rotation.
     */
    private int _rotation;

    /**
     * Drops queued creations of every instance; purge also removes cancelled tasks. A creation
     * that is already running carries on.
     */
    public static void clearStatics() {
        //clears queue
        sExecutorQueue.clear();
        sExecutor.purge();
    }

    public LEPhysicsLight(Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see
	 * com.ralvavan.dp.reader.layoutelements.LayoutElement#onPreload()
	 */
    @Override
    public void onPreload() {
        // The controller starts paused and not started; the creation task turns both on.
        setLoadContentState(Status.LoadState.Loading);
        _physicsController = new LEPhysicsLightController(
                _layoutElementDescription, _parentLayoutContainer.getChildrenCollection(), this);
        _gestureDetector = new LEPhysicsLightEventWellListener(this,
                _physicsController);
        _physicsController.setPageIsStarted(false);
        _physicsController.setPaused(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ralvavan.dp.reader.layoutelements.LayoutElement#onLoad()
     */
    @Override
    public void onLoad() {
        // The description stores RGBA, but parseColor expects ARGB, so the string is converted
        // first.
        if (_layoutElementDescription.getBGroundColor() != null) {
            setBackgroundColor(Color
                    .parseColor(Constants.RGBAtoARGB(_layoutElementDescription
                            .getBGroundColor())));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
	 * com.ralvavan.dp.reader.layoutelements.LayoutElement#onActivityPause
	 * ()
	 */
    @Override
    public void onActivityPause() {
        // After a pause and unload, onActivityResume calls only onStart, which submits a fresh
        // world creation.
        onPause();
        onUnload();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // _debugDraw stays null until creation finishes. The canvas is new for each draw, so it is
        // set again every time.
        if (_layoutElementDescription.isDebugActivate() && null != _debugDraw) {
            _debugDraw.setTarget(canvas);
            _physicsController.getWorld().drawDebugData();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
	 * com.ralvavan.dp.reader.layoutelements.LayoutElement#onActivityResume
	 * ()
	 */
    @Override
    public void onActivityResume() {
        onStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onStart()
     */
    @Override
    public void onStart() {
        // Each start submits a new creation, replacing the previous Future. The Future is set
        // before the task is queued, so the task finds its own Future when it checks for a cancel.
        FutureTask<Void> worldCreation = new FutureTask<Void>(_worldCreationRunnable, null);
        _worldCreation = worldCreation;
        sExecutor.execute(worldCreation);

        // Rotation is read before the sensor is registered, so the first reading is mapped
        // correctly.
        updateRotation();
        _gravity = new PointF();
        if (_layoutElementDescription.getAccelerometer()) {
            _sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            _accelerometer = _sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // If no accelerometer exists, there is no listener and no orientation lock. onUnload
            // checks the same condition, so lock and unlock stay paired.
            if (_accelerometer != null) {
                _sensorManager.registerListener(this, _accelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL);

                // Orientation is locked while tilt drives gravity, because a rotation would change
                // how the axes map.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OrientationLockListener>(OrientationLockListener.class) {

                    @Override
                    public void dispatch(OrientationLockListener listener) {
                        listener.onOrientationLocked();
                    }
                });
            }
        }

        // setWillNotDraw(false) makes the view call onDraw for the debug overlay, and bringToFront
        // draws it above its siblings.
        if (_layoutElementDescription.isDebugActivate()) {
            setWillNotDraw(false);
            bringToFront();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPause()
     */
    @Override
    public void onPause() {
        // Only the latest creation can be cancelled; pausing the controller applies whether or not
        // a creation was pending.
        if (_worldCreation != null && !_worldCreation.isCancelled()) {
            _worldCreation.cancel(true);
        }

        _physicsController.setPaused(true);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.layoutelements.LayoutElement#onUnload()
     */
    @Override
    public void onUnload() {
        // Resets the world and marks the page as not started. The world itself is kept until
        // destroyWorld runs.
        this._physicsController.reset();
        _physicsController.setPageIsStarted(false);

        if (_layoutElementDescription.getAccelerometer()
                && _accelerometer != null) {
            _sensorManager.unregisterListener(this);
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OrientationLockListener>(OrientationLockListener.class) {

                @Override
                public void dispatch(OrientationLockListener listener) {
                    listener.onOrientationUnlocked();
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pauses first so no creation is left pending, then tears down the tick and the world.
        // onDestroy does the same teardown without pausing.
        onPause();
        _physicsController.destroyTick();
        _physicsController.destroyWorld();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onDestroy()
     */
    @Override
    public void onDestroy() {
        _physicsController.destroyTick();
        _physicsController.destroyWorld();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#setFactorScale(double)
     */
    @Override
    public void setFactorScale(double scale) {
        super.setFactorScale(scale);
        // The controller always receives the scale. The debug drawer receives it only if it
        // already exists.
        _physicsController.setScale(getParentScale());
        if (_layoutElementDescription.isDebugActivate() && null != _debugDraw) {
            // _debugDraw is null until world creation has finished; the creation task applies
            // the scale then.
            _debugDraw.setScaleFactor((float) getParentScale());
            // The page offset is applied again because the bounds origin can change along with the
            // scale.
            _debugDraw.setPageOffset((float) getBounds().origin.x, (float) getBounds().origin.y);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
	 * com.ralvavan.dp.reader.layoutelements.LayoutElement#getEventWellListener
	 * ()
	 */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.hardware.SensorEventListener#onAccuracyChanged(android.hardware
     * .Sensor, int)
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateRotation();
    }

    /**
     * Called from onStart and on configuration changes, so the gravity mapping follows the current
     * display rotation.
     */
    void updateRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        _rotation = windowManager.getDefaultDisplay().getRotation();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.hardware.SensorEventListener#onSensorChanged(android.hardware
     * .SensorEvent)
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Values are cast to int before negation. Example: device upright in portrait,
        // values[1]=9.81 gives gravity.y = -9, which points down on screen because world y points
        // up. Any rotation outside the four cases leaves gravity as it was.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            switch (_rotation) {
                case Surface.ROTATION_0:
                    // Values are truncated to whole m/s². In portrait the axes map directly,
                    // negated.
                    _gravity.x = -(int) event.values[0];
                    _gravity.y = -(int) event.values[1];
                    break;
                case Surface.ROTATION_180:
                    _gravity.x = (int) event.values[0];
                    _gravity.y = (int) event.values[1];
                    break;
                case Surface.ROTATION_90:
                    // In landscape the device x and y axes swap.
                    _gravity.x = (int) event.values[1];
                    _gravity.y = -(int) event.values[0];
                    break;
                case Surface.ROTATION_270:
                    _gravity.x = -(int) event.values[1];
                    _gravity.y = (int) event.values[0];
                    break;

            }

            // The same PointF instance is passed on every reading.
            _physicsController.setGravityAcc(_gravity);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.dp.reader.layoutelements.IGenActionExecutor#
     * executeGenAction
     * (com.ralvavan.dp.reader.model.actions.AveGenAction)
     */
    @Override
    public void executeGenAction(AveGenAction action) {
        // "reset" runs on the calling thread. The two toggle actions post parsing to _handler, and
        // the parser then calls executeGenericParserResult with the parsed rows. Other action
        // names are ignored.
        if (action.getActionName().equals("reset")) {
            _physicsController.reset();
        } else if (action.getActionName().equals("toggleBodyEnable")) {
            final AveGenAction genericAction = action;
            Runnable parserRunnable = new Runnable() {
                @Override
                public void run() {
                    GenActionDataParser parser = new GenActionDataParser(genericAction);
                    parser.setIGenActionExecutor(LEPhysicsLight.this);
                    parser.execute();
                }
            };

            _handler.post(parserRunnable);
        } else if (action.getActionName().equals("toggleBodyEnableMaze")) {
            final AveGenAction genericAction = action;
            Runnable parserRunnable = new Runnable() {
                @Override
                public void run() {
                    GenActionDataParser parser = new GenActionDataParser(genericAction);
                    parser.setIGenActionExecutor(LEPhysicsLight.this);
                    parser.execute();
                }
            };

            _handler.post(parserRunnable);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.dp.reader.layoutelements.IGenActionExecutor#
     * executeGenAction(android.view.View,
     * com.ralvavan.dp.reader.model.actions.AveGenAction)
     */
    @Override
    public void executeGenAction(View sender, AveGenAction action) {
        // The sender is not used; dispatch depends only on the action name.
        executeGenAction(action);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralvavan.dp.reader.layoutelements.IGenActionExecutor#
     * executeGenericParserResult
     * (com.ralvavan.dp.reader.model.actions.AveGenAction, java.util.List)
     */
    @Override
    public void executeGenericParserResult(AveGenAction action,
                                           List<Map<String, String>> data) {

        // Only the first parsed row is used. A missing "enable" leaves isEnable false.
        String bodyName = null;
        boolean isEnable = false;

        if (action.getActionName().equals("toggleBodyEnable")) {
            if (data != null && data.size() > 0) {
                Map<String, String> map = data.get(0);
                if (map != null && map.size() > 0) {
                    // If the map is non-empty but has no "bodyName", setToggleBodyEnable is still
                    // called, with a null name.
                    if (map.get("bodyName") != null) {
                        bodyName = map.get("bodyName");
                    }
                    if (map.get("enable") != null) {
                        isEnable = Constants.parseBoolean(map.get("enable"));
                    }
                    _physicsController.setToggleBodyEnable(bodyName, isEnable);
                }
            }
        } else if (action.getActionName().equals("toggleBodyEnableMaze")) {
            if (data != null && data.size() > 0) {
                Map<String, String> map = data.get(0);
                if (map != null && map.size() > 0) {
                    // The maze variant always targets the body named "cursor", whatever the data
                    // holds.
                    bodyName = "cursor";
                    if (map.get("enable") != null) {
                        isEnable = Constants.parseBoolean(map.get("enable"));
                    }
                    _physicsController.setToggleBodyEnable(bodyName, isEnable);
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // setVisibility can run before onPreload, when the controller is still null.
        if (_physicsController != null) {
            if (getVisibility() != View.VISIBLE) {
                _physicsController.setPaused(true);
            } else {
                // Before the world exists, unpausing is left to the creation task, which checks
                // visibility itself.
                if (_physicsController.isWorldCreated()) {
                    _physicsController.setPaused(false);
                }
            }
        }
    }
}
