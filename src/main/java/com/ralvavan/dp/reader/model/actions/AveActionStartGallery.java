/*
 * Gallery action that holds the gallery to show, an optional starting image and a display mode. It
 * keeps its own type id instead of relying on the inherited accessors.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;

public class AveActionStartGallery extends AveActionDescription {

    private static final long serialVersionUID = 1L;
    private AVEGallery _gallery;

    /**
     * Backs the overridden getTypeId and setTypeId. The constructor sets it to
     * "action.showGallery", and it stays the result of getTypeId until setTypeId replaces it.
     */
    private String _typeId;

    /** Image de départ de la galerie */
    private String _imageStarter = null;

    /** Mode d'affichage de la galerie **/
    private int _mode = 0;

    public AveActionStartGallery() {
        super(ACTION_TYPE_SHOWGALLERY);
        _typeId = "action.showGallery";
    }

    public String getImageStarter() {
        return _imageStarter;
    }

    public void setImageStarter(String imageStarter) {
        this._imageStarter = imageStarter;
    }

    public int getMode() {
        return _mode;
    }

    public void setMode(int mode) {
        this._mode = mode;

    }

    @Override
    public String getTypeId() {
        return _typeId;
    }

    @Override
    public void setTypeId(String type) {
        _typeId = type;
    }

    public AVEGallery getGallery() {
        return _gallery;
    }

    public void setGallery(AVEGallery gallery) {
        this._gallery = gallery;
    }
}
