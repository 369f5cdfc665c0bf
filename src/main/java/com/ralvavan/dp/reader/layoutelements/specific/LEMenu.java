/*
 * Implements a tappable menu element: a blot image drawn inside the element, and a Dialog popup
 * with two buttons that send a go-to-root-summary action and a go-to-kiosk action. The constructor
 * builds the blot view, the popup contents and the event-well listener; the Dialog itself is
 * created later on _handler. onPreload creates one BitmapWrapper per image and picks the popup's
 * look from the description type: JL uses a background bitmap, while other types use a tinted
 * rounded-rect drawable plus a close icon. The element reports Loading from onPreload and switches
 * to Loaded once every wrapper for its type has decoded. LEMenuEventWellListener opens the popup
 * on a confirmed tap.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;

public class LEMenu extends LayoutElement<LEMenuDescription> implements BitmapWrapper.BitmapWrapperListener
{

    /**
     * Margin in dips between the close icon and the popup's top and right edges; used only for
     * non-JL types.
     */
    private static final int CLOSE_PADDING_DIPS = 6;

    private BitmapWrapper _colecBitmapWrapper;

    private BitmapWrapper _summaryBitmapWrapper;

    private BitmapWrapper _blotBitmapWrapper;
    
    private BitmapWrapper _popupBackgroundBitmapWrapper;

    /**
     * Created in the constructor and returned by getEventWellListener; it calls showPopup on a
     * confirmed single tap.
     */
    private LEMenuEventWellListener _eventWell;
    
    private ImageView _colecImageView;
    
    private ImageView _summaryImageView;
    
    private ImageView _closeImageView;

    private ImageView _blotImageView;

    private FrameLayout _popupContents;
    
    private LinearLayout _popupButtonsContents;
    
    private Dialog _popup;

    /**
     * Created only for non-JL types and null for JL, so every lifecycle method checks the type
     * before touching it.
     */
    private BitmapWrapper _closeImageWrapper;
    
    public LEMenu(Context context)
    {
        super(context);
        _eventWell = new LEMenuEventWellListener(this);
        buildUI();
        buildPopup();
    }

    private void buildUI()
    {
        // The blot stays GONE until its bitmap decodes (see onBlotDecoded). FIT_XY lets
        // setFactorScale stretch it to the scaled bitmap size.
        _blotImageView = new ImageView(getContext());
        _blotImageView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        _blotImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        _blotImageView.setVisibility(View.GONE);
        addView(_blotImageView);
    }
    
    private void buildPopup()
    {
        _popupContents = new FrameLayout(getContext());
        
        _popupButtonsContents = new LinearLayout(getContext());
        FrameLayout.LayoutParams lpButtonsContents = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        lpButtonsContents.gravity = android.view.Gravity.CENTER;
        _popupButtonsContents.setLayoutParams(lpButtonsContents);

        LinearLayout.LayoutParams lpButtons = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        _summaryImageView = new ImageView(getContext());
        _summaryImageView.setLayoutParams(lpButtons);
        // Each button sends its action first and then dismisses the popup.
        _summaryImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotoSummary();
                _popup.dismiss();
            }
        });

        _colecImageView = new ImageView(getContext());
        _colecImageView.setLayoutParams(lpButtons);
        _colecImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotoCollec();
                _popup.dismiss();
            }
        });
        
        // The close icon and the button row have no click listeners of their own, so taps on them
        // fall through to this frame and dismiss the popup.
        _popupContents.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _popup.dismiss();
            }
        });
        
        _popupButtonsContents.addView(_summaryImageView);
        _popupButtonsContents.addView(_colecImageView);
        
        _popupContents.addView(_popupButtonsContents);
        
        // The Dialog is built in a posted Runnable, not inline. Until that Runnable has run,
        // _popup is null, so showPopup and the button handlers depend on it having executed.
        _handler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                _popup = new Dialog(getContext());
                // requestFeature has to be called before setContentView. The transparent window
                // background lets the popup's own background bitmap or drawable set its visible
                // shape.
                _popup.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                _popup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                _popup.setContentView(_popupContents);
            }
        });
    }

    @Override
    public LayoutElementEventWellListener<LEMenu> getEventWellListener()
    {
        return _eventWell;
    }

    @Override
    public void onPreload()
    {

        _blotBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_tache, this);
        _blotBitmapWrapper.preload();
        
        _summaryBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_home, this);
        _summaryBitmapWrapper.preload();
        
        _colecBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_macollec, this);
        _colecBitmapWrapper.preload();
        
        // For JL, the popup background is a bitmap applied in onValidBitmap. For other types, a
        // shadowed rounded-rect drawable with a SRC_ATOP colour filter becomes the button row
        // background, and a close icon is added to the popup's top-right corner.
        if(_layoutElementDescription.getType() == BayardType.JL)
        {
            _popupBackgroundBitmapWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_background_menu, this);
            _popupBackgroundBitmapWrapper.preload();
        }
        else
        {
            Drawable background = getContext().getResources().getDrawable(R.drawable.afdpreaderengine_shadowed_rounded_rect50);
            background.setColorFilter(0xAAEE0000, PorterDuff.Mode.SRC_ATOP);
            AQViewUtils.setBackgroundDrawable(_popupButtonsContents, background);
            
            _closeImageView = new ImageView(getContext());
            FrameLayout.LayoutParams lpClose = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            lpClose.gravity = android.view.Gravity.TOP | android.view.Gravity.RIGHT;
            // CLOSE_PADDING_DIPS is converted once and used for both margins.
            lpClose.rightMargin = lpClose.topMargin = Pixels.convertDipsToPixels(CLOSE_PADDING_DIPS);
            _closeImageView.setLayoutParams(lpClose);
            
            _closeImageWrapper = new BitmapWrapper(getContext(), R.drawable.afdpreaderengine_bayard_close_menu_single, this);
            _closeImageWrapper.preload();
            
            _popupContents.addView(_closeImageView);
        }
        
        // The state stays Loading until onValidBitmap finds every wrapper for this type loaded.
        setLoadContentState(Status.LoadState.Loading);
    }

    @Override
    public void onLoad()
    {
        // Depends on onPreload having created the wrappers, including the one for this type.
        _blotBitmapWrapper.load();
        _summaryBitmapWrapper.load();
        _colecBitmapWrapper.load();
        if(_layoutElementDescription.getType() == BayardType.JL)
        {
            _popupBackgroundBitmapWrapper.load();
        }
        else
        {
            _closeImageWrapper.load();
        }
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onUnload()
    {
        _blotBitmapWrapper.unload();
        _summaryBitmapWrapper.unload();
        _colecBitmapWrapper.unload();
        if(_layoutElementDescription.getType() == BayardType.JL)
        {
            _popupBackgroundBitmapWrapper.unload();
        }
        else
        {
            _closeImageWrapper.unload();
        }
    }

    @Override
    public void onDestroy()
    {
        _blotBitmapWrapper.destroy();
        _summaryBitmapWrapper.destroy();
        _colecBitmapWrapper.destroy();
        if(_layoutElementDescription.getType() == BayardType.JL)
        {
            _popupBackgroundBitmapWrapper.destroy();
        }
        else
        {
            _closeImageWrapper.destroy();
        }
    }

    /**
     * Package-private hook that runs when the blot bitmap arrives. LEScroll overrides it to size
     * the menu frame from the blot, and overrides must call super to make the blot visible.
     */
    void onBlotDecoded()
    {
        _blotImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the wrapper's current bitmap, which is only meaningful after onBlotDecoded.
     */
    Bitmap getBlotBitmap()
    {
        return _blotBitmapWrapper.get();
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap result)
    {
        // The three wrappers every type has are routed first, then the type-specific one is
        // checked separately. The completion check runs after every successful decode, so
        // whichever wrapper finishes last moves the state to Loaded.
        if (wrapper == _blotBitmapWrapper)
        {
            _blotImageView.setImageBitmap(result);
            onBlotDecoded();
        }
        else if (wrapper == _summaryBitmapWrapper)
        {
            _summaryImageView.setImageBitmap(result);
        }
        else if (wrapper == _colecBitmapWrapper)
        {
            _colecImageView.setImageBitmap(result);
        }
        if (_layoutElementDescription.getType() == BayardType.JL)
        {
            if (wrapper == _popupBackgroundBitmapWrapper)
            {
                // Passing the app's resources lets the BitmapDrawable take its density from the
                // display metrics.
                AQViewUtils.setBackgroundDrawable(_popupContents, new BitmapDrawable(getContext().getResources(), result));
            }
        }
        else if (wrapper == _closeImageWrapper)
        {
            _closeImageView.setImageBitmap(result);
        }
        if (bitmapWrappersLoaded())
        {
            setLoadContentState(Status.LoadState.Loaded);
        }

    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error)
    {
        // On failure the matching view is cleared to transparent. Only a BitmapUnloadedException
        // makes the wrapper load again; other errors leave the view empty.
        if (wrapper == _blotBitmapWrapper)
        {
            _blotImageView.setImageResource(android.R.color.transparent);
            if (error instanceof BitmapWrapper.BitmapUnloadedException)
            {
                _blotBitmapWrapper.load();
            }
        }
        else if (wrapper == _summaryBitmapWrapper)
        {
            _summaryImageView.setImageResource(android.R.color.transparent);
            if (error instanceof BitmapWrapper.BitmapUnloadedException)
            {
                _summaryBitmapWrapper.load();
            }
        }
        else if (wrapper == _colecBitmapWrapper)
        {
            _colecImageView.setImageResource(android.R.color.transparent);
            if (error instanceof BitmapWrapper.BitmapUnloadedException)
            {
                _colecBitmapWrapper.load();
            }
        }
        if (_layoutElementDescription.getType() == BayardType.JL)
        {
            if (wrapper == _popupBackgroundBitmapWrapper)
            {
                AQViewUtils.setBackgroundDrawable(_popupContents, new ColorDrawable(Color.TRANSPARENT));
                if (error instanceof BitmapWrapper.BitmapUnloadedException)
                {
                    _popupBackgroundBitmapWrapper.load();
                }
            }
        }
        else if (wrapper == _closeImageWrapper)
        {
            _closeImageView.setImageResource(android.R.color.transparent);
            if (error instanceof BitmapWrapper.BitmapUnloadedException)
            {
                _closeImageWrapper.load();
            }
        }
    }

    @Override
    public void setFactorScale(double mFactorScale)
    {
        super.setFactorScale(mFactorScale);
        // Sizes the blot view to its bitmap's pixel size times the parent scale, so a 200x120
        // bitmap at scale 1.5 becomes 300x180. Skipped until the blot has loaded.
        if (_blotImageView != null && _blotBitmapWrapper != null && _blotBitmapWrapper.loaded())
        {
            _blotImageView.getLayoutParams().width = (int)(_blotBitmapWrapper.get().getWidth() * getParentScale());
            _blotImageView.getLayoutParams().height = (int)(_blotBitmapWrapper.get().getHeight() * getParentScale());
        }
    }
    
    public void showPopup()
    {
        _popup.show();
    }

    /**
     * JL checks blot, summary, collec and popup background; other types check blot, summary,
     * collec and close icon. Returns true only when all four are loaded.
     */
    private boolean bitmapWrappersLoaded()
    {
        boolean result;
        result = _blotBitmapWrapper.loaded() && _summaryBitmapWrapper.loaded() && _colecBitmapWrapper.loaded();
        if(_layoutElementDescription.getType() == BayardType.JL)
        {
            result &= _popupBackgroundBitmapWrapper.loaded();
        }
        else
        {
            result &= _closeImageWrapper.loaded();
        }
        return result;
    }

    private void gotoCollec()
    {
        // The collec button sends the special go-to-kiosk action through performOnAveAction.
        performOnAveAction(new AveActionDescription(AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_KIOSK));
    }

    private void gotoSummary()
    {
        // The summary button sends the special go-to-root-summary action through
        // performOnAveAction.
        performOnAveAction(new AveActionDescription(AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY));
    }

}
