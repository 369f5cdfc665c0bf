/*
 * Shows one layout element from a reader document inside an arrow popup anchored to a view. The
 * constructor copies reader settings onto the description and sizes the element to fit 95% of the
 * display minus a 48-dip padding. It then adds an event-well overlay when the element has a
 * listener, loads the element, and binds it to the given AveActionController. show refuses to open
 * when nothing was added. dismiss reverses the constructor's setup by unbinding, unloading and
 * destroying the element.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderViewUtils;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup used to display layout element on the view
 */
@SuppressLint("ViewConstructor")
public class LEPopupContainer extends ArrowPopup {

	/**
	 * Built from the description; a null element or an LEDefault is not added to the popup.
	 */
	private LayoutElement<?> _layoutElement;
	private AveActionController _aveActionController;
	/**
	 * Overlay that forwards events to the element's listener; it is added to the popup only when
	 * that listener is non-null.
	 */
	private EventWellLayout _eventWell;

	/**
	 * LEPopupContainer constructor
	 * 
	 * @param context
	 */
	public LEPopupContainer(Context context,
			final LayoutElementDescription layoutElemDesc,
			Point currentPageSize, AveActionController aveActionController) {
		// Constructor of ArrowPopup (Add animation)
		super(new ContextWrapper(context), 500);

		_aveActionController = aveActionController;

		if (_aveActionController.getAveDocument() != null)
			layoutElemDesc
					.setReaderSettings(_aveActionController.getAveDocument()
							.getReaderSettings());

		AFMultiOSWrapper.setSystemUiStatusBarVisible(_containerLayout, false);

		double pageZoomScale;
		// Display density when a page size is passed, otherwise the document scale, as in
		// LEPopupActivity.
		if (currentPageSize != null) {
			pageZoomScale = context.getResources().getDisplayMetrics().density;
		} else {
			pageZoomScale = ReaderViewUtils.getDocumentScale(context,
					_aveActionController.getAveDocument());
		}

		Point displaySize = DeviceUtils.getDisplaySize(context);
		int paddingSize = Pixels.convertDipsToPixels(48);
		// E.g. a 1080x1920 display with the 48 dips at 96 pixels gives 1026-96 by 1824-96, i.e.
		// 930x1728.
		Point screenSize = new Point((int) (displaySize.x * 0.95f) - paddingSize, (int) (displaySize.y * 0.95f) - paddingSize);
		Constants.Rect originalBounds = LayoutElementUtils.getOriginalBounds(
				layoutElemDesc, screenSize,
				pageZoomScale);

		// ---------------------------------------------------------------------------

		_layoutElement = LayoutElementFactory.getLayoutElement(layoutElemDesc,
				context);
		_layoutElement.setBounds(originalBounds);

		_eventWell = EventWellLayout.getInstance(getContext());
		_eventWell.setLayoutParams(new FrameLayout.LayoutParams((int) originalBounds.size.width, (int) originalBounds.size.height));
		_eventWell.setPositionFromScreen(true);
		_eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());

		// An LEDefault element is left out, which leaves the container empty, so show displays a
		// toast instead of the popup.
		if ( _layoutElement != null && !(_layoutElement instanceof LEDefault))  {

			if (_layoutElement.getEventWellListener() != null) {
				_containerLayout.addView(_eventWell);
			}
			_containerLayout.addView(_layoutElement);

			_layoutElement.loadManually();
		}

		bindLayoutElementToActionController();
	}

	public LayoutElement<?> getLayoutElement() {
		return _layoutElement;
	}

	/**
	 * Show the PopUp
	 * 
	 * @param anchor
	 */
	@Override
	public void show(View anchor) {
		// An empty container means the constructor added no element.
		if (_containerLayout.getChildCount() > 0) {
			super.show(anchor);
		} else {
			Toast.makeText(getContext(),
					"Can't show popup : Unknown content type.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Dismiss the popup, and hide it.
	 */
	@Override
	public void dismiss() {
		super.dismiss();

		// Unbinding before unload and destroy stops the controller from routing actions to an
		// element that is being torn down.
		unbindLayoutElementFromActionController();

		_layoutElement.unload();
		_layoutElement.destroy();
        _eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
	}

	public void bindLayoutElementToActionController() {

		// The controller takes lists, so a one-element list is built; unbind builds the same list
		// to remove it.
		List<LayoutElement<?>> _layoutElementList = new ArrayList<LayoutElement<?>>();
		_layoutElementList.add(_layoutElement);
		_aveActionController.addPopupLayoutElement(_layoutElementList);

		ReaderViewUtils.attachLayoutElement(_layoutElement,
				_aveActionController);
	}

	public void unbindLayoutElementFromActionController() {
		List<LayoutElement<?>> _layoutElementList = new ArrayList<LayoutElement<?>>();
		_layoutElementList.add(_layoutElement);
		_aveActionController.removePopupLayoutElement(_layoutElementList);
	}

}
