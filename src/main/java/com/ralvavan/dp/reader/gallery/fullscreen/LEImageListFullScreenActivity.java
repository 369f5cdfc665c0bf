/*
 * Shows a gallery's images full screen in a swipeable pan-zoom pager, with a navigation bar that a
 * single tap shows or hides. onCreate takes the gallery and start index from the GalleryControler
 * singleton when it exists, or else from the serialized gallery in the intent extras. It then lets
 * testIntentAction override the index, builds the views, and posts a jump to that index. isAtIndex
 * moves touch routing to the current item and records its position in the controller. Back press,
 * the double tap and the navigation-bar callbacks decide whether the controller quits the gallery
 * or keeps it.
 */
package com.ralvavan.dp.reader.gallery.fullscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that manages the diaporama that can be used with the provided layoutElement. After getting the extras, call the method
 * testIntentAction to finish the build of the diaporama.
 */
public class LEImageListFullScreenActivity extends AQReportableActivity implements OnPagerChangeListener, PropertyChangeListener,
    GalleryNavigationBarListener
{
    // event well used when the zoom is activated
    private EventWellLayout _eventWell;

    // pager used to navigate between the diaporama
    private Pager _pager;

    // adapter of the pager
    private ImagesCollectionAdapter _pagerAdapter;

    // layoutElement collection
    private List<LEImageDescription> _layoutElementImageDesc;

    // the extra used when you want to display diaporama at start
    public static final String EXTRA_GALLERY = "ExtraGalleryDescription";
    
    /**
     * Read only when the controller already exists; a value of -1, or no extra at all, falls back
     * to the controller's stored item position.
     */
    public static final String EXTRA_GALLERY_POSITION = "ExtraGalleryPosition";

    // the extra used when you want to modify the current image displayed by the diaporama after it's build
    public static final String EXTRA_CURRENT_IMAGE = "ExtraDiaporamaIndex";

    // index of the image shown first by the pager
    private int _extraImagesCollectionIndex;

    // item of the pager currently selected
    private ImagesCollectionItem _currentImagesColItem;

    // used to spy the loading of the different elements
    private int _countLayoutElementLoaded = 0;

    // identifier of the image to display
    private String _imageDisplay;

    /**
     * Position of the image named by EXTRA_CURRENT_IMAGE, resolved against the gallery taken from
     * the intent.
     */
    private int _actionPosition;

    private AVEGallery _aveGallery;

    /**
     * Handler from SafeHandler, used to defer the first goToArticle until after onCreate has
     * returned.
     */
    private Handler _handler;

    /**
     * Given to the pager as its double-click action, so a double tap behaves like the gallery
     * button.
     */
    private Runnable _finishActivityRunnable = new Runnable() {

        @Override
        public void run()
        {
            onGalleryButtonPressed();
        }
    };

    /**
     * Starts false to match the bar being created INVISIBLE in buildUI.
     */
    private boolean _isVisible = false;

    /**
     * Single-tap action of the pager: flips the bar between INVISIBLE and VISIBLE and keeps
     * _isVisible in step.
     */
    private Runnable changeNavigationBarVisibility = new Runnable() {
        @Override
        public void run() {
            if (_isVisible) {
                _navigationBar.setVisibility(View.INVISIBLE);
                _isVisible = false;
            }
            else {
                _navigationBar.setVisibility(View.VISIBLE);
                _isVisible = true;
            }
        }
    };

    private GalleryNavigationBar _navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _layoutElementImageDesc = new ArrayList<LEImageDescription>();

        _handler = SafeHandler.getInstance().createHandler();
        
        Intent intent = getIntent();

        // For example, an extra of 3 starts at index 3, while a missing extra makes getIntExtra
        // return -1 and selects getItemPosition().
        if (GalleryControler.getInstance() != null) {
            _aveGallery = GalleryControler.getInstance().getGallery();
            _extraImagesCollectionIndex = intent.getIntExtra(EXTRA_GALLERY_POSITION, -1)==-1? GalleryControler.getInstance().getItemPosition() : intent.getIntExtra(EXTRA_GALLERY_POSITION, -1);
            _layoutElementImageDesc.addAll(_aveGallery.getImageCollection());
        }
        else {

            // Without a controller the gallery must arrive as a serializable extra; the image id
            // is turned into a position, and the controller is sorted by the first entry of
            // getSortType().
            if (intent != null && intent.getExtras() != null) {
                _aveGallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
                if (_aveGallery != null) {
                    _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
                    _actionPosition = GalleryControler.getInstance(this, _aveGallery).getPositionOf(_imageDisplay);

                    _extraImagesCollectionIndex = _actionPosition;
                    _layoutElementImageDesc.addAll(_aveGallery.getImageCollection());
                    GalleryControler
                        .getInstance(this, _aveGallery)
                        .sortBy(GalleryControler.getInstance(this, _aveGallery).getSortType()[0]);
                }
            }

        }

        // May replace the start index with the position of EXTRA_CURRENT_IMAGE and store it in the
        // controller; it uses the no-argument getInstance, so it depends on the controller being
        // available when that extra is set.
        testIntentAction();

        // With no images, the early return skips buildUI, the get(index) below and the posted
        // jump, none of which can work on an empty list.
        if (_layoutElementImageDesc.size() == 0) {
            GalleryControler.getInstance().quitGallery();
            finish();
            return;
        }
        else {
            buildUI();
        }

        // Only the starting image's load status is observed; the index must lie between 0 and
        // size-1 or get throws.
        _layoutElementImageDesc.get(_extraImagesCollectionIndex).getStatus().addPropertyChangeListener(this);

        // we need to use a runnable on the handler in order to set the position of the pager.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _pager.goToArticle(_extraImagesCollectionIndex, false);
            }
        });

    }

    /**
     * Method that allows to build the diaporama
     */
    protected void buildUI()
    {
        // The window and root are transparent, so only the pager's gallery background colour is
        // visible.
        FrameLayout rootLayout = new FrameLayout(this);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        this.getWindow().setBackgroundDrawable(cd);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Full-screen layer stacked above the pager; it receives touches and passes them to the
        // views registered with addViewToReceiveEvents.
        _eventWell = new EventWellLayout(this);
        _eventWell.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTIC);
        _pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _pager.addOnPagerChangeListener(this);
        _pager.setActionOnDoubleClick(_finishActivityRunnable);
        _pager.setActionOnClick(changeNavigationBarVisibility);

        _pager.setBackgroundColor(_aveGallery.getGalleryDescription().getFullScreenBackgroundColor());

        // PanZoom items are used here, and the start index is given to setDisableFirstAnimation
        // before the adapter is attached.
        _pagerAdapter = new ImagesCollectionAdapter(this, _layoutElementImageDesc, LEImage.LEImageType.PanZoom, true);
        _pagerAdapter.setOffsetForCaption(-1);
        _pagerAdapter.setDisableFirstAnimation(_extraImagesCollectionIndex);
        _pager.setAdapter(_pagerAdapter, false);

        _eventWell.addViewToReceiveEvents(_pager.getPagerLayoutEventWell());

        // we create the navigationBar
        _navigationBar = new GalleryNavigationBar(this, _aveGallery, 1);
        _navigationBar.setVisibility(View.INVISIBLE);
        _navigationBar.setListener(this);

        // we add the pager
        rootLayout.addView(_pager);
        // we add the event well
        rootLayout.addView(_eventWell);
        // we add the navigationBar
        rootLayout.addView(_navigationBar);

        // Children are added as pager, event well, then bar, so in the FrameLayout the bar is
        // drawn on top and is offered touches first.
        setContentView(rootLayout);

    }

    @Override
    public void onBackPressed() {
        // Backing out ends the gallery in the controller and fades the activity out.
        GalleryControler.getInstance().quitGallery();
        overridePendingTransition(0, android.R.anim.fade_out);
        super.onBackPressed();
    }

    /**
     * Unregisters the previous item's pan-zoom event well when that item has an LEImage, registers
     * the new current item's well, and saves its pager index as the controller's item position.
     */
    @Override
    public void isAtIndex(com.ralvavan.dp.reader.engine.navigation.Pager sender, int article, ITouchEventWell eventWell)
    {

       
        // we stock the current pagerItem
        if (_currentImagesColItem != null && _currentImagesColItem.getLEImage() != null)
            _eventWell.removeViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());

        _currentImagesColItem = (ImagesCollectionItem) sender.getCurrentLayoutPager();
        _eventWell.addViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());

        if (_currentImagesColItem != null) {
            GalleryControler.getInstance().setItemPosition(_currentImagesColItem.getPagerIndex());
        }
        
     }

    /**
     * Destroy the view when the activity is destroyed
     */
    @Override
    protected void onDestroy()
    {
        // The null check on _pager keeps the loop safe when onCreate finished before buildUI
        // because the image list was empty.
        for (int i = 0; _pager != null && i < _pager.getChildCount(); i++)
        {
            View child = _pager.getChildAt(i);
            if (child instanceof ImagesCollectionItem)
            {
                ((ImagesCollectionItem) child).destroy();
            }
        }

        super.onDestroy();

    }

    /**
     * Test the different actions sended to the activity
     * 
     * @return boolean if the intent has modified something or not
     */
    private boolean testIntentAction()
    {
        // Returns true only when EXTRA_CURRENT_IMAGE is present and is not the same String
        // reference as _imageDisplay; in that case the start index and the controller position are
        // both updated.
        Intent intent = getIntent();

        boolean intentModify = false;

        // the action intent of the setCurrentPicture() method
        if (intent.getStringExtra(EXTRA_CURRENT_IMAGE) != null && _imageDisplay != intent.getStringExtra(EXTRA_CURRENT_IMAGE))
        {
            intentModify = true;
            _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
            _extraImagesCollectionIndex = GalleryControler.getInstance().getPositionOf(_imageDisplay);
            GalleryControler.getInstance().setItemPosition(_extraImagesCollectionIndex);
        }

        return intentModify;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is hidden again on every resume.
        _navigationBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity launched from here fades in.
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public void finish() {
        // Every finish fades out.
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // The first Loaded event only raises the counter from 0 to 1; each later Loaded event
        // re-applies the gallery background colour to the pager.
        if (event.getNewValue() == Status.LoadState.Loaded)
        {
            if (_countLayoutElementLoaded > 0)
            {
                _pager.setBackgroundColor(_aveGallery.getGalleryDescription().getFullScreenBackgroundColor());
            }
            else
            {
                _countLayoutElementLoaded++;
            }
        }
    }

    @Override
    public void onQuitButtonPressed() {
        // Ends the gallery in the controller and leaves this screen.
        GalleryControler.getInstance().quitGallery();
        finish();

    }

    @Override
    public void onGalleryButtonPressed() {

        // If the grid GalleryActivity is not running, it is started with _sResumeFromActivity set
        // and marked as running; otherwise the controller is told not to quit and this activity
        // finishes to reveal it.
        if (!GalleryControler.getInstance().isGalleryActivityRun())
        {
            GalleryActivity._sResumeFromActivity = true;
            Intent i = new Intent(LEImageListFullScreenActivity.this, GalleryActivity.class);
            startActivity(i);
            GalleryControler.getInstance().galleryActivityRun();
        }
        else
        {
            GalleryControler.getInstance().notQuitGallery();

            overridePendingTransition(android.R.anim.fade_in, 0);
            finish();
        }

    }

    @Override
    public void onFullscreenButtonPressed() {}

    @Override
    public void onDetailButtonPressed() {
        // Opens the detail screen for a result with request code 1 and keeps the gallery alive in
        // the controller.
        Intent i = new Intent(LEImageListFullScreenActivity.this, GalleryDetailActivity.class);
        startActivityForResult(i, 1);
        overridePendingTransition(android.R.anim.fade_in, 0);
        GalleryControler.getInstance().notQuitGallery();

    }

}
