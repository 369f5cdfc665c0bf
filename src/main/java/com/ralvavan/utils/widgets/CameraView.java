/*
 * Shows a live camera preview on a TextureView through the legacy android.hardware.Camera API and
 * saves captured JPEG pictures. An internal surface-texture listener drives the camera's life: it
 * opens a camera when the texture becomes available, starts the orientation listener, releases the
 * camera when the texture is destroyed, and forwards every callback to a caller-supplied listener.
 * initCamera binds the preview to the texture, picks the largest preview and picture sizes, starts
 * the preview and forces the display orientation to be recomputed. The takePicture overloads all
 * end in Camera.takePicture; the JPEG callback decodes, rotates and downsizes the image to
 * MAX_IMAGE_SIZE, writes it to a file and then notifies an OnCameraViewListener. mCamera,
 * _currentCameraType and the two orientation fields are shared by all of these paths.
 */
package com.ralvavan.utils.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvavan.framework.R;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class CameraView extends TextureView {

    protected static final String TAG = "CameraView";
    public static final int MAX_IMAGE_SIZE = 2048;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * the types to the differents cameras
     *
     */
    public enum CameraType {
        /**
         * Each constant carries the matching Camera.CameraInfo facing value, which
         * getCameraIndex(CameraType) compares against each camera's CameraInfo.facing.
         */
        CAMERA_TYPE_FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT), CAMERA_TYPE_BACK(Camera.CameraInfo.CAMERA_FACING_BACK);

        int _cameraFacingType;

        CameraType(int type) {
            this._cameraFacingType = type;
        }

        public int getCameraFacingType() {
            return _cameraFacingType;
        }

        /**
         * Maps a facing value back to a type; any value other than the two facing constants falls
         * through the default branch and yields CAMERA_TYPE_FRONT.
         */
        public static CameraType getTypeOfCamera(int cameraFacingType) {
            CameraType result = CAMERA_TYPE_FRONT;
            switch (cameraFacingType) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    result = CAMERA_TYPE_FRONT;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    result = CAMERA_TYPE_BACK;
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    public interface OnCameraViewListener {
        public void onPictureTaken(String resultFilePath);
        public void onPictureTaken(String resultFilePath, Bitmap bitmap);
        public void onVideoRecorded(String resultFilePath);
    }

    protected Camera mCamera;

    /**
     * The type opened when the texture becomes available; openCameraType overwrites it with the
     * type it was asked for, even when that camera fails to open.
     */
    protected CameraType _currentCameraType = CameraType.CAMERA_TYPE_FRONT;
    protected OrientationEventListener _orientationEventListener;
    /**
     * 0 when the display's natural orientation is landscape, -90 when it is portrait; only
     * applyOrientationTransformationToSavePicture reads it, and only tests it against zero.
     */
    private int _initialRotate;
    /**
     * Display rotation (a Surface.ROTATION_* value) last applied to the preview; -1 matches none
     * of those values, so it forces the next applyCameraRotation to recompute.
     */
    protected int _lastOrientation = -1;
    /**
     * Device angle in degrees from the OrientationEventListener, used only to rotate saved
     * pictures; an unknown angle of -1 rounds to 0 when it is snapped to a multiple of 90.
     */
    protected int _lastOrientationRotation;
    protected String _resultFilePath = null;
    protected boolean _isTextureAvailable;

    /**
     * Always installed on the view by the overridden setSurfaceTextureListener; each callback does
     * the camera work first and then forwards to _surfaceTextureListener.
     */
    private TextureView.SurfaceTextureListener _internalSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // With several cameras the requested type is opened; with a single camera its real
            // facing is read first so that getCameraIndex(CameraType) finds a match instead of
            // returning null.
            if (Camera.getNumberOfCameras() > 1) {
                openCameraType(_currentCameraType);
            } else {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(0, cameraInfo);
                    _currentCameraType = CameraType.getTypeOfCamera(cameraInfo.facing);
                    openCameraType(_currentCameraType);
            }
            _orientationEventListener.enable();
            if (_surfaceTextureListener != null)
                _surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
            // Set only after the camera is opened and the caller's listener has been notified.
            _isTextureAvailable = true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // A size change usually follows a display rotation; applyCameraRotation does nothing
            // unless the display rotation differs from _lastOrientation.
            applyCameraRotation();
            if (_surfaceTextureListener != null)
                _surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The camera is released before the texture goes away; returning true lets the
            // TextureView release the SurfaceTexture itself.
            stopCamera();
            _orientationEventListener.disable();
            if (_surfaceTextureListener != null)
                _surfaceTextureListener.onSurfaceTextureDestroyed(surface);
            _isTextureAvailable = false;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (_surfaceTextureListener != null)
                _surfaceTextureListener.onSurfaceTextureUpdated(surface);
        }
    };

    /**
     * Runs from each constructor, so every instance has the internal surface listener installed.
     */
    private void initComponent() {
        // Passing null still installs the internal listener through the override and leaves no
        // caller listener.
        setSurfaceTextureListener(null);

        if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR ||
                ((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            int width = DeviceUtils.getDisplaySize(getContext()).x;
            int height = DeviceUtils.getDisplaySize(getContext()).y;
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();

            // ROTATION_0 and ROTATION_180 are even, so this checks whether the screen's current
            // shape matches a landscape natural orientation; for example a phone reporting
            // 1080x1920 at rotation 0 gets -90, a tablet reporting 1920x1200 at rotation 0 gets 0.
            if (((width > height) && (rotation%2 == 0))
                    || ((width < height) && (rotation%2 != 0))) {
                _initialRotate = 0;
            } else {
                _initialRotate = -90;
            }

            _orientationEventListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Only the raw angle is stored here; applyCameraRotation itself reads the
                    // display rotation and ignores this value.
                    _lastOrientationRotation = orientation;
                    applyCameraRotation();
                }
            };
            _orientationEventListener.enable();
        }
    }

    public CameraView(Context context) {
        super(context);
        initComponent();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initComponent();
    }

    @Override
    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // The argument never replaces the internal listener, so the camera's open/release cycle
        // stays tied to the texture; the argument only becomes the forwarding target.
        super.setSurfaceTextureListener(_internalSurfaceTextureListener);
        _surfaceTextureListener = listener;
    }

    protected TextureView.SurfaceTextureListener _surfaceTextureListener;

    private boolean checkCameraHardware(Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(android.Manifest.permission.CAMERA, context.getPackageName());
        // Returns true only when this check passes and at least one camera is reported.
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || hasPerm == PackageManager.PERMISSION_GRANTED) {
            // this device has a camera
            if (Camera.getNumberOfCameras() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Converts the display rotation into degrees, passes them through
     * applyOrientationTransformation and sets the preview's display orientation; with no camera
     * open it only updates _lastOrientation.
     */
    public void applyCameraRotation() {

        int orientation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
        if (_lastOrientation != orientation) {
            _lastOrientation = orientation;
            int deg = 0;
            Camera.CameraInfo info =
                    new Camera.CameraInfo();
            Camera.getCameraInfo(getCameraIndex(), info);
            switch (orientation) {
                case Surface.ROTATION_0:
                    deg = 0;
                    break;
                case Surface.ROTATION_90:
                    deg = 90;
                    break;
                case Surface.ROTATION_180:
                    deg = 180;
                    break;
                case Surface.ROTATION_270:
                    deg = 270;
                    break;
            }
            // Example: a back camera with sensor orientation 90 and display ROTATION_90 gives deg
            // 90 and (90 - 90 + 360) % 360 = 0.
            int result = applyOrientationTransformation(deg);
            if (mCamera != null) {
                mCamera.setDisplayOrientation(result);
            }
        }
    }

    /**
     * Returns the preview display orientation for a display angle, using the selected camera's
     * sensor orientation and mirroring front cameras; for example a front sensor at 270 with
     * display angle 0 gives 270, then (360 - 270) % 360 = 90.
     */
    public int applyOrientationTransformation(int orientation) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraIndex(), info);
        // Snaps the angle to the nearest multiple of 90: 44 gives 0, 46 gives 90 and 359 gives
        // 360, which the modulo in each branch brings back into 0..359.
        int inverseOrientation = 90 * Math.round(orientation / 90.0f);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + inverseOrientation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - inverseOrientation + 360) % 360;
        }
        return result;
    }

    /**
     * Rotation for a saved picture from the raw device angle; the formula depends on both the
     * facing and _initialRotate. A mirrored front camera on a landscape-natural display and a back
     * camera on a portrait-natural display use their own branches, and every other case uses the
     * subtractive one. Example: back sensor 90 on a portrait-natural device at angle 0 gives (90 +
     * 0) % 360 = 90.
     */
    public int applyOrientationTransformationToSavePicture(int orientation) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraIndex(), info);
        int inverseOrientation = 90 * Math.round(orientation / 90.0f);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && _initialRotate == 0) {
            result = (info.orientation + inverseOrientation) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && _initialRotate != 0) {
          result = (info.orientation + inverseOrientation) % 360;
        } else {
            result = (info.orientation - inverseOrientation + 360) % 360;
        }
        return result;
    }

    /**
     * To stop the camera and delete the object in memory
     */
    private void stopCamera() {
        // Safe to call repeatedly; nulling mCamera turns takePicture and startCameraPreview into
        // no-ops until a camera is opened again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * To switch between the front camera and the back camera
     */
    public void switchBetweenCamera() {
        if (checkCameraHardware(getContext())) {
            // The current camera is released before the opposite facing is opened; with one camera
            // or none, a toast is shown instead and the open camera is left alone.
            if (Camera.getNumberOfCameras()>1) {
                stopCamera();
                switch (_currentCameraType) {
                    case CAMERA_TYPE_BACK:
                        openCameraType(CameraType.CAMERA_TYPE_FRONT);
                        break;
                    case CAMERA_TYPE_FRONT:
                        openCameraType(CameraType.CAMERA_TYPE_BACK);
                        break;
                    default:
                        break;
                }
            } else {
                Toast.makeText(getContext(), R.string.afau_cameraview_single_camera_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.afau_cameraview_no_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open the selected camera type
     *
     * @param cameraType the camera type (front or back)
     */
    private void openCameraType(CameraType cameraType) {
        // getCameraIndex(CameraType) returns null when no camera faces that way or opening fails,
        // in which case initCamera is skipped and no preview runs.
        mCamera = getCameraIndex(cameraType);
        _currentCameraType = cameraType;
        if (mCamera != null)
            initCamera();
    }

    /**
     * Scans camera ids in order and opens the first one whose facing matches; if Camera.open
     * throws, the exception is ignored and the scan moves on to the next id. The caller owns the
     * returned Camera and must release it.
     */
    public static Camera getCameraIndex(CameraType cameraType) {
        Camera result = null;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == cameraType.getCameraFacingType()) {
                try {
                    result = Camera.open(camIdx);
                    break;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Returns the id of the first camera facing _currentCameraType, or 0 when none does; it is
     * only used for CameraInfo lookups, never to open a camera.
     */
    private int getCameraIndex() {
        int result = 0;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == _currentCameraType.getCameraFacingType()) {
                result = camIdx;
                break;
            }
        }
        return result;
    }

    /**
     * Needs a non-null mCamera and an available SurfaceTexture. An IOException from binding the
     * texture is only printed, which leaves the camera open without a running preview.
     */
    public void initCamera() {
        try {
            mCamera.setPreviewTexture(getSurfaceTexture());
            Parameters parametters = mCamera.getParameters();
            Size bestPreviewSize = getGreatestSize(parametters.getSupportedPreviewSizes());
            Size bestPictureSize = getGreatestSize(parametters.getSupportedPictureSizes());
            parametters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            parametters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
            mCamera.setParameters(parametters);
            mCamera.startPreview();
            // Reset so that applyCameraRotation does not skip even when the display rotation is
            // unchanged, because the newly opened camera may have a different sensor orientation.
            _lastOrientation = -1;
            applyCameraRotation();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static File getOutputMediaFile(int type) {
        // Files go into a "MyCameraApp" folder under the shared public Pictures directory; null is
        // returned when that folder cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        // Names use a timestamp with second resolution, so two captures within the same second
        // share a path and the later write replaces the earlier file; any type other than the two
        // MEDIA_TYPE constants gives null.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    public void takePicture(final String resultFilePath, final OnCameraViewListener listener) {
        // Keeps the preview stopped after the capture.
        takePicture(resultFilePath, listener, false);
    }

    public void takePicture(final String resultFilePath, final OnCameraViewListener listener, boolean andRefreshCamera) {
        // Only a JPEG callback is passed; the shutter and raw callbacks are null.
        takePicture(null, null, createPictureCallBack(resultFilePath, listener, andRefreshCamera));
    }

    public void takePicture(PictureCallback callBack) {
        takePicture(null, null, callBack);
    }

    public void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
        // The camera is null once released or when it failed to open.
        if (mCamera != null)
            mCamera.takePicture(shutter, raw, jpeg);
    }

    /**
     * Builds the JPEG callback. The target is resultFilePath, or a generated image path when that
     * is empty, and parent folders and the file are created as needed. Any exception is printed,
     * and in that case the listener is not told about the file.
     */
    private PictureCallback createPictureCallBack(final String resultFilePath, final OnCameraViewListener listener, final boolean andRefreshCamera) {
        return new PictureCallback() {

            @Override
            public void onPictureTaken(final byte data[], Camera camera) {
                try {
                    String result = !TextUtils.isEmpty(resultFilePath) ? resultFilePath : CameraView.getOutputMediaFile(MEDIA_TYPE_IMAGE)
                            .getAbsolutePath();
                    if (!TextUtils.isEmpty(result)) {
                        // Generate the file
                        File pictureFile = new File(result);
                        if (!pictureFile.exists()) {
                            File parent = new File(pictureFile.getParent());
                            if (!parent.exists())
                                parent.mkdirs();
                            pictureFile.createNewFile();
                        }
                        // save the image
                        FileOutputStream outStream = new FileOutputStream(pictureFile);
                        if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR ||
                                ((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                            // The JPEG is decoded at a reduced size first and then rotated by the
                            // angle derived from the last device orientation.
                            Bitmap realImage = decodeWithMaxSize(data);
                            Matrix rotateMatrix = new Matrix();
                            rotateMatrix.postRotate(applyOrientationTransformationToSavePicture(_lastOrientationRotation)); // rotate
                            if (realImage.getWidth() > MAX_IMAGE_SIZE || realImage.getHeight() > MAX_IMAGE_SIZE) {
                                // Example: a 4160x3120 capture is decoded at sample size 2 to
                                // 2080x1560, then scaled by min(2048/2080, 2048/1560) ≈ 0.985 to
                                // about 2048x1536.
                                float scale = Math.min((float) MAX_IMAGE_SIZE / realImage.getWidth(), (float) MAX_IMAGE_SIZE / realImage.getHeight());
                                rotateMatrix.postScale(scale, scale);
                            }
                            // The whole decoded bitmap is taken; the matrix scale sets the output size.
                            Bitmap localBM = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), rotateMatrix, false);
                            // The bitmap reaches the listener before it is compressed, so the file
                            // is not yet complete at this point.
                            if (listener != null)
                                listener.onPictureTaken(result, localBM);
                            // Re-encodes as JPEG at quality 85; the other branch writes the
                            // camera's bytes unchanged.
                            localBM.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                        } else {
                            outStream.write(data);
                        }
                        outStream.flush();
                        outStream.close();

                        // The preview stops after a capture and is restarted only on request.
                        if (andRefreshCamera)
                            camera.startPreview();

                        // Called after the stream is closed, so the file at this path is complete.
                        if (listener != null)
                            listener.onPictureTaken(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("Log", "onPictureTaken - jpeg");
            }
        };
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
     * sample size that brings the longer side near MAX_IMAGE_SIZE.
     */
    public Bitmap decodeWithMaxSize(byte[] data) {

        //Decode image size
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        int srcSize = Math.max(opt.outWidth, opt.outHeight);
        // Example: a longer side of 3264 gives round(1.59) = 2, and 5000 gives round(2.44) = 2; a
        // side of at most 2048 keeps 1, meaning full size.
        opt.inSampleSize = MAX_IMAGE_SIZE < srcSize ? Math.round((float) srcSize / (float) MAX_IMAGE_SIZE) : 1;

        //Decode with inSampleSize
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
    }

    /**
     * Fits the size inside a MAX_IMAGE_SIZE square while keeping the aspect ratio, truncating the
     * shorter side; 4000x3000 gives 2048x1536 and 3000x3000 gives 2048x2048, and sizes already
     * within bounds come back unchanged.
     */
    public Point getBestBitmapSize(int bitmapWidth, int bitmapHeight) {
        Point finalSizes = new Point(bitmapWidth, bitmapHeight);

        if (bitmapWidth > MAX_IMAGE_SIZE || bitmapHeight > MAX_IMAGE_SIZE) {
            if (bitmapWidth > bitmapHeight) {
                int height = (int) (bitmapHeight * ((float) MAX_IMAGE_SIZE / bitmapWidth));
                finalSizes.set(MAX_IMAGE_SIZE, height);
            } else {
                int width = (int) (bitmapWidth * ((float) MAX_IMAGE_SIZE / bitmapHeight));
                finalSizes.set(width, MAX_IMAGE_SIZE);
            }
        }
       return finalSizes;
    }

    public void startCameraPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    /**
     * Adjusts the given Point in place to the aspect ratio of the camera's largest preview size
     * and returns it; a null size or one with y of zero or less is returned untouched. Both ratios
     * are rounded to two decimals before they are compared. Example: 1080x1080 with a 1920x1080
     * camera gives 1920x1080 when upscaling and 1080x607 otherwise.
     */
    public Point getPerfectSizeLayout(Point size, CameraType cameraType, boolean upscale) {
        if (size != null && size.y > 0) {
            // For another type this opens a second camera, released once its parameters are read.
            Camera cameraTmp = cameraType == _currentCameraType ? mCamera : getCameraIndex(cameraType);
            if (cameraTmp == null)
                return size;
            Camera.Parameters cameraParam = cameraTmp.getParameters();
            // The parameters are read before the temporary camera is released; the view's own
            // camera is kept open.
            if (cameraTmp != mCamera)
                cameraTmp.release();
            List<Size> prevSizes = cameraParam.getSupportedPreviewSizes();
            if (prevSizes != null && !prevSizes.isEmpty()) {
                Size greatest = getGreatestSize(prevSizes);
                float cameraRatio = (float) (greatest.width) / (float) (greatest.height);
                float parentViewRatio = (float) (size.x) / (float) size.y;
                if (Math.round(cameraRatio * 100.0f) / 100.0f != Math.round(parentViewRatio * 100.0f) / 100.0f) {
                    if (upscale) {
                        if (Math.round(cameraRatio * 100.0f) / 100.0f >= Math.round(parentViewRatio * 100.0f) / 100.0f)
                            size.x = (int) (size.y * cameraRatio);
                        else
                            size.y = (int) (size.x / cameraRatio);
                    } else {
                        if (Math.round(cameraRatio * 100.0f) / 100.0f >= Math.round(parentViewRatio * 100.0f) / 100.0f)
                            size.y = (int) (size.x / cameraRatio);
                        else
                            size.x = (int) (size.y * cameraRatio);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Picks the widest size, breaking ties by the greater height; null or empty input gives null,
     * and initCamera dereferences the result, so the supported size lists must not be empty.
     */
    public Size getGreatestSize(List<Size> sizes) {
        Size result = null;
        if (sizes != null && !sizes.isEmpty()) {
            result = sizes.get(0);
            for (Size currentSize : sizes) {
                if (currentSize.width > result.width) {
                    result = currentSize;
                } else if (currentSize.width == result.width) {
                    if (currentSize.height > result.height)
                        result = currentSize;
                }
            }
        }
        return result;
    }

    public CameraType getCameraType() {
        return _currentCameraType;
    }

    public void setCurrentCameraType(CameraType currentCameraType) {
        // Only decides which camera opens the next time the texture becomes available; the open
        // camera is not switched.
        this._currentCameraType = currentCameraType;
    }

    public boolean isTextureAvailable() {
        // True from the texture becoming available until it is destroyed.
        return _isTextureAvailable;
    }
}
