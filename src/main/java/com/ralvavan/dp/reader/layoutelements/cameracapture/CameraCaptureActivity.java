/*
 * Runs the picture-capture flow in a ViewSwitcher that normally holds the live camera viewer as
 * child 0 and the clipping view that crops the picture as child 1. onCreate reads the target
 * paths, the screenshot flag and the two ratios from intent extras. A picture reaches the clipping
 * view from the camera callback, from a gallery pick returned to onActivityResult, or directly
 * from a screenshot file. The switcher then moves to the clipping view and orientation follows the
 * sensor. Cancelling a clip clears it and returns to the camera in landscape, and a saved clip
 * finishes the activity.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.widgets.CameraView;

import java.io.File;

/**
 * Activity used to display :<br/>
 * - {@link CameraViewer} <br/>
 * - {@link ClippingImageView}
 */
public class CameraCaptureActivity extends Activity implements CameraView.OnCameraViewListener,
        ClippingImageView.OnClippingImageViewListener {

    /**
     * These are the intent extra keys read in onCreate. The ratios are floats that default to 0
     * when absent, and the screenshot flag defaults to false.
     */
    public static final String EXTRA_VIMAGE_PATH = "VerticalLayoutElementImagePath";
    public static final String EXTRA_HIMAGE_PATH = "horizontalLayoutElementImagePath";
    public static final String EXTRA_SCREENSHOT_PATH = "ScreenshotImagePath";
    public static final String EXTRA_SCREENSHOT_ACTION = "callScreenShot";
    public static final String EXTRA_LAYOUTELEMENT_HORIZONTAL_RATIO = "LayoutElementHRatio";
    public static final String EXTRA_LAYOUTELEMENT_VERTICAL_RATIO = "LayoutElementVRatio";
    /**
     * This is the request code for the gallery pick started by CameraViewer. onActivityResult
     * reacts only to this code with RESULT_OK and non-null data.
     */
    public static final int IMAGE_SELECT = 801;
    /**
     * File Path where the Horizontal image need to be saved
     */
    private String _captureHFilePath;
    /**
     * File path for the vertical image, handed to the clipping view in onCreate.
     */
    private String _captureVFilePath;
    /**
     * True when the activity was opened to crop a screenshot rather than to take a camera picture.
     */
    private boolean _callScreenShot;
    private ViewSwitcher _contentView;
    /**
     * Camera Viewer
     */
    private CameraViewer _cameraView;
    /**
     * Clipping ImageView.
     */
    private ClippingImageView _captureView;
    private AlphaAnimation _animVisibilityOut;
    private AlphaAnimation _animVisibilityIn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _captureHFilePath = getIntent().getStringExtra(EXTRA_HIMAGE_PATH);
        _captureVFilePath = getIntent().getStringExtra(EXTRA_VIMAGE_PATH);
        _callScreenShot = getIntent().getBooleanExtra(EXTRA_SCREENSHOT_ACTION, false);
        String screenShotPath = getIntent().getStringExtra(EXTRA_SCREENSHOT_PATH);
        float vRatio = getIntent().getFloatExtra(EXTRA_LAYOUTELEMENT_VERTICAL_RATIO, 0);
        float hRatio = getIntent().getFloatExtra(EXTRA_LAYOUTELEMENT_HORIZONTAL_RATIO, 0);

        // Camera mode starts locked to landscape. The screenshot branch below and
        // showClippingImageView later switch to sensor orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        buildAnimations();

        // Initialize the ViewSwitcher and set a black background for this view
        _contentView = new ViewSwitcher(this);
        _contentView.setBackgroundColor(Color.BLACK);

        // Initialize the Camera Viewer
        _cameraView = new CameraViewer(this);
        _cameraView.setOnCameraViewListener(this);

        // Initialize the ClippingImageView
        _captureView = new ClippingImageView(this, vRatio, hRatio);
        _captureView.setHFilePath(_captureHFilePath);
        _captureView.setVFilePath(_captureVFilePath);
        _captureView.setOnClippingImageViewListener(this);

        // In screenshot mode the camera viewer is never added, so the clipping view becomes child
        // 0 and isCameraViewShown reports true while it is on screen. If the flag is set but the
        // path is empty, only an empty clipping view is shown.
        if (!_callScreenShot) {
            _contentView.addView(_cameraView);
        } else if (_callScreenShot && !TextUtils.isEmpty(screenShotPath)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            Uri imageUri = Uri.fromFile(new File(screenShotPath));
            _captureView.setImageUri(imageUri);
        }

        // The clipping view is always added last, so it is child 1 whenever the camera viewer
        // exists, and showing child 0 starts on the camera.
        _contentView.addView(_captureView);
        _contentView.setDisplayedChild(0);
        // Animations are attached only after the first child is chosen, so the initial display
        // does not fade.
        _contentView.setInAnimation(_animVisibilityIn);
        _contentView.setOutAnimation(_animVisibilityOut);
        setContentView(_contentView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, cancelled picks and missing data are all ignored, leaving the
        // current view as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_SELECT && data != null) {
            Uri imageUri = data.getData();
            _captureView.setImageUri(imageUri);
            showClippingImageView();
        }
    }

    @Override
    public void onBackPressed() {
        // When the clipping view is shown, go back to the camera viewer.
        // Otherwise, use the default back behaviour.
        if (!isCameraViewShown()) {
            // In screenshot mode the clipping view is child 0, so this branch is skipped and back
            // leaves the activity directly.
            onClippingCanceled();
        } else {
            super.onBackPressed();
        }
    }

    protected void buildAnimations() {
        // Buid Animations
        _animVisibilityOut = new AlphaAnimation(1.0f, 0f);
        // The fade-out accelerates and the fade-in decelerates, each over 500 ms. The ViewSwitcher
        // plays them whenever the displayed child changes.
        _animVisibilityOut.setDuration(500);
        _animVisibilityOut.setInterpolator(new AccelerateInterpolator());

        _animVisibilityIn = new AlphaAnimation(0f, 1.0f);
        _animVisibilityIn.setDuration(500);
        _animVisibilityIn.setInterpolator(new DecelerateInterpolator());
    }

    private void showClippingImageView() {
        // This switches to the clipping view only from child 0. Sensor orientation is requested in
        // every case, so cropping can follow the device.
        if (isCameraViewShown()) {
            _contentView.setDisplayedChild(1);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Give you the true if the CameraViewer is shown, else false
     */
    public boolean isCameraViewShown() {
        // This compares by index, not by view identity, so it reads true for whichever view sits
        // at child 0.
        return _contentView.getDisplayedChild() == 0;
    }

    @Override
    public void onPictureTaken(String filePath) {
        // A null path, or the path the clipping view already holds, is ignored, so a repeated
        // callback for the same file does not reload it.
        if (filePath != null && !filePath.equals(_captureView.getPicturePath())) {
            Uri imageUri = Uri.fromFile(new File(filePath));
            _captureView.setImageUri(imageUri);
            showClippingImageView();
        }
    }

    @Override
    public void onPictureTaken(String filePath, Bitmap bitmap) {
        // Only a non-null bitmap is used. The path is stored alongside it without a null check.
        if (bitmap != null) {
            _captureView.setImageBitmap(filePath, bitmap);
            showClippingImageView();
        }
    }

    @Override
    public void onVideoRecorded(String filePath) {
        // Video not handled
    }

    @Override
    public void onClippingCanceled() {
        if (!isCameraViewShown()) {
            // The clipping image is cleared with an empty path and a null bitmap before returning
            // to the camera. Landscape is then locked again, as in onCreate.
            _captureView.setImageBitmap("", null);
            _contentView.setDisplayedChild(0);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onClippingSaved(String filePath) {
        // The clipping view saves the file and reports its path here. The activity finishes
        // without setting a result.
        finish();
    }
}
