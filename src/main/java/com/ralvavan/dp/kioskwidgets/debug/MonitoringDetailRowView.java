/*
 * Renders one key-value entry of a monitoring detail list: the two-text layout is inflated once,
 * and each updateModel call refills it.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.AFItem;

import java.util.Map;

public class MonitoringDetailRowView extends AFItem<Map.Entry<String, String>>
{
    TextView key;
    TextView value;

    public MonitoringDetailRowView(Context context)
    {
        super(context);
        buildUI();
    }

    private void buildUI()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.afdpkw_simple_entry_adapter_key_value_layout, this, true);

        key = (TextView) findViewById(R.id.monitoring_report_adapter_key_value_key);
        value = (TextView) findViewById(R.id.monitoring_report_adapter_key_value_value);
    }

    @Override
    public void updateModel(Map.Entry<String, String> model)
    {
        key.setText(model.getKey());
        value.setText(model.getValue());
        // The key match is exact and case-sensitive, and the key must not be null because equals
        // is called on it.
        if (model.getKey().equals("Debug"))
        {
            // Entries keyed "Debug" are cut to one line that ends in an ellipsis.
            value.setLines(1);
            value.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
