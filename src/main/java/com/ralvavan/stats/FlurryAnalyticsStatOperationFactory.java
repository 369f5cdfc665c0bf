/*
 * Both createOperation overloads return a StatOperation for stat type 5. The restored path reuses
 * RalvavanStatOperation, which rebuilds its payload from the map's "rawData" entry rather than
 * from Flurry settings.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

/**
 * Stat type 5 factory; new events become Flurry ops, but restored events are built as
 * RalvavanStatOperation.
 */
public class FlurryAnalyticsStatOperationFactory extends StatOperationFactory {

    @Override
    public int getStatType() {
        return 5;
    }

    @Override
    protected StatOperation createOperation(Context context, int statType, StatEvent event, StatSettings settings) {
        StatOperation op = new FlurryAnalyticsStatOperation(context, event, statType, settings);
        return op;
    }

    @Override
    protected StatOperation createOperation(Context context, int statType, HashMap<String, Object> restoredEvent) {
        // No Flurry session is started for restored events, since RalvavanStatOperation never
        // calls FlurryAgent.
        StatOperation op = new RalvavanStatOperation(context, statType, restoredEvent);
        return op;
    }
}
