/*
 * Registers ATXitiStatOperation under stat type 3, building it both from a live event with its
 * settings and from a restored event map.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class ATXitiStatOperationFactory extends StatOperationFactory {

    @Override
    public int getStatType() {
        // The identifier this factory answers for; the other factories here return 1 and 5.
        return 3;
    }

    @Override
    protected StatOperation createOperation(Context context, int statType, StatEvent e, StatSettings settings) {
        StatOperation op = new ATXitiStatOperation(context, e, statType, settings);
        return op;
    }

    @Override
    protected StatOperation createOperation(Context context, int statType, HashMap<String, Object> restoredEvent) {
        StatOperation op = new ATXitiStatOperation(context, statType, restoredEvent);
        return op;
    }

}
