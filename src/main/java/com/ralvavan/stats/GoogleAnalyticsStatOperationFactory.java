/*
 * Creates Google Analytics operations for new events under stat type code 4, and hands restored
 * events to a different operation class.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class GoogleAnalyticsStatOperationFactory extends StatOperationFactory {

    @Override
    public int getStatType() {
        // This fixed code sets this factory apart from the others shown, which use 2, 6 and 7.
        return 4;
    }

    @Override
    protected StatOperation createOperation(Context context, int tag, StatEvent event, StatSettings statSettings) {
        // New events carry their settings, which GoogleAnalyticsStatOperation needs to build its
        // tracker.
        StatOperation operation = new GoogleAnalyticsStatOperation(context, event, tag, statSettings);
        return operation;
    }

    @Override
    protected StatOperation createOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
        // Restored events become RalvavanStatOperation instances, so only new events reach Google
        // Analytics.
        StatOperation operation = new RalvavanStatOperation(context, tag, restoredEvent);
        return operation;
    }
}
