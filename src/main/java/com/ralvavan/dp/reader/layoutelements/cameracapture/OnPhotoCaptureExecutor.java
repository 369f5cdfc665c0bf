package com.ralvavan.dp.reader.layoutelements.cameracapture;

import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;

/**
 * Executes photo capture actions.
 */
public interface OnPhotoCaptureExecutor {


    /**
     * This method is called when a camera capture is requested.
     * @param photoActionCapture the action of the model
     */
    public void executeCameraCapture(AveActionPhotoCapture photoActionCapture);
}
