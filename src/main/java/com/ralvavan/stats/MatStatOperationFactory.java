/*
 * Creates MAT operations under type code 6; its restore path constructs a MatStatOperation, whose
 * restore constructor throws UnsupportedOperationException.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class MatStatOperationFactory extends StatOperationFactory {

	public MatStatOperationFactory() {
	}

	@Override
	public int getStatType() {
		// Code 6 sets this factory apart from the others shown, which use 2, 4 and 7.
		return 6;
	}

	@Override
	protected StatOperation createOperation(Context context, int tag, StatEvent event, StatSettings statSettings) {
		return new MatStatOperation(context, event, tag, statSettings);
	}

	@Override
	protected StatOperation createOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
		return new MatStatOperation(context, tag, restoredEvent);
	}

}
