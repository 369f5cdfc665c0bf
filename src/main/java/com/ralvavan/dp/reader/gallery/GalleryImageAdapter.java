/*
 * Adapts a list of LEImageDescription items to gallery item views through AFGenAdapter, and keeps
 * one listener list that is handed to every view as it is produced.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryImageAdapter extends AFGenAdapter<LEImageDescription> {
    List<GalleryItemListener> _galleryItemListeners;

    public GalleryImageAdapter(Context c, List<LEImageDescription> dataItems, Class<?> classItem){
        super(c,dataItems,classItem);
        _galleryItemListeners = new ArrayList<GalleryItemListener>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the item class given to the constructor to produce ImageGalleryItem
        // views; the whole current list is passed on each call, so a listener added later reaches
        // a view only when that view is next fetched.
        ImageGalleryItem viewSelected = (ImageGalleryItem)super.getView(position, convertView, parent);
        viewSelected.addGalleryItemListeners(_galleryItemListeners);
        return viewSelected;
    }

    /**
     * Listeners already present, compared with equals, are skipped, so adding one twice registers
     * it once.
     */
    public void addGalleryItemListeners(List<GalleryItemListener> listeners){
        for(GalleryItemListener listener:listeners){
            if(!_galleryItemListeners.contains(listener))
                _galleryItemListeners.add(listener);
        }
    }

    public void addGalleryItemListener(GalleryItemListener listener){
        if(!_galleryItemListeners.contains(listener))
            _galleryItemListeners.add(listener);
    }

    public void removeGalleryItemListeners(List<GalleryItemListener> listeners){
        if(listeners != null)
            _galleryItemListeners.removeAll(listeners);
    }

    public void removeGalleryItemListener(GalleryItemListener listener){
        _galleryItemListeners.remove(listener);
    }
}
