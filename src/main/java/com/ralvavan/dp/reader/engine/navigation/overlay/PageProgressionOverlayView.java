/*
 * Dims a page and shows a download progress bar or a no-connection icon until the page is usable,
 * then clears itself. updateUI, reached directly or through setModel, picks a state from the
 * page's status and binds property listeners on that status. Those listeners, a connectivity
 * listener held only while the view is attached to a window, and a delayed runnable on _handler
 * all end in showView or hideView.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.connection.ConnectivityListener.OnConnectivityChangedListener;
import com.ralvavan.utils.widgets.spinner.CycleProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@SuppressLint("ViewConstructor")
public class PageProgressionOverlayView extends FrameLayout
{

    /**
     * Page whose status holds the bound listeners; null until updateUI gets one, and replacing it
     * without unbinding strands the listeners on the old status.
     */
    private Page _model;

    private CycleProgressBar _resourcesProgressBar;
    private ImageView _noConnectionImageView;

    /**
     * Posts the timeout hide; removing the runnable before each post keeps at most one such hide
     * pending.
     */
    private Handler _handler;

    /**
     * When false, a page whose resources are already available is cleared at once instead of
     * waiting for its layout elements.
     */
    private boolean _shouldShowProgress;

    public PageProgressionOverlayView(Context context)
    {
        super(context);
        _handler = SafeHandler.getInstance().createHandler();
        _shouldShowProgress = true;
        buildUI();
    }

    public PageProgressionOverlayView(Context context, boolean shouldShowProgress)
    {
        super(context);
        _handler = SafeHandler.getInstance().createHandler();
        _shouldShowProgress = shouldShowProgress;
        buildUI();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Connectivity changes are followed only while the view sits in a window;
        // onDetachedFromWindow removes this same listener instance.
        DispatchListenersManager.getInstance().addListener(ConnectivityListener.OnConnectivityChangedListener.class,
                _connectionListener);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        DispatchListenersManager.getInstance().removeListener(ConnectivityListener.OnConnectivityChangedListener.class,
                _connectionListener);
    }

    private void buildUI()
    {
        // Black at alpha 100 of 255 dims the page until hideView clears it.
        setBackgroundColor(Color.argb(100, 0, 0, 0));

        _resourcesProgressBar = new CycleProgressBar(getContext());
        // Bar and icon share one centred 45 dp square; showView decides which of the two is
        // visible.
        FrameLayout.LayoutParams progreesbarLayoutParams = new FrameLayout.LayoutParams(
                Pixels.convertDipsToPixels(45), Pixels.convertDipsToPixels(45), Gravity.CENTER);
        _resourcesProgressBar.setLayoutParams(progreesbarLayoutParams);

        _noConnectionImageView = new ImageView(getContext());
        FrameLayout.LayoutParams progreesbarLayoutParamsImage = new FrameLayout.LayoutParams(
                Pixels.convertDipsToPixels(45), Pixels.convertDipsToPixels(45), Gravity.CENTER);
        _noConnectionImageView.setLayoutParams(progreesbarLayoutParamsImage);
        _noConnectionImageView.setVisibility(View.GONE);
        _noConnectionImageView.setImageResource(R.drawable.afdpreaderengine_no_connection);

        addView(_resourcesProgressBar);
        addView(_noConnectionImageView);
    }

    private boolean isConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself both available and connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    PropertyChangeListener _leLoadedListener = new PropertyChangeListener()
    {
        @SuppressLint("NewApi")
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            int nbElt = (Integer) event.getNewValue();
            // The float cast avoids integer division, which would give 0 until every element had
            // loaded. Example: 9 of 10 elements gives 0.9, above 0.80, so the view hides; 8 of 10
            // gives exactly 0.8 and keeps waiting.
            float percent = (nbElt / ((float) _model.getLayoutElements().size() * 1.0f));
            // Hide the overlay once most layout elements have been loaded
            if (percent > 0.80)
            {
                hideView();
                _model.getStatus().removePropertyChangeListener(this);
            }
        }
    };

    PropertyChangeListener _resourcesProgressListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            int progress = (Integer) event.getNewValue();
            // The first progress event moves the bar from indeterminate spinning to a fixed value,
            // and it stays determinate until resetProgressBar.
            _resourcesProgressBar.setIndeterminateEnabled(false);
            _resourcesProgressBar.setProgress(progress);
        }
    };

    PropertyChangeListener _resourcesAvailableListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            boolean isAvailable = (Boolean) event.getNewValue();
            // A false value shows the overlay again, as the bar or the no-connection icon
            // depending on the network.
            if (isAvailable)
            {
                hideView();
            }
            else
            {
                showView();
            }
        }
    };

    private OnConnectivityChangedListener _connectionListener = new OnConnectivityChangedListener()
    {
        @Override
        public void onConnectivityChanged(boolean isConnected)
        {
            if (_model != null)
            {
                // Show or hide follows the page's resource state; showView then queries the
                // network itself to pick bar or icon, so regaining a connection swaps the icon
                // back to the bar.
                if (!_model.getStatus().isResourcesAvailable())
                {
                    showView();
                }
                else
                {
                    hideView();
                }
            }
        }
    };

    /**
     * Which listeners are added depends on resource availability now; unbind removes them all,
     * whatever the availability has become since.
     */
    public void bindPagePropertiesListener()
    {
        if (_model != null && _model.getStatus() != null)
        {
            if (!_model.getStatus().isResourcesAvailable())
            {
                // Pending resources: progress events drive the bar and availability events toggle
                // the overlay.
                _model.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESPROGRESS.toString(),
                        _resourcesProgressListener);
                _model.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(),
                        _resourcesAvailableListener);
            }
            else
            {
                // Resources present: only the loaded-element count matters, and _leLoadedListener
                // hides the overlay past 80 percent.
                _model.getStatus()
                        .addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), _leLoadedListener);
            }
        }
    }

    public void unbindPagePropertiesListener()
    {
        if (_model != null && _model.getStatus() != null)
        {
            // All three are removed whichever branch bound them, so this can run before a rebind
            // without knowing the earlier state.
            _model.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESPROGRESS.toString(),
                    _resourcesProgressListener);
            _model.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(),
                    _resourcesAvailableListener);
            _model.getStatus().removePropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(),
                    _leLoadedListener);
        }
    }

    @SuppressLint("NewApi")
    private void hideView()
    {
        // Only visibility and background change; the model, bound listeners and any pending hide
        // stay as they are.
        _resourcesProgressBar.setVisibility(View.GONE);
        _noConnectionImageView.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint("NewApi")
    private void showView()
    {
        // Connected shows the bar. Offline with resources missing shows the icon instead. Offline
        // with resources present, or with no model, still shows the bar.
        if (isConnected())
        {
            _resourcesProgressBar.setVisibility(View.VISIBLE);
            _noConnectionImageView.setVisibility(View.GONE);
        }
        else
        {
            if (_model != null && !_model.getStatus().isResourcesAvailable())
            {
                _resourcesProgressBar.setVisibility(View.GONE);
                _noConnectionImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                _resourcesProgressBar.setVisibility(View.VISIBLE);
                _noConnectionImageView.setVisibility(View.GONE);
            }
        }
        setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    public void updateUI(Page model)
    {
        _model = model;
        if (_model != null && !_model.getStatus().isResourcesAvailable())
        {

            // A positive stored progress is applied right away, so a page that was already
            // downloading shows its value instead of spinning; zero leaves the bar as it is.
            if (_model.getStatus().getResourcesProgress() > 0)
            {
                _resourcesProgressBar.setIndeterminateEnabled(false);
                _resourcesProgressBar.setProgress(_model.getStatus().getResourcesProgress());
            }
            showView();
            bindPagePropertiesListener();
        }
        else if (_model != null && _model.getStatus().isResourcesAvailable() && (_shouldShowProgress))
        {

            if (_model.getLayoutElements().size() > 0)
            {
                // The bar returns to spinning before being shown; the earlier hide post is
                // cancelled so a previous page's timer cannot clear this page early, and the
                // element listener may still hide it before the timeout.
                resetProgressBar();
                showView();
                _handler.removeCallbacks(_hideViewRunnable);
                _handler.postDelayed(_hideViewRunnable, _model.getReaderSettings().getGlassPanTimeOut());
                bindPagePropertiesListener();
            }
            else
            {
                // A page with no layout elements is cleared at once, since the element listener
                // could never fire.
                hideView();
            }
        }
        else
        {
            hideView();
        }
    }

    protected Runnable _hideViewRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hideView();
        }
    };

    public void resetProgressBar()
    {
        // Zero progress and indeterminate mode keep the next page from showing the previous page's
        // value.
        if (_resourcesProgressBar != null)
        {
            _resourcesProgressBar.setProgress(0);
            _resourcesProgressBar.setIndeterminateEnabled(true);
        }
    }

    public void setModel(Page model)
    {
        // A null model is ignored, leaving the current page and its listeners in place. Unbinding
        // must come before updateUI, since it works on _model and updateUI replaces that field.
        if (model != null)
        {
            resetProgressBar();
            unbindPagePropertiesListener();
            updateUI(model);
        }
    }

    public void removeIndeterminateState()
    {
        _resourcesProgressBar.removeIndeterminateState();
    }
}
