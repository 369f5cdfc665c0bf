/*
 * Lets the user drag a rectangle over a ReaderView, saves that area as a JPEG and reports it as a
 * clipping. The static start methods put the target ReaderView and the EventWellLayout in
 * ActivityExtraReference, then launch the configured activity class with the default rect and
 * theme as intent extras. onCreate reads these back, builds a RectSelectionTool sized to the
 * target's layout container and a bottom menu bar, and watches the target's layout. The menu fades
 * out while the user drags and fades back in after a pause. When the menu bar asks for a picture,
 * a timestamped file under the public Pictures directory is chosen and the selection is rendered
 * and compressed into it, then a ClippingImpl is sent to the event bus service; onDestroy detaches
 * the layout listener and reactivates the event well.
 */
package com.ralvavan.dp.reader.engine.clipping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ClippingService;
import com.ralvavan.dp.reader.sdk.EventBusServiceImpl;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ThemeUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.RectSelectionTool;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * An activity that displays a {@link com.ralvavan.utils.share.clipping.ClippingMenuBarLayout}
 * and a {@link RectSelectionTool}. The top view is transparent and allows the user
 * to select a rectangular part of a specified {@link com.ralvavan.dp.reader.engine.ReaderView}.
 */
@SuppressLint("NewApi")
public class ClippingToolActivity extends AQReportableActivity implements RectSelectionTool.RectSelectionToolListener,
        Animation.AnimationListener, ClippingMenuBarLayout.OnShareButtonListener {

    /**
     * Intent key for the optional default selection Rect, read back in onCreate with
     * getParcelableExtra and handed to the selection tool.
     */
    public static final String EXTRA_DEFAULT_SELECTION_RECT = "ExtraRectDefaultSelection";
    /**
     * Intent key for the theme, read back with getSerializableExtra; a null or missing value makes
     * onCreate generate a fallback theme.
     */
    public static final String EXTRA_READER_THEME = "ExtraReaderTheme";

    // --------------------------------------------------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------------------------------------------------
    protected static Class<?> sSeletedClippingToolActivity = ClippingToolActivity.class;
    /**
     * Assigned first in onCreate because buildMenuBar, the out-of-selection color and
     * onSelectionDraw all read its colors.
     */
    protected UserInterfaceService.Theme _readerTheme;
    /**
     * View we are targeting.
     */
    protected ReaderView _target = null;
    /**
     * listener on _target layout change.
     */
    protected Object _onTargetLayoutChangeListener;
    /**
     * EventWell ref, reactivated when the tool is destroyed.
     */
    protected EventWellLayout _eventWellRef;
    /**
     * Root frame layout.
     */
    protected FrameLayout _rootFrameLayout;
    /**
     * The menubar...
     */
    protected View _menu;
    /**
     * The main selection tool instance.
     */
    protected RectSelectionTool _selectionTool;

    /**
     * Stroke paint for the selection border, restyled on every onSelectionDraw call.
     */
    protected Paint _paintHSelectInner = new Paint();
    /**
     * Nine-patch shadow drawn around the selection; its padding pushes the bounds outward.
     */
    protected NinePatchDrawable _shadowDrawable;
    /**
     * Stroke paint for the four corner squares drawn in onSelectionDraw.
     */
    protected Paint _paintRect = new Paint();
    /**
     * onAnimationStart makes the menu VISIBLE when this animation begins.
     */
    protected AlphaAnimation _fadeIn;
    /**
     * onAnimationEnd sets the menu to GONE when this animation finishes.
     */
    protected AlphaAnimation _fadeOut;
    /**
     * Posted with a delay by onRectUserInteractionEnd and removed by onRectUserInteractionStart,
     * so only a pause after the last drag brings the menu back.
     */
    protected Runnable _fadeInTask = new Runnable() {
        @Override
        public void run() {
            // Cancels any fade still running on the menu before the fade-in starts.
            _menu.clearAnimation();
            _menu.startAnimation(_fadeIn);
        }
    };

    // --------------------------------------------------------------------------------------------------------------------------
    // Init
    // --------------------------------------------------------------------------------------------------------------------------

    /**
     * Starts the features. Uses the calling ReaderActivity's theme when available.
     *
     * @param ctx         Calling activity
     * @param target      view on which we are going to select a Rect.
     * @param defaultRect default selection, may be null.
     */
    public static void start(final Context ctx, final ReaderView target, final Rect defaultRect) {
        // Stays null unless the caller is a ReaderActivity; a null theme leads onCreate to
        // generate a default one.
        UserInterfaceService.Theme sourceTheme = null;
        if (ctx instanceof ReaderActivity) {
            sourceTheme = ((ReaderActivity) ctx).getReaderTheme();
        }
        // Delegates with the resolved theme, which may be null.
        start(ctx, target, defaultRect, sourceTheme);
    }

    /**
     * Starts the features.
     *
     * @param ctx         Calling activity
     * @param target      view on which we are going to select a Rect.
     * @param defaultRect default selection, may be null.
     * @param readerTheme reader theme to use, a default one is generated if null.
     */
    public static void start(final Context ctx, final ReaderView target, final Rect defaultRect,
                             final UserInterfaceService.Theme readerTheme) {

        // Fails in the caller's stack before anything is stored or launched.
        if (target == null) {
            throw new IllegalArgumentException("Specified target is null, derp.");
        }

        // A View cannot go into an Intent, so the target and the event well are passed through
        // ActivityExtraReference, keyed by class; onCreate reads them back with the same keys.
        ActivityExtraReference.getInstance().putExtra(ReaderView.class, target);
        ActivityExtraReference.getInstance().putExtra(EventWellLayout.class, EventWellLayout.getInstance(ctx));

        // Launches whatever class setDefaultClippingToolActivity last set, this class by default.
        Intent startClipping = new Intent(ctx, sSeletedClippingToolActivity);
        // defaultRect may be null, in which case the extra reads back as null.
        startClipping.putExtra(EXTRA_DEFAULT_SELECTION_RECT, defaultRect);
        startClipping.putExtra(EXTRA_READER_THEME, readerTheme);

        ctx.startActivity(startClipping);
    }

    /**
     * Static, so the change applies to every later start call in the process until set again.
     */
    public static void setDefaultClippingToolActivity(final Class<?> newActivity) {
        sSeletedClippingToolActivity = newActivity;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is read first, everything below relies on it.
        _readerTheme = (UserInterfaceService.Theme) getIntent().getSerializableExtra(EXTRA_READER_THEME);
        // Reached when start received a null theme, e.g. from a caller that is not a
        // ReaderActivity.
        if (_readerTheme == null) {
            _readerTheme = ThemeUtils.generateThemeFromColors(0x99000000, 0xFFFFFFFF);
        }

        // ================================================================================================
        _target = (ReaderView) ActivityExtraReference.getInstance().getExtra(ReaderView.class);
        // Fails fast if the activity was launched without start having stored a target.
        if (_target == null) {
            throw new IllegalArgumentException("ActivityExtraReference, didn't contain a target view (or " +
                    "it was filled with a null value).");
        }

        // The reference is kept because onDestroy must reactivate this event well.
        _eventWellRef = (EventWellLayout) ActivityExtraReference.getInstance().getExtra(EventWellLayout.class);
        if (_eventWellRef == null) {
            throw new IllegalArgumentException("ActivityExtraReference, didn't had an eventhell ref, or it was null" +
                    ").");
        }

        // ================================================================================================
        _menu = buildMenuBar();

        // ================================================================================================
        _fadeIn = new AlphaAnimation(0f, 1f);
        // Both animations report to this activity; the listener methods tell them apart by
        // identity.
        _fadeIn.setAnimationListener(this);
        // Each fade lasts 250 ms.
        _fadeIn.setDuration(250l);

        _fadeOut = new AlphaAnimation(1f, 0f);
        _fadeOut.setAnimationListener(this);
        _fadeOut.setDuration(250l);

        // ================================================================================================
        _selectionTool = new RectSelectionTool(this, computeLayoutContainerRect(),
                (Rect) getIntent().getParcelableExtra(EXTRA_DEFAULT_SELECTION_RECT), this);

        // The area outside the selection is painted with the window background at half its alpha.
        _selectionTool.setOutPaintingZoneColor(AQColorUtils.scaleAlpha(_readerTheme.getWindowBackgroundColor(), .5f));

        // View.OnLayoutChangeListener exists from Honeycomb on; the field is typed Object and cast
        // where used, both under the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _onTargetLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // Only a real change of bounds resets the selection; a relayout with identical
                    // bounds keeps what the user picked.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        // Shrinks the new bounds by the layout container's padding before handing
                        // them to the tool.
                        Rect newRect = createRectWithTargetPadding(left, top, right, bottom);
                        _selectionTool.setAvailableSurface(newRect);
                        // Resets the selection to the middle half of the surface: for a rect
                        // 0,0,800,1200 it becomes 200,300,600,900.
                        _selectionTool.setSelection(newRect.left + newRect.width() / 4, newRect.top +
                                newRect.height() /
                                        4, newRect.right - newRect.width() / 4, newRect.bottom - newRect.height() / 4);
                    }
                }
            };
            // Removed again in onDestroy under the same version check.
            _target.addOnLayoutChangeListener((View.OnLayoutChangeListener) _onTargetLayoutChangeListener);
        }

        // ================================================================================================
        _rootFrameLayout = new FrameLayout(this);
        // Added first, so the menu bar added next is drawn on top of the selection tool.
        _rootFrameLayout.addView(_selectionTool);
        _rootFrameLayout.addView(_menu);

        // ================================================================================================
        _shadowDrawable = (NinePatchDrawable) getResources().getDrawable(R.drawable
                .afdpreaderengine_cameracapture_shadow);

        // ================================================================================================
        setContentView(_rootFrameLayout);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDestroy() {
        super.onDestroy();

        // ================================================================================================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The same version guard as the registration ensures the cast listener was created.
            _target.removeOnLayoutChangeListener((View.OnLayoutChangeListener) _onTargetLayoutChangeListener);
        }

        //  reactivating event well.
        _eventWellRef.activate();

    }

    // --------------------------------------------------------------------------------------------------------------------------
    // Protected Methods
    // --------------------------------------------------------------------------------------------------------------------------
    protected Rect createRectWithTargetPadding(int left, int top, int right, int bottom) {
        // Padding comes from the current layout container: bounds 0,0,800,1200 with padding 10 on
        // each side give 10,10,790,1190.
        View layoutContainer = _target.getCurrentLayoutContainer();
        return new Rect(layoutContainer.getPaddingLeft() + left, layoutContainer.getPaddingTop() + top, right -
                layoutContainer.getPaddingRight(), bottom - layoutContainer.getPaddingBottom());
    }

    /**
     * Screen rect of the target's layout container without its padding, clamped to the display.
     */
    protected Rect computeLayoutContainerRect() {
        // Filled with the container's x and y on screen.
        int[] loc = new int[2];
        View layoutContainer = _target.getCurrentLayoutContainer();
        layoutContainer.getLocationOnScreen(loc);

        // The container's screen bounds, inset by its padding.
        Rect targetRect = createRectWithTargetPadding(loc[0], loc[1], loc[0] + layoutContainer.getWidth(), loc[1] +
                layoutContainer.getHeight());
        // Clamping keeps the available surface on the display, e.g. a container partly above the
        // screen gets top 0.
        if (targetRect.left < 0) {
            targetRect.left = 0;
        }
        if (targetRect.top < 0) {
            targetRect.top = 0;
        }
        // Right and bottom are capped at the display width and height.
        Point screenSize = DeviceUtils.getDisplaySize(this);
        if (targetRect.right > screenSize.x) {
            targetRect.right = screenSize.x;
        }
        if (targetRect.bottom > screenSize.y) {
            targetRect.bottom = screenSize.y;
        }

        return targetRect;
    }

    /**
     * Draws the selected part of the target's container into a bitmap.
     */
    public Bitmap takeSnapshot() {
        // The selection is held in floats; round gives the nearest integer edges.
        Rect rect = new Rect();
        _selectionTool.getSelection().round(rect);
        // Draws the parent of the layout container, limited to the rounded selection, which is
        // passed in without any offset.
        return AQViewUtils.drawViewRect((View) _target.getCurrentLayoutContainer().getParent(), rect, null);
    }

    /**
     * Called from onCreate after _readerTheme is set; icons are tinted with the primary text color
     * through SRC_ATOP.
     */
    public View buildMenuBar() {
        ClippingMenuBarLayout menuBar = ClippingMenuBarLayout.createDefaultMenuBar(this, new PorterDuffColorFilter
                (_readerTheme.getTextPrimaryColor(), PorterDuff.Mode.SRC_ATOP), this);
        // The divider is tinted with the theme's divider color and drawn before, between and after
        // the buttons.
        menuBar.setDividerDrawable(getResources().getDrawable(R.drawable.afau_clipping_button_divider_shape));
        menuBar.getDividerDrawable().setColorFilter(_readerTheme.getDividerColor(), PorterDuff.Mode.SRC_ATOP);
        menuBar.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE |
                LinearLayout.SHOW_DIVIDER_END);
        menuBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // 7 dp of padding on every side, converted to pixels.
        int padding = Pixels.convertDipsToPixels(7);
        menuBar.setPadding(padding, padding, padding, padding);
        // Background is the UI background color at half its alpha.
        menuBar.setBackgroundColor(AQColorUtils.scaleAlpha(_readerTheme.getUIBackgroundColor(), .5f));

        // Full width, content height, pinned to the bottom of the root frame.
        FrameLayout.LayoutParams menuBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        menuBar.setLayoutParams(menuBarLayoutParams);

        return menuBar;
    }

    // --------------------------------------------------------------------------------------------------------------------------
    // Overrides
    // --------------------------------------------------------------------------------------------------------------------------


    /**
     * @see RectSelectionTool.RectSelectionToolListener#onRectUserInteractionStart()
     */
    @Override
    public void onRectUserInteractionStart() {
        // Let's fade out the menu
        if (_menu.getVisibility() != View.GONE) {
            // Clears a running fade-in so the fade-out starts at once.
            _menu.clearAnimation();
            _menu.startAnimation(_fadeOut);
        }

        // Drops a pending fade-in so a new drag keeps the menu hidden.
        _menu.removeCallbacks(_fadeInTask);
    }

    /**
     * @see com.ralvavan.framework.utils.widgets.RectSelectionTool.RectSelectionToolListener#onRectUserInteractionEnd()
     */
    @Override
    public void onRectUserInteractionEnd() {
        // Let's fade in the menu (we delay it a little bit)
        _menu.postDelayed(_fadeInTask, 750l);
    }

    // --------------------------------------------------------------------------------------------------------------------------
    // Interfaces implementations
    // --------------------------------------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationStart(final Animation animation) {
        // Made visible at the start of the fade-in, since the fade-out left it GONE.
        if (animation == _fadeIn) {
            _menu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationEnd(final Animation animation) {
        // Hidden only once the fade-out has finished, so it stays visible while fading.
        if (animation == _fadeOut) {
            _menu.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationRepeat(final Animation animation) {

    }

    @Override
    public void onSelectionDraw(Canvas canvas, RectF currentSelection) {
        // The paint is restyled on each draw so theme colors and the 3 dp width apply.
        _paintHSelectInner.setStyle(Paint.Style.STROKE);
        _paintHSelectInner.setColor(_readerTheme.getTextPrimaryColor());
        _paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(3));

        // Insets by half the stroke width so the stroke lies inside the selection: a 6 px stroke
        // on a left edge at 100 is centered at 103 and covers 100 to 106.
        canvas.drawRect(currentSelection.left + _paintHSelectInner.getStrokeWidth() / 2, currentSelection.top +
                        _paintHSelectInner.getStrokeWidth() /
                                2, currentSelection.right - _paintHSelectInner.getStrokeWidth() / 2, currentSelection
                        .bottom -
                        _paintHSelectInner.getStrokeWidth() / 2,
                _paintHSelectInner);

        Rect shadowPadding = new Rect();
        // The nine-patch padding says how far the shadow reaches beyond the content bounds.
        _shadowDrawable.getPadding(shadowPadding);
        if (_shadowDrawable != null) {
            // Grows the bounds by that padding: a selection spanning 100 to 500 with padding 8 on
            // each side gets a shadow spanning 92 to 508.
            _shadowDrawable.setBounds(((int) currentSelection.left) - shadowPadding.left,
                    (int) (currentSelection.top - shadowPadding.top),
                    ((int) currentSelection.right) + shadowPadding.right,
                    (int) (currentSelection.bottom + shadowPadding.bottom));
            _shadowDrawable.draw(canvas);
        }

        _paintRect.setStyle(Paint.Style.STROKE);
        _paintRect.setColor(_readerTheme.getTextPrimaryColor());
        // Half-size of the corner squares: each is 10 dp wide, centered on a corner of the
        // selection.
        int rawSize = Pixels.convertDipsToPixels(5);
        canvas.drawRect(currentSelection.left - rawSize, currentSelection.top - rawSize, currentSelection.left +
                rawSize, currentSelection.top + rawSize, _paintRect);
        canvas.drawRect(currentSelection.right - rawSize, currentSelection.top - rawSize, currentSelection.right +
                rawSize, currentSelection.top + rawSize, _paintRect);
        canvas.drawRect(currentSelection.left - rawSize, currentSelection.bottom - rawSize, currentSelection.left +
                rawSize, currentSelection.bottom + rawSize, _paintRect);
        canvas.drawRect(currentSelection.right - rawSize, currentSelection.bottom - rawSize, currentSelection.right +
                rawSize, currentSelection.bottom + rawSize, _paintRect);
    }

    @Override
    public File onTakePicture(ClippingMenuBarLayout.DefaultButtonType service) {
        // Null when the storage directory could not be created; the null is passed straight back
        // to the menu bar.
        File resultFile = getOutputClippingMediaFile(this);
        if (resultFile == null) {
            return null;
        }
        // The picture is written only if this file does not exist yet.
        return saveBitmap(resultFile, service);

    }

    /**
     * This class supplies no share body, subject or URL; all three return null.
     */
    @Override
    public String getShareBody(ClippingMenuBarLayout.DefaultButtonType service) {
        return null;
    }

    @Override
    public String getShareSubject(ClippingMenuBarLayout.DefaultButtonType service) {
        return null;
    }

    @Override
    public String getShareURL(ClippingMenuBarLayout.DefaultButtonType service) {
        return null;
    }
    // --------------------------------------------------------------------------------------------------------------------------
    // Getters, setters, Listeners, internal classes
    // --------------------------------------------------------------------------------------------------------------------------

    protected File saveBitmap(String path, String fileName) {
        // Builds the file from path and name and takes the snapshot path with no service.
        File tempSnapshot = new File(path, fileName);
        return saveBitmap(tempSnapshot, (ClippingMenuBarLayout.DefaultButtonType) null);

    }

    protected File saveBitmap(File tempSnapshot, final ClippingMenuBarLayout.DefaultButtonType service) {
        File returnFile = tempSnapshot;
        // An existing file is returned as is, with no new snapshot and no clipping event.
        if (!tempSnapshot.exists()) {

            // Collects the bitmap produced inside the UI-thread runnable; a final list lets the
            // runnable hand back its result.
            final List<Bitmap> snapshots = new ArrayList<Bitmap>();
            // takeSnapshot draws views, so it goes through SafeHandler's postAndWaitInUI; the list
            // is read right after this call returns.
            SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                @Override
                public void run() {
                    snapshots.add(takeSnapshot());
                }
            });

            if (!snapshots.isEmpty()) {
                // The service is passed on, but the three-argument overload here ignores it.
                File clippingFile = saveBitmap(tempSnapshot, snapshots.get(0), service);
                returnFile = clippingFile;
                // The clipping event carries the file returned by the save.
                sendEvent(returnFile);
            }

        }
        return returnFile;
    }

    public void sendEvent(File clippingFile) {
        // The selection is rounded, then divided by the selection tool's measured size: with an
        // 800 by 1200 tool, 200,300,600,900 becomes 0.25,0.25,0.75,0.75.
        Rect rect = new Rect();
        _selectionTool.getSelection().round(rect);
        RectF absoluteRect = new RectF(rect.left / (float) _selectionTool.getMeasuredWidth(),
                rect.top / (float) _selectionTool.getMeasuredHeight(),
                rect.right / (float) _selectionTool.getMeasuredWidth(),
                rect.bottom / (float) _selectionTool.getMeasuredHeight());

        // No event is sent when the target's context is not an AVEReaderContext.
        if (_target.getContext() instanceof AVEReaderContext) {

            // The returned service is cast to EventBusServiceImpl; the null check below skips
            // sending when none is returned.
            EventBusServiceImpl eventBusService = (EventBusServiceImpl) ((AVEReaderContext) _target.getContext())
                    .getReaderService(6);

            // The reader's current location is stored with the clipping.
            Location currentLocation = ((NavigatorService) ((AVEReaderContext) _target.getContext()).getReaderService
                    (0)).getCurrentLocation();


            // The file name serves as both id and title; the text starts empty.
            ClippingImpl clipping = new ClippingImpl
                    (clippingFile.getName(), absoluteRect, "",
                            clippingFile, clippingFile.getName(), currentLocation);

            if (eventBusService != null) {
                eventBusService.onClippingCreated(clipping);
            }
        }
    }

    protected File saveBitmap(File tempSnapshot, Bitmap bitmap,
                              final ClippingMenuBarLayout.DefaultButtonType service) {
        // The service argument is dropped here.
        return saveBitmap(tempSnapshot, bitmap);
    }

    protected File saveBitmap(final File tempSnapshot, final Bitmap bitmap) {
        // Does nothing when the file already exists or the bitmap is null, but still returns the
        // path.
        if (!tempSnapshot.exists() && bitmap != null) {
            try {
                OutputStream os = new FileOutputStream(tempSnapshot);
                // Compressed as JPEG at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                IOUtils.closeQuietly(os);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return tempSnapshot;
    }

    public static File getOutputClippingMediaDirectory(Context context) {

        // The application's label resource gives the name of the subdirectory.
        int stringId = context.getApplicationInfo().labelRes;
        String appName = context.getString(stringId);

        // Resolves to Pictures/MyClips/<app label> in public external storage.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyClips/" + appName);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // If the directory cannot be created, this returns null, and
            // getOutputClippingMediaFile then returns null as well.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                // A null return tells getOutputClippingMediaFile that no directory is available.
                mediaStorageDir = null;
            }
        }

        return mediaStorageDir;
    }

    @SuppressLint("SimpleDateFormat")
    public static File getOutputClippingMediaFile(Context context) {
        File mediaStorageDir = getOutputClippingMediaDirectory(context);
        if (mediaStorageDir == null) {
            return null;
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        // Asks the media scanner to index this path.
        galleryAddPicture(context, mediaFile);
        return mediaFile;
    }

    public static void galleryAddPicture(Context context, File currentPhotoFile) {
        // Broadcasts a scan request carrying the file URI.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(currentPhotoFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Inner, non-static clipping record built by sendEvent; only title and text can change after
     * construction.
     */
    public class ClippingImpl implements ClippingService.Clipping {

        String _title;
        String _text;
        String _id;
        File _imageFile;
        RectF _relativeBounds;
        Location _location;

        public ClippingImpl(String id, RectF relativeBounds, String text, File
                imageFile, String title, Location location) {
            _id = id;
            _relativeBounds = relativeBounds;
            _text = text;
            _imageFile = imageFile;
            _title = title;
            _location = location;
        }

        @Override
        public String getID() {
            return _id;
        }

        @Override
        public Location getLocation() {
            return _location;
        }

        @Override
        public String getTitle() {
            return _title;
        }

        @Override
        public String getText() {
            return _text;
        }

        @Override
        public File getImage() {
            return _imageFile;
        }

        @Override
        public RectF getRelativeBounds() {
            return _relativeBounds;
        }

        @Override
        public long getCreationTimestamp() {
            // Both timestamps read the image file's last-modified time, so they are equal, and 0
            // if the file does not exist.
            return _imageFile.lastModified();
        }

        @Override
        public long getModificationTimestamp() {
            return _imageFile.lastModified();
        }

        @Override
        public void setTitle(@Nullable String title) {
            _title = title;
        }

        @Override
        public void setText(@Nullable String text) {
            _text = text;
        }
    }

}
