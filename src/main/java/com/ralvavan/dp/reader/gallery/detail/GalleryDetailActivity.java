package com.ralvavan.dp.reader.gallery.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBarListener;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Detail view of one gallery image: a pager with caption plus a web view styled from the gallery's
 * caption CSS, laid out differently by orientation on elongated screens.
 */
public class GalleryDetailActivity extends AQReportableActivity implements GalleryNavigationBarListener
{

    /** The name of the image to display */
    public static final String EXTRA_CURRENT_IMAGE = "ExtraDiaporamaIndex";
    /** The gallery description */
    public static final String EXTRA_GALLERY = "ExtraGalleryDescription";
    /** The position in the gallery */
    public static final String EXTRA_GALLERY_POSITION = "ExtraGalleryPosition";

    // Compute goodSize of Pager---------

    private float _heightDisplay;
    private float _widthDisplay;

    private LinearLayout _rootLayout;
    private LinearLayout _pagerLayout;
    private LinearLayout _detailLayout;

    private TextView _currentImageCaption;
    private GalleryNavigationBar _navigationBar;

    private LEImageListPagerView _pager;
    private GalleryWebView _webView;

    private AVEGallery _gallery;

    private int _actionPosition;
    private String _imageDisplay;

    private int _position;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (GalleryControler.getInstance() != null)
        {
            // Get the gallery from the GalleryControler
            _gallery = GalleryControler.getInstance().getGallery();
            // An extra of -1 or no extra at all falls back to the controller's stored position.
            _position = intent.getIntExtra(EXTRA_GALLERY_POSITION, -1) == -1 ? GalleryControler.getInstance().getItemPosition() : intent
                    .getIntExtra(EXTRA_GALLERY_POSITION, -1);
        }
        else if (intent != null && intent.getExtras() != null)
        {
            // If no gallery was available get the AVEGallery from the intent extras
            _gallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
            if (_gallery != null)
            {
                _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
                // This branch only runs when getInstance() returned null, so the controller is
                // created here from the gallery in the intent.
                // Sorts by the first available sort type so positions match the order the gallery
                // shows.
                GalleryControler.getInstance(this, _gallery).sortBy(GalleryControler.getInstance(this, _gallery).getSortType()[0]);

                _actionPosition = GalleryControler.getInstance(this, _gallery).getPositionOf(_imageDisplay);
                _position = _actionPosition;
            }
        }

        // Runs after the branches above so a current-image extra overrides the position they
        // chose.
        testIntentAction();

        // Call for the creation of the layout
        createComponents();

        // Goodsize of zoomPager and scaleFactor
        buildUI();

        setContentView(_rootLayout);
    }

    /**
     * Create the different components and layout to construct the final preview.
     */
    public void createComponents()
    {
        ColorDrawable cd = new ColorDrawable(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
        getWindow().setBackgroundDrawable(cd);

        _rootLayout = new LinearLayout(this);
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _detailLayout = new LinearLayout(this);
        _pagerLayout = new LinearLayout(this);
        _rootLayout.setBackgroundColor(_gallery.getGalleryDescription().getFullScreenCaptionColor());

        // PagerCreating
        _pager = new LEImageListPagerView(this, _gallery);

        // IMageCaption
        _currentImageCaption = new TextView(this);
        _currentImageCaption.setGravity(Gravity.CENTER);
        _currentImageCaption.setTextColor(Color.BLACK);

        // Stays null if the CSS file cannot be read; the web view is still built with it.
        String cssText = null;
        try
        {
            FileInputStream fileStream = new FileInputStream(_gallery.getGalleryDescription().getFullscreenCaptionCSS());
            cssText = convertStreamToString(fileStream);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        _webView = new GalleryWebView(this, cssText);

        // Must be set before the pager is laid out by buildUI.
        _pager.setPosition(_position);
        _pager.setViewDescription(_webView);
        _pager.setImageCaption(_currentImageCaption);

        /** Navigation bar */
        _navigationBar = new GalleryNavigationBar(this, _gallery, 2);
        _navigationBar.setListener(this);

        // Mapping
        _rootLayout.addView(_navigationBar);
        _rootLayout.addView(_detailLayout);
    }

    private void initDisplaySizes()
    {
        Point p = DeviceUtils.getDisplaySize(this);
        _heightDisplay = p.y;
        _widthDisplay = p.x;
    }

    private void buildLandscapeUI()
    {
        initDisplaySizes();

        // Remove all views
        _detailLayout.removeAllViewsInLayout();
        _pagerLayout.removeAllViewsInLayout();

        // Orientations
        _detailLayout.setOrientation(LinearLayout.HORIZONTAL);
        _detailLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _pagerLayout.setOrientation(LinearLayout.VERTICAL);
        _pagerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        _pagerLayout.setPadding(0, (int) (_heightDisplay / 20f), 0, 0);
        _pagerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // reinitialize pager
        _pager.setLayoutParams(new ViewGroup.LayoutParams((int) (_widthDisplay * 2f / 3f), (int) (_heightDisplay * 2f / 3f)));
        _pager.initBackground();

        _webView.setLayoutParams(new ViewGroup.LayoutParams((int) (_widthDisplay / 3f), ViewGroup.LayoutParams.MATCH_PARENT));
        _webView.setPadding(0, 0, 0, (int) (_heightDisplay / 20f));
        _webView.initLayoutParams();

        // mapping
        _pagerLayout.addView(_pager);
        _pagerLayout.addView(_currentImageCaption);
        _detailLayout.addView(_webView);
        _detailLayout.addView(_pagerLayout);

    }

    /**
     * Build the portrait UI, when the configuration changes to Configuration.ORIENTATION_PORTRAIT
     */
    private void buildPortraitUI()
    {
        initDisplaySizes();

        // Remove all views
        _detailLayout.removeAllViewsInLayout();
        _pagerLayout.removeAllViewsInLayout();

        // Set Orientations

        _pagerLayout.setOrientation(LinearLayout.VERTICAL);
        _pagerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        _pagerLayout.setPadding(0, (int) (_heightDisplay / 20f), 0, 0);
        _pagerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _detailLayout.setOrientation(LinearLayout.VERTICAL);
        _detailLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        _detailLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // reinitialize pager
        _pager.setLayoutParams(new ViewGroup.LayoutParams((int) (_widthDisplay), (int) (_heightDisplay * 2f / 5f)));
        _pager.initBackground();

        _webView.setLayoutParams(new ViewGroup.LayoutParams((int) (_widthDisplay * 2f / 3f), ViewGroup.LayoutParams.MATCH_PARENT));
        _webView.initLayoutParams();

        _pagerLayout.addView(_pager);
        _pagerLayout.addView(_currentImageCaption);
        _detailLayout.addView(_pagerLayout);
        _detailLayout.addView(_webView);

    }

    /**
     * Reads the whole stream line by line, ending every line with \n including the last; the
     * stream is not closed here.
     */
    public static String convertStreamToString(InputStream inputStream) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Called when the screen orientation changes once the activity is created
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        float displayRatio;
        initDisplaySizes();

        // Ratio of long to short side, so it is at least 1 in either orientation, e.g. 1280x720
        // gives about 1.78.
        if (_widthDisplay > _heightDisplay)
        {
            displayRatio = _widthDisplay / _heightDisplay;
        }
        else
        {
            displayRatio = _heightDisplay / _widthDisplay;
        }

        // Orientation is only managed for phones and not for tablets.
        if (displayRatio > 1.5)
        {

            // Orientations other than landscape and portrait leave the layout unchanged.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                buildLandscapeUI();
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                buildPortraitUI();
            }
        }
    }

    /**
     * BuildUI is calling only in the OnCreate Methode : allow to create differents layout
     */
    public void buildUI()
    {
        initDisplaySizes();

        float displayRatio;
        if (_widthDisplay > _heightDisplay)
        {
            displayRatio = _widthDisplay / _heightDisplay;
        }
        else
        {
            displayRatio = _heightDisplay / _widthDisplay;
        }

        // Orientation is only managed for phones and not for tablets.
        if (displayRatio > 1.5)
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                buildLandscapeUI();

            }
            else
            {
                buildPortraitUI();

            }
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            buildLandscapeUI();
        }
        else
        {
            buildPortraitUI();
        }
    }

    /**
     * Picks up the image to display from the intent if it holds a new one
     * 
     * @return boolean true when the new value is pick up in the intent
     */
    private boolean testIntentAction()
    {
        Intent intent = getIntent();
        boolean b = false;
        if (intent.getStringExtra(EXTRA_CURRENT_IMAGE) != null)
        {
            // Reference comparison, so an equal but distinct string still counts as new and resets
            // the position.
            if (_imageDisplay != intent.getStringExtra(EXTRA_CURRENT_IMAGE))
            {

                _imageDisplay = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
                // Uses getInstance() with no arguments, so the controller must already exist by
                // this point.
                _actionPosition = GalleryControler.getInstance().getPositionOf(_imageDisplay);
                _position = _actionPosition;
                GalleryControler.getInstance().setItemPosition(_actionPosition);
                b = true;
            }
        }

        return b;
    }

    /**
     * Animate the start transition of the activity.
     * 
     * @see android.app.Activity#startActivity(android.content.Intent)
     */
    @Override
    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // Fade in animation
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Animate the finish of the activity
     * 
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish()
    {
        super.finish();

        // Fade out animation
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onQuitButtonPressed()
    {
        GalleryControler.getInstance().quitGallery();

        // Fade in animation
        overridePendingTransition(android.R.anim.fade_in, 0);
        // finish() also applies the fade-out transition, which follows the fade-in set just above.
        finish();
    }

    @Override
    public void onGalleryButtonPressed()
    {
        // Only one GalleryActivity is started; if it is already running, this activity just
        // finishes to return to it.
        if (!GalleryControler.getInstance().isGalleryActivityRun())
        {
            // When the resume of Detail activity was done
            GalleryActivity._sResumeFromActivity = true;

            Intent i = new Intent(this, GalleryActivity.class);
            startActivity(i);
            GalleryControler.getInstance().galleryActivityRun();

            // Fade in animation
            overridePendingTransition(android.R.anim.fade_in, 0);

        }
        else
        {
            GalleryControler.getInstance().notQuitGallery();

            // Fade out animation
            overridePendingTransition(0, android.R.anim.fade_out);
            finish();
        }
    }

    @Override
    public void onFullscreenButtonPressed()
    {
        // Launch new Activity!
        Intent i = new Intent(this, LEImageListFullScreenActivity.class);
        // Start activity and record if user has come back to the same !

        i.putExtra(EXTRA_GALLERY_POSITION, -1);
        startActivityForResult(i, 1);
        // Fade in animation
        overridePendingTransition(android.R.anim.fade_in, 0);

        // Keep the gallery, don't quit, don't display the tab
        GalleryControler.getInstance().notQuitGallery();
    }

    @Override
    public void onDetailButtonPressed()
    {
        // Do nothing, we are already in a Gallery Detal Activity
    }

    @Override
    public void onBackPressed()
    {
        // Quitting the controller happens before the activity finishes.
        GalleryControler.getInstance().quitGallery();

        // Fade out animation
        overridePendingTransition(0, android.R.anim.fade_out);

        super.onBackPressed();
    }
}
