/*
 * Lists each entry of a string map as a label with an editable field below it, in a vertical list
 * that scrolls, and writes the edited text back into that same map when getData is called. Each
 * EditText carries its key as its tag, so getData pairs fields with keys without relying on their
 * order.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MetaDataView extends ScrollView {

	Map<String, String> _data;
	List<EditText> _edittexts = new ArrayList<EditText>();

	/**
	 * Unique constructor to provide data to the view
	 * 
	 * @param context
	 * @param dataMap
	 */
	public MetaDataView(Context context, Map<String, String> dataMap) {
		super(context);
		// The map is kept by reference; getData later writes edits into it, so the caller's map
		// changes.
		_data = dataMap;

		// Must run only once: a ScrollView accepts a single child, so a second call throws.
		buildUI();
	}

	public void buildUI() {

		LinearLayout metaDataContainer = new LinearLayout(getContext());
		metaDataContainer.setOrientation(LinearLayout.VERTICAL);

		// Rows follow the map's key-set iteration order. Keys added after construction get no row.
		Set<String> cles = _data.keySet();
		Iterator<String> it = cles.iterator();

		while (it.hasNext()) {
			TextView dataName = new TextView(getContext());
			EditText data = new EditText(getContext());

			String cle = it.next();
			dataName.setText(cle);
			data.setText(_data.get(cle), TextView.BufferType.EDITABLE);
			data.setTag(cle);

			metaDataContainer.addView(dataName);
			metaDataContainer.addView(data);

			_edittexts.add(data);
		}

		this.addView(metaDataContainer);
		this.setFadingEdgeLength(4);
	}

	public Map<String, String> getData() {
		for (EditText data : _edittexts) {
			// Overwrites each key's value with the field's current text, including unchanged ones.
			_data.put((String) data.getTag(), data.getText().toString());
		}
		return _data;
	}
}
