/*
 * Unlike the stat type 5 factory, this one uses the same class for fresh and restored events, so a
 * payload saved through restoredData comes back through the "rawData" key.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

/**
 * Builds RalvavanStatOperation for stat type 1, both for new events and for restored ones.
 */
public class RalvavanStatOperationFactory extends StatOperationFactory {
    @Override
    public int getStatType() {
        // Stat type 1; the stat type 5 factory also sends its restored events to this same class.
        return 1;
    }

    @Override
    protected StatOperation createOperation(Context context, int statType, StatEvent e, StatSettings settings) {
        StatOperation op = new RalvavanStatOperation(context, e, statType, settings);
        return op;
    }

    @Override
    protected StatOperation createOperation(Context context, int statType, HashMap<String, Object> restoredEvent) {
        StatOperation op = new RalvavanStatOperation(context, statType, restoredEvent);
        return op;
    }
}
