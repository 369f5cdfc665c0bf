/*
 * Runs a JBox2D world behind a page of layout elements and keeps the views in step with it.
 * createWorld builds four walls and one body for each described body, using the views' bounds. A
 * static scheduler thread, shared by every controller, calls tick every _tickPeriod ms. tick steps
 * the world, copies body positions and angles into the PhysicsBody models, and posts
 * _updateBoundsRunnable to the handler. That runnable moves and rotates the views and runs any
 * fulfilled collision actions. Ticks do nothing until setPageIsStarted(true) and setPaused(false)
 * have both been called.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.utils.SafeHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ScheduledFuture;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class LEPhysicsLightController {

    public static final String LOG_TAG = "PhysicsController";

    public static final boolean ENABLE_LOGS = false;
    /**
     * Scale from view units to world units. View y is negated on the way in, so a view centre at
     * (120, 230) becomes body position (120, -230) and world point (2.4, -4.6).
     */
    public static final float MTP_RATIO = 0.02f;
    /**
     * Scale from world units back to view units, the reciprocal of MTP_RATIO (50 × 0.02 = 1).
     * _updateBoundsRunnable also multiplies by _scale.
     */
    public static final float PTM_RATIO = 50.0f;

    /**
     * One scheduler, and so one worker thread, serves the tickers of all controllers in the
     * process; clearStatics resets it.
     */
    private static Scheduler sScheduler = new Scheduler();

    /**
     * Receives _updateBoundsRunnable, pivot updates and cursor animations, so every view change
     * goes through this handler rather than the scheduler thread.
     */
    private final Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * Layout elements keyed by the image ids of bodies and the frame ids of compound shapes; both
     * lookups go through this one map.
     */
    private HashMap<String, LayoutElement<?>> _layoutElements;
    private LEPhysicsLightDescription _model;
    /**
     * Set by the touch listener installed on draggable views; dragBody, stopBody and
     * stopBodyIfNotDropable act only while it is non-null.
     */
    private PhysicsBody _bodySelected;
    private LEPhysicsLight _mainLayout;
    private PointF _gravity;
    /**
     * Extra view scale applied only when body positions are turned into view bounds; bodies are
     * always built from the unscaled bounds.
     */
    private Double _scale;
    private LEPhysicsLightListener _contactList;
    /**
     * Delay in milliseconds between the end of one tick and the start of the next. It is fixed at
     * 16 in the constructor and read when scheduling in setPaused.
     */
    private long _tickPeriod;
    private boolean _isDestroyed, _paused, _isStarted, _gestureIsFinish, _stopAnimCursor, _worldCreated;
    private World _world;
    private Animation _scaleAnimation;
    private ITickListener _tickListener;

    private ScheduledFuture _scheduledTask = null;
    /**
     * Posted by each tick and runs on the handler's thread. For each body with a view, a position
     * and bounds, it picks one of three cases. An enabled, non-static body the view may follow
     * gets its view centred on the body. In drag-and-drop mode a non-draggable body is instead
     * pinned to its view. Any other body has its view placed from posCurrent. It then runs the
     * collision actions whose flags the contact listener has set.
     */
    private Runnable _updateBoundsRunnable = new Runnable() {
        public void run() {
            try {
                List<PhysicsBody> temps = _model.getBodyList();
                for (int i = 0; i < temps.size(); i++) {
                    PhysicsBody temp = temps.get(i);
                    LayoutElement<?> tempLayout = _layoutElements.get(temp.getIdImg());
                    if ((tempLayout != null) && (temp.getPos() != null)
                            && (tempLayout.getBounds() != null)) {
                        // A dynamic, enabled body drives its view, but in drag-and-drop mode only
                        // if it is draggable.
                        if (temp.isEnable()
                                && !temp.isStatic()
                                && (!_model.isDragNDrop() || (_model
                                .isDragNDrop() && temp
                                .isDraggable()))) {

                            Constants.Rect bounds = tempLayout
                                    .getBounds();

                            // take the bodies coordinates, and set the views
                            // bounds coordinates by centering the view with its
                            // body
                            bounds.origin.x = ((temp.getPos().x * PTM_RATIO) * _scale)
                                    - (tempLayout.getBounds().size.width / 2);
                            bounds.origin.y = -((temp.getPos().y * PTM_RATIO) * _scale)
                                    - (tempLayout.getBounds().size.height / 2);

                            tempLayout.setBounds(bounds);

                            rotateView(
                                    tempLayout,
                                    temp,
                                    (float) (temp.getAngle() * 180 / Math.PI));

                        } else if (_model.isDragNDrop()
                                && !temp.isDraggable()) {

                            PointF pos = temp.getPos();
                            pos.set((float) (tempLayout.getBounds().origin.x + (tempLayout
                                    .getBounds().size.width / 2)),
                                    -(float) (tempLayout.getBounds().origin.y + (tempLayout
                                            .getBounds().size.height / 2)));

                            temp.setPos(pos);

                            temp.setPosCurrent(pos);

                            Point size = temp.getSize();
                            size.set(
                                    (int) tempLayout.getBounds().size.width,
                                    (int) tempLayout.getBounds().size.height);
                            temp.setSize(size);

                            if (!temp.isEnable()) {

                                float val = ((float) Math.random() * 2f) + 1f;
                                PointF randPos = temp.getPos();
                                pos.set(val, val);
                                temp.setPos(randPos);
                                temp.setPosCurrent(randPos);
                            }

                            // Locks the same World object that tick locks around step, so the
                            // transform is not changed in the middle of a step. The angle is
                            // forced to 0 each time.
                            synchronized (temp.getBody().getWorld()) {
                                Transform transform = temp.getBody()
                                        .getTransform();
                                transform.p.set(temp.getPosCurrent().x
                                        * MTP_RATIO, temp.getPosCurrent().y
                                        * MTP_RATIO);
                                temp.getBody().setTransform(transform.p, 0f);
                            }
                        } else {

                            Constants.Rect bounds = tempLayout
                                    .getBounds();

                            // take the bodies coordinates, and set the views
                            // bounds coordinates by centering the view with its
                            // body
                            bounds.origin.x = ((temp.getPosCurrent().x * PTM_RATIO) * _scale)
                                    - (tempLayout.getBounds().size.width / 2);
                            bounds.origin.y = -((temp.getPosCurrent().y * PTM_RATIO) * _scale)
                                    - (tempLayout.getBounds().size.height / 2);

                            tempLayout.setBounds(bounds);

                            rotateView(
                                    tempLayout,
                                    temp,
                                    (float) (temp.getAngle() * 180 / Math.PI));

                        }
                    }
                }

                // parsing collision
                if (_model.getCollisionList() != null) {
                    List<PhysicsCollisionAction> collisionActions = _model.getCollisionList();
                    for (int i = 0; i < collisionActions.size(); i++) {
                        PhysicsCollisionAction c = collisionActions.get(i);

                        if (c.isFulfiled() && _mainLayout != null) {
                            if (c.getCollisionType().equals("contact")
                                    || c.getCollisionType().equals(
                                    "contactEnd")) {
                                _mainLayout.performOnAveActions(_model
                                        .getAction().getAveActionsList(c));
                                c.setFulfiled(false);
                            } else if (c.getCollisionType().equals(
                                    "TouchUpInside")
                                    && _contactList.getTouchUpInside()) {
                                _mainLayout.performOnAveActions(_model
                                        .getAction().getAveActionsList(c));
                                c.setFulfiled(false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Single-thread timer whose queue is keyed by due time in milliseconds. The worker takes the
     * earliest entry, sleeps until it is due, runs it, and requeues periodic jobs at end-of-run
     * plus the period. With a period of 16, a run ending at t=1000 is next due at 1016.
     */
    static class Scheduler {

        class Node {
            Runnable _job;
            long _period;

            @Override
            public boolean equals(Object o) {
                // Two nodes are equal when they hold the same Runnable instance and the same
                // period.
                return o != null && o instanceof Node && _period == ((Node) o)._period && _job == ((Node) o)._job;
            }
        }

        Thread _thread;

        /**
         * The node taken off the queue and being run. unschedule clears it so the worker does not
         * requeue a job that was dropped while it ran.
         */
        Node _current;

        /**
         * Keys are due times, so pollFirstEntry always yields the next job. The map also serves as
         * the lock for every change to the queue, _current and _thread.
         */
        final ConcurrentNavigableMap<Long, Node> _nodes = new ConcurrentSkipListMap<>();

        public Scheduler() {

        }

        /**
         * Keys must be unique, so a clash moves the new job one millisecond later. For example,
         * two jobs due at 1000 end up at 1000 and 1001.
         */
        private void internal_schedule(long start, Node n) {
            synchronized (_nodes) {
                while (_nodes.containsKey(start))
                    start++;
                _nodes.put(start, n);
            }
        }

        /**
         * Removes every queued node for this runnable, whatever its period. The skip-list map
         * allows removal while its entry set is being iterated.
         */
        private void internal_unschedule(Runnable runnable) {
            synchronized (_nodes) {
                for (Map.Entry<Long, Node> entry : _nodes.entrySet()) {
                    if (entry.getValue()._job == runnable)
                        _nodes.remove(entry.getKey());
                }
            }
        }

        /**
         * Starts the worker lazily on first use or after it was stopped. A zero initialDelay makes
         * the job due at once.
         */
        public void schedule(final long initialDelay, final long period, Runnable scheduled) {
            synchronized (_nodes) {
                if (_thread == null) {
                    _thread = new Thread(_looper);
                    _thread.setName("AF-Physics-Scheduler");
                    _thread.start();
                }
                internal_schedule(System.currentTimeMillis() + initialDelay, new Node() {
                    {
                        _period = period;
                        _job = scheduled;
                    }
                });
            }
        }

        public void unschedule(Runnable scheduled) {
            synchronized (_nodes) {
                internal_unschedule(scheduled);
                if (_current != null && _current._job == scheduled)
                    _current = null;
                // Stops the worker only when nothing is queued or running; the interrupt wakes it
                // from either sleep and ends its loop.
                if (_nodes.isEmpty() && _current == null && _thread != null) {
                    _thread.interrupt();
                    _thread = null;
                }
            }
        }

        /**
         * Polls every 50 ms while the queue is empty. Because pollFirstEntry removes the entry
         * before the sleep until its due time, a job queued meanwhile with an earlier due time
         * waits behind it.
         */
        Runnable _looper = new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.interrupted()) {
                        while (_nodes.isEmpty()) {
                            Thread.sleep(50);
                        }

                        Map.Entry<Long, Node> first;
                        synchronized (_nodes) {
                            first = _nodes.pollFirstEntry();
                            _current = first != null ? first.getValue() : null;
                        }
                        if (first != null) {
                            long now = System.currentTimeMillis();
                            long start = first.getKey();
                            long diff = start - now;
                            Node todo = first.getValue();
                            if (diff > 0) {
                                Thread.sleep(diff);
                            }
                            // If the job throws, the requeue below is skipped; _ticker catches
                            // everything itself, so the tick job always reaches it.
                            try {
                                todo._job.run();
                                synchronized (_nodes) {
                                    // The _current check skips requeueing a job that unschedule or
                                    // clearStatics dropped while it ran.
                                    if (todo._period > 0 && _current == todo) {
                                        internal_schedule(System.currentTimeMillis() + todo._period, todo);
                                    }
                                    // A worker dropped by unschedule may end its job after a new
                                    // worker took another one, which it must leave current.
                                    if (_current == todo)
                                        _current = null;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (InterruptedException e) {

                }

            }
        };
    }

    /**
     * Drops every queued job of every controller and stops the worker; the next schedule call
     * starts a new thread.
     */
    public static void clearStatics() {
        synchronized (sScheduler._nodes) {
            sScheduler._nodes.clear();
            sScheduler._current = null;
            if (sScheduler._thread != null) sScheduler._thread.interrupt();
            sScheduler._thread = null;
        }
    }

    /**
     * Builds no world yet. The world is marked destroyed until createWorld runs, so an early
     * destroyWorld does not touch a null _world. It starts paused, so the first setPaused(false)
     * is what schedules ticks.
     */
    public LEPhysicsLightController(LEPhysicsLightDescription model,
                                    HashMap<String, LayoutElement<?>> layoutElementById,
                                    LEPhysicsLight mainLayout) {

        this._scheduledTask = null;
        this._paused = true;
        this._isStarted = false;
        this._stopAnimCursor = false;
        this._worldCreated = false;
        this._tickListener = null;

        this._mainLayout = mainLayout;
        this._layoutElements = layoutElementById;
        this._model = model;
        createBounceAnimation();
        this._gravity = new PointF();
        this._isDestroyed = true;
        this._scale = 1d;
        this._gestureIsFinish = false;
        this._contactList = new LEPhysicsLightListener(_model.getCollisionList());
        this._tickPeriod = 16;
    }

    /**
     * A start size of 1 would scale from 1 to 1, so no animation is made and startCursorAnimation
     * then does nothing. Otherwise the view pulses between the start size and full size about its
     * centre, 900 ms each way, forever.
     */
    private void createBounceAnimation() {
        if (_model.getStartBounceSize() != 1) {
            _scaleAnimation = new ScaleAnimation(
                    _model.getStartBounceSize(), 1f,
                    _model.getStartBounceSize(), 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            _scaleAnimation.setDuration(900);
            _scaleAnimation.setRepeatMode(Animation.REVERSE);
            _scaleAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    /**
     * Read by tick only when the model enables the accelerometer. The vector is stored, not
     * copied, so later changes to it by the caller are picked up.
     */
    public void setGravityAcc(PointF gravity) {

        this._gravity = gravity;
    }

    public void setScale(double scale) {

        this._scale = scale;
    }

    /**
     * Also tells the contact listener the touch ended, which lets "TouchUpInside" collision
     * actions fire and the stop methods act.
     */
    public void setGestureIsFinish(boolean stop) {

        this._gestureIsFinish = stop;
        _contactList.setTouchUpInside(stop);
    }

    /**
     * Must run after the layout elements have bounds, because every body position, size and shape
     * is taken from them. Bodies are added in list order, and the walls come first.
     */
    public void createWorld() {

        this._isDestroyed = false;

        // Negated because world y points up while view y points down.
        Vec2 gravity = new Vec2(0.0f, -_model.getGravity());
        _world = new World(gravity);

        _world.setContinuousPhysics(true);

        // Warning : cette option a un réel impact sur les collisions
        _world.setAllowSleep(false);

        if (_model.getCollisionList() != null) {
            _world.setContactListener(_contactList);
        }

        createWorldBox();

        // This list already includes the "world" entry that createWorldBox added. It gets a body
        // here only if a layout element exists under its image id.
        List<PhysicsBody> bodies = _model.getBodyList();

        for (PhysicsBody body : bodies) {

            // Checks the calling thread's interrupt flag between bodies, so world creation run on
            // a worker thread can be abandoned part-way. Bodies already created stay in the world.
            if (Thread.interrupted()) {
                Log.d("DEBUG", "Interrupting world creation..");
                break;
            }

            BodyDef bodyDef = new BodyDef();

            final LayoutElement<?> elementController = _layoutElements.get(body
                    .getIdImg());
            if (elementController != null) {

                // The view's tag holds the same String instance as the body name, so the identity
                // comparison in the listener finds this body. Returning false lets the view's
                // other touch handling still run.
                if (body.isDraggable()) {
                    elementController.setTag(body.getBodyName());
                    elementController.setBlockGesture(true);
                    elementController
                            .setOnTouchListener(new View.OnTouchListener() {


                                @Override
                                public boolean onTouch(View v,
                                                       MotionEvent event) {

                                    List<PhysicsBody> bodies = getBodyList();

                                    for (PhysicsBody temp : bodies) {
                                        if (temp.getBodyName() == v.getTag()) {
                                            _bodySelected = temp;
                                        }
                                    }

                                    return false;
                                }
                            });
                }

                // The body position is the view's centre with y negated; it is in view units until
                // the MTP_RATIO scaling below.
                body.setPos(new PointF(
                        (float) ((elementController.getBounds().origin.x) + (elementController
                                .getBounds().size.width / 2)),
                        -(float) ((elementController.getBounds().origin.y) + (elementController
                                .getBounds().size.height / 2))));

                // posOrigin and posCurrent keep the view-derived centre. For a disabled body,
                // posCurrent still holds the real centre after pos is replaced.
                body.setPosOrigin(body.getPos());

                body.setPosCurrent(body.getPos());

                body.setSize(new Point(
                        (int) elementController.getBounds().size.width,
                        (int) elementController.getBounds().size.height));

                // A disabled body is created at a random point with both coordinates in [1, 3)
                // view units. For example, a random value of 0.25 gives (1.5, 1.5), which is world
                // point (0.03, 0.03).
                if (!body.isEnable()) {

                    float val = ((float) Math.random() * 2f) + 1f;
                    body.setPosCurrent(body.getPos());
                    body.setPos(new PointF(val, val));

                }

                bodyDef.position.set((body.getPos().x * MTP_RATIO),
                        (body.getPos().y * MTP_RATIO));
                // The model angle is read here as degrees. tick later overwrites it with the
                // engine's radians, which _updateBoundsRunnable converts back.
                bodyDef.angle = (float) (body.getAngle() * Math.PI / 180f);

                if (body.isStatic()) {
                    bodyDef.type = BodyType.STATIC;
                    bodyDef.userData = body;
                } else {
                    bodyDef.type = BodyType.DYNAMIC;
                    bodyDef.userData = body;
                }

                Body b = _world.createBody(bodyDef);
                b.setTransform(new Vec2(body.getPos().x * MTP_RATIO, body
                        .getPos().y * MTP_RATIO), bodyDef.angle);
                b.setFixedRotation(body.isFixedRot());

                // Pivot changes touch the view, so they are posted to the handler rather than made
                // on this thread.
                if (!body.isFixedRot()
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    handler.post(new Runnable() {

                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            elementController
                                    .setPivotX((float) (elementController.getBounds().size.width / 2));
                            elementController
                                    .setPivotY((float) (elementController.getBounds().size.height / 2));
                        }
                    });
                }
                // In maze mode the model's linear damping becomes the angular damping, and linear
                // damping is fixed at 0.2. Otherwise angular damping is fixed at 0.1.
                if (!_model.isMaze()) {
                    b.setLinearDamping(body.getLinearDamping());
                    b.setAngularDamping(0.1f);
                } else {

                    double val = body.getLinearDamping();
                    b.setLinearDamping((float) 0.2);
                    b.setAngularDamping((float) val);
                }
                // Bullet bodies get continuous collision against dynamic bodies, so a fast-dragged
                // body is less likely to pass through others.
                if (body.isDraggable()) {
                    b.setBullet(true);
                }
                body.setBody(b);

                List<PhysicsShape> shapes = body.getShapeList();

                for (PhysicsShape element : shapes) {

                    if (Thread.interrupted()) {
                        Log.d("DEBUG", "Interrupting shapes creation....");
                        break;
                    }

                    // Shapes with no type, or with a type other than CIRCLE or SQUARE, add no
                    // fixture. The fixture's user data is the frame id the contact listener can
                    // compare against.
                    if (element.getType() != null) {
                        Fixture f = null;
                        switch (element.getType()) {
                            case CIRCLE:
                                FixtureDef fCircle = createCircle(element,
                                        elementController, body);
                                if (fCircle != null) {
                                    f = b.createFixture(fCircle);
                                }
                                break;
                            case SQUARE:
                                FixtureDef fSquare = createSquare(element,
                                        elementController, body);
                                if (fSquare != null) {
                                    f = b.createFixture(fSquare);
                                }
                                break;
                            default:
                                break;
                        }
                        if (f != null) {
                            f.setUserData(element.getIdFrame());
                        }
                    }
                }
            }
        }

        _worldCreated = true;
    }

    /**
     * elementController must be non-null, unlike in createSquare. The diameter is the shorter side
     * of the view, or of the frame for compound shapes. A 40×60 view gives a diameter of 40 and
     * radius 20 × 0.02 = 0.4.
     */
    public FixtureDef createCircle(PhysicsShape element,
                                   LayoutElement<?> elementController, PhysicsBody body) {

        // CREATE A CIRCLE
        if (!element.getIsCompound()) {
            // if body is square in shape it takes width as size
            // if its an other geometry it takes the shortest value
            if (elementController.getBounds().size.width <= elementController
                    .getBounds().size.height) {
                element.setSizeCircle((float) elementController.getBounds().size.width);
            } else if (elementController.getBounds().size.height <= elementController
                    .getBounds().size.width) {
                element.setSizeCircle((float) elementController.getBounds().size.height);

            }
            element.setOffset(new PointF(0, 0));
        } else {

            // The offset is the frame centre relative to the body centre, with y flipped. For a
            // body centred at (120, 230), posCurrent is (120, -230). A 20×20 frame at (130, 240)
            // is centred at (140, 250), giving offset (20, -20), or world (0.4, -0.4).
            LayoutElement<?> frame = _layoutElements.get(element
                    .getIdFrame());

            // return null if the frame is not found
            if (frame == null)
                return null;

            if (frame.getBounds().size.width <= frame.getBounds().size.height) {
                element.setSizeCircle((float) frame.getBounds().size.width);

                element.setOffset(new PointF(
                        (float) ((frame.getBounds().origin.x + (frame
                                .getBounds().size.width / 2)) - body
                                .getPosCurrent().x),
                        (float) -((frame.getBounds().origin.y + (frame
                                .getBounds().size.height / 2)) + body
                                .getPosCurrent().y)));
            } else if (frame.getBounds().size.height <= frame.getBounds().size.width) {

                element.setSizeCircle((float) frame.getBounds().size.height);

                element.setOffset(new PointF(
                        (float) ((frame.getBounds().origin.x + (frame
                                .getBounds().size.width / 2)) - body
                                .getPosCurrent().x),
                        (float) -((frame.getBounds().origin.y + (frame
                                .getBounds().size.height / 2)) + body
                                .getPosCurrent().y)));
            }
        }

        CircleShape circle = new CircleShape();
        circle.m_radius = (element.getSizeCircle() / 2) * MTP_RATIO;
        circle.m_p.set(element.getOffset().x * MTP_RATIO, element
                .getOffset().y * MTP_RATIO);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = circle;

        fixture.density = element.getDensity();
        fixture.friction = element.getFriction();
        fixture.restitution = element.getElasticity();
        fixture.isSensor = element.getIsSensor();

        // collision filtering is only applied outside maze mode
        if (!_model.isMaze()) {
            fixture.filter.maskBits = body.getFilterType();
            fixture.filter.categoryBits = body.getCollisionType();
        }

        return fixture;
    }

    /**
     * Returns null without an element controller or, for compound shapes, without its frame.
     * setAsBox takes half-extents, so a 40×60 view gives 0.4 by 0.6, shifted by the frame offset
     * computed as in createCircle.
     */
    public FixtureDef createSquare(PhysicsShape element,
                                   LayoutElement<?> elementController, PhysicsBody body) {

        // CREATE A SQUARE
        if (elementController != null) {
            if (!element.getIsCompound()) {
                element.setSizeSquare(elementController.getBounds().size);
                element.setOffset(new PointF(0, 0));
            } else {

                LayoutElement<?> frame = _layoutElements.get(element
                        .getIdFrame());

                // return null if the frame is not found
                if (frame == null)
                    return null;

                element.setSizeSquare(frame.getBounds().size);

                element.setOffset(new PointF(
                        (float) ((frame.getBounds().origin.x + (frame
                                .getBounds().size.width / 2)) - body
                                .getPosCurrent().x),
                        (float) -((frame.getBounds().origin.y + (frame
                                .getBounds().size.height / 2)) + body
                                .getPosCurrent().y)));
            }

            PolygonShape squareShape = new PolygonShape();
            Vec2 offSet = new Vec2();

            offSet.set(element.getOffset().x * MTP_RATIO, element
                    .getOffset().y * MTP_RATIO);
            squareShape
                    .setAsBox(
                            (float) (element.getSizeSquare().width * (MTP_RATIO)) / 2,
                            (float) (element.getSizeSquare().height * (MTP_RATIO)) / 2,
                            offSet, 0);

            FixtureDef fixture = new FixtureDef();
            fixture.shape = squareShape;

            fixture.density = element.getDensity();
            fixture.friction = element.getFriction();
            fixture.restitution = element.getElasticity();
            fixture.isSensor = element.getIsSensor();

            // collision filtering is only applied outside maze mode
            if (!_model.isMaze()) {
                fixture.filter.categoryBits = body.getCollisionType();
                fixture.filter.maskBits = body.getFilterType();
            }
            return fixture;
        }
        return null;
    }

    /**
     * Requires a layout element under the model's world id; its bounds frame four static walls.
     * For a world at (0, 0) sized 500×800, the bottom wall is at (5, -16), the top at (5, 0), and
     * the sides at (0, -8) and (10, -8). Half-thickness is MTP_RATIO, one view unit.
     */
    public void createWorldBox() {

        // ----------------------- Creation of walls of the world-------------

        LayoutElement<?> leWorld = _layoutElements.get(_model
                .getIdWorld());

        PhysicsBody world = new PhysicsBody();
        world.setBodyName("world");
        world.setEnable(true);
        world.setWasEnable(true);
        world.setStatic(true);
        world.setIdBody(_model.getIdWorld());

        // Define the ground body.
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyType.STATIC;
        groundBodyDef
                .position
                .set((float) ((leWorld.getBounds().origin.x) * MTP_RATIO + (leWorld
                                .getBounds().size.width / 2) * MTP_RATIO),
                        (float) (-(leWorld.getBounds().size.height * MTP_RATIO)
                                - (leWorld.getBounds().origin.y * MTP_RATIO)));
        groundBodyDef.userData = world;

        // Define the ground box shape.

        // The extents are the half-widths of the box.
        FixtureDef fixtureDef = new FixtureDef();
        PolygonShape groundBox = new PolygonShape();
        fixtureDef.shape = groundBox;
        // All bits set, so the walls collide with every category whatever filters the bodies use.
        fixtureDef.filter.categoryBits = -1;
        fixtureDef.filter.maskBits = -1;
        // The half-width equals the full world width, so the floor reaches one world width past
        // each side.
        groundBox.setAsBox((float) leWorld.getBounds().size.width * MTP_RATIO,
                MTP_RATIO);
        Body body = _world.createBody(groundBodyDef);
        Fixture fix1 = body.createFixture(fixtureDef);
        fix1.setUserData("bottom");

        // Define the left wall body.
        BodyDef groundBodyDef2 = new BodyDef();
        groundBodyDef2.type = BodyType.STATIC;
        groundBodyDef2.position.set(
                (float) ((leWorld.getBounds().origin.x) * MTP_RATIO),
                (float) (-(leWorld.getBounds().size.height / 2) * MTP_RATIO
                        - (leWorld.getBounds().origin.y * MTP_RATIO)));
        groundBodyDef2.userData = world;
        fixtureDef = new FixtureDef();
        PolygonShape groundBox2 = new PolygonShape();
        fixtureDef.shape = groundBox2;
        fixtureDef.filter.categoryBits = -1;
        fixtureDef.filter.maskBits = -1;
        groundBox2.setAsBox(MTP_RATIO,
                (float) leWorld.getBounds().size.height * MTP_RATIO);
        Body body2 = _world.createBody(groundBodyDef2);
        Fixture fix2 = body2.createFixture(fixtureDef);
        fix2.setUserData("left");

        // Define the right wall body.
        BodyDef groundBodyDef3 = new BodyDef();
        groundBodyDef3.type = BodyType.STATIC;
        groundBodyDef3.userData = world;
        groundBodyDef3.position.set(
                (float) ((leWorld.getBounds().origin.x * MTP_RATIO) + leWorld
                        .getBounds().size.width * MTP_RATIO),
                (float) (-(leWorld.getBounds().size.height / 2) * MTP_RATIO
                        - (leWorld.getBounds().origin.y * MTP_RATIO)));

        fixtureDef = new FixtureDef();
        PolygonShape groundBox3 = new PolygonShape();
        fixtureDef.shape = groundBox3;
        fixtureDef.filter.categoryBits = -1;
        fixtureDef.filter.maskBits = -1;
        groundBox3.setAsBox(MTP_RATIO,
                (float) leWorld.getBounds().size.height * MTP_RATIO);
        Body body3 = _world.createBody(groundBodyDef3);
        Fixture fix3 = body3.createFixture(fixtureDef);
        fix3.setUserData("right");

        // Define the ceiling body.
        BodyDef groundBodyDef4 = new BodyDef();
        groundBodyDef4.type = BodyType.STATIC;
        groundBodyDef4.userData = world;
        groundBodyDef4.position.set(
                (float) ((leWorld.getBounds().origin.x) * MTP_RATIO + (leWorld
                                .getBounds().size.width / 2) * MTP_RATIO),
                (float) (-(leWorld.getBounds().origin.y * MTP_RATIO)));
        fixtureDef = new FixtureDef();
        PolygonShape groundBox4 = new PolygonShape();
        fixtureDef.shape = groundBox4;
        fixtureDef.filter.categoryBits = -1;
        fixtureDef.filter.maskBits = -1;
        groundBox4.setAsBox((float) leWorld.getBounds().size.width * MTP_RATIO,
                MTP_RATIO);
        Body body4 = _world.createBody(groundBodyDef4);
        Fixture fix4 = body4.createFixture(fixtureDef);
        fix4.setUserData("top");

        // All four walls carry the same "world" PhysicsBody as user data, but only the floor is
        // stored as its body. reset skips this entry by its world id.
        world.setBody(body);

        _model.getBodyList().add(world);
    }

    public boolean isPaused() {
        return this._paused;
    }

    /**
     * Calling with the current state does nothing, so ticks are never scheduled twice. Unpausing
     * schedules the first tick at once.
     */
    public void setPaused(boolean pPaused) {
        if (pPaused == this._paused) {
            return;
        }
        if (pPaused) {
            sScheduler.unschedule(_ticker);
        } else {
            sScheduler.schedule(0, _tickPeriod, _ticker);
        }
        this._paused = pPaused;
    }

    /**
     * Guarded by both flags, so a scheduled tick does nothing before the page starts. Throwables
     * are caught here so the scheduler thread keeps running and requeues the job.
     */
    Runnable _ticker = new Runnable() {
        @Override
        public void run() {
            try {
                if (_isStarted && !isPaused())
                    tick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs on the scheduler thread. Each call advances the world by a fixed 1/60 s with 10
     * velocity and 10 position iterations, however long the actual gap since the last call was.
     */
    private void tick() throws Throwable {

        if (_world != null) {
            synchronized (_world) {
                _world.step(1.0f / 60, 10, 10);
            }

            // Gravity set after the step only takes effect on the next call.
            if (this._model.getAccelerometer()) {
                Vec2 gravity = _world.getGravity();
                gravity.set(this._gravity.x, this._gravity.y);
                _world.setGravity(gravity);
            }

            // Copies each body's world position and radian angle into its PhysicsBody. These are
            // the values _updateBoundsRunnable turns into view bounds. Every body created by this
            // class has a PhysicsBody as user data, and destroyWorld sets it to null.
            for (Body body = _world.getBodyList(); body != null; body = body.getNext()) {
                if (body.getUserData() != null) {
                    PhysicsBody temp = (PhysicsBody) body.getUserData();
                    PointF pos = temp.getPos();
                    pos.set(body.getPosition().x, body.getPosition().y);
                    temp.setPos(pos);
                    temp.setAngle(body.getAngle());

                    // Requested for every draggable body on every tick. The posted runnable starts
                    // the pulse only when the view has no animation and the cursor has not been
                    // stopped.
                    if (_model.isDragNDrop() && temp.isDraggable()
                            && _isStarted) {
                        startCursorAnimation(temp.getIdImg());
                    }
                }
            }
            // Put ahead of other pending messages so views follow the step without waiting behind
            // queued work.
            handler.postAtFrontOfQueue(_updateBoundsRunnable);
            // Called on the scheduler thread, not the handler's.
            if (_tickListener != null) {
                _tickListener.onWorldTick();
            }
        }
    }

    /**
     * rotate the view in its bounds according to bodys angle
     */
    @SuppressLint("NewApi")
    public void rotateView(LayoutElement<?> tempLayout, PhysicsBody b, float angle) {
        // Skipped in drag-and-drop mode, so views there never rotate. The angle is negated because
        // view rotation turns the opposite way to world angles once y is flipped.
        if (!_model.isDragNDrop()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            tempLayout
                    .setPivotX((float) (tempLayout.getBounds().size.width / 2));
            tempLayout
                    .setPivotY((float) (tempLayout.getBounds().size.height / 2));
            tempLayout.setRotation(-angle);
            b.setPreviousAngle(angle);
        }
    }

    public List<PhysicsBody> getBodyList() {
        return this._model.getBodyList();
    }

    /**
     * Stops the ticks and drops any view update already posted, but leaves the world and _paused
     * as they are.
     */
    public void destroyTick() {
        if (_scaleAnimation != null) {
            _scaleAnimation.cancel();
        }
        if (_scheduledTask != null) {
            _scheduledTask.cancel(true);
            _scheduledTask = null;
        }
        sScheduler.unschedule(_ticker);
        handler.removeCallbacks(_updateBoundsRunnable);
    }

    /**
     * Skipped when the world was never created or was already destroyed, so repeated calls do
     * nothing. User data is cleared before each body is destroyed; any exception is swallowed.
     */
    public void destroyWorld() {
        try {
            if (!_isDestroyed) {
                // Delete body
                _world.clearForces();

                for (Body b = _world.getBodyList(); b != null; b = b.getNext()) {
                    b.setUserData(null);
                    _world.destroyBody(b);
                }
            }
            _isDestroyed = true;
            _stopAnimCursor = false;
        } catch (Exception e) {

        }

    }

    /**
     * Sets the selected body's velocity directly from the gesture speed, with x negated and y
     * passed as is, but only while the gesture lasts. In drag-and-drop mode the first drag stops
     * the cursor pulse, but an alpha animation already running is kept.
     */
    public void dragBody(PointF speed) {
        if (_bodySelected != null) {

            if (!_gestureIsFinish) {
                _contactList.setDragged(true);
                _bodySelected.getBody().setLinearVelocity(
                        new Vec2(-speed.x, speed.y));
            }
            if (_model.isDragNDrop()) {
                _stopAnimCursor = true;

                if (!_layoutElements.get(_bodySelected.getIdImg())
                        .isRunningAlphaAnimation()) {
                    _layoutElements.get(_bodySelected.getIdImg())
                            .setAnimation(null);
                }
            }
        }
    }

    /**
     * Acts only after the gesture has finished, and only on bodies that are not droppable. The
     * velocity is zeroed but position is kept.
     */
    public void stopBodyIfNotDropable() {
        if (_bodySelected != null && !_bodySelected.isDropable()
                && _gestureIsFinish) {
            _bodySelected.getBody().setLinearVelocity(new Vec2(0f, 0f));
            _bodySelected.getBody().setAwake(true);
        }
    }

    /**
     * Same as stopBodyIfNotDropable, without the droppable check.
     */
    public void stopBody() {
        if (_bodySelected != null && _gestureIsFinish) {
            _bodySelected.getBody().setLinearVelocity(new Vec2(0f, 0f));
            _bodySelected.getBody().setAwake(true);
        }
    }

    public void unselectDragView() {
        _bodySelected = null;
    }

    public boolean isABodySelected() {
        return (_bodySelected != null);
    }

    public PhysicsBody getSelectedBody() {
        return _bodySelected;
    }

    public LEPhysicsLight getMainLayout() {
        return _mainLayout;
    }

    public double getScale() {
        return this._scale;
    }

    public double getTickPeriod() {
        return this._tickPeriod;
    }

    /**
     * Acts on every body with this name that has an engine body. Enabling moves the body to
     * posCurrent as stored, makes it active and clears its velocity. Disabling saves pos into
     * posCurrent, then parks the body inactive at a random point with x in [0, 3) and y in [1, 4).
     */
    public void setToggleBodyEnable(String bodyName, boolean enabled) {

        if (enabled) {

            for (PhysicsBody body : _model.getBodyList()) {
                if (body.getBodyName().equals(bodyName)
                        && body.getBody() != null) {

                    Vec2 posOrigin = new Vec2(body.getPosCurrent().x,
                            body.getPosCurrent().y);

                    body.getBody().setTransform(posOrigin, 0f);
                    body.getBody().setActive(true);
                    body.getBody().setAwake(true);
                    body.getBody().setLinearVelocity(new Vec2(0f, 0f));
                    body.setEnable(true);
                }
            }

        } else {

            for (PhysicsBody body : _model.getBodyList()) {
                if (body.getBodyName().equals(bodyName)
                        && body.getBody() != null) {

                    body.setPosCurrent(body.getPos());

                    // An inactive body takes no part in collisions or stepping, so the parked
                    // position only matters once it is enabled again.
                    Vec2 posOrigin = new Vec2((float) (Math.random() * 3.0),
                            (float) (Math.random() * 3.0 + 1.0));

                    body.getBody().setTransform(posOrigin, 0f);
                    body.getBody().setActive(false);
                    body.getBody().setAwake(false);
                    body.setEnable(false);
                }
            }
        }

    }

    /**
     * Restores every view's original bounds and clears the selection. The body loop skips bodies
     * whose id is the world id.
     */
    public void reset() {

        // Allows the cursor pulse to start again after a drag stopped it.
        _stopAnimCursor = false;

        _scale = 1d;
        List<PhysicsBody> temps = _model.getBodyList();
        for (int i = 0; i < temps.size(); i++) {
            PhysicsBody temp = temps.get(i);
            LayoutElement<?> tempLayout = _layoutElements.get(temp.getIdImg());
            if (tempLayout != null) {
                // Views are reset first. Their positions are then overwritten on the next tick
                // from the bodies, which the loop below moves.
                tempLayout.initBounds();
            }
        }

        for (PhysicsBody body : _model.getBodyList()) {
            if (body.getBody() == null
                    || (body.getBody() != null && _model.getIdWorld().equals(
                    body.getIdBody()))) {
                continue;
            }

            // Brings back bodies that were enabled at start and disabled since. posCurrent becomes
            // posOrigin scaled by MTP_RATIO before setToggleBodyEnable moves the body there.
            if (body.isWasEnable() && !body.isEnable()) {
                PointF orig = new PointF(body.getPosOrigin().x * MTP_RATIO,
                        body.getPosOrigin().y * MTP_RATIO);
                body.setPosCurrent(orig);
                setToggleBodyEnable(body.getBodyName(), true);
            }
            try {
                // Every remaining body is then stopped and placed at world point (0, 0) with angle
                // 0, including those just re-enabled.
                body.getBody().setLinearVelocity(new Vec2());
                body.getBody().setTransform(new Vec2(), 0f);
            } catch (java.lang.ArrayIndexOutOfBoundsException e) {

                Log.w("Physics", "Bug with transform");
                e.printStackTrace();
            }

        }
        _bodySelected = null;
    }

    public LEPhysicsLightDescription getModel() {
        return _model;
    }

    public LEPhysicsLightListener getContactList() {
        return this._contactList;
    }

    public void setPageIsStarted(boolean isStarted) {
        this._isStarted = isStarted;
    }

    public boolean isPageStarted() {
        return this._isStarted;
    }

    /**
     * The view lookup happens now, but the check and the start run later on the handler's thread.
     * _stopAnimCursor is therefore read at that later time.
     */
    public void startCursorAnimation(String idImg) {

        final LayoutElement<?> elementController = _layoutElements
                .get(idImg);
        handler.post(new Runnable() {
            public void run() {
                if (elementController.getAnimation() == null
                        && _scaleAnimation != null
                        && elementController.isShown()
                        && !_stopAnimCursor) {
                    elementController.startAnimation(_scaleAnimation);
                }
            }
        });
    }

    /**
     * Set only when createWorld finishes its loops. An interrupted creation still sets it.
     */
    public boolean isWorldCreated() {
        return _worldCreated;
    }

    public World getWorld() {
        return _world;
    }

    public void setTickListener(ITickListener listener) {
        this._tickListener = listener;
    }

    /**
     * Called on the scheduler thread after each step, once body models are updated but possibly
     * before the posted view update has run.
     */
    public interface ITickListener {
        public void onWorldTick();
    }
}
