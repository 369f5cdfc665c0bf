/*
 * Test screen for the kiosk controller. onCreate registers the activity as a listener on the
 * controller singleton, asks it to connect asynchronously, and shows three empty side-by-side
 * lists for issues, products and titles. When the controller reports that its issue list has been
 * updated, launchTests calls a series of controller getters and queries in turn and logs when it
 * finishes. The other controller callbacks only write a log line under the "test" tag.
 */
package com.ralvavan.dp.kioskkit.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KioskKitTestActivity extends Activity implements KioskKitControllerListener {

    private KioskKitController controller;
    private AFGenAdapter<Issue> _issuesAdapter;
    private List<Issue> _issues;
    private AFGenAdapter<Title> _titlesAdapter;
    private List<Title> _titles;
    private AFGenAdapter<Product> _productsAdapter;
    private List<Product> _products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the KioskKitController instance
        controller = KioskKitController.getInstance(this);
        // add ourself as listener for the callbacks
        controller.addKioskKitControllerListener(this);

        // Kiosk is initialised asynchronously.
        // call connect to ask the controller to perform it's asynchronous initialisation.
        // we will receive a callback when we can call KioskKitController getters.
        controller.connect();

        // The UI is built after connect returns; the controller's getters are only used later,
        // from onIssueListUpdated.
        buildUI();

    }

    /**
     * Left empty, so when the controller reports issues whose data could be removed, nothing is
     * removed here.
     */
    @Override
    public void canRemoveDataForIssue(List<Issue> issueList) {

    }

    /**
     * Assumes the controller holds at least one title, that the first title has at least one issue
     * and that it has at least one product; any of these lists being empty makes get(0) throw.
     */
    private void launchTests () {

        _titles = controller.getTitles();
        List<Issue> allissues = _titles.get(0).getIssues();
        controller.getProductsFromTitle(_titles.get(0).getId());
        Issue issue = controller.getIssue(allissues.get(0).getId());
        // Gets the whole issue list with both numeric arguments set to -1, then narrows it with
        // the filtered queries below.
        List<Issue> allIssues = controller.getIssues(-1, -1);
        Date firstDate = controller.getFirstDate();
        // Equality conditions are passed as a map from a key to its expected value; here there is
        // a single string condition.
        HashMap<String, Object> equalCond = new HashMap<String, Object>();
        equalCond.put("name", "guigui tome 1");
        // The same query is run twice with only the availability changed, ReadyForSale here and
        // SoldOut on the next line, so the two result sets can be compared.
        allIssues = controller.getIssues(2, -1, equalCond, ConnectionGlobals.IssueAvailability.ReadyForSale);
        allIssues = controller.getIssues(2, -1, equalCond, ConnectionGlobals.IssueAvailability.SoldOut);
        // Date bounds are built from milliseconds since the epoch; new Date(0L) is the epoch
        // itself and new Date() is the current time, so the three calls cover an open-ended start,
        // an open-ended end and a closed range.
        allIssues = controller.getIssuesBetweenDates(new Date(0L), new Date(1330985084000L));
        allIssues = controller.getIssuesBetweenDates(new Date(1331078624000L), new Date());
        allIssues = controller.getIssuesBetweenDates(new Date(1330988400000L), new Date(1331078624000L));
        Issue lastIssue = controller.getLastIssue();
        int numberOfIssues = controller.numberOfPurchasedIssues();
        List<Product> products = controller.getProductsFromTitle(_titles.get(0).getId());
        // Looks the first product up again by its id, then looks up a product by that product's
        // type of issue, which exercises both product lookups.
        Product first = controller.getProductWithId(products.get(0).getId());
        first = controller.getProductWithTypeOfIssue(first.getTypeOfIssue());
        Log.i("test", " stop");

    }

    /**
     * Each backing list is created empty and handed to an AFGenAdapter together with the row view
     * class that the adapter uses for that list's items.
     */
    protected void buildUI () {
        _issues = new ArrayList<Issue>();
        _issuesAdapter = new AFGenAdapter<Issue>(this, _issues, IssueItem.class);

        _products = new ArrayList<Product>();
        _productsAdapter = new AFGenAdapter<Product>(this, _products, ProductItem.class);

        _titles = new ArrayList<Title>();
        _titlesAdapter = new AFGenAdapter<Title>(this, _titles, TitleItem.class);

        ListView issueListView = new ListView(this);
        // A single params object is shared by all three list views; weight 1 on each lets them
        // split the leftover width of the horizontal layout evenly.
        LinearLayout.LayoutParams listviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        listviewParams.weight = 1;
        issueListView.setLayoutParams(listviewParams);
        issueListView.setFastScrollEnabled(true);
        // A cache color hint of 0 combined with a transparent selector means the rows draw no
        // background tint and no selection highlight.
        issueListView.setCacheColorHint(0);
        issueListView.setSelector(android.R.color.transparent);
        issueListView.setLongClickable(true);
        issueListView.setAdapter(_issuesAdapter);

        ListView productListView = new ListView(this);
        productListView.setLayoutParams(listviewParams);
        productListView.setFastScrollEnabled(true);
        productListView.setCacheColorHint(0);
        productListView.setSelector(android.R.color.transparent);
        productListView.setLongClickable(true);
        productListView.setAdapter(_productsAdapter);

        ListView titleListView = new ListView(this);
        titleListView.setLayoutParams(listviewParams);
        titleListView.setFastScrollEnabled(true);
        titleListView.setCacheColorHint(0);
        titleListView.setSelector(android.R.color.transparent);
        titleListView.setLongClickable(true);
        titleListView.setAdapter(_titlesAdapter);

        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Horizontal orientation places the lists side by side in the order they are added:
        // issues, products, titles.
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(issueListView);
        layout.addView(productListView);
        layout.addView(titleListView);

        setContentView(layout);

    }

    @Override
    public void onLoginCompleted(final KioskKitController controller) {
        Log.i("test", " onLoginSuccess");

    }

    @Override
    public void onLoginFailed(final KioskKitController controller, final ConnectionError connectionError) {
        Log.w("test", " onLoginFailed");
    }

    /**
     * This callback is the point at which the controller's getters can be called, so each issue
     * list update reruns the whole test sequence.
     */
    @Override
    public void onIssueListUpdated(final KioskKitController controller) {
        Log.i("test", " onIssuesUpdated");
        launchTests();
    }

    @Override
    public void onIssueContentUpdated(final KioskKitController kioskKitController, final Issue issue) {
        Log.i("test", " onIssueProcessed");
    }

    @Override
    public void onError(final KioskKitController kioskKitController, final ConnectionError connectionError) {
        Log.e("test", " onError");
    }
}
