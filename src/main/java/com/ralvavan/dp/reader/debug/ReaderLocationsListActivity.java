package com.ralvavan.dp.reader.debug;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug activity listing reader locations (the anchors, scenes or elements of the document, as the
 * debug bar gathers them); a tap goes there in the reader view and closes the list.
 * The debug bar fills the static fields before starting it.
 */
public class ReaderLocationsListActivity extends ListActivity {

    /**
     * Handed over by the debug bar before the start, and cleared when the list finishes.
     */
    public static List<ReaderLocation> sLocations;
    public static AVEDocument sDocument;
    public static ReaderView sReaderView;

    private List<ReaderLocation> _locations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy, so positions keep matching the labels even if sLocations changes or is cleared
        // while the list is open.
        _locations = (sLocations != null) ? new ArrayList<>(sLocations) : new ArrayList<ReaderLocation>();
        if (sDocument != null) {
            setTitle(sDocument.getDocumentPath());
        }

        List<String> labels = new ArrayList<>();
        for (ReaderLocation location : _locations) {
            labels.add(location.getClass().getSimpleName() + ": " + location.getLocation());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (sReaderView != null) {
            // The position indexes _locations, which the labels follow one for one.
            sReaderView.goToLocation(_locations.get(position), true);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not on a destroy for a configuration change: the activity built again reads these fields
        // in onCreate.
        if (isFinishing()) {
            // The document and the view are not kept after the list.
            sLocations = null;
            sDocument = null;
            sReaderView = null;
        }
    }
}
