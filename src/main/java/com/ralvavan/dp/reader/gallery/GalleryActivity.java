/*
 * Builds a gallery screen entirely in code: a navigation bar on top, a horizontal strip of images
 * with a strip of group labels laid over its lower edge, and a bottom bar holding a sort spinner
 * and a slider. The current item position, groups and sort types live in the GalleryControler
 * singleton, which every handler reads and writes. The two strips forward scrolling to each other.
 * Image selection changes move the slider, and slider drags scroll both strips. A double tap or a
 * navigation button animates the image to a target rectangle and then starts a fullscreen or
 * detail activity for a result. onActivityResult then clears the animation and flags onResume to
 * re-sync the strips.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.animation.ViewBoundsAnimation;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.SeekBarView;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GalleryActivity extends AQReportableActivity implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener,
        GalleryAbsSpinner.OnItemSelectedChangeListener, GalleryItemListener, GalleryNavigationBarListener {

    /**
     * Intent extra key for a serialized AVEGallery, read only when no controller singleton exists
     * yet.
     */
    public final static String EXTRA_GALLERY = "ExtraGallery";
    /**
     * Intent extra key naming the image to show; testIntentAction turns it into a controller item
     * position.
     */
    public final static String EXTRA_CURRENT_IMAGE = "ExtraCurrentImage";

    /**
     * Deceleration coefficient given to both strips, so they slow down alike when flung.
     */
    private static final float VELOCITY_COEF = 0.7f;

    private FrameLayout _contentLayout;
    private LinearLayout _imageLayout;
    private LinearLayout _subContentLayout;
    private GalleryNavigationBar _navigationBar;
    private FrameLayout _listViewContainer;
    private RelativeLayout _bottomBarContainer;
    private GalleryAbsSpinner _groupHorizontalListView;
    private GalleryAbsSpinner _imagesHorizontalListView;

    private AVEGalleryDescription _galleryDescription;
    private AVEGallery _gallery;
    private Spinner _spinnerSort;
    private LinearLayout _typeSortContainer;
    /**
     * Index of the sort last applied; it starts at 0, matching the first sort type applied in
     * onCreate.
     */
    private int _positionSpinner;
    private GalleryImageAdapter _horizontalLVAdapter;
    private AFGenAdapter<String> _groupHLVAdapter;
    private ImageView _imageAnimated;
    private SeekBarView _slider;
    /**
     * Slider progress seen last, so a drag can be turned into a delta.
     */
    private int _progressPrec;
    private String _imageDisplay;
    private int _actionPosition;
    /**
     * Chooses both the target rectangle and the activity opened after the transition animation:
     * detail when true, fullscreen when false.
     */
    private boolean _detailActivityIsLastOpen = false;
    /**
     * Static, so every instance shares the last display size measured by initDisplaySizes.
     */
    private static int _sheightDisplay, _swidthDisplay;
    /**
     * Set while a transition animation runs, and cleared in onActivityResult; it blocks a second
     * transition and slider updates meanwhile.
     */
    private boolean _isActivityChangeAnimationRun;

    /**
     * Set by onActivityResult and consumed once by the next onResume, which then re-reads the
     * intent and scrolls both strips.
     */
    public static boolean _sResumeFromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        //Data from intent
        final Intent intent = getIntent();
        // A running controller keeps its gallery. Otherwise the gallery comes from the intent, and
        // a new controller is created and sorted by its first sort type, the one the spinner
        // starts on.
        if (GalleryControler.getInstance() != null) {
            _gallery = GalleryControler.getInstance().getGallery();
        } else if (intent != null && intent.getExtras() != null) {
            _gallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
            GalleryControler.getInstance(this, _gallery).sortBy(GalleryControler.getInstance(this, _gallery).getSortType()[0]);
        }
        // Must run before the strips are built, since both read the controller item position it
        // may set.
        testIntentAction();
        
        //Main container
        _contentLayout = new FrameLayout(this);
        _contentLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        //Linear layout for navbar anb listview 
        _subContentLayout = new LinearLayout(this);
        _subContentLayout.setOrientation(LinearLayout.VERTICAL);
        _subContentLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        _galleryDescription = _gallery.getGalleryDescription();

        //Build navbar and listview
        _navigationBar = new GalleryNavigationBar(this, _gallery, 0);
        _navigationBar.setListener(this);
        // The image strip must be built first: the group builder adds to the container created
        // there and links scrolling with the image strip.
        buildHorizontalListView();
        buildGroupHorizontalListView();

        // The child order gives the vertical order: navigation bar, then strips; buildSpinner
        // appends the bottom bar last.
        _subContentLayout.addView(_navigationBar);
        _subContentLayout.addView(_listViewContainer);

        //Build bottom bar
        buildSpinner();

        //Add background color and image if needed
        _subContentLayout.setBackgroundColor(_galleryDescription.getBackgroundColor());

        // The background image is applied only when its file exists. A file that cannot be opened
        // is logged and the plain color stays.
        if (_galleryDescription.getBackgroundImage() != null) {
            try {
                File bgFile = new File(_galleryDescription.getBackgroundImage());

                if (bgFile.exists()) {
                    InputStream backgroundStream = new FileInputStream(bgFile);
                    BitmapDrawable bmp = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(backgroundStream));

                    if (bmp != null) {
                        AQViewUtils.setBackgroundDrawable(_subContentLayout, bmp);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        _contentLayout.addView(_subContentLayout);

        setContentView(_contentLayout);
        GalleryControler.getInstance().galleryActivityRun();
    }

    /**
     * Caches the display size in the static fields; the layout builders and onConfigurationChanged
     * call it before computing heights.
     */
    private void initDisplaySizes() {
        Point displaySize = DeviceUtils.getDisplaySize(this);
        _sheightDisplay = displaySize.y;
        _swidthDisplay = displaySize.x;
    }

    private void buildHorizontalListView() {
        ColorDrawable colorDrawable = new ColorDrawable(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
        getWindow().setBackgroundDrawable(colorDrawable);

        initDisplaySizes();

        _listViewContainer = new FrameLayout(this);
        // The strip area gets the display height minus 40 dp and 60 dp, the 60 dp matching the
        // bottom bar. For a 1280 px display where these convert to 80 and 120 px, it is 1080 px
        // tall.
        _listViewContainer.setLayoutParams(new LayoutParams(_swidthDisplay, 
                _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))));

        //Image LinearLayout
        _imageLayout = new LinearLayout(this);
        // The image layout fills the strip area and sits 7 dp below its top.
        _imageLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _imageLayout.setGravity(Gravity.TOP);
        ((FrameLayout.LayoutParams) _imageLayout.getLayoutParams()).setMargins(0,Pixels.convertDipsToPixels(7), 0, 0);
        //Image listview
        _imagesHorizontalListView = new GalleryAbsSpinner(this);
        // The strip height is the strip area height, plus a shadow on each side, minus the group
        // strip height and 7. With 1080 px, a shadow of 10 and groups of 100, that gives 1080 + 20
        // - 100 - 7 = 993.
        _imagesHorizontalListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,  _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                + ImageGalleryItem.ITEM_SHADOW_SIZE * 2 - _gallery.getGalleryDescription().getGroupsHeight() - 7));
        _imagesHorizontalListView.setSpacing(GalleryControler.SPACING_ITEM_HLV);
        _imagesHorizontalListView.setGravity(Gravity.BOTTOM);
        _imagesHorizontalListView.setGalleryType(GalleryAbsSpinner.HORIZONTAL_LIST_VIEW);
        _horizontalLVAdapter = new GalleryImageAdapter(this, _gallery.getImageCollection(), ImageGalleryItem.class);
        _horizontalLVAdapter.addGalleryItemListener(this);
        _imagesHorizontalListView.setAdapter(_horizontalLVAdapter);
        // This replaces the BOTTOM gravity set a few lines above.
        _imagesHorizontalListView.setGravity(Gravity.CENTER_VERTICAL);
        _imagesHorizontalListView.setCenterItemSelected(false);
        _imagesHorizontalListView.setFadingEdgeLength(0);
        _imagesHorizontalListView.setVelocityDecelerationCoeficiant(VELOCITY_COEF);
        _imagesHorizontalListView.setDoubleTapListenerEnable(false);
        _imagesHorizontalListView.addItemSelectedListener(this);

        // Starts at the controller position, which may have come from EXTRA_CURRENT_IMAGE.
        int imagePosition = GalleryControler.getInstance().getItemPosition();

        _imagesHorizontalListView.setSelection(imagePosition);
        //Add views

        _imageLayout.addView(_imagesHorizontalListView);
        _listViewContainer.addView(_imageLayout);
    }

    private void buildGroupHorizontalListView() {
        FrameLayout.LayoutParams layoutParams;

        initDisplaySizes();

        _groupHorizontalListView = new GalleryAbsSpinner(this);
        _groupHorizontalListView.setAnimationClass(GalleryItemGroupAnimation.class);
        // The group strip spans the display width. Its top margin of strip area height minus group
        // height pins it to the bottom of the area, over the image strip: 1080 - 100 = 980 px.
        layoutParams = new FrameLayout.LayoutParams(_swidthDisplay, _gallery.getGalleryDescription().getGroupsHeight());
        layoutParams.setMargins(0,
                _sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60)) - _gallery.getGalleryDescription().getGroupsHeight(), 0, 0);
        layoutParams.gravity = Gravity.NO_GRAVITY;
        _groupHorizontalListView.setLayoutParams(layoutParams);
        _groupHorizontalListView.setSpacing(0);
        _groupHorizontalListView.setAutoScrollActivate(false);
        _groupHorizontalListView.setGalleryType(GalleryAbsSpinner.HORIZONTAL_LIST_VIEW);
        _groupHLVAdapter = new AFGenAdapter<String>(this, GalleryControler.getInstance().getGroups(), GroupGalleryItem.class);
        _groupHorizontalListView.setAdapter(_groupHLVAdapter);
        _groupHorizontalListView.setGravity(Gravity.CENTER_VERTICAL);
        _groupHorizontalListView.setCenterItemSelected(false);
        _groupHorizontalListView.setFadingEdgeLength(0);
        // Each strip forwards its scrolling to the other, so the two move together.
        _imagesHorizontalListView.addViewToDispatchScroll(_groupHorizontalListView);
        _groupHorizontalListView.addViewToDispatchScroll(_imagesHorizontalListView);

        _groupHorizontalListView.setVelocityDecelerationCoeficiant(VELOCITY_COEF);

        _groupHorizontalListView.setDoubleTapListenerEnable(false);

        _listViewContainer.addView(_groupHorizontalListView);

        int imagePosition = GalleryControler.getInstance().getItemPosition();
        int groupPosition = GalleryControler.getInstance().getGroupPosition(imagePosition);

        // The distance from the controller lines the group label up with the current image, not
        // just with the group start.
        _groupHorizontalListView.setSelection(groupPosition, GalleryControler.getInstance().getDistanceToSroll(groupPosition, imagePosition), true);
    }

    private void buildSpinner() {
        //Spinner
        _spinnerSort = new Spinner(this);

        // Spinner entries are the controller sort types, so index 0 is the sort already applied in
        // onCreate.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.afdpreaderengine_gallery_spinner_button, GalleryControler.getInstance().getSortType());
        spinnerAdapter.setDropDownViewResource(R.layout.afdpreaderengine_gallery_spinner_item);
        Drawable myIcon = getResources().getDrawable(R.drawable.afdpreaderengine_gallery_spinner);
        AQViewUtils.setBackgroundDrawable(_spinnerSort, myIcon);
        _spinnerSort.setAdapter(spinnerAdapter);
        _spinnerSort.setOnItemSelectedListener(this);

        //Slider
        File cursorFile = new File(_gallery.getGalleryDescription().getSliderImageCursor());
        File imageLeftFile = new File(_gallery.getGalleryDescription().getSliderImageLeft());
        File imageRightFile = new File(_gallery.getGalleryDescription().getSliderImageRight());

        // The custom slider images are used only when all three files exist; otherwise a default
        // SeekBarView is built.
        if (imageRightFile.exists() && imageLeftFile.exists() && cursorFile.exists()) {
            _slider = new SeekBarView(this, _gallery.getGalleryDescription().getSliderImageCursor(), _gallery.getGalleryDescription().getSliderImageLeft(), null,
                    _gallery.getGalleryDescription().getSliderImageRight());
            // The slider width comes from the gallery description in dp and is converted to
            // pixels.
            _slider.setSeekBarSize(Pixels.convertDipsToPixels(_gallery.getGalleryDescription().getSliderWidth()), 0);
        } else {
            _slider = new SeekBarView(this);
            _slider.setSeekBarSize(Pixels.convertDipsToPixels(_gallery.getGalleryDescription().getSliderWidth()), 0);
        }
        _slider.setSeekBarChangeListener(this);

        //Tools
        _typeSortContainer = new LinearLayout(this);
        _typeSortContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        _typeSortContainer.setGravity(Gravity.CENTER);

        _typeSortContainer.addView(_spinnerSort);

        _bottomBarContainer = new RelativeLayout(this);
        // The 60 dp height here is the 60 dp taken off the strip area height.
        _bottomBarContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(60)));

        _bottomBarContainer.addView(_typeSortContainer);
        _bottomBarContainer.addView(_slider);
        _subContentLayout.addView(_bottomBarContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When EXTRA_CURRENT_IMAGE is present and differs from the image shown, it looks up that
     * image's position and stores it as the controller item position. It returns whether it did
     * so.
     */
    private boolean testIntentAction() {
        boolean changed = false;
        final Intent intent = getIntent();

        if (intent.getStringExtra(EXTRA_CURRENT_IMAGE) != null) {
            if (_imageDisplay != intent.getStringExtra(EXTRA_CURRENT_IMAGE)) {
                _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
                _actionPosition = GalleryControler.getInstance().getPositionOf(_imageDisplay);
                GalleryControler.getInstance().setItemPosition(_actionPosition);
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public void onResume() {
        super.onResume();

        // After returning from a child activity, re-reads the intent and scrolls both strips to
        // the controller position. A group position of -1 means no group, so the group strip is
        // left alone.
        if (GalleryActivity._sResumeFromActivity) {
            testIntentAction();
            int imagePosition = GalleryControler.getInstance().getItemPosition();

            //Scroll to position
            _imagesHorizontalListView.setSelection(imagePosition);

            int groupPosition = GalleryControler.getInstance().getGroupPosition(imagePosition);
            if (groupPosition != -1) {
                _groupHorizontalListView.setSelection(groupPosition, GalleryControler.getInstance().getDistanceToSroll(groupPosition, imagePosition), false);
            }
            // Cleared so that later resumes take the lighter branch, which only realigns the group
            // strip.
            GalleryActivity._sResumeFromActivity = false;
        } else {
            int imagePosition = GalleryControler.getInstance().getItemPosition();
            int groupPosition = GalleryControler.getInstance().getGroupPosition(imagePosition);
            if (groupPosition != -1) {
                _groupHorizontalListView.setSelection(groupPosition, GalleryControler.getInstance().getDistanceToSroll(groupPosition, imagePosition), true);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Re-selecting the current sort is ignored. This also skips the selection the spinner
        // reports for index 0 when it is first laid out.
        if (_positionSpinner != position) {
            // Despite its name, this animation runs alpha from 0 to 1 over 500 ms on the whole
            // content.
            Animation fadeOut = new AlphaAnimation(0, 1);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(500);

            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeOut);
            _contentLayout.setAnimation(animation);

            GalleryControler.getInstance().sortBy((String) parent.getItemAtPosition(position));

            //Short pause after sorting
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // After resorting, both adapters refresh and both strips return to the first item.
            _horizontalLVAdapter.notifyDataSetChanged();
            _groupHLVAdapter.notifyDataSetChanged();

            _groupHorizontalListView.setSelection(0);
            _imagesHorizontalListView.setSelection(0);

            _positionSpinner = position;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including quit and back, fades this screen out with no enter animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags scroll the strips. Programmatic changes from onItemSelectedChange are
        // ignored here.
        if (fromUser) {

            int diffProgress = progress - _progressPrec;

            int position = (int) (((float) progress / (float) 100) * GalleryControler.getInstance().getGallery().getImageCollection().size());

            if (position < 0) {
                position = 0;
            }
            if (position > GalleryControler.getInstance().getGallery().getImageCollection().size() - 1) {
                position = GalleryControler.getInstance().getGallery().getImageCollection().size() - 1;
            }

            // Scrolls by the drag delta as a share of the scrollable width. With a max scroll of
            // 5000, a 1000 px display and progress going 20 to 30, both strips scroll by -(4000 ×
            // 10 / 100) = -400 px.
            _imagesHorizontalListView.scrollByPixel(-((GalleryControler.getInstance().getSizeMaxOfScroll() - _swidthDisplay) * diffProgress / 100));
            _groupHorizontalListView.scrollByPixel(-((GalleryControler.getInstance().getSizeMaxOfScroll() - _swidthDisplay) * diffProgress / 100));

            // Keeps the next delta relative to this progress.
            _progressPrec = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelectedChange(int newItemPosition) {
        // Maps the selected index to 0–100 by dividing (index + 2), or (index + 1) near the end,
        // by the image count. With 10 images, index 3 gives 50, and indexes 8 and 9 both give 100.
        if (!_isActivityChangeAnimationRun) {
            int progress = 0;

            if ((newItemPosition + 2) > GalleryControler.getInstance().getGallery().getImageCollection().size()) {
                progress = (((newItemPosition + 1) * 100) / (GalleryControler.getInstance().getGallery().getImageCollection().size()));
            } else {
                progress = (((newItemPosition + 2) * 100) / (GalleryControler.getInstance().getGallery().getImageCollection().size()));
            }

            if (progress < 0) {
                progress = 0;
            }
            if (progress > 100) {
                progress = 100;
            }

            _slider.setSeekBarProgress(progress);

            // Keeps the next slider drag delta relative to this programmatic position, so the
            // strips do not jump.
            _progressPrec = progress;

            GalleryControler.getInstance().setItemPosition(newItemPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Android delivers this result before onResume, so the flag set here is seen by the
        // onResume that follows. If the user quit from the child activity, this screen closes too.
        if (!GalleryControler.getInstance().isGalleryQuitted()) {
            _isActivityChangeAnimationRun = false;

            //Remove animation
            _contentLayout.removeView(_imageAnimated);
            // The fade at transition start kept the content hidden with fillAfter; clearing the
            // animations makes it visible again.
            _contentLayout.clearAnimation();
            _subContentLayout.clearAnimation();

            _sResumeFromActivity = true;
        } else {
            GalleryControler.getInstance().galleryActivityFinish();
            finish();
        }
    }

    /**
     * Overlays a copy of the bitmap on the content frame, placed at beginPosition through margins.
     * It animates that copy to finalPosition over 700 ms, then opens the child activity.
     */
    public void animateViewToPosition(Bitmap bitmap, Rect beginPosition, Rect finalPosition) {
        FrameLayout.LayoutParams layoutParams;

        _imageAnimated = new ImageView(this);
        layoutParams = new FrameLayout.LayoutParams(beginPosition.width(), beginPosition.height());
        layoutParams.setMargins(beginPosition.left, beginPosition.top, 0, 0);
        layoutParams.gravity = Gravity.NO_GRAVITY;
        _imageAnimated.setLayoutParams(layoutParams);
        _imageAnimated.setImageBitmap(bitmap);

        _contentLayout.addView(_imageAnimated);

        ViewBoundsAnimation boundsAnimation = new ViewBoundsAnimation(beginPosition, finalPosition);

        boundsAnimation.setDuration(700);
        // fillAfter keeps the copy at the final rectangle until onActivityResult removes it.
        boundsAnimation.setFillAfter(true);
        boundsAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {
                // Fades the strips and bars to alpha 0 over 500 ms and holds them there, so only
                // the moving copy stays visible.
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setDuration(500);
                fadeOut.setFillAfter(true);
                _subContentLayout.setAnimation(fadeOut);

            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                // Both branches pass the controller position and use request code 1, so
                // onActivityResult handles both children alike.
                if (!_detailActivityIsLastOpen) {
                    final Intent intent = new Intent(GalleryActivity.this, LEImageListFullScreenActivity.class);
                    intent.putExtra("ExtraGalleryPosition", GalleryControler.getInstance().getItemPosition());
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, 0);
                } else {
                    final Intent intent = new Intent(GalleryActivity.this, GalleryDetailActivity.class);
                    intent.putExtra("ExtraDiaporamaIndex", GalleryControler.getInstance().getItemPosition());
                    startActivityForResult(intent, 1);
                    overridePendingTransition(android.R.anim.fade_in, 0);

                }
            }
        });

        _imageAnimated.setAnimation(boundsAnimation);
    }

    @Override
    public void onGalleryItemDoubleTapPressed(ImageGalleryItem item) {
        // Ignored while a transition is already running, so rapid taps start only one child
        // activity.
        if (!_isActivityChangeAnimationRun) {
            _isActivityChangeAnimationRun = true;
            Rect itemImageParam = new Rect();
            // The start rectangle is built from the item's image size and margins.
            itemImageParam.bottom = (int) (item.getImageHeight() + item.getImageMarginTop());
            itemImageParam.top = (int) item.getImageMarginTop();
            itemImageParam.left = (int) item.getImageMarginLeft();
            itemImageParam.right = (int) (item.getImageWidth() + item.getImageMarginLeft());
            Rect finalPositionParams = new Rect();

            // Fullscreen targets the whole display. Detail targets a landscape area right of the
            // first third, or a portrait area 25 px in from each side, both below the navigation
            // bar. For 1280×800 landscape with a 100 px bar: left 451, top 165, right 1255, bottom
            // 648.
            if (!_detailActivityIsLastOpen) {
                finalPositionParams.bottom = _sheightDisplay;
                finalPositionParams.top = 0;
                finalPositionParams.left = 0;
                finalPositionParams.right = _swidthDisplay;
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    finalPositionParams.bottom = _sheightDisplay / 20 + (2 * _sheightDisplay / 3) - 25 + _navigationBar.getHeight();
                    finalPositionParams.top = _sheightDisplay / 20 + 20 + _navigationBar.getHeight() + 5;
                    finalPositionParams.left = _swidthDisplay / 3 + 20 + 5;
                    finalPositionParams.right = _swidthDisplay - 25;
                } else {
                    finalPositionParams.bottom = _sheightDisplay / 20 + (2 * _sheightDisplay / 5) - 25 + _navigationBar.getHeight();
                    finalPositionParams.top = _sheightDisplay / 20 + 20 + 5 + _navigationBar.getHeight();
                    finalPositionParams.left = 25;
                    finalPositionParams.right = _swidthDisplay - 25;
                }
            }

            animateViewToPosition(item.getImageBitmap(), itemImageParam, finalPositionParams);
        }
    }

    public void runDetailActivity() {
        // The flag must be set before the shared double-tap path, which reads it to pick the
        // target and the activity; the selected strip item is used as the tapped one.
        _detailActivityIsLastOpen = true;
        onGalleryItemDoubleTapPressed((ImageGalleryItem) _imagesHorizontalListView.getItemSelected());
    }

    public void runFullScreenActivity() {
        _detailActivityIsLastOpen = false;
        onGalleryItemDoubleTapPressed((ImageGalleryItem) _imagesHorizontalListView.getItemSelected());
    }

    @Override
    public void onQuitButtonPressed() {
        // Marks the gallery as quit in the controller before closing, as onBackPressed does.
        GalleryControler.getInstance().quitGallery();
        finish();
    }

    @Override
    public void onGalleryButtonPressed() {
    }

    @Override
    public void onFullscreenButtonPressed() {
        runFullScreenActivity();
    }

    @Override
    public void onDetailButtonPressed() {
        runDetailActivity();
    }

    @Override
    public void onBackPressed() {
        GalleryControler.getInstance().quitGallery();
        // Set before super, so the fade out also applies when the back press closes the screen.
        overridePendingTransition(0, android.R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Re-measures first, because every height below comes from the new display size.
        initDisplaySizes();

        FrameLayout.LayoutParams layoutParams;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // LinearLayout params are used because the strip area is a child of the vertical sub
            // layout.
            _listViewContainer.setLayoutParams(new LinearLayout.LayoutParams(GalleryActivity._swidthDisplay, GalleryActivity._sheightDisplay
                    - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))));

            layoutParams = new FrameLayout.LayoutParams(GalleryActivity._swidthDisplay, _gallery.getGalleryDescription().getGroupsHeight());
            layoutParams.setMargins(0, GalleryActivity._sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                    - _gallery.getGalleryDescription().getGroupsHeight(), 0, 0);
            layoutParams.gravity = Gravity.NO_GRAVITY;

            //Image LinearLayout
            _imageLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Landscape keeps the image strip at the top with a 7 dp margin, as built in onCreate.
            _imageLayout.setGravity(Gravity.TOP);
            ((FrameLayout.LayoutParams) _imageLayout.getLayoutParams()).setMargins(0, Pixels.convertDipsToPixels(7), 0, 0);

            _imagesHorizontalListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GalleryActivity._sheightDisplay
                    - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60)) + ImageGalleryItem.ITEM_SHADOW_SIZE * 2
                    - _gallery.getGalleryDescription().getGroupsHeight() - 7));
            _groupHorizontalListView.setLayoutParams(layoutParams);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            _listViewContainer.setLayoutParams(new LinearLayout.LayoutParams(GalleryActivity._swidthDisplay, GalleryActivity._sheightDisplay
                    - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))));

            layoutParams = new FrameLayout.LayoutParams(GalleryActivity._swidthDisplay, _gallery.getGalleryDescription().getGroupsHeight());
            layoutParams.setMargins(0, GalleryActivity._sheightDisplay - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60))
                    - _gallery.getGalleryDescription().getGroupsHeight(), 0, 0);
            layoutParams.gravity = Gravity.NO_GRAVITY;

            //Image LinearLayout
            _imageLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Portrait centers the image strip vertically, and the new params carry no top margin.
            _imageLayout.setGravity(Gravity.CENTER_VERTICAL);

            _imagesHorizontalListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, GalleryActivity._sheightDisplay
                    - (Pixels.convertDipsToPixels(40) + Pixels.convertDipsToPixels(60)) + ImageGalleryItem.ITEM_SHADOW_SIZE * 2
                    - _gallery.getGalleryDescription().getGroupsHeight() - 7));
            _groupHorizontalListView.setLayoutParams(layoutParams);

        }
    }

    @Override
    public void onItemSelectedChangeInLayout(int newItemPosition) {

        // Keeps the group strip aligned with the new image position, using the same distance rule
        // as onResume.
        int groupPosition = GalleryControler.getInstance().getGroupPosition(newItemPosition);
        if (groupPosition != -1) {
            _groupHorizontalListView.setSelection(groupPosition, GalleryControler.getInstance().getDistanceToSroll(groupPosition, newItemPosition), false);
        }

    }

    @Override
    public void onItemValidated(int newItemPosition) {
    }
}
