/*
 * Shows one picture full screen as a page of the picture pager, loading it into a drawee view
 * sized to the pager container. onCreate reads the picture id from the arguments, and onCreateView
 * records the container size and finds the views. onActivityCreated then loads the picture at once
 * when online. When offline it shows a no-connection panel and snackbar and registers a network
 * receiver that retries the load when connectivity returns. The controller listener hides the
 * spinner, marks the image loaded and unregisters the receiver once the final image is set;
 * onPause unregisters it too.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.view.SKSnackbar;
import com.ralvavan.utils.Internet;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class FullScreenPictureItemFragment extends Fragment {
    private static final int DEFAULT_MARGIN = 20;
    private String _pictureId;
    private CacheSimpleDraweeView _cover;
    private View _loadingIndicator;
    private View _noContentView;
    private ControllerListener<ImageInfo> _controllerListener;
    /**
     * Set only by the controller listener when the final image is set; it stops the network
     * receiver from starting another load after the picture is already shown.
     */
    private boolean _imageLoaded;
    private Snackbar _snackbar;
    private SKNetworkBroadcastReceiver _broadcastReceiver;
    private int _width;
    private int _height;

    /**
     * Arguments are attached only for a non-empty id; otherwise the fragment has no arguments,
     * _pictureId stays null, and onActivityCreated just hides the spinner without loading
     * anything.
     */
    public static FullScreenPictureItemFragment newInstance(String currentPictureId) {
        FullScreenPictureItemFragment fragment = new FullScreenPictureItemFragment();
        if (!TextUtils.isEmpty(currentPictureId)) {
            Bundle args = new Bundle();
            args.putString(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID, currentPictureId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID)) {
                _pictureId = args.getString(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container's measured size at this point becomes the requested picture size in
        // loadPicture, so it is captured before inflating the page layout.
        _width = container.getMeasuredWidth();
        _height = container.getMeasuredHeight();
        View rootView = inflater.inflate(R.layout.fragment_full_screen_picture_item, container, false);
        _cover = (CacheSimpleDraweeView) rootView.findViewById(R.id.picture);
        _loadingIndicator = rootView.findViewById(R.id.loading_indicator);
        _noContentView = rootView.findViewById(R.id.no_content_view);
        // The no-content panel starts hidden; only the offline branch of onActivityCreated shows
        // it, and showProgressBar hides it again.
        _noContentView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!TextUtils.isEmpty(_pictureId)) {
            if (!Internet.checkInternetConnection(getContext())) {
                _loadingIndicator.setVisibility(View.GONE);
                ImageView icon = (ImageView) getView().findViewById(R.id.no_content_icon);
                TextView text = (TextView) getView().findViewById(R.id.no_content_text);
                icon.setImageResource(R.drawable.no_connexion);
                text.setText(R.string.afsmt_empty_content_caused_by_connection);
                _noContentView.setVisibility(View.VISIBLE);

                //display network not enabled message
                _snackbar = SKSnackbar.makeNoInternetSnackBar(getView(), null);
                _snackbar.show();

                // The callback runs on every connectivity change until the receiver is
                // unregistered, but reloads only while no final image has been set and the network
                // is up.
                _broadcastReceiver = new SKNetworkBroadcastReceiver(getContext()) {
                    @Override
                    public void onConnectivityChange(Context context, boolean isNetworkAvailable) {
                        if ((!_imageLoaded) && (isNetworkAvailable)) {
                            // The listener must be created before loadPicture, because loadPicture
                            // attaches whatever _controllerListener holds to the view.
                            showProgressBar();
                            createCoverControllerListener();
                            loadPicture();
                            setupTransition();
                        }
                    }

                    @Override
                    public View getContainer() {
                        return null;
                    }
                };
                _broadcastReceiver.register();
            } else {
                createCoverControllerListener();
                loadPicture();
                setupTransition();
            }
        } else {
            // With no picture id there is nothing to load, so only the spinner is hidden.
            _loadingIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        unregisterReceiver();

        super.onPause();
    }

    private void createCoverControllerListener() {
        // A new listener is built for each load attempt, and its onFinalImageSet ends the offline
        // retry cycle.
        _controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                _loadingIndicator.setVisibility(View.GONE);
                _imageLoaded = true;

                unregisterReceiver();
            }
        };
    }

    private void loadPicture() {
        // Clears the no-internet snackbar shown by the offline branch when a retry starts; on a
        // first online load it is still null.
        if (_snackbar != null) {
            _snackbar.dismiss();
        }

        Point coverSize = new Point(_width, _height);
        // Uses FIT scaling with the container size; the result carries both a cached URL and a
        // requested URL, and both are handed to the view.
        CoverURL coverURL = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getActivity(), _pictureId, coverSize, Kyashu.ScaleType.FIT);
        _cover.setControllerListener(_controllerListener);
        _cover.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }

    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name is the picture id, the same id the activity passes when
            // postponing its shared-element enter transition, so the page for that id is the one
            // that matches.
            _cover.setTransitionName(_pictureId);
            TransitionUtils.startPostponedTransitionOnViewAvailable(_cover);
        }
    }

    private void showProgressBar() {
        _noContentView.setVisibility(View.GONE);
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * This can run twice, from onFinalImageSet and again from onPause, so the
     * IllegalArgumentException raised for a receiver that is not attached is swallowed.
     */
    private void unregisterReceiver() {
        try {
            if (_broadcastReceiver != null) {
                _broadcastReceiver.unregister();
            }
        } catch (IllegalArgumentException e) {
            //not attached
        }
    }
}
