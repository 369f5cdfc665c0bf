/*
 * Shows a map layout element backed by one of three things: a Google Maps view (Play services,
 * OpenGL ES 2.0 and both map permissions are all present), an Amazon Maps view that is created
 * only in full-screen mode, or a static placeholder. The constructor checks which backend can be
 * used and builds bare views. onPreload creates and configures the map from the element
 * description, then gives the toolbar popup and buttons their content on the UI thread and marks
 * the content Loaded. onStart attaches the views, and the pause, resume, unload and destroy hooks
 * forward to the map and switch location tracking off and on. startFullscreen hands the
 * description to a separate full-screen activity, and setFullScreenEnable and setBundle only take
 * effect if called before onPreload.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapItems;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

@SuppressWarnings("deprecation")
public class LEMap extends LayoutElement<LEMapDescription> {

    private static final String LOG_TAG = "LEMAP";

    /**
     * Returned by getEventWellListener so gestures on this element reach it; each instance gets
     * its own listener holding a reference back to this map.
     */
    private LEMapEventWellListener _gestureDetector = new LEMapEventWellListener(this);

    // UI -------------------------------
    private FrameLayout _fakeMapLayout;

    /**
     * Created and laid out in the build methods; their images and click handlers are set later by
     * the init methods that onPreload runs.
     */
    private ImageView _toolBarButton;
    private ImageView _quitFullScreenButton;
    private ImageView _fullScreenButton;
    /**
     * Popup that holds _toolBarItemsLinearLayout; each toolbar item's click handler dismisses it
     * after acting, and onUnload and onDestroy dismiss it too.
     */
    private ArrowPopup _toolBarItemPopup;

    /**
     * Display size in pixels, used for the popup width and to split the toolbar width among items;
     * refreshed in onConfigurationChanged before the toolbar is rebuilt.
     */
    private Point _deviceSize;

    /**
     * Toolbar item buttons are created once in buildToolBar and reconfigured each time initToolBar
     * runs, so the same instances survive orientation changes.
     */
    private Button _geolocalisation;
    private Button _goToOrigin;
    private Button _mapTypeStandard, _mapTypeSatellite, _mapTypeHybrid, _mapTypeTerrain;
    private LinearLayout _toolBarItemsLinearLayout;

    // MAP -------------------------------
    private IMapView _iMap;
    /**
     * Installed on _iMap by initMap; the location listener is created only when a location
     * permission is granted.
     */
    private MapOnCameraChangeListener _mapOnCameraChangeListener;
    private MapOnMyLocationChangeListener _mapOnMyLocationListener;

    // PARAMETERS ---------------------------
    private boolean _hasPermission;
    /**
     * True when either coarse or fine location is granted; it gates the geolocation button and
     * every location-tracking toggle in the lifecycle methods.
     */
    private boolean _hasOptionnelPermission;
    /**
     * Saved map state passed to the map's onCreate only in full-screen mode; the embedded map uses
     * a bundle kept in the activity intent instead.
     */
    private Bundle _bundle;
    /**
     * The test "_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled)",
     * repeated in the lifecycle methods, means _iMap was built; otherwise the placeholder is used.
     * _amazonMapsAvailable is only set when the Google check failed, so the two flags are never
     * both true.
     */
    private boolean _googlePlayServiceAvailable = false;
    private boolean _amazonMapsAvailable = false;
    private boolean _isFullScreenEnabled = false;

    /**
     * CONSTRUCTOR
     *
     * @param context :
     */
    public LEMap(Context context) {
        super(context);

        // Read before buildUI because buildToolBar sizes the popup from its width.
        _deviceSize = DeviceUtils.getDisplaySize(getContext());

        buildUI();
    }

    /**
     * METHODE BUILDUI
     *
     * Build the ui
     */
    private void buildUI() {

        String packageName = getContext().getApplicationContext().getPackageName();

        // The first permission name is the package name plus ".permission.MAPS_RECEIVE"; both this
        // and the services permission must be granted, or the Google map is not used.
        _hasPermission = checkIfManifestHasPermission(new StringBuilder().append(packageName).append(".permission.MAPS_RECEIVE").toString());
        _hasPermission = _hasPermission && checkIfManifestHasPermission("com.google.android.providers.gsf.permission.READ_GSERVICES");

        // Location access is optional: either permission is enough, and without both the map still
        // works but without tracking or the geolocation button.
        _hasOptionnelPermission = checkIfManifestHasPermission("android.permission.ACCESS_COARSE_LOCATION");
        _hasOptionnelPermission = _hasOptionnelPermission || checkIfManifestHasPermission("android.permission.ACCESS_FINE_LOCATION");

        // Check Google Play Service with Compatibility Package
        if ((GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext())) == ConnectionResult.SUCCESS) {
            // Even with Play services present, the Google map is used only if the device supports
            // OpenGL ES 2.0 and both map permissions are granted; otherwise the flag stays false.
            if (detectOpenGLES20() && _hasPermission) {
                _googlePlayServiceAvailable = true;
            }
            else {
                Log.d(LOG_TAG, "Open GL ES 2.0 was not found on device" + " or " + "_hasPermission == " + _hasPermission);
            }
        }
        else {
            Log.d(LOG_TAG, "Google Play Service is not available");
        }

        // Check if we are able to use Amazon Maps
        try {
            // Amazon is checked only when Google failed, by loading its map class by name; a
            // ClassNotFoundException lands in the catch and leaves the flag false.
            if (!_googlePlayServiceAvailable) {
                Class.forName("com.amazon.geo.maps.MapView");
                _amazonMapsAvailable = true;
            }
        }
        catch (Exception e) {
            Log.d(LOG_TAG, "Amazon Maps is not available");
        }

        // Check if GooglePlay was found on device
        if (_googlePlayServiceAvailable) {
            // Only the Google view is built here; the Amazon view and the placeholder are built
            // later in onPreload, once the full-screen flag is known.
            buildGoogleMapView();
        }

        // Built for every path, even the placeholder, so the init methods in onPreload can run
        // without checking which map exists.
        buildToolBar();
        buildFullScreenButton();
        buildQuitFullScreenButton();
    }

    /**
     * Build the GoogleMaps View
     */
    private void buildGoogleMapView() {
        // France
        _iMap = new MapGoogleMapView(getContext(), 43.6, 3.8833, 10);
    }

    /**
     * Build the AmazonMaps View
     */
    private void buildAmazonMapView() {
        // The API key is read from a string resource and passed to the view's constructor.
        _iMap = new MapAmazonMapView(getContext(), getResources().getString(R.string.afdpreaderengine_lemap_amazon_map_api_key));
    }

    /**
     * Build the LayoutElement when no embedded map can be displayed (Google Play Service not available, Amazon Maps only in full screen)
     */
    private void buildFakeMap() {

        // Filled with a full-screen prompt when Amazon Maps is present, or an error image
        // otherwise; onStart attaches it when no map view exists.
        _fakeMapLayout = new FrameLayout(getContext());
        _fakeMapLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if (_amazonMapsAvailable) {

            _fakeMapLayout.setBackgroundColor(Color.rgb(203, 203, 203));

            TextView textView = new TextView(getContext());
            textView.setText(R.string.afdpreaderengine_lemap_text_view_full_screen);
            textView.setPadding(10, 10, 10, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            // build and add button full screen
            buildFullScreenButton();
            // The call above replaces the button made in the constructor; since
            // _amazonMapsAvailable is true it gets the 50dp bottom-right layout, and
            // initFullScreenButton later gives this new instance its image and the click that
            // opens the Amazon full-screen activity.
            _fakeMapLayout.addView(_fullScreenButton);
            _fakeMapLayout.addView(textView);
        }
        else {

            _fakeMapLayout.setBackgroundColor(Color.rgb(176, 176, 176));

            // Shown centred at its own size on a grey background when no map backend can be used
            // at all.
            Bitmap fakeMapImage = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_error);
            ImageView fakeMapView = new ImageView(getContext());
            fakeMapView.setImageBitmap(fakeMapImage);
            fakeMapView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            _fakeMapLayout.addView(fakeMapView);
        }
    }

    /**
     * Initialize the MapView
     */
    private void initMap() {
        // initialize the map
        _iMap.initialize(getContext());

        // set geolocalisation
        if (_hasOptionnelPermission) {
            // Tracking is turned on only with a location permission; the geolocation button stays
            // disabled until the listener below gets a first fix.
            _iMap.setGeolocalisation(true, false);
        }

        // Initialise the map's params:
        // - true => show the zoom controls
        // - false => remove the compass
        // - false => remove the my location button
        _iMap.setMapControlsSettings(true, false, false);

        // Initialise the gestures params:
        // - true => allow the zoom gesture
        // - false => disallow the rotate gesture
        // - true => allow the scroll gesture
        // - false => disallow the tilt gesture
        _iMap.setMapGesturesSettings(true, false, true, false);

        // Define the map type
        _iMap.changeMapType(_layoutElementDescription.getMapType());

        // Define camera change listener to deactivate the goToOriginButton
        _mapOnCameraChangeListener = new MapOnCameraChangeListener() {

            // Coordinates are cut to four decimals with floor before comparing, so small camera
            // drift still counts as being at the origin. Example: camera 43.61234 and origin
            // 43.61239 both become 43.6123, so the button is disabled; 43.6124 against 43.6123
            // enables it. Floor goes toward negative infinity, so -3.88331 becomes -3.8834. Both
            // latitude and longitude must match.
            @Override
            public void onCameraChanged(MapCameraPosition mapCamPos) {

                // We compare the position of the origin and the camera position
                // if they are equals we don't need to display the button
                if (((Math.floor(mapCamPos.getLat() * 10000)) / 10000) == ((Math
                        .floor(_layoutElementDescription.getStartPosition().getLatLng().getLatitude() * 10000)) / 10000)
                        && ((Math.floor(mapCamPos.getLng() * 10000)) / 10000) == ((Math
                        .floor(_layoutElementDescription.getStartPosition().getLatLng().getLongitude() * 10000)) / 10000)) {
                    // _goToOrigin is created in buildToolBar whether or not the toolbar shows it,
                    // so this listener can always update it.
                    _goToOrigin.setEnabled(false);
                }
                else {
                    _goToOrigin.setEnabled(true);
                }
            }
        };
        _iMap.setOnCameraChangeListener(_mapOnCameraChangeListener);

        // Define geoloc listener to activate the getGeopositionning button
        if (_hasOptionnelPermission) {

            _mapOnMyLocationListener = new MapOnMyLocationChangeListener() {
                @Override
                public void onMyLocationChanged(Location myLocation) {
                    // The first fix enables the button and swaps its waiting label for the ready
                    // label; later fixes set the same state again.
                    _geolocalisation.setEnabled(true);
                    _geolocalisation.setText(R.string.afdpreaderengine_lemap_btn_geolocalitaion_ok);
                }

            };
            _iMap.setOnMyLocationChangeListener(_mapOnMyLocationListener);
        }

        // Move the camera to the start position
        _iMap.moveCameraTo(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(),
                _layoutElementDescription.getStartPosition().getLatLng().getLongitude(), _layoutElementDescription.getStartPosition().getZoom());

        // Define ui elements
        boolean isZoomAllowed = _layoutElementDescription.isZoomEnabled();
        // These second calls apply the description's flags after the defaults above: the zoom flag
        // drives both the zoom controls and the pinch gesture, and rotate, tilt, compass and the
        // location button stay off.
        boolean isPanAllowed = _layoutElementDescription.isPanEnabled();

        _iMap.setMapControlsSettings(isZoomAllowed, false, false);
        _iMap.setMapGesturesSettings(isZoomAllowed, false, isPanAllowed, false);

        // Annotations
        for (MapAnnotationDescription annotation : _layoutElementDescription.getAnnotations()) {

            // Only annotations flagged to show a callout get a marker; the rest are skipped
            // entirely.
            if (annotation.isCallOutShowed()) {

                double lat = annotation.getLatLng().getLatitude();
                double lng = annotation.getLatLng().getLongitude();
                String title = annotation.getTitle();
                String subTitle = annotation.getSubTitle();

                MapPinColor mapPinColor = annotation.getPinColor();

                // Only the three listed colours produce a marker; any other enum value falls
                // through the switch without adding one.
                switch (mapPinColor) {
                    case RED:
                        _iMap.addMapMarker(lat, lng, title, subTitle, MapPinColor.RED);
                        break;
                    case VIOLET:
                        _iMap.addMapMarker(lat, lng, title, subTitle, MapPinColor.VIOLET);
                        break;
                    case GREEN:
                        _iMap.addMapMarker(lat, lng, title, subTitle, MapPinColor.GREEN);
                        break;
                }

            }
        }
    }

    /**
     * Build the toolbar
     *
     */
    private void buildToolBar() {

        // Build the button to display the arrowPopup
        _toolBarButton = new ImageView(getContext());
        _toolBarButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        // Build the arrowPopup
        _toolBarItemPopup = new ArrowPopup(getContext(), _deviceSize.x);
        // Build the layout who contain the items (GeoLocalisation button, Map type buttons...)
        _toolBarItemsLinearLayout = new LinearLayout(getContext());
        _toolBarItemsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Items are later added with zero width and weight 1 against this layout.
        _toolBarItemsLinearLayout.setWeightSum(1);
        // Add the layout in the arrowPopup
        _toolBarItemPopup.setContentView(_toolBarItemsLinearLayout);

        // Set the onClick Listener to call the arrowPopup
        _toolBarButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is anchored to the toolbar button so it opens next to it.
                _toolBarItemPopup.show(_toolBarButton);
            }
        });

        // 50dp square at the top-left corner with a 3dp margin; the full-screen and quit buttons
        // are placed below it with larger top margins.
        FrameLayout.LayoutParams layoutToolBarButton = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // margin
        layoutToolBarButton.setMargins(Pixels.convertDipsToPixels(3), Pixels.convertDipsToPixels(3), 0, 0);
        layoutToolBarButton.width = Pixels.convertDipsToPixels(50);
        layoutToolBarButton.height = Pixels.convertDipsToPixels(50);

        _toolBarButton.setLayoutParams(layoutToolBarButton);

        // Build toolbar items
        _geolocalisation = new Button(getContext());
        // All six buttons are created up front even if the description uses none of them, so
        // initToolBar and the camera listener can refer to them safely.
        _goToOrigin = new Button(getContext());
        _mapTypeStandard = new Button(getContext());
        _mapTypeSatellite = new Button(getContext());
        _mapTypeHybrid = new Button(getContext());
        _mapTypeTerrain = new Button(getContext());
    }

    /**
     * Init the toolbar
     */
    public void initToolBar() {

        // (re)Init layout where the items are added
        _toolBarItemsLinearLayout.removeAllViews();

        // Init toolBarButton
        if (_layoutElementDescription.getToolBarImageButton() != null && _layoutElementDescription.getToolBarImageButton().getFileSource() != null) {
            // The custom image is decoded from the description's file; without one, initToolBar
            // sets no image on the button.
            Bitmap btnImage = BitmapFactory.decodeFile(_layoutElementDescription.getToolBarImageButton().getFileSource().getAbsoluteFilePath());
            _toolBarButton.setImageBitmap(btnImage);
        }

        // 300dp is used only when the item list is empty; otherwise the screen width is split with
        // integer division, e.g. 1080 px and 4 items gives 270 px, and 7 items gives 154 px. The
        // count includes items that are not added later (geolocation without permission, or hybrid
        // and terrain hidden under Amazon).
        int widthBtn = Pixels.convertDipsToPixels(300);

        if (_layoutElementDescription.getToolBarItems().size() > 0) {
            widthBtn = Math.round(_deviceSize.x / _layoutElementDescription.getToolBarItems().size());
        }

        // Init Geolocalisation button
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.GEOLOCALISATION) && _hasOptionnelPermission) {

            // Starts disabled with the waiting label until the location listener in initMap gets a
            // fix; because onConfigurationChanged calls this method, a rotation returns the button
            // to this waiting state.
            _geolocalisation.setEnabled(false);
            _geolocalisation.setEllipsize(TruncateAt.END);
            _geolocalisation.setText(R.string.afdpreaderengine_lemap_btn_geolocalisation_waiting);
            _geolocalisation.setMaxWidth(widthBtn);
            _geolocalisation.setSingleLine();
            _geolocalisation.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup is closed first, then the map recentres on the user's position.
                    _toolBarItemPopup.dismiss();
                    _iMap.goToMyLocation();
                }
            });
            // Zero width with weight 1 lets the visible items share the popup width equally; the
            // order of these blocks sets left-to-right order: geolocation, origin, standard,
            // satellite, hybrid, terrain.
            _toolBarItemsLinearLayout.addView(_geolocalisation, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        }

        // Init Go to origine Button
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.GO_TO_ORIGIN)) {
            // Its enabled state is not set here; the camera listener in initMap turns it on and
            // off depending on distance from the start position.
            _goToOrigin.setText(R.string.afdpreaderengine_lemap_btn_go_to_origine);
            _goToOrigin.setMaxWidth(widthBtn);
            _goToOrigin.setEllipsize(TruncateAt.END);
            _goToOrigin.setSingleLine();
            _goToOrigin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Move camera smoothly to origin
                    _iMap.animateCameraTo(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(),
                            _layoutElementDescription.getStartPosition().getLatLng().getLongitude(), _layoutElementDescription.getStartPosition().getZoom());
                    // Remove toolbar
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_goToOrigin, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        // Init map type buttons
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.STANDARD)) {
            _mapTypeStandard.setText(R.string.afdpreaderengine_lemap_btn_maptype_standard);
            _mapTypeStandard.setMaxWidth(widthBtn);
            _mapTypeStandard.setEllipsize(TruncateAt.END);
            _mapTypeStandard.setSingleLine();

            _mapTypeStandard.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the live map type changes; the description keeps its own type, which
                    // initMap applies.
                    _iMap.changeMapType(LEMapType.STANDARD);
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_mapTypeStandard, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.SATELLITE)) {
            _mapTypeSatellite.setText(R.string.afdpreaderengine_lemap_btn_maptype_satellite);
            _mapTypeSatellite.setMaxWidth(widthBtn);
            _mapTypeSatellite.setEllipsize(TruncateAt.END);
            _mapTypeSatellite.setSingleLine();

            _mapTypeSatellite.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    _iMap.changeMapType(LEMapType.SATELLITE);
                    _toolBarItemPopup.dismiss();
                }
            });

            _toolBarItemsLinearLayout.addView(_mapTypeSatellite, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.HYBRID)) {
            _mapTypeHybrid.setText(R.string.afdpreaderengine_lemap_btn_maptype_hybrid);
            _mapTypeHybrid.setMaxWidth(widthBtn);
            _mapTypeHybrid.setEllipsize(TruncateAt.END);
            _mapTypeHybrid.setSingleLine();

            _mapTypeHybrid.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    _iMap.changeMapType(LEMapType.HYBRID);
                    _toolBarItemPopup.dismiss();
                }
            });

            // With Amazon Maps, the hybrid button is only shown when there is no satellite button
            if (!_amazonMapsAvailable || (_amazonMapsAvailable && !_layoutElementDescription.getToolBarItems().contains(LEMapItems.SATELLITE))) {
                // Example under Amazon: with SATELLITE and HYBRID configured, only satellite is
                // shown; on Google every configured map type gets a button.
                _toolBarItemsLinearLayout.addView(_mapTypeHybrid, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        if (_layoutElementDescription.getToolBarItems().contains(LEMapItems.TERRAIN)) {
            _mapTypeTerrain.setText(R.string.afdpreaderengine_lemap_btn_maptype_terrain);
            _mapTypeTerrain.setMaxWidth(widthBtn);
            _mapTypeTerrain.setEllipsize(TruncateAt.END);
            _mapTypeTerrain.setSingleLine();

            _mapTypeTerrain.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    _iMap.changeMapType(LEMapType.TERRAIN);
                    _toolBarItemPopup.dismiss();
                }
            });

            // With Amazon Maps, the terrain button is only shown when there is neither a satellite nor a hybrid button
            if (!_amazonMapsAvailable
                    || (_amazonMapsAvailable && !_layoutElementDescription.getToolBarItems().contains(LEMapItems.SATELLITE) && !_layoutElementDescription
                    .getToolBarItems().contains(LEMapItems.HYBRID))) {
                // Example under Amazon: with HYBRID and TERRAIN configured, only hybrid is shown,
                // and with SATELLITE and TERRAIN only satellite; terrain appears only when it is
                // the sole imagery choice.
                _toolBarItemsLinearLayout.addView(_mapTypeTerrain, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }

        }
    }

    /**
     * Build Fullscreen button
     */
    private void buildFullScreenButton() {
        // Full Screen Button
        _fullScreenButton = new ImageView(getContext());
        _fullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        // The Amazon variant is a 50dp square at the bottom-right of the placeholder; the Google
        // variant sits under the toolbar button, whose 3dp margin plus 50dp height ends at 53dp,
        // so a 56dp top margin leaves a 3dp gap.
        if (_amazonMapsAvailable) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(50), Pixels.convertDipsToPixels(50), Gravity.BOTTOM
                    | Gravity.RIGHT);

            _fullScreenButton.setLayoutParams(flp);
        }
        else {
            FrameLayout.LayoutParams layoutFullScreenButton = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
            layoutFullScreenButton.width = Pixels.convertDipsToPixels(50);
            layoutFullScreenButton.height = Pixels.convertDipsToPixels(50);
            // margin
            layoutFullScreenButton.setMargins(Pixels.convertDipsToPixels(3), Pixels.convertDipsToPixels(56), 0, 0);

            _fullScreenButton.setLayoutParams(layoutFullScreenButton);
        }
    }

    /**
     * Init the fullscreen button
     */
    private void initFullScreenButton() {
        // Init Fullscreen Button
        Bitmap btnImageFullScreen;

        // Under Amazon the built-in drawable is always used; otherwise the description's image is
        // used only when both the image and its file source are present.
        if (_amazonMapsAvailable || _layoutElementDescription.getImageButtonFullScreen() == null
                || _layoutElementDescription.getImageButtonFullScreen().getFileSource() == null) {
            btnImageFullScreen = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_fullscreen_btn);
        }
        else {
            btnImageFullScreen = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonFullScreen().getFileSource().getAbsoluteFilePath());
        }
        _fullScreenButton.setImageBitmap(btnImageFullScreen);
        _fullScreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // startFullscreen picks the Google or Amazon full-screen activity from the
                // availability flags.
                startFullscreen();
            }
        });
    }

    /**
     * Build the quit fullscreen Button
     */
    private void buildQuitFullScreenButton() {
        // exit Fullscreen Button
        _quitFullScreenButton = new ImageView(getContext());
        _quitFullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

        FrameLayout.LayoutParams layoutQuitFullScreenButton = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        // margin
        layoutQuitFullScreenButton.setMargins(Pixels.convertDipsToPixels(3), Pixels.convertDipsToPixels(50), 0, 0);
        layoutQuitFullScreenButton.width = Pixels.convertDipsToPixels(50);
        layoutQuitFullScreenButton.height = Pixels.convertDipsToPixels(50);

        // Positioned in the same column as the full-screen button; onStart adds only one of the
        // two, depending on the full-screen flag.
        _quitFullScreenButton.setLayoutParams(layoutQuitFullScreenButton);
    }

    /**
     * Init the quit fullscreen button
     */
    private void initQuitFullScreenButton() {
        // Init exit FullscreenButton
        Bitmap btnImageQuitFullScreen;

        // Same rule as the full-screen button: the built-in drawable under Amazon or when no
        // custom image with a file source is given.
        if (_amazonMapsAvailable || _layoutElementDescription.getImageButtonQuitFullScreen() == null
                || _layoutElementDescription.getImageButtonQuitFullScreen().getFileSource() == null) {
            btnImageQuitFullScreen = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_fullscreen_btn);
        }
        else {
            btnImageQuitFullScreen = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonQuitFullScreen().getFileSource().getAbsoluteFilePath());
        }
        _quitFullScreenButton.setImageBitmap(btnImageQuitFullScreen);
    }

    // LIFE CYCLE METHODS -----------------------------------------------------------------
    @Override
    public void onPreload() {

        // In full-screen the map is created from the bundle given to setBundle; the embedded map
        // is created inside a block posted to the UI handler.
        if (_googlePlayServiceAvailable) {

            if (_isFullScreenEnabled) {
                // Create the map
                _iMap.onCreate(_bundle);

                initMap();
            }
            else {
                // Create the map on the UI thread, with a bundle stored in the activity intent
                SafeHandler.getInstance().postAndWait(new Runnable() {

                    @Override
                    public void run() {
                        // The cast needs the context to be an Activity. The map bundle is looked
                        // up in the activity intent under the key "GOOGLEMAPS", and it is created
                        // and stored there when it is absent.
                        Bundle mapsBundle = ((Activity) getContext()).getIntent().getBundleExtra("GOOGLEMAPS");
                        if (mapsBundle == null) {
                            mapsBundle = new Bundle();
                            ((Activity) getContext()).getIntent().putExtra("GOOGLEMAPS", mapsBundle);
                        }

                        // Create the map
                        _iMap.onCreate(mapsBundle);

                        initMap();
                    }
                });
            }
        }
        else if (_amazonMapsAvailable && _isFullScreenEnabled) {
            // Create the map
            buildAmazonMapView();

            // The Amazon view is created only now, because it is only used in full-screen mode.
            initMap();
        }
        else {
            // the fake map layout is added in the start method
            buildFakeMap();
        }

        // Toolbar and button setup are grouped so they run on the UI thread, and the Loaded state
        // is set only after all three init steps.
        Runnable uiStuff = new Runnable() {

            @Override
            public void run() {
                initToolBar();
                initFullScreenButton();
                initQuitFullScreenButton();
                setLoadContentState(LoadState.Loaded);
            }
        };

        // Runs inline on the main thread; otherwise it is queued with View.post, so onPreload can
        // return before the state becomes Loaded.
        if (Looper.getMainLooper() == Looper.myLooper()) { // Already on the UI thread
            uiStuff.run();
        }
        else {
            post(uiStuff);
        }
    }

    /**
     * Nothing to do here; onPreload already builds and configures everything.
     */
    @Override
    public void onLoad() {

    }

    @Override
    public void onActivityResume() {
        // Only acts when a map view exists; tracking that onActivityPause switched off is switched
        // back on if location is permitted.
        super.onActivityResume();
        if (_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled)) {

            // Resume the map.
            this._iMap.onResume();

            // Reset the geolocalisation
            if (_hasOptionnelPermission && !_iMap.isGeolocEnabled()) {
                _iMap.setGeolocalisation(true, false);
            }
        }
    }

    @Override
    public void onActivityPause() {
        // Pausing the map also stops location tracking, so no fixes arrive while the activity is
        // paused.
        super.onActivityPause();
        if (_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled)) {
            // Pause the map.
            _iMap.onPause();

            // Reset the geolocalisation
            if (_hasOptionnelPermission && _iMap.isGeolocEnabled()) {
                _iMap.setGeolocalisation(false, false);
            }
        }
    }

    @Override
    public void onStart() {

        // The order of addView sets drawing order: the map view is at the bottom, and the toolbar
        // button and the full-screen or quit button are drawn above it. onUnload removes all of
        // these, so a later onStart attaches them again.
        if (_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled)) {
            addView(_iMap.getView());
            addView(_toolBarButton);
            if (_isFullScreenEnabled) {
                addView(_quitFullScreenButton);
            }
            else {
                // The embedded map is resumed here; in full-screen mode the resume comes from
                // onActivityResume instead.
                addView(_fullScreenButton);
                // Resume the map
                _iMap.onResume();
            }

            // Reset the geolocalisation
            if (_hasOptionnelPermission && !_iMap.isGeolocEnabled()) {
                _iMap.setGeolocalisation(true, false);
            }
        }
        else {
            // The placeholder is built in onPreload, so onPreload must run before onStart.
            addView(_fakeMapLayout);
        }
    }

    @Override
    public void onPause() {
        // Pause the map.
        if (_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled)) {
            // Same steps as onActivityPause, but for the element's own pause rather than the
            // activity's.
            _iMap.onPause();

            // Reset the geolocalisation
            if (_hasOptionnelPermission && _iMap.isGeolocEnabled()) {
                _iMap.setGeolocalisation(false, false);
            }
        }
    }

    @Override
    public void onUnload() {
        // Pause the map.
        if (_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled)) {
            // The map is only paused, not destroyed, and views are removed on every path, so a
            // later onStart can attach them again.
            _iMap.onPause();
            _toolBarItemPopup.dismiss();
        }

        removeAllViews();
    }

    @Override
    public void onDestroy() {
        // Destroy the map.
        if (_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled)) {
            // The popup is dismissed before the map is destroyed.
            _toolBarItemPopup.dismiss();
            _iMap.onDestroy();
        }
    }

    // METHODS -----------------------------------------------------------------------------------------------

    /**
     * SUPERWELL METHODS
     */
    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // Returns the same listener instance created with this element.
        return _gestureDetector;
    }

    @Override
    public void startFullscreen() {

        // The Google activity also gets the current camera position, while the Amazon activity
        // gets only the description. If neither backend is available, no activity starts, but the
        // event and the transition below still run.
        if (_googlePlayServiceAvailable) {
            // Create and start the activity fullscreen
            Intent i = new Intent(getContext(), LEMapFullScreenActivity.class);
            i.putExtra("ExtraDescription", _layoutElementDescription);
            i.putExtra("ExtraCameraPosition", _iMap.getCameraPosition());
            ((Activity) getContext()).startActivityForResult(i, LEMapFullScreenActivity.REQUEST_CODE_LEMAP);
        }
        else if (_amazonMapsAvailable) {
            // Create and start the activity fullscreen
            Intent i = new Intent(getContext(), LEMapFullScreenAmazonActivity.class);
            i.putExtra("ExtraDescription", _layoutElementDescription);
            ((Activity) getContext()).startActivityForResult(i, LEMapFullScreenAmazonActivity.REQUEST_CODE_LEMAP);
        }

        // The fullscreen event is sent only when the context is the reader context; the transition
        // call below still casts the context to Activity.
        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_FULLSCREENED, (getLayoutElementDescription()));
        }

        ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * go to a specific location
     *
     * @param latitude
     * @param longitude
     * @param zoom
     * @param mapType
     */
    public void goToLocation(double latitude, double longitude, float zoom, LEMapType mapType) {
        // Jumps without animation, unlike the go-to-origin button, which uses animateCameraTo.
        _iMap.moveCameraTo(latitude, longitude, zoom);
        _iMap.changeMapType(mapType);
    }

    /**
     * return the quitFullScreenButton object
     *
     * @return
     */
    public ImageView getQuitFullScreenButton() {
        // Lets the full-screen host reach the exit button so it can attach its own handler.
        return _quitFullScreenButton;
    }

    /**
     * Get the camera position
     *
     * @return MapCameraPosition - the position of the map
     */
    public MapCameraPosition getCameraPosition() {
        // Needs a map view to exist; on the placeholder path _iMap is never created.
        return _iMap.getCameraPosition();
    }


    /**
     * Set to true if the map is in fullscreen Mode
     *
     * @param isFullScreenEnabled
     */
    public void setFullScreenEnable(boolean isFullScreenEnabled) {
        // Read by onPreload and by the lifecycle guards; it must be set before onPreload so that
        // the right map is created.
        this._isFullScreenEnabled = isFullScreenEnabled;
    }

    /**
     * set the bundle to restore the map in full screen mode
     *
     * @param bundle
     */
    public void setBundle(Bundle bundle) {
        // Used only by onPreload's full-screen branch, as the state passed to the map's onCreate.
        this._bundle = bundle;
    }


    /**
     * On spread change, move the mapview
     *
     * @param mapCamPos
     */
    public void updateMap(MapCameraPosition mapCamPos) {
        // change the maptype
        _iMap.changeMapType(mapCamPos.getMapType());

        // change zoom and position
        _iMap.moveCameraTo(mapCamPos.getLat(), mapCamPos.getLng(), mapCamPos.getZoom());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The call to the parent handler is followed by a size refresh, so the rebuilt toolbar
        // splits the new screen width.
        super.onConfigurationChanged(newConfig);
        _deviceSize = DeviceUtils.getDisplaySize(getContext());

        // The placeholder has no toolbar attached, so there is nothing to rebuild.
        if (!(_googlePlayServiceAvailable || (_amazonMapsAvailable && _isFullScreenEnabled))) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // The toolbar button is removed and added back around the rebuild, which places it on
            // top of the other children again; both orientation branches do the same steps in a
            // slightly different order.
            this.removeView(_toolBarButton);
            _toolBarItemsLinearLayout.removeAllViews();
            initToolBar();
            this.addView(_toolBarButton);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            _toolBarItemsLinearLayout.removeAllViews();

            this.removeView(_toolBarButton);
            initToolBar();
            this.addView(_toolBarButton);

        }
    }

    // ACCESSORS ---------------------------------------------------------
    /**
     * return true is google Play Service available
     *
     * @return
     */
    public boolean isGooglePlayServiceAvailable() {
        return _googlePlayServiceAvailable;
    }

    /**
     * return true if amazon Maps available
     *
     * @return
     */
    public boolean isAmazonMapsAvailable() {
        return _amazonMapsAvailable;
    }

    /**
     * Check whether the manifest has a given permission or not
     *
     * @param permission the permission to check
     * @return true if the manifest has the permission
     */
    private boolean checkIfManifestHasPermission(String permission) {
        // checkCallingOrSelfPermission reports whether the permission is granted to this process
        // or its caller, which is what every availability flag above relies on.
        int res = getContext().checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Check if OpenGL ES 2.0 is supported on device.
     *
     * @return true, if successful
     */

    private boolean detectOpenGLES20() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0, and 3.0 (0x30000) also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }

}
