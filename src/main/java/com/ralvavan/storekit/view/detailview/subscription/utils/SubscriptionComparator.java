/*
 * Orders subscription products by the length of their interval label, from seven days up to one
 * season, so a list sorted with it puts the shortest interval first. compare calls
 * intervalComparator in both directions and subtracts the results, so each pair yields -1, 0 or 1.
 * Labels are matched against the app's localized strings first and then against fixed English
 * text. Equal labels, labels that match neither set, and a localized label compared with an
 * English one all compare as 0.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;

import java.util.Comparator;

public class SubscriptionComparator implements Comparator<Product> {

    /**
     * Read on every comparison to fetch the localized interval labels.
     */
    private Context _context;
    private SubscriptionComparatorType _comparatorType;

    public SubscriptionComparator(Context context, SubscriptionComparatorType comparatorType) {
        super();

        _context = context;
        _comparatorType = comparatorType;
    }

    @Override
    public int compare(Product lhsProd, Product rhsProd) {
        int result = 0;

        // Only INTERVAL has a case; any other type would leave result at 0, making all products
        // compare equal.
        switch (_comparatorType) {
            case INTERVAL:
                // Example: lhs "7 days", rhs "1 year" gives -1 - 0 = -1; swapping them gives 0 -
                // (-1) = 1; two "1 month" labels give 0 - 0 = 0.
                result = intervalComparator(lhsProd, rhsProd) - intervalComparator(rhsProd, lhsProd);
                break;
        }

        return result;
    }

    /**
     * Returns -1 only when lhs comes strictly before rhs in the fixed order, otherwise 0 and never
     * 1, which is why compare needs both call orders. The resource strings are read again on each
     * call.
     */
    private int intervalComparator(Product lhsProd, Product rhsProd) {
        int compare = 0;

        // Localized interval labels
        String day7 = _context.getResources().getString(R.string.popup_subscription_7_days_text);
        String month1 = _context.getResources().getString(R.string.popup_subscription_1_month_text);
        String month2 = _context.getResources().getString(R.string.popup_subscription_2_month_text);
        String month3 = _context.getResources().getString(R.string.popup_subscription_3_month_text);
        String month6 = _context.getResources().getString(R.string.popup_subscription_6_month_text);
        String year1 = _context.getResources().getString(R.string.popup_subscription_1_year_text);
        String season1 = _context.getResources().getString(R.string.popup_subscription_1_season_text);

        String day7_en = "7 days";
        String month1_en = "1 month";
        String month2_en = "2 months";
        String month3_en = "3 months";
        String month6_en = "6 months";
        String year1_en = "1 year";
        String season1_en = "1 season";

        // equals is called on lhs, so lhs must not be null; a null rhs simply fails every match.
        String lhs = lhsProd.getSubscriptionInterval();
        String rhs = rhsProd.getSubscriptionInterval();

        // Each branch lists every label that comes after lhs, so adding an interval means adding
        // it to every earlier branch in both the localized and English chains.
        if (lhs.equals(day7) && (rhs.equals(month1) || rhs.equals(month2) || rhs.equals(month3) || rhs.equals(month6) || rhs.equals(year1) || rhs.equals(season1))) {
            compare = -1;
        } else if (lhs.equals(month1) && (rhs.equals(month2) || rhs.equals(month3) || rhs.equals(month6) || rhs.equals(year1) || rhs.equals(season1))) {
            compare = -1;
        } else if (lhs.equals(month2) && (rhs.equals(month3) || rhs.equals(month6) || rhs.equals(year1) || rhs.equals(season1))) {
            compare = -1;
        } else if (lhs.equals(month3) && (rhs.equals(month6) || rhs.equals(year1) || rhs.equals(season1))) {
            compare = -1;
        } else if (lhs.equals(month6) && (rhs.equals(year1) || rhs.equals(season1))) {
            compare = -1;
        } else if (lhs.equals(year1) && rhs.equals(season1)) {
            compare = -1;
        } else if (lhs.equals(day7_en) && (rhs.equals(month1_en) || rhs.equals(month2_en) || rhs.equals(month3_en) || rhs.equals(month6_en) || rhs.equals(year1_en) || rhs.equals(season1_en))) {
            compare = -1;
        } else if (lhs.equals(month1_en) && (rhs.equals(month2_en) || rhs.equals(month3_en) || rhs.equals(month6_en) || rhs.equals(year1_en) || rhs.equals(season1_en))) {
            compare = -1;
        } else if (lhs.equals(month2_en) && (rhs.equals(month3_en) || rhs.equals(month6_en) || rhs.equals(year1_en) || rhs.equals(season1_en))) {
            compare = -1;
        } else if (lhs.equals(month3_en) && (rhs.equals(month6_en) || rhs.equals(year1_en) || rhs.equals(season1_en))) {
            compare = -1;
        } else if (lhs.equals(month6_en) && (rhs.equals(year1_en) || rhs.equals(season1_en))) {
            compare = -1;
        } else if (lhs.equals(year1_en) && rhs.equals(season1_en)) {
            compare = -1;
        }
        return compare;
    }
}
