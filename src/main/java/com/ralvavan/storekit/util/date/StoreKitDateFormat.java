/*
 * Formats dates for display with a pattern read from the cell_date_format string resource, or with
 * the locale's default pattern when that resource is empty or rejected.
 */
package com.ralvavan.storekit.util.date;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.kiosk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoreKitDateFormat {
    public static SimpleDateFormat getCustomDateFormat(Context context) {
        String str = context.getResources().getString(R.string.cell_date_format);

        // SimpleDateFormat reads 'Y' as week year, so each 'Y' becomes 'y' (calendar year), e.g.
        // "dd.MM.YYYY" becomes "dd.MM.yyyy".
        if(!TextUtils.isEmpty(str))
            str = str.replace('Y', 'y');

        SimpleDateFormat sdf;

        try {
            if (TextUtils.isEmpty(str)) {
                sdf = new SimpleDateFormat();
            } else {
                sdf = new SimpleDateFormat(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sdf = new SimpleDateFormat();
        }

        return sdf;
    }

    public static String customFormat(Context context, Date date)
    {
        return getCustomDateFormat(context).format(date);
    }

    public static String defaultFormat(Date date)
    {
        return DateFormat.getDateInstance().format(date);
    }

}
