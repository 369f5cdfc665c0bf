/*
 * A sub-layout that embeds an LEMenu of type JL over its full area and passes its own lifecycle,
 * bounds, scale, container and action listener on to that menu. The menu's description is created
 * when this element's description is set, copying the parent page and the interaction flag. When
 * the menu's blot decodes, the menu's relative frame is resized to the blot's size relative to the
 * page. The menu's tap listener is registered with the EventWellLayout singleton in onLoad and
 * removed in onPause.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;

public class LEScroll extends LESubLayout
{

    private LEMenu _menu;

    public LEScroll(Context context) {
        super(context);
    }

    /**
     * Must be called before any lifecycle method, since _menu is created here and every override
     * below uses it.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription)
    {
        super.setLayoutElementDescription(layoutElementDescription);
        final Page parentPage = _layoutElementDescription.getParentPage();
        final LEMenuDescription desc = new LEMenuDescription();
        desc.setParentPage(parentPage);
        desc.setUserInteractionEnable(_layoutElementDescription.isUserInteractionEnable());
        desc.setType(BayardType.JL);

        _menu = new LEMenu(getContext())
        {
            @Override
            void onBlotDecoded()
            {
                super.onBlotDecoded();
                Bitmap bmp = getBlotBitmap();
                Constants.Size parentSize = _layoutElementDescription.getParentPage().getSize();
                // The blot's pixel size divided by the page size gives the frame's relative width
                // and height, with the frame anchored at the page origin.
                double widthRatio = bmp.getWidth() / parentSize.width;
                double heightRatio = bmp.getHeight() / parentSize.height;

                Constants.Rect relFrame = new Constants.Rect(0,0,widthRatio,heightRatio);
                desc.setRelativeFrame(relFrame, parentPage.getSize());
                // Runs on the menu itself, recomputing its bounds from the new relative frame.
                initBounds();
            }
        };
        _menu.setLayoutElementDescription(desc);
        _menu.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        addView(_menu);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Re-attaches the menu if it has been detached, so it is always a child when this layout
        // is measured.
        if(_menu.getParent() == null)
        {
            addView(_menu);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPreload()
    {
        super.onPreload();
        _menu.preload();
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        _menu.load();
        // The menu only receives tap gestures between onLoad and onPause, while its listener is
        // registered.
        EventWellLayout.getInstance(getContext()).addViewToReceiveEvents(_menu.getEventWellListener());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        _menu.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        _menu.pause();
        EventWellLayout.getInstance(getContext()).removeViewToReceiveEvents(_menu.getEventWellListener());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        _menu.destroy();
    }

    @Override
    public void initBounds()
    {
        super.initBounds();
        _menu.initBounds();
    }

    @Override
    public void updateBounds()
    {
        super.updateBounds();
        _menu.updateBounds();
    }

    @Override
    public void setFactorScale(double mFactorScale)
    {
        super.setFactorScale(mFactorScale);
        _menu.setFactorScale(mFactorScale);
    }

    @Override
    public void setLayoutContainerParent(LayoutContainer layoutContainerParent)
    {
        super.setLayoutContainerParent(layoutContainerParent);
        _menu.setLayoutContainerParent(layoutContainerParent);
    }

    @Override
    public void setOnActionListener(AveActionListener listener)
    {
        super.setOnActionListener(listener);
        _menu.setOnActionListener(listener);
    }
}
