/*
 * Shows a multi-choice dialog that lists the labels of an enum's values and pre-checks those the
 * provider reports as currently shown. The label map given to the constructor sets both the order
 * of the listed choices and the label-to-value lookup passed to MultipleChoiceAlertDialog. That
 * dialog reports the picked values back to the same provider.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvavan.kiosk.R;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class ColumnChoiceDialog<E extends Enum<?>>
{
    /**
     * The iteration order of this map fixes the order in which choices appear in the dialog.
     */
    private LinkedHashMap<E, String> _choicesToLabel;
    private MultipleChoiceAlertDialog<E> _columnFilter;

    public ColumnChoiceDialog(Context context, LinkedHashMap<E, String> choices)
    {
        this._choicesToLabel = choices;

        _columnFilter = new MultipleChoiceAlertDialog<E>(context);
    }

    public void showDialog(final ColumnChoiceProvider<E> columnChoiceProvider, DialogInterface.OnDismissListener onDismisslistener)
    {
        _columnFilter.setPositiveButton(R.string.af_monitoring_positive_label, null);
        AlertDialog dialog = _columnFilter.getDialog(new LinkedList<String>(_choicesToLabel.values()),
                toLabels(columnChoiceProvider.provideShownColumn()), CollectionsUtils.reverseMap(_choicesToLabel),
                onDismisslistener, columnChoiceProvider);
        dialog.show();
    }

    /**
     * Maps values to labels in input order and drops values missing from the map; e.g. [B, X] with
     * only A and B mapped gives [label of B].
     */
    private List<String> toLabels(List<E> columns)
    {
        ArrayList<String> labels = new ArrayList<String>();

        for (E column : columns)
        {
            if (_choicesToLabel.containsKey(column))
            {
                labels.add(_choicesToLabel.get(column));
            }
        }

        return labels;
    }
}
