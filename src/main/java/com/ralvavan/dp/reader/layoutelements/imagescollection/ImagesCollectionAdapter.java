/*
 * Supplies pager pages for a list of image descriptions, with one ImagesCollectionItem view per
 * position. getView reuses the passed-in item or creates a new one. It copies the adapter-wide
 * settings onto the item: cache prefix, shadow, padding, caption offset and quality. It then
 * chooses between an immediate preload without fade and a fading preload, and binds the
 * description at that position. The adapter keeps no references to its items, so a setting changed
 * through a setter only reaches an item on that item's next getView call.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

import java.util.List;

public class ImagesCollectionAdapter extends PagerAdapter {

    private Context _context;
    private List<LEImageDescription> _imagesDesc;

    private int _heightBottomBar;
    private boolean _itemShadowDisplay;
    private String _prefixCacheName;
    private LEImage.LEImageType _type;
    /**
     * Position whose first getView skips the fade, or -1 for none. Together with _firstItemGeted,
     * this makes the skip happen only once.
     */
    private int _disableFirstAnimationForPosition;
    private Rect _itemPadding;
    private boolean _firstItemGeted;
    private boolean _automaticSlideShow;
    private boolean _bestQualityEnable;

    public ImagesCollectionAdapter(Context c, List<LEImageDescription> mImagesDesc, LEImage.LEImageType type, boolean bestQualityEnable) {
        _context = c;
        _imagesDesc = mImagesDesc;
        _type = type;
        _bestQualityEnable = bestQualityEnable;
        _disableFirstAnimationForPosition = -1;
        _itemPadding = null;
    }

    @Override
    public Page getPage(Context context, int pageIndex) {
        return null;
    }

    @Override
    public int getCount() {
        return _imagesDesc.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id keeps pointing at the same image only while
        // the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImagesCollectionItem container;
        if (convertView == null) {
            container = new ImagesCollectionItem(_context, _type);

        } else {
            container = (ImagesCollectionItem) convertView;
        }
        // The cache prefix and shadow flag must be set before buildUI, because buildUI copies them
        // into the LEImage it creates.
        container.setPrefixCacheName(_prefixCacheName);
        container.setShadowDisplay(_itemShadowDisplay);
        container.buildUI();

        if (_itemPadding != null) {
            container.setPadding(_itemPadding.left, _itemPadding.top, _itemPadding.right, _itemPadding.bottom);
        }

        // Example: after setDisableFirstAnimation(2), the first getView(2) takes this branch and
        // clears the flag, so a later getView(2) falls back to the fade. With automatic slide show
        // on, every position takes this branch and preloads synchronously without a fade.
        if (_automaticSlideShow || (_disableFirstAnimationForPosition == position && _firstItemGeted)) {
            container.forcePreloadInBackground(false);
            _firstItemGeted = false;
        } else {
            container.activePreloadingFade();
        }

        container.setPagerIndex(position);

        container.setOffsetForCaption(_heightBottomBar);

        container.setBestQualityKept(_bestQualityEnable);

        LEImageDescription currentImageDesc = _imagesDesc.get(position);

        container.updateModel(currentImageDesc);

        return container;

    }

    public void setOffsetForCaption(int heightBottomBar) {
        this._heightBottomBar = heightBottomBar;
    }

    public void setItemPadding(Rect itemPadding) {
        this._itemPadding = itemPadding;
    }

    public boolean isAutomaticSlideShow() {
        return _automaticSlideShow;
    }

    public void setAutomaticSlideShow(boolean automaticSlideShow) {
        this._automaticSlideShow = automaticSlideShow;
    }

    public void setDisableFirstAnimation(int disableFirstAnimationForPosition) {
        // Positions outside 0..getCount()-1 are ignored and leave any earlier position and flag as
        // they were.
        if (disableFirstAnimationForPosition >= 0 && disableFirstAnimationForPosition < getCount()) {
            this._disableFirstAnimationForPosition = disableFirstAnimationForPosition;
            _firstItemGeted = true;
        }
    }


    public boolean isItemShadowDisplay() {
        return _itemShadowDisplay;
    }

    public void setItemShadowDisplay(boolean itemShadowDisplay) {
        this._itemShadowDisplay = itemShadowDisplay;
    }

    public String getPrefixCacheName() {
        return _prefixCacheName;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this._prefixCacheName = prefixCacheName;
    }
}
