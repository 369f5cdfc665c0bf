/*
 * Abstract base for controllers that connect a custom kiosk view to the kiosk layer, holding the
 * context, a KioskKitController and an optional dialog listener. Subclasses implement the activity
 * lifecycle hooks and route info dialogs through performShowInfoDialog.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DialogUtils;

/**
 * KioskController The class used to communicate between the custom view and the kiosk
 */
public abstract class KioskController implements ActivityLifecycleListener {

	protected Context _context;

	/** KioskKit Controller */
	protected KioskKitController _kkController;

	protected KioskDialogListener _kioskDialogListener;

	protected KioskController(final Context context) {
		_context = context;
		// The KioskKitController is obtained once here through getInstance and returned unchanged
		// by getKioskKitController.
		this._kkController = KioskKitController.getInstance(context);
    }

	protected boolean hasContext() {
		return _context != null;
	}

    public void setKioskDialogListener(KioskDialogListener kioskDialogListener) {
        this._kioskDialogListener = kioskDialogListener;
    }

    /**
     * Clears the listener whatever instance is passed in.
     */
    public void removeKioskDialogListener(KioskDialogListener kioskDialogListener) {
        this._kioskDialogListener = null;
    }

    /**
     * Does nothing when no dialog listener is set, so callers may invoke it before a view
     * registers one.
     */
    public void performShowInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        if (_kioskDialogListener != null) {
            _kioskDialogListener.showInfoDialog(resourceIconID, title, content, dialogListener);
        }
    }

    /**
	 * Get KioskKit Controller
	 *
	 * @return KioskKitController
	 */
	public KioskKitController getKioskKitController() {
		return _kkController;
	}

}
