/*
 * Builds the filter bar of the packet report by inflating its layout into this view. It exposes a
 * column button and a spinner that offers three annotation choices. No listeners are attached
 * here; callers get both widgets through the getters and wire up their behaviour.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvavan.kiosk.R;

public class PacketFilterView extends LinearLayout {
    Button _columnButton;
    Spinner _annotatedSpinner;
    
    public PacketFilterView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.afdpkw_monitoring_report_filter, this, true);
        _columnButton = (Button) findViewById(R.id.monitoring_report_filter_column);
        // The spinner lists these three strings in this order, so a selected position of 0, 1 or 2
        // indexes this array.
        String[] stringArray = {context.getString(R.string.monitoring_report_filter_annotations_0), context.getString(R.string.monitoring_report_filter_annotations_1),
                context.getString(R.string.monitoring_report_filter_annotations_2)};

        _annotatedSpinner = (Spinner) findViewById(R.id.monitoring_report_filter_annoted);
        ArrayAdapter<CharSequence> annotedAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, stringArray);
        // The closed spinner and its open drop-down use the platform's separate item layouts.
        annotedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _annotatedSpinner.setAdapter(annotedAdapter);
    }

    public Button getColumnButton() {
        return _columnButton;
    }

    public Spinner getAnnotatedSpinner() {
        return _annotatedSpinner;
    }
    
}
