/*
 * Creates URL-based operations under type code 7, both for new events and for events restored from
 * saved data.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatOperationFactory;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.util.HashMap;

public class URLBasedStatOperationFactory extends StatOperationFactory {

    @Override
    public int getStatType() {
        // Code 7 sets this factory apart from the others shown, which use 2, 4 and 6.
        return 7;
    }

    @Override
    protected StatOperation createOperation(Context context, int tag, StatEvent event, StatSettings statSettings) {
        return new URLBasedStatOperation(context, event, tag, statSettings);
    }

    @Override
    protected StatOperation createOperation(Context context, int tag, HashMap<String, Object> restoredEvent) {
        // Restored maps go to the URL-based constructor, which reads the saved "url" key when the
        // request is built.
        return new URLBasedStatOperation(context, tag, restoredEvent);
    }
}
