/*
 * Full-screen overlay action that carries two image descriptions, one under the H accessors and
 * one under the V accessors. The constructor fixes the action type, and both images stay null
 * until their setters run.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

public class AveActionShowOverlayFullScreen extends AveActionDescription {

    private static final long serialVersionUID = 6786105266422897278L;

    private LEImageDescription _imageH;
    private LEImageDescription _imageV;

    public AveActionShowOverlayFullScreen() {
        super(ACTION_TYPE_SHOWOVERLAYFULLSCREEN);
    }

    public LEImageDescription getImageH() {
        return _imageH;
    }

    public void setImageH(LEImageDescription _imageH) {
        this._imageH = _imageH;
    }

    public LEImageDescription getImageV() {
        return _imageV;
    }

    public void setImageV(LEImageDescription _imageV) {
        this._imageV = _imageV;
    }
}
