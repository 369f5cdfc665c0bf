/*
 * A Spinner that also calls its own listener on every setSelection(int) call, not only when the
 * platform's item-selected callback would fire.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerView extends Spinner{
	
	private OnEachItemSelectedListener _onEachItemSelectedListener;
	
	public SpinnerView(Context context){
		super(context);
	}
	
	@Override
	public void setSelection(int position){
		super.setSelection(position);
		// The listener is called synchronously after the base selection. An adapter must be set
		// before this runs, and getSelectedView may return null before layout.
		performItemSelected(this, getSelectedView(), position, getAdapter().getItemId(position));
	}
	
	public void setOnEachItemSelectedListener(OnEachItemSelectedListener onEachItemSelectedListener){
		_onEachItemSelectedListener = onEachItemSelectedListener;
	}
	
	public void performItemSelected(AdapterView<?> parent, View view, int position, long id){
		// With no listener set, the call does nothing.
		if (_onEachItemSelectedListener != null)
			_onEachItemSelectedListener.onItemSelected(parent, view, position, id);
	}
	
	
	/**
	 * Callback invoked every time a selection is set through setSelection(int), even if the position did not change.
	 */
	public interface OnEachItemSelectedListener{
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);
	}
}
