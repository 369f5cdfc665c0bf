/*
 * Defines the callbacks a form layer can call with a client data object and, for most of them, a
 * document. Every method except invalidateRect has a default body that does nothing or returns 0,
 * false or null, so a subclass overrides only the hooks it needs and must implement
 * invalidateRect.
 */
package com.zaltero.gsdk.pdf.form;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;

public abstract class FormActionHandler
{
    /**
     * Separate from the clientData parameter each method receives; no method here reads this
     * field.
     */
    public Object clientData = null;

    public void release(Object clientData) throws PDFException
    {

    }

    /**
     * Defaults to page index 0 and ignores the document.
     */
    public int getCurrentPageIndex(Object clientData, PDFDocument document) throws PDFException {
        return 0;
    }

    public void setCurrentPageIndex(Object clientData, PDFDocument document, int pageIndex) throws PDFException {

    }

    public int getRotation(Object clientData, PDFDocument document, int pageIndex) throws PDFException {
        return 0;
    }

    public void executeNamedAction(Object clientData, PDFDocument document, String namedAction)
            throws PDFException {

    }

    public void setChangeMark(Object clientData, PDFDocument document, boolean changed) throws PDFException {

    }

    /**
     * Always false by default, because the default setChangeMark stores nothing.
     */
    public boolean getChangeMark(Object clientData, PDFDocument document) throws PDFException {
        return false;
    }

    /**
     * Returns null, not an empty array, unless overridden.
     */
    public PDFDocument[] getOpenedDocs(Object clientData) throws PDFException {
        return null;
    }

    /**
     * Default result is 0 whatever the type or icon.
     */
    public int alert(Object clientData, String message, String title, int type, int icon) throws PDFException {
        return 0;
    }

    public void beep(Object clientData, int type) throws PDFException {

    }

    /**
     * Null by default, with no question shown and defaultValue not used.
     */
    public String response(Object clientData, String question, String title, String defaultValue,
                           String label, boolean isPassword) throws PDFException {

        return null;
    }

    public String getFilePath(Object clientData, PDFDocument document) throws PDFException {
        return null;
    }

    public void mail(Object clientData, PDFDocument document, boolean bUI,
                     String To, String Subject, String CC, String BCC, String Msg) throws PDFException {

    }

    public void print(Object clientData, PDFDocument docInfo, boolean bUI, int nStart,
                      int nEnd, boolean bSilent, boolean bShrinkToFit,
                      boolean bPrintAsImage, boolean bReverse, boolean bAnnotations) throws PDFException {

    }

    public void submitForm(Object clientData, PDFDocument document, byte[] formData, String URL) throws PDFException {

    }

    public void launchURL(Object clientData, String URL) throws PDFException {

    }

    /**
     * Null by default, since no file is chosen.
     */
    public String browseFile(Object clientData) throws PDFException
    {
        return null;
    }

    /**
     * The only abstract method, so every concrete subclass must supply a body for it.
     */
    public abstract void invalidateRect(Object clientData, PDFDocument document,
                                        int pageIndex, RectF rect) throws PDFException;
}
