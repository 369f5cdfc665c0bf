/*
 * Describes one page to render (an id, the PDF file path, a preview output path, the page's index
 * within that PDF and a maximum preview size) and carries it across component or process
 * boundaries as a Parcel. writeToParcel and the Parcel constructor must stay in step: three
 * strings, then two ints, in the same order, because a Parcel carries no field names.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a simple page
 *
 */
public class ParcelablePage implements Parcelable{

    private String _pageId;
    private String _pdfPath;
    private String _previewPath;
    private int _pageIndexInPdf;
    /**
     * Longest side, in pixels, that a preview may use; RenderPreviewTask fits the page's aspect
     * ratio inside a square of this size.
     */
    private int _maxPreviewSize;
    
    public ParcelablePage() {
        
    }

    /**
     * Used by CREATOR; it reads the fields in exactly the order writeToParcel writes them, so
     * adding or reordering a field means changing both methods together.
     */
    public ParcelablePage(Parcel in) {
        this._pageId = in.readString();
        this._pdfPath = in.readString();
        this._previewPath = in.readString();
        this._pageIndexInPdf = in.readInt();
        this._maxPreviewSize = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_pageId);
        dest.writeString(_pdfPath);
        dest.writeString(_previewPath);
        dest.writeInt(_pageIndexInPdf);
        dest.writeInt(_maxPreviewSize);
    }
    
    public String getPageId() {
        return _pageId;
    }

    public void setPageId(String pageId) {
        this._pageId = pageId;
    }

    public String getPdfPath() {
        return _pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this._pdfPath = pdfPath;
    }

    public String getPreviewPath() {
        return _previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this._previewPath = previewPath;
    }

    public int getPageIndexInPdf() {
        return _pageIndexInPdf;
    }

    public void setPageIndexInPdf(int pageIndexInPdf) {
        this._pageIndexInPdf = pageIndexInPdf;
    }

    public int getMaxPreviewSize() {
        return _maxPreviewSize;
    }

    public void setMaxPreviewSize(int maxPreviewSize) {
        this._maxPreviewSize = maxPreviewSize;
    }

    public static final Parcelable.Creator<ParcelablePage> CREATOR = new Parcelable.Creator<ParcelablePage>() {
        @Override
        public ParcelablePage createFromParcel(Parcel source) {
            return new ParcelablePage(source);
        }

        @Override
        public ParcelablePage[] newArray(int size) {
            return new ParcelablePage[size];
        }
    };
}
