/*
 * Popup action that holds the layout element to show and two int settings, a popup type and a
 * side, each meant to be one of the public constants below. The constructor fixes the action type.
 * The content stays null until setContent is called, while type and side start at their classic
 * and right defaults.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class AveActionShowPopup extends AveActionDescription {

    private static final long    serialVersionUID = 1L;

    private LayoutElementDescription _content;

    public static final int      POPUP_TYPE_CLASSIC          = 0;
    public static final int      POPUP_TYPE_POPUP_FULLSCREEN = 1;
    public static final int      POPUP_TYPE_FULLSCREEN       = 2;
    public static final int      POPUP_TYPE_SIDEPANEL       = 3;
    public static final int      POPUP_TYPE_BOTTOM           = 2;
    public static final int      POPUP_TYPE_TOP              = 3;

    public static final int      POPUP_SIDE_RIGHT            = 0;
    public static final int      POPUP_SIDE_LEFT             = 1;

    private int                  _popupType                  = POPUP_TYPE_CLASSIC;
    private int                  _side                       = POPUP_SIDE_RIGHT;

    public AveActionShowPopup() {
        super(ACTION_TYPE_SHOWPOPUP);
    }

    /**
     * @return the layoutElement
     */
    public LayoutElementDescription getContent() {
        return _content;
    }

    /**
     * @param layoutElement
     *            the layoutElement to set
     */
    public void setContent(LayoutElementDescription layoutElement) {
        _content = layoutElement;
    }

    /**
     * Stores any int as given; nothing checks it against the POPUP_TYPE constants, so callers must
     * pass one of them.
     */
    public void setPopupType(int type) {
        _popupType = type;
    }

    /**
     * default is POPUP_TYPE_CLASSIC
     * 
     * @return the popup type
     */
    public int getPopupType() {
        return _popupType;
    }

    /**
     * @param code POPUP_SIDE_RIGHT || POPUP_SIDE_LEFT , default is POPUP_SIDE_RIGHT
     */
    public void setSide(int code) {
        // Also unchecked: a value other than the two POPUP_SIDE constants is kept as is.
        _side = code;
    }

    public int getSide() {
        return _side;
    }
}
