/*
 * Web view layout element whose text size steps up and down through zoom actions and is kept per
 * channel. The zoom is applied by calling the page's setSize function through JavaScript, and
 * again whenever a page finishes loading. Each application saves the value to LEPersistance for
 * persistent descriptions, and otherwise to the static _zoomsChannels map that all instances
 * share. onRestoreLEState reads the value back from the same store and reapplies it in a posted
 * runnable.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.SparseArray;
import android.webkit.WebView;

import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.framework.utils.view.AQViewUtils;

public class LETextResizable extends LEWebView {

	public static SparseArray<Float> _zoomsChannels = new SparseArray<>();

	public final String PERSITANCE_KEY = "LETextResizable.class-channel";

	public float _currentZoom = 1f;

	public LETextResizable(Context context) {
		super(context);
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		setTextSize(_currentZoom);
	}

	@Override
	public void executeGenAction(AveGenAction action) {
		super.executeGenAction(action);

		// Each action moves the zoom by 0.1, up only while it is below 3 and down only while it is
		// above 0.1. For example, starting from 1.0, nine zoom-ins give about 1.9.
		if (action.getTypeId().equals("action.zoomInText") && _currentZoom < 3f) {
			_currentZoom += 0.1;
			setTextSize(_currentZoom);
		} else if (action.getTypeId().equals("action.zoomOutText") && _currentZoom > 0.1) {
			_currentZoom -= 0.1;
			setTextSize(_currentZoom);
		}
	}

	private void setTextSize(float zoom) {
		// Without a web view nothing is applied or saved, so the change stays in _currentZoom
		// only.
		if (_webView != null) {
			AQViewUtils.evaluateJavascript(_webView, "setSize(" + zoom + ")");
			saveZoom();
		}
	}

	@Override
	protected void onRestoreLEState() {
		super.onRestoreLEState();
		if (!_layoutElementDescription.isPersistent()) {
			Float res = _zoomsChannels.get(getLayoutElementDescription().getChannel());
			if (res != null) {
				_currentZoom = res;
			}
		} else {
			_currentZoom = LEPersistance.getInstance().getLEEntry(PERSITANCE_KEY + getLayoutElementDescription().getChannel(), "scale", _currentZoom);
		}
		post(new Runnable() {
			@Override
			public void run() {
				setTextSize(_currentZoom);
			}
		});
	}

	protected void saveZoom() {
		if (_layoutElementDescription.isPersistent()) {
			LEPersistance.getInstance().addLEEntry(PERSITANCE_KEY + getLayoutElementDescription().getChannel(), "scale", _currentZoom);
		} else {
			_zoomsChannels.put(getLayoutElementDescription().getChannel(), _currentZoom);
		}

	}

	@Override
	protected boolean onSaveLEState() {

		return super.onSaveLEState();
	}

	@Override
	public void executeAveActionFromJavascript(String avexml) {
		super.executeAveActionFromJavascript(avexml);
	}
}
