package com.ralvavan.storekit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.facebook.drawee.view.DraweeView;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.account.jobs.AccountJobsTest;
import com.ralvavan.afdptemplatenextgen.AppUnderTest;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.jobs.LibraryUser;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storemodel.StoreElementBannerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementPagerInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.store.inapp.google.ProxyActivity;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.automatic.SubscriptionAutomaticView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;
import com.ralvavan.storekit.view.detailview.subscription.NewSubscriptionActivity;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.storekit.view.restore.RestoreDialog;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The store page and the screens the user reaches from it, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    private final AppUnderTest _app = new AppUnderTest();
    private ServiceController<TasksManagerService> _tasks;

    /**
     * A backend of its own for each test (a free issue an earlier test got is not acquired already),
     * on a device whose storage is mounted.
     */
    @Before
    public void startServer() throws Exception {
        AppUnderTest.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A phone with a status bar, whose background view the decor then draws as on a device (the
     * store's cell transitions take it in); Robolectric's system UI setting is reached by reflection.
     */
    @Before
    public void statusBar() {
        statusBar("STANDARD_STATUS_BAR");
    }

    @After
    public void close() {
        _app.close();
        statusBar("NO_STATUS_BAR");
        if (_tasks != null) {
            _tasks.destroy();
        }
        FileUtils.deleteDirectory(zave("harbor-001").getPath());
        FileUtils.deleteDirectory(zave("harbor-002").getPath());
        FileUtils.deleteDirectory(zave("harbor-003").getPath());
        AppUnderTest.stopServer();
    }

    private static void statusBar(String behavior) {
        ClassLoader loader = StoreJobsTest.class.getClassLoader();
        Class<?> systemUi = ReflectionHelpers.loadClass(loader, "org.robolectric.shadows.SystemUi");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"), "setStatusBarBehavior",
                ReflectionHelpers.ClassParameter.from(ReflectionHelpers.loadClass(loader, "org.robolectric.shadows.SystemUi$StatusBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, behavior)));
    }

    private NextGenKioskMainActivity store() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        _app.waitFor(() -> shown().contains("The Harbor Weekly #1"));
        return main;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown() && (text == null || AppUnderTest.texts(view).contains(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (the nearest one taking taps) on the screen. */
    private void tap(String text) {
        tap(_app.top().getWindow().getDecorView(), text);
    }

    /** Taps the view showing the text (the nearest one taking taps) in the given part of the screen. */
    private void tap(View part, String text) {
        _app.waitFor(() -> find(part, TextView.class, text) != null);
        View view = find(part, TextView.class, text);
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }

    private List<String> shown() {
        return AppUnderTest.texts(_app.top().getWindow().getDecorView());
    }

    private void waitShown(String... texts) {
        try {
            _app.waitFor(() -> shown().containsAll(Arrays.asList(texts)));
        } catch (AssertionError e) {
            throw new AssertionError(_app.top().getClass().getSimpleName() + " shows " + shown(), e);
        }
    }

    @Test
    public void storePageShowsItsBannerListAndGrid() {
        NextGenKioskMainActivity main = store();
        View screen = main.getWindow().getDecorView();
        assertTrue(find(screen, MediaBannerView.class, null) != null);
        waitShown("News", "The Harbor Weekly #1", "The Harbor Weekly #2");
        RecyclerView page = (RecyclerView) screen.findViewById(R.id.store_model_recycler_view);
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        waitShown("Outdoor", "Mountain Trails #1");
    }

    /**
     * A cover of the store page is drawn from the image the server serves for it, not the
     * placeholder. NATIVE graphics (Fresco fetches for visible windows only, and decodes into real
     * pixels) give their own sandbox: the GraphicsMode category runs apart (pom.xml).
     */
    @Test
    @Category(GraphicsMode.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storeCoverShowsTheServersImage() throws Exception {
        NextGenKioskMainActivity main = store();
        View cover = find(main.getWindow().getDecorView(), IssueCellView.class, "The Harbor Weekly #1").findViewById(R.id.item_cell_view_asyncimage);
        int served;
        try (InputStream image = new URL("http://localhost:8642/kyashu/KyashuDownload.php?ids=img-harbor-001-cover").openStream()) {
            served = BitmapFactory.decodeStream(image).getPixel(0, 0);
        }
        _app.waitFor(() -> {
            Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
            cover.draw(new Canvas(drawn));
            return drawn.getPixel(cover.getWidth() / 2, cover.getHeight() / 2) == served;
        });
    }

    /** A native element's view, as the store page builds it, shows its label. */
    @Test
    public void nativeElementShowsItsLabel() {
        NextGenKioskMainActivity main = store();
        View view = (View) StoreKitApplication.getInstance().getStoreKitStoreElementFactory().createStoreElementView(main, StoreElementRender.Native.getTypeCode());
        assertTrue(AppUnderTest.texts(view).contains("Native-View"));
    }

    /** Elements of a type, target or render that a newer server sends are read with UNKNOWN and the defaults. */
    @Test
    public void elementsOfANewerServerAreReadWithTheDefaults() {
        Map<String, Object> banner = new HashMap<>();
        banner.put("type", "PODCAST");
        banner.put("render", "Banner");
        banner.put("target", "_parent");
        StoreElementInfo info = new StoreElementBannerInfo(RuntimeEnvironment.getApplication(), banner);
        assertEquals(StoreElementInfo.StoreElementType.UNKNOWN, info.getType());
        assertEquals(StoreElementInfo.StoreElementTarget._self, info.getTarget());
        Map<String, Object> pager = new HashMap<>();
        pager.put("type", "FEATURED_ITEM");
        pager.put("render", "Carousel");
        assertEquals(StoreElementInfo.StoreElementRender.Pager, new StoreElementPagerInfo(RuntimeEnvironment.getApplication(), pager).getRender());
    }

    /** The category page, from its tab, down to a category's detail. */
    private void categoryDetail(String parent, String category) {
        store();
        tap("Categories");
        waitShown("All", "News", "Outdoor");
        tap(parent);
        waitShown(parent, category);
        tap(category);
        _app.follow(NextGenDetailActivity.class);
    }

    @Test
    public void categoryNavigationOpensACategoryDetail() {
        categoryDetail("All", "News");
        waitShown("News", "The Harbor Weekly #1", "The Harbor Weekly #2", "The Harbor Weekly #3");
    }

    @Test
    public void titleDetailListsItsIssues() {
        store();
        tap("Categories");
        tap("Titles");
        _app.follow(NextGenDetailActivity.class);
        tap("The Harbor Weekly");
        _app.follow(NextGenDetailActivity.class);
        waitShown("The Harbor Weekly", "The Harbor Weekly #1", "The Harbor Weekly #2", "The Harbor Weekly #3");
    }

    /** The detail of the issue whose cell the user taps on the store page. */
    private Activity detail(String cell) {
        _app.waitFor(() -> find(_app.top().getWindow().getDecorView(), IssueCellView.class, cell) != null);
        find(_app.top().getWindow().getDecorView(), IssueCellView.class, cell).performClick();
        return _app.follow(NextGenDetailActivity.class);
    }

    /** The detail of the issue whose cell the user taps on the store page: its cover and action, then its description. */
    private void issueDetailOffers(String cell, String action, String description) {
        store();
        Activity detail = detail(cell);
        waitShown(cell, action);
        DraweeView<?> cover = (DraweeView<?>) detail.findViewById(R.id.sk_issue_cover);
        assertTrue(cover.isShown() && cover.getController() != null);
        tap(detail.getString(R.string.issue_detail_info_filter_text));
        waitShown(description);
    }

    /** The issue detail whose similar issues come back empty still shows the issue itself. */
    @Test
    public void issueDetailKeepsItsIssueWithoutSimilarIssues() {
        StoreKitIssueDetailView detail = new StoreKitIssueDetailView(store());
        StoreKitListBuilder<?> list = ReflectionHelpers.getField(detail, "_builder");
        detail.updateModel("harbor-001");
        _app.waitFor(() -> list.getDataset().size() > 1);
        _app.waitForAnswers();
        detail.similarIssuesLoaded(new ArrayList<>(), ConnectionError.NO_ERROR);
        _app.waitFor(() -> list.getDataset().size() == 1);
    }

    /** The issue detail, its issue shown, stops its spinner when the next issue it is given fails to load. */
    @Test
    public void issueDetailStopsItsSpinnerWhenTheNextIssueFails() {
        StoreKitIssueDetailView detail = new StoreKitIssueDetailView(store());
        StoreKitListBuilder<?> list = ReflectionHelpers.getField(detail, "_builder");
        detail.updateModel("harbor-001");
        _app.waitFor(() -> list.getDataset().size() > 1 && detail.findViewWithTag("StoreKitProgressBar").getVisibility() == View.GONE);
        _app.waitForAnswers();
        detail.updateModel("no-such-issue");
        assertEquals(View.VISIBLE, detail.findViewWithTag("StoreKitProgressBar").getVisibility());
        _app.waitFor(() -> detail.findViewWithTag("StoreKitProgressBar").getVisibility() == View.GONE);
    }

    @Test
    public void freeIssueDetailOffersToDownload() {
        issueDetailOffers("The Harbor Weekly #1", "Download", "The new lighthouse.");
    }

    @Test
    public void paidIssueDetailOffersToBuy() {
        issueDetailOffers("The Harbor Weekly #2", "Buy", "Storm season.");
    }

    /** In a window without a status bar (fullscreen), a store cell still opens its issue's detail. */
    @Test
    public void cellOpensItsDetailWithoutAStatusBar() {
        statusBar("NO_STATUS_BAR");
        store();
        detail("The Harbor Weekly #1");
        waitShown("The Harbor Weekly #1", "Download");
    }

    /**
     * Taps the detail's action (Download, Buy): the download shows as going on; the task service
     * the app asked for then starts, as the system does (Robolectric starts none). The screens'
     * answers come back first: an issue list the server answered before the issue is taken, handed
     * on after it, would tell it not acquired again.
     */
    private void download(Activity detail, int action) {
        _app.waitForAnswers();
        tap(detail.getString(action));
        waitShown(detail.getString(R.string.sk_issue_downloading));
        if (TasksManagerService.getInstance() == null) {
            _tasks = Robolectric.buildService(TasksManagerService.class).create();
        }
    }

    /** The detail of the free issue of the store page, downloaded from it: it offers to read it. */
    private Activity downloaded() {
        store();
        Activity detail = detail("The Harbor Weekly #1");
        download(detail, R.string.sk_issue_download);
        waitShown(detail.getString(R.string.sk_issue_read));
        return detail;
    }

    /** The folder an issue's content is unzipped into (the stand-in names its source "<issue>-content"). */
    private static File zave(String issueId) {
        Issue issue = new Issue();
        issue.setId(issueId);
        return new File(ZaveDownloadManager.getInstance(RuntimeEnvironment.getApplication()).getFinalDestPath(IssueController.getZaveId(issue, issueId + "-content")));
    }

    @Test
    public void freeIssueIsDownloadedFromItsDetail() {
        downloaded();
        assertTrue(new File(zave("harbor-001"), "documentInfo.xml").isFile());
    }

    @Test
    public void downloadIsCanceledFromItsDetail() {
        categoryDetail("All", "News");
        Activity detail = detail("The Harbor Weekly #3");
        download(detail, R.string.sk_issue_download);
        tap(detail.getString(R.string.sk_issue_downloading));
        waitShown(detail.getString(R.string.sk_issue_download));
        assertFalse(zave("harbor-003").exists());
        assertFalse(new File(zave("harbor-003") + ".tmp").exists());
        // Started again, it goes to the end.
        tap(detail.getString(R.string.sk_issue_download));
        waitShown(detail.getString(R.string.sk_issue_read));
    }

    @Test
    public void downloadedIssueIsRemovedFromItsDetail() {
        Activity detail = downloaded();
        assertTrue(detail.findViewById(R.id.sk_issue_button).performLongClick());
        waitShown(detail.getString(R.string.sk_issue_download));
        assertFalse(zave("harbor-001").exists());
    }

    @Test
    public void issueDownloadedFromItsDetailIsLastReadFromALaterOne() {
        downloaded().finish();
        Activity detail = detail("The Harbor Weekly #1");
        tap(detail.getString(R.string.sk_issue_read));
        _app.follow(ReaderPrivateActivity.class);
        // The last readings the library shows (this device has no account).
        assertTrue(new ModuleSharedPrefManager(detail).getSortedLastReadingIdsWithLimit().contains("harbor-001"));
    }

    /** An account holding the title's subscription (a voucher) takes its paid issue with Buy, and reads it. */
    @Test
    public void aSubscriberTakesAPaidIssueOfItsTitleWithBuyAndReadsIt() {
        AccountJobsTest.signIn(_app, store());
        new LibraryUser(_app).redeem("HARBOR-MONTH");
        Activity detail = detail("The Harbor Weekly #2");
        download(detail, R.string.sk_issue_buy);
        tap(detail.getString(R.string.sk_issue_read));
        _app.follow(ReaderPrivateActivity.class);
    }

    /**
     * A subscriber of another title (a voucher) buys a paid issue of a title offering a subscription
     * in the store: the purchase screen, run through ProxyActivity, closes unpaid, the issue still to buy.
     */
    @Test
    public void aSubscriberOfAnotherTitleBuysAPaidIssueInTheStore() {
        NextGenKioskMainActivity main = store();
        AccountJobsTest.signIn(_app, main);
        new LibraryUser(_app).redeem("HARBOR-MONTH");
        RecyclerView page = (RecyclerView) main.findViewById(R.id.store_model_recycler_view);
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        Activity detail = detail("Mountain Trails #1");
        _app.waitForAnswers();
        tap(detail.getString(R.string.sk_issue_buy));
        ProxyActivity proxy = _app.follow(ProxyActivity.class);
        ShadowActivity.IntentSenderRequest buy = shadowOf(proxy).getLastIntentSenderRequest();
        buy.send();
        Activity screen = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, shadowOf(main).getNextStartedActivity()).create().get();
        proxy.onActivityResult(buy.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitShown(detail.getString(R.string.sk_issue_buy));
        assertFalse(KioskKitController.getInstance(main).getIssue("trails-001").isAcquired());
    }

    /** A vertical drag on a sticky header that the list behind takes no move of replays its down where it was. */
    @Test
    public void stickyHeaderReplaysItsDownWhereItWas() {
        List<Float> downs = new ArrayList<>();
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downs.add(event.getY());
                }
                return false;
            }
        };
        FrameLayout header = new FrameLayout(list.getContext());
        list.addView(header);
        header.layout(0, 100, 400, 150);
        StickyHeaderGestureDispatcher dispatcher = new StickyHeaderGestureDispatcher();
        dispatcher.onInterceptTouchEvent(header, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        dispatcher.onTouch(header, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 40, 0));
        dispatcher.onTouch(header, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 60, 0));
        assertEquals(Arrays.asList(110f, 110f), downs);
    }

    /** A palette restored from a Parcel, with no color of its own, gives the app's primary color. */
    @Test
    public void restoredPaletteGivesTheAppColor() {
        Parcel parcel = Parcel.obtain();
        new StoreKitPalette(RuntimeEnvironment.getApplication()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StoreKitPalette restored = (StoreKitPalette) StoreKitPalette.CREATOR.createFromParcel(parcel);
        int primary = RuntimeEnvironment.getApplication().getResources().getColor(R.color.app_solid_primary_color);
        assertEquals(primary, restored.getDarkColor(StoreKitPalette.NO_COLOR));
        assertEquals(primary, restored.getLightColor(StoreKitPalette.NO_COLOR));
    }

    @Test
    public void seeAllListsTheGridsCategory() {
        NextGenKioskMainActivity main = store();
        RecyclerView page = (RecyclerView) main.findViewById(R.id.store_model_recycler_view);
        page.scrollToPosition(page.getAdapter().getItemCount() - 1);
        tap(page, "Outdoor");
        _app.follow(SeeAllActivity.class);
        waitShown("Outdoor", "Mountain Trails #1");
    }

    /** The subscription list the store page's subscription element opens. */
    private void subscriptionList(NextGenKioskMainActivity main) {
        RecyclerView page = (RecyclerView) main.findViewById(R.id.store_model_recycler_view);
        _app.waitFor(() -> {
            page.scrollBy(0, 100);
            return find(page, SubscriptionAutomaticView.class, null) != null;
        });
        assertTrue(find(page, SubscriptionAutomaticView.class, null).performClick());
        _app.follow(NewSubscriptionActivity.class);
    }

    /** A subscription banner (its products in its reference list, no single reference) opens their list. */
    @Test
    @SuppressWarnings("unchecked")
    public void subscriptionBannerOpensItsProducts() {
        NextGenKioskMainActivity main = store();
        MediaBannerView<StoreElementBanner> banner = find(main.getWindow().getDecorView(), MediaBannerView.class, null);
        StoreElementBanner subscription = new StoreElementBanner();
        subscription.setType(StoreElementType.SUBSCRIPTION);
        subscription.setReferences(new ArrayList<>(Arrays.asList("com.ralvavan.kiosk.harbor.monthly")));
        subscription.setImageIdList(new ArrayList<>(Arrays.asList("img-banner-harbor")));
        banner.updateModel(subscription);
        assertTrue(banner.performClick());
        _app.follow(NewSubscriptionActivity.class);
        waitShown("1 month subscription", "Subscribe");
    }

    @Test
    public void subscriptionListShowsItsProducts() {
        subscriptionList(store());
        waitShown("1 month subscription", "Subscribe");
    }

    @Test
    public void aSubscriptionVoucherShowsItsProductSubscribed() {
        NextGenKioskMainActivity main = store();
        new LibraryUser(_app).redeem("HARBOR-MONTH");
        subscriptionList(main);
        waitShown("1 month subscription", "Subscribed");
    }

    @Test
    public void restoreDialogRestoresNothingUnpaid() {
        NextGenKioskMainActivity main = store();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View item = drawer.getAdapter().getView(i, null, drawer);
            if (AppUnderTest.texts(item).contains("Settings")) {
                drawer.performItemClick(item, i, drawer.getAdapter().getItemId(i));
            }
        }
        _app.follow(NextGenKioskMainActivity.NextGenSettingsActivity.class);
        tap("Restore purchases");
        _app.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RestoreDialog && ShadowDialog.getLatestDialog().isShowing());
        RestoreDialog dialog = (RestoreDialog) ShadowDialog.getLatestDialog();
        View shown = dialog.getWindow().getDecorView();
        String sure = main.getString(R.string.afdpkw_restore_are_u_sure, dialog.getMarketName());
        _app.waitFor(() -> AppUnderTest.texts(shown).contains(sure));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String done = main.getString(R.string.afdpkw_restore_any_purchases_to_restore);
        // Robolectric's ViewAnimator shadow keeps its own shown child, apart from the one
        // TextSwitcher.setText fills: the message is looked for in either of the switcher's views.
        TextSwitcher message = (TextSwitcher) dialog.findViewById(R.id.restore_message);
        _app.waitFor(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled()
                && (done.equals(((TextView) message.getChildAt(0)).getText().toString()) || done.equals(((TextView) message.getChildAt(1)).getText().toString())));
    }
}
