/*
 * Shows a camera preview with a right-hand panel of switch, gallery and capture buttons, and
 * rotates those buttons to follow how the device is held while the layout itself stays fixed.
 * Construction builds the components, then the layout params, listeners and view tree, in that
 * order. An OrientationEventListener snaps sensor degrees, offset by the display's natural
 * orientation, to quarter turns and animates each button from the previous angle to the new one.
 * Global-layout callbacks force one refresh once the buttons are first laid out. The preview is
 * resized when its surface becomes available, and clicks drive the camera or open the gallery.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.CameraView;

@SuppressLint("NewApi")
public class CameraViewer extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener {

    /**
     * Length in milliseconds of each button rotation animation.
     */
    public static final int DEFAULT_ROTATE_ANIMATION_DURATION = 300;

    protected CameraView _cameraView;

    protected Button _switchButton;
    protected Button _captureButton;
    protected Button _galleryButton;
    protected RelativeLayout _buttonsPanel;

    protected LayoutParams _cameraLayoutParams;
    protected LayoutParams _buttonsPanelLayoutParams;

    protected RelativeLayout.LayoutParams _switchButtonLayoutParams;
    protected RelativeLayout.LayoutParams _captureButtonLayoutParams;
    protected RelativeLayout.LayoutParams _galleryButtonLayoutParams;

    protected OrientationEventListener _orientationEventListener;
    /**
     * Offset in degrees added to every raw sensor reading: 0 when the natural orientation is
     * landscape and 90 otherwise.
     */
    protected int _initialRotate;
    /**
     * Last snapped rotation stored for the buttons, in degrees. It is the start angle of the next
     * animation and picks the sign in the 180 case.
     */
    protected int _lastOrientationRotation;
    /**
     * Set by the global-layout listeners so that the next orientation callback rotates the buttons
     * even when the snapped angle has not changed.
     */
    protected boolean _forceOrientationRefresh;

    /**
     * Callback object to get informed when your picture has been shot :)
     */
    protected CameraView.OnCameraViewListener _onCameraViewListener;

    /**
     * Path of the captured screen
     */
    protected String _captureFilePath;

    public CameraViewer(Context context) {
        super(context);
        initComponent();
    }

    public CameraViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public CameraViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent();
    }

    /**
     * Order matters here. The layout params read the gallery button id set during component
     * creation, and the listeners and view tree need the components to already exist.
     */
    public void initComponent() {
        createInternalComponents();
        createInternalLayoutParams();
        createInternalListeners();
        addInternalViews();
    }

    public void createInternalComponents() {
        _cameraView = new CameraView(getContext());

        _buttonsPanel = new RelativeLayout(getContext());
        _switchButton = new Button(getContext());
        _captureButton = new Button(getContext());
        _galleryButton = new Button(getContext());

        // Each button gets a touch listener built from the same grey SRC_ATOP colour filter.
        _switchButton
                .setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.SRC_ATOP)));
        _captureButton
                .setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.SRC_ATOP)));

        _galleryButton
                .setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.SRC_ATOP)));

        // The layout listeners are registered now, but they only call the orientation listener
        // later. That listener is created afterwards, in createInternalListeners.
        initViewTreeObservers();

        // Add padding to button panel
        int buttonPannelPadding = Pixels.convertDipsToPixels(5);
        // The id must be set here, before the layout params are built, because the tablet layout
        // places the switch button BELOW the gallery button by this id.
        _galleryButton.setId(R.id.afdpreaderengine_cameracapture_gallerycamera_button);

        _buttonsPanel.setBackgroundColor(getResources().getColor(R.color.afdpreaderengine_cameracapture_button_panel_color));
        _buttonsPanel.setPadding(buttonPannelPadding, buttonPannelPadding, buttonPannelPadding, buttonPannelPadding);
        AQViewUtils.setBackgroundDrawable(_switchButton, getResources().getDrawable(R.drawable.afau_cameracapture_switch_button));
        AQViewUtils.setBackgroundDrawable(_captureButton, getResources().getDrawable(R.drawable.afau_cameracapture_capture_button));
        AQViewUtils.setBackgroundDrawable(_galleryButton, getResources().getDrawable(R.drawable.afau_cameracapture_gallery_button));

        // With one camera or none, the switch button is tinted grey for good, and its touch
        // listener is replaced by one given two grey filters.
        if (Camera.getNumberOfCameras() <= 1) {
            _switchButton.getBackground().setColorFilter(0xff999999, PorterDuff.Mode.SRC_ATOP);
            _switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.SRC_ATOP),
                    new PorterDuffColorFilter(0xff999999, PorterDuff.Mode.SRC_ATOP)));
        }

    }

    public void createInternalLayoutParams() {
        _cameraLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The panel fills the height at the right edge, overlaying the preview that fills the
        // whole frame.
        _buttonsPanelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        _buttonsPanelLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        _switchButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _galleryButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        _captureButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Tablets stack the switch button directly under the gallery button at the top. Phones put
        // the gallery button at the top and the switch button at the bottom. The capture button is
        // centred in both layouts.
        if (isTablet(getContext())) {
            _galleryButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _galleryButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            _switchButtonLayoutParams.addRule(RelativeLayout.BELOW, _galleryButton.getId());
            _switchButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            _galleryButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            _galleryButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            _switchButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            _switchButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        _captureButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    }

    public void addInternalViews() {
        _buttonsPanel.addView(_switchButton, _switchButtonLayoutParams);
        _buttonsPanel.addView(_galleryButton, _galleryButtonLayoutParams);
        _buttonsPanel.addView(_captureButton, _captureButtonLayoutParams);

        // The preview is added first so the button panel draws above it.
        addView(_cameraView, _cameraLayoutParams);
        addView(_buttonsPanel, _buttonsPanelLayoutParams);
    }

    public void createInternalListeners() {
        _cameraView.setSurfaceTextureListener(this);

        _switchButton.setOnClickListener(this);
        _galleryButton.setOnClickListener(this);
        _captureButton.setOnClickListener(this);

        createOrientationListener();
    }

    public void createOrientationListener() {

        int width = DeviceUtils.getDisplaySize(getContext()).x;
        int height = DeviceUtils.getDisplaySize(getContext()).y;

        // Display rotation 0 to 3 counts quarter turns, and an even value means width and height
        // still match the natural orientation. Example: 1280 by 800 at rotation 0 is natural
        // landscape, giving offset 0. The same size at rotation 1 is a turned portrait device,
        // giving 90.
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (width > height && rotation % 2 == 0 || width < height && rotation % 2 != 0) {
            // If natural orientation is landscape
            _initialRotate = 0;
        } else {
            // If it is portrait
            _initialRotate = 90;
        }

        if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || ((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                _orientationEventListener = new OrientationEventListener(getContext()) {
                    @Override
                    public void onOrientationChanged(final int orientation) {
                        // A reading of 0 is skipped, and so is ORIENTATION_UNKNOWN, which is -1.
                        // The buttons rotate only when the snapped angle differs from the stored
                        // one or a refresh has been forced.
                        if (orientation > 0
                                && (_lastOrientationRotation != applyOrientationTransformationFinalValue(_initialRotate + orientation) || _forceOrientationRefresh)) {
                            _forceOrientationRefresh = false;

                            // The animation target comes from applyOrientationTransformation,
                            // whose sign depends on the previous angle. The stored value comes
                            // from the final-value variant, so the two can differ: 270 animated
                            // against -90 stored.
                            rotateView(_switchButton, _lastOrientationRotation, applyOrientationTransformation(_initialRotate + orientation),
                                    DEFAULT_ROTATE_ANIMATION_DURATION);
                            rotateView(_galleryButton, _lastOrientationRotation, applyOrientationTransformation(_initialRotate + orientation),
                                    DEFAULT_ROTATE_ANIMATION_DURATION);
                            rotateView(_captureButton, _lastOrientationRotation, applyOrientationTransformation(_initialRotate + orientation),
                                    DEFAULT_ROTATE_ANIMATION_DURATION);

                            // Example: a portrait-natural device (offset 90) read at 100 gives
                            // 190, which snaps to 180 if the previous rotation was positive and
                            // -180 otherwise.
                            _lastOrientationRotation = applyOrientationTransformationFinalValue(_initialRotate + orientation);
                            requestLayout();
                            invalidate();
                        }
                    }
                };
                _orientationEventListener.enable();
            }
        }
    }

    private void initViewTreeObservers() {
        ViewTreeObserver observers = _switchButton.getViewTreeObserver();
        // Each button gets its own listener instance with its own once-only flag.
        observers.addOnGlobalLayoutListener(createGlobalListnerForButtons());

        observers = _galleryButton.getViewTreeObserver();
        observers.addOnGlobalLayoutListener(createGlobalListnerForButtons());

        observers = _captureButton.getViewTreeObserver();
        observers.addOnGlobalLayoutListener(createGlobalListnerForButtons());
    }

    public ViewTreeObserver.OnGlobalLayoutListener createGlobalListnerForButtons() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean _isShown = false;

            @Override
            public void onGlobalLayout() {
                // Only call once
                if (!_isShown) {
                    _isShown = true;

                    _forceOrientationRefresh = true;
                    // The stored rotation is fed back as a sensor reading once the buttons have a
                    // size, because rotateView skips unshown views and pivots on width and height.
                    // A stored value of 0 or below fails the reading check, which leaves the force
                    // flag set for the next real reading.
                    _orientationEventListener.onOrientationChanged(_lastOrientationRotation);

                }
            }
        };
    }

    public void rotateView(final View view, final int fromDegree, int toDegree, int duration) {
        // Views that are detached or not shown are skipped, so a rotation requested before layout
        // is dropped unless it is forced again later.
        if (view.getParent() == null || !view.isShown()) {
            return; // Here, we do not need to invoke animation.
        }

        // pivot point of rotate
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;

        // The pivot is the button's centre in its own pixels, as computed above.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree, centerX, centerY);
        rotateAnimation.setDuration(duration);
        // fillAfter keeps the button drawn at the end angle, because its actual rotation property
        // is never changed. Each new animation therefore starts from the stored previous angle.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                requestLayout();
                invalidate();
            }
        });
        view.startAnimation(rotateAnimation);

    }

    public int applyOrientationTransformation(int degrees) {
        int rotation = 0;
        // Readings from 45 up to 315 snap to quarter turns, and readings below 45 or from 316 to
        // 360 give 0. Because the offset can push inputs up to 449, values of 361 and above keep
        // the previous rotation, as does exactly 315.
        if ((degrees >= 45 || degrees < 0) && (degrees <= 315 || degrees >= 361)) {
            if (degrees >= 45 && degrees < 135) {
                // Example: 100 degrees with a previous rotation of 0 gives -90, while the same
                // reading with a previous rotation of 90 gives 270.
                rotation = _lastOrientationRotation <= 0 ? -90 : 270;
            } else if (degrees >= 135 && degrees < 225) {
                rotation = _lastOrientationRotation > 0 ? 180 : -180;
            } else if (degrees >= 225 && degrees < 315) {
                rotation = _lastOrientationRotation >= 0 ? 90 : -270;
            } else if (degrees >= 0) {
                rotation = _lastOrientationRotation;
            }
        }
        return rotation;
    }

    public int applyOrientationTransformationFinalValue(int degrees) {
        int rotation = 0;
        if ((degrees >= 45 || degrees < 0) && (degrees <= 315 || degrees >= 361)) {
            if (degrees >= 45 && degrees < 135) {
                // Unlike the animated target, the stored value here is fixed at -90 or 90. This
                // keeps the stored rotation among -180, -90, 0, 90 and 180.
                rotation = -90;
            } else if (degrees >= 135 && degrees < 225) {
                rotation = _lastOrientationRotation > 0 ? 180 : -180;
            } else if (degrees >= 225 && degrees < 315) {
                rotation = 90;
            } else if (degrees >= 0) {
                rotation = _lastOrientationRotation;
            }
        }
        return rotation;

    }

    /**
     * Set the {@link CameraView.OnCameraViewListener} to get informed of the picture taken and failure of this process
     *
     * @param onCameraViewListener
     */
    public void setOnCameraViewListener(CameraView.OnCameraViewListener onCameraViewListener) {
        _onCameraViewListener = onCameraViewListener;
    }

    public void setCapturePath(String captureFilePath) {
        _captureFilePath = captureFilePath;
    }

    public boolean isTablet(Context context) {
        // Screen size bucket 4 is xlarge. A large or xlarge screen counts as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The listener is enabled here and disabled when the surface is destroyed, so rotation
        // tracking follows the preview surface's lifetime.
        _orientationEventListener.enable();

        // Init cameralayout
        Point size = new Point(width, height);
        // The preview takes the size CameraView computes from the surface size and the current
        // camera type, and is centred in the frame.
        size = _cameraView.getPerfectSizeLayout(size, _cameraView.getCameraType(), true);

        _cameraLayoutParams.width = size.x;
        _cameraLayoutParams.height = size.y;
        _cameraLayoutParams.gravity = Gravity.CENTER;
        requestLayout();
        invalidate();

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        _orientationEventListener.disable();
        // Returning false leaves releasing the SurfaceTexture to this listener rather than to
        // TextureView.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by identity. Capture uses the path from setCapturePath, which stays
        // null unless set, and reports to the listener given to setOnCameraViewListener.
        if (_switchButton == view) {
            // Switch between front and back camera
            _cameraView.switchBetweenCamera();
        } else if (_galleryButton == view) {
            // The pick result returns to the hosting activity's onActivityResult under
            // IMAGE_SELECT, and this cast requires the context to be an Activity.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity) getContext()).startActivityForResult(intent, CameraCaptureActivity.IMAGE_SELECT);
        } else if (_captureButton == view) {
            // Call capture
            _cameraView.takePicture(_captureFilePath, _onCameraViewListener, true);
        }
    }

}
