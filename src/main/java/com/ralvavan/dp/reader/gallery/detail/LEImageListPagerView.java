package com.ralvavan.dp.reader.gallery.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionAdapter;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

/**
 * View containing the pager of the gallery images
 * 
 */
@SuppressLint("ViewConstructor")
public class LEImageListPagerView extends FrameLayout implements OnPagerChangeListener
{
    // event well used when the zoom is activated
    private EventWellLayout _eventWell;

    // pager used to navigate between the diaporama
    private Pager _pager;

    // adapter of the pager
    private ImagesCollectionAdapter _pagerAdapter;

    // layoutElement diaporama
    private List<LEImageDescription> _layoutElementImageDesc;

    // textView containing the caption of the imageCollectionLayoutElement
    private TextView _imageCaption;

    // webView containing the description of the imageCollectionLayoutElement
    private GalleryWebView _viewDescription;

    // item of the pager currently selected
    private ImagesCollectionItem _currentImagesColItem;

    private AVEGallery _gallery;

    /**
     * Handler from SafeHandler, used to defer pager navigation until after the current message
     * finishes.
     */
    private Handler _handler;

    /**
     * Constructor using the images of a gallery
     * 
     * @param context
     *        Context used for the component
     * @param gallery
     *        the gallery to display
     */
    public LEImageListPagerView(Context context, AVEGallery gallery) {
        // Gallery constructor: _gallery is set before buildUI so the gallery background colour is
        // used.
        super(context);
        this._gallery = gallery;
        this._handler = SafeHandler.getInstance().createHandler();
        this._layoutElementImageDesc = gallery.getImageCollection();
        buildUI();
    }

    /**
     * List constructor leaves _gallery null, so both backgrounds fall back to grey.
     */
    public LEImageListPagerView(Context context, List<LEImageDescription> images) {
        super(context);
        this._handler = SafeHandler.getInstance().createHandler();
        this._layoutElementImageDesc = images;
        buildUI();
    }

    /**
     * Build the view
     */
    private void buildUI()
    {

        _eventWell = new EventWellLayout(getContext());
        _eventWell.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _pager = new Pager(getContext(), AVEDocument.NavigationModeType.SCROLL);
        // Elastic effect gives the pager its bounce at the first and last image.
        _pager.addEffect(EffectDecorator.EffectType.ELLASTIC);
        _pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
           
        if(_gallery != null){
            setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
            _pager.setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());    
        } else{
            setBackgroundColor(Color.GRAY);
            _pager.setBackgroundColor(Color.GRAY);
        }
        
        _pager.addOnPagerChangeListener(this);
        _pager.showScrollBars(false);

        // PanCannotZoom keeps images fixed in this embedded pager, unlike the full screen activity
        // which uses PanZoom.
        _pagerAdapter = new ImagesCollectionAdapter(getContext(), _layoutElementImageDesc, LEImage.LEImageType.PanCannotZoom, false);
        _pagerAdapter.setItemShadowDisplay(true);
        _pagerAdapter.setPrefixCacheName("Gallery");
        // Caption offset -1 is passed as is to the adapter; the caption is shown by the external
        // _imageCaption view instead.
        _pagerAdapter.setOffsetForCaption(-1);
        int padding = 20;
        // Example: padding 20 leaves a 20 pixel margin on each side, so a 400x300 item shows its
        // image in 360x260.
        _pagerAdapter.setItemPadding(new Rect(padding, padding, padding, padding));
        
        _pager.getCurrentPage();
        // The adapter is set after the listener is registered, so the first isAtIndex callback is
        // received.
        _pager.setAdapter(_pagerAdapter, false);

        // The event well forwards touches to the pager; the pager is added first so the event well
        // is drawn above it and gets touches first.
        _eventWell.addViewToReceiveEvents(_pager.getPagerLayoutEventWell());

        // we add the pager
        addView(_pager);

        // we add the event
        addView(_eventWell);
    }

    /**
     * Method called when the pager arrives at this index
     */
    @Override
    public void isAtIndex(com.ralvavan.dp.reader.engine.navigation.Pager sender, int article, ITouchEventWell eventWell)
    {
        // we stock the current pagerItem
        if (_currentImagesColItem != null && _currentImagesColItem.getLEImage() != null)
            _eventWell.removeViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());

        // The event well of the previous item is removed above before this one is added, so only
        // the current image receives zoom events.
        _currentImagesColItem = (ImagesCollectionItem) sender.getCurrentLayoutPager();
        _eventWell.addViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());

        // we have to update the caption and the description view with the new current image
        _imageCaption.setText(_layoutElementImageDesc.get(getCurrentImage()).getCaption());
        _viewDescription.updateModel(_layoutElementImageDesc.get(getCurrentImage()));
        // The controller singleton may be absent when this view is used outside a gallery, so the
        // position is only stored when it exists.
        if(GalleryControler.getInstance()!=null){
            GalleryControler.getInstance().setItemPosition(getCurrentImage());
        }
    }

    /**
     * @return the current image shown by the Pager
     */
    public int getCurrentImage()
    {
        // Returns 0 until the pager has reported a first item.
        int currentIndex = 0;

        if (_currentImagesColItem != null)
        {
            currentIndex = _currentImagesColItem.getPagerIndex();
        }

        return currentIndex;
    }

    public void setPosition(final int position)
    {
        // The first animation is disabled for the target index so jumping there does not animate.
        _pagerAdapter.setDisableFirstAnimation(position);
        // Navigation is posted so it runs after the pending layout of the pager.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                _pager.goToArticle(position, false);
            }
        });
    }

    /**
     * @return the image Caption
     */
    public TextView getImageCaption()
    {
        return _imageCaption;
    }

    /**
     * Set the image caption
     * 
     * @param imageCaption
     *        the textView containing the image caption
     */
    public void setImageCaption(TextView imageCaption)
    {
        _imageCaption = imageCaption;
    }

    /**
     * @return the view of the caption description
     */
    public GalleryWebView getViewDescription()
    {
        return _viewDescription;
    }

    /**
     * @param viewDescription
     *        set the _viewDescription
     */
    public void setViewDescription(GalleryWebView viewDescription)
    {
        _viewDescription = viewDescription;
    }
    
    @SuppressWarnings("deprecation")
    public void initBackground(){
        View v = new View(getContext());
        // Uses explicit layout params width and height; MATCH_PARENT or WRAP_CONTENT are negative
        // values, so layout params with real sizes must be set before calling this.
        Bitmap bmp = BitmapUtils.createBitmapWithShadowInside(getLayoutParams().width, getLayoutParams().height, new Rect(12, 12, 12, 12),
                Color.BLACK);
        if(_gallery != null){
            setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());
            _pager.setBackgroundColor(_gallery.getGalleryDescription().getFullScreenBackgroundColor());    
        } else{
            setBackgroundColor(Color.GRAY);
            _pager.setBackgroundColor(Color.GRAY);
        }
        // The shadow view is added last, so it is drawn above the pager and event well.
        AQViewUtils.setBackgroundDrawable(v, new BitmapDrawable(getResources(), bmp));
        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // we add the shadow view
        addView(v);
    }

}
