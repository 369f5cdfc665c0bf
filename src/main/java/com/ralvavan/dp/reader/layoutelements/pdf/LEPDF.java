/*
 * A concrete PDF page element that uses a PDFTileView as its tile view. A description comes either
 * from setLayoutElementDescription, which sets the data source and the default visible rect, or
 * from initWithoutDescription, which builds one from a relative frame. onStart sets the data
 * source again on the long-task executor and then calls initBounds, so bounds are set up only
 * after the data source is in place.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.os.Task;

import java.util.concurrent.atomic.AtomicBoolean;

public class LEPDF extends AbsLEPDF<LEPDFDescription> {

    /** to know if tile are only load if the PDF is scaled. */
    protected boolean _onlyWhenScaled = false;
    private final AtomicBoolean _generatePreviewWasCanceled = new AtomicBoolean(false);
    private Task<LayoutElementDescription, Object> _dataSourceTask;
    private Bitmap _previewLaoded;

    /**
     * Default ctor.
     *
     * @param context
     */
    public LEPDF(Context context) {
        super(context, new PDFTileView(context));
        // Keeps the tile view above the preview image.
        _pdfView.bringToFront();
    }

    @Override
    public void initWithoutDescription(final Constants.Rect relativeBounds, final Constants.Size originalPageModelSize) {
        _layoutElementDescription = new LEPDFDescription();
        // The new description holds only the relative frame and the page model size.
        _layoutElementDescription.setRelativeFrame(relativeBounds, originalPageModelSize);

        _pdfView.setDataSource(_layoutElementDescription);

        // Zero size and no gravity until bounds are computed later.
        FrameLayout.LayoutParams layoutElementParam = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        layoutElementParam.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutElementParam);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);

        _pdfView.setDataSource((LEPDFDescription) layoutElementDescription);
        // Gives the tile view a visible rect matching the current bounds as soon as the new page
        // is attached.
        defaultVisibleRect();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each call to onStart creates a new task and replaces the reference to the previous one.
        _dataSourceTask = new Task<LayoutElementDescription, Object>(null) {

            @Override
            public void postExecute(Object result) {
                // Runs after doInBackground returns, so initBounds sees the data source already
                // set.
                initBounds();
            }

            @Override
            public Object doInBackground() {

                // skip if the task was cancelled
                if (!isCancelled()) {
                    // A task cancelled before it runs leaves the data source as it was, but
                    // initBounds is still reached through postExecute.
                    _pdfView.setDataSource(_layoutElementDescription);
                }
                return null;
            }
        };
        _dataSourceTask.executeOnExecutor(Executors.getLongTaskExecutor());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onUnload() {
        super.onUnload();
    }

    @Override
    protected long onComputeMemorySize() {
        return _pdfView.computeMemorySize();
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        // The tile view is told the new total scale and parent scale so tiles match the new
        // factor.
        _pdfView.setCurrentScale((float) (_parentScale * _layoutScale), (float) (_parentScale));
    }

    public void highlightText(String text) {
        _pdfView.highlightText(text);
    }
}
