/*
 * Creates Xiti operations under type code 2, both for new events and for restored ones.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class XitiStatOperationFactory extends StatOperationFactory {

	public XitiStatOperationFactory() {
	}

	@Override
	public int getStatType() {
		// Code 2 sets this factory apart from the others shown, which use 4, 6 and 7.
		return 2;
	}

	@Override
	protected StatOperation createOperation(Context context, int tag, StatEvent event, StatSettings statSettings) {
		return new XitiStatOperation(context, event, tag, statSettings);
	}

	@Override
	protected StatOperation createOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
		return new XitiStatOperation(context, tag, restoredEvent);
	}

}
