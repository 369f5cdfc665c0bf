/*
 * Builds and shows a developer menu inside the reader's glasspane, as a sliding panel holding a
 * collapsible tree of text entries. Entries are plain DebugItem nodes in a static tree rooted at
 * sItems, and each node has an optional DebugAction that runs when its row is tapped. Some entries
 * are added directly by initDefaultItems, while others are added by DebugMenuFactory objects that
 * run later with the current context, issue ID, document and ReaderView. DebugView.initAdapter
 * clears both static lists, rebuilds them in that order, and wraps the result in a
 * DebugTreeAdapter. initView must run before any other bar method, because they all dereference
 * _view.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.debug.ReaderLocationsListActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.debug.AnimatedImageViewTest;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.BaseTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.debug.MaterialColorHightlightDebugActivity;
import com.ralvavan.utils.debug.ModelEditor;
import com.ralvavan.utils.debug.PureWebViewActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("ResourceType")
public class DebugBar extends Glasspane.GlasspaneBar {

    /**
     * The values 5 and Gravity.NO_GRAVITY go unchanged to the GlasspaneBar constructor, which
     * decides how they are used.
     */
    public DebugBar(@NonNull Glasspane glasspane) {
        super(glasspane, 5, Gravity.NO_GRAVITY);
    }

    /**
     * Created lazily by initView and then reused; onFadeOut, setFeatureState, getBarState and
     * onApplyTheme all dereference it, so they need initView to have run first.
     */
    protected DebugView _view;

    @Override
    @NonNull
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, List<Reader> readers, @NonNull ReaderView readerView) {

        // The panel and its menu are built only once per bar instance, and later calls return the
        // cached view. The adapter must exist before the DebugView constructor runs, because that
        // constructor reads the static DebugView.sAdapter. The text colour is read from the
        // glasspane theme at this moment only, so a later theme change does not recolour rows that
        // were already built.
        if (_view == null) {
            DebugView.initAdapter(context, issueID, avedDocument, readerView, getGlasspane().getReaderTheme().getTextPrimaryColor());

            _view = new DebugView(context);
            _view.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
            // Stops the sliding content from shrinking below the glasspane's minimum sliding-panel
            // size.
            _view.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }

        return _view;
    }

    @Override
    @NonNull
    public View getView() {
        return _view;
    }

    /**
     * The visible flag is ignored, so any fade-out closes the panel without animation.
     */
    @Override
    public void onFadeOut(boolean visible) {
        _view.setState(false);
    }

    /**
     * The base class records the feature state first, and then the panel slides open or closed to
     * match it, with or without animation.
     */
    @Override
    public void setFeatureState(boolean state, boolean withAnimation, Object value) {
        super.setFeatureState(state, withAnimation, value);
        _view.setState(state, withAnimation);
    }

    /**
     * isShown is true only when the panel and every ancestor are visible and attached, so the bar
     * counts as off while it sits in a hidden parent.
     */
    @Override
    public boolean getBarState() {
        return _view.isShown();
    }

    /**
     * Sets the background explicitly before applying the theme to the same content view, so the
     * content has the theme's UI background colour even if apply does not set one.
     */
    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        _view.getContentView().setBackgroundColor(theme.getUIBackgroundColor());

        theme.apply(_view.getContentView());
    }

    /**
     * Lets menu entries be built from per-reader objects (context, document, ReaderView) that do
     * not exist yet when initDefaultItems runs; each registered factory is called once per
     * initAdapter.
     */
    public interface DebugMenuFactory {
        void buildDebugItem(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull ReaderView readerView);
    }

    /**
     * Root level of the menu tree, shared by every DebugBar and emptied on each initAdapter;
     * children live in each item's _children list.
     */
    protected static List<DebugItem> sItems = new ArrayList<>();
    /**
     * Factories run in insertion order, so the top-level entries they add come after every entry
     * that initDefaultItems adds directly.
     */
    protected static List<DebugMenuFactory> sFactories = new ArrayList<>();

    /**
     * One menu row; an item with a null action acts only as a group whose children the tree list
     * shows.
     */
    public static class DebugItem {
        protected String _text;
        /**
         * When null, a tap on the row does nothing apart from whatever expand or collapse the tree
         * list does.
         */
        protected DebugAction _action;
        protected List<DebugItem> _children = new ArrayList<>();

        /**
         * Set by DebugTreeAdapter.abstractGetView to the last view bound for this item, so actions
         * can rewrite the row label in place; it stays null until the row has been displayed once.
         */
        protected View _view = null;
    }

    /**
     * Receives its own item, so an action can change that item's _text and _view.
     */
    public interface DebugAction {
        void run(@NonNull DebugItem caller);
    }

    /**
     * Appends at the end of the list, so siblings appear in the order they were added; duplicate
     * texts are allowed and become separate rows.
     */
    private static DebugItem addChild(List<DebugItem> list, String text, DebugAction action) {
        DebugItem item = new DebugItem();
        item._text = text;
        item._action = action;
        list.add(item);
        return item;
    }

    /**
     * A null parent adds the item at the root; otherwise it becomes the last child of parent. The
     * returned item can be passed as the parent of later calls to build deeper levels.
     */
    public static DebugItem addDebugItem(@Nullable DebugItem parent, @NonNull String text, @Nullable DebugAction action) {
        return addChild(parent == null ? sItems : parent._children, text, action);
    }

    /**
     * Registration only queues the factory; nothing is built until initAdapter iterates
     * sFactories.
     */
    public static void registerFactory(DebugMenuFactory factory) {
        sFactories.add(factory);
    }

    /**
     * Items added directly here end up at the root in this order: Crash, Toggle test, FooBar,
     * Memory, Debug modes. The entries from the registered factories follow them, starting with
     * LayoutContainer. The mem and modes locals are captured by the factories below, which attach
     * their entries under those groups when the factories run.
     */
    public static void initDefaultItems() {
        // Simulated crash.
        addDebugItem(null, "Crash", new DebugAction() {
            @Override
            public void run(@NonNull DebugItem caller) {
                // Thrown on the UI thread from the click handler, so it is not caught here and
                // ends the process.
                throw new RuntimeException("Simulated crash, ignore it, thanks. UTF8 logs testing: (╯°□°）╯︵ ┻━┻");
            }
        });

        addDebugItem(null, "Toggle test: false", new DebugAction() {
            @Override
            public void run(@NonNull DebugItem caller) {
                // The label alternates between the two strings on each tap. Both the stored text
                // and the bound TextView are updated, so the new label survives the row being
                // re-bound.
                caller._text = caller._text.endsWith("false") ? "Toggle test: true" : "Toggle test: false";
                ((TextView) caller._view).setText(caller._text);
            }
        });

        // Group node with no action; the two entries below are its children.
        DebugItem foobar = addDebugItem(null, "FooBar", null);


        addDebugItem(foobar, "Show google.com FooBar", new DebugAction() {
            @Override
            public void run(@NonNull DebugItem caller) {
                // The request is broadcast through the dispatch manager to every registered
                // OnGlasspaneChangeRequest listener, rather than calling the glasspane directly.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest p) {
                        // Asks listeners to make feature 20 visible. The booleans and the null
                        // value are passed through to requestFeatureVisibility, which interprets
                        // them.
                        p.requestFeatureVisibility(20, true, true, null);
                    }
                });
            }
        });

        addDebugItem(foobar, "Toggle FooBar", new DebugAction() {
            @Override
            public void run(@NonNull DebugItem caller) {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest p) {
                        // Unlike the entry above, this flips feature 20's current visibility on
                        // each tap.
                        p.requestToggleFeatureWithAnimation(20, null);
                    }
                });
            }
        });

        // Layout container refresh.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                DebugItem layoutContainer = addDebugItem(null, "LayoutContainer", null);
                // Full rebuild of the page on screen. It unloads and destroys the container,
                // rebinds it to the same Page model, then runs preload, load and start again in
                // the usual lifecycle order. Nothing happens when there is no current container.
                addDebugItem(layoutContainer, "Hard refresh (with destroy)", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        LayoutContainer container = readerView.getCurrentLayoutContainer();
                        if (container != null) {
                            // The model is read before destroy, so the same Page object can be
                            // handed back to updateModel afterwards.
                            Page page = container.getPageModel();
                            container.unload(SnapDirectionType.NONE);
                            container.destroy();
                            container.updateModel(page);
                            container.preload(SnapDirectionType.NONE);
                            container.load();
                            container.start();
                        }
                    }
                });
                // Lighter cycle: it unloads and reloads without destroying or rebinding the model,
                // so views that were kept across unload are reused.
                addDebugItem(layoutContainer, "Soft refresh", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        LayoutContainer container = readerView.getCurrentLayoutContainer();
                        if (container != null) {
                            Page page = container.getPageModel();
                            container.unload(SnapDirectionType.NONE);
                            container.load();
                            container.start();
                        }
                    }
                });

            }
        });

        // AnimatedImageViewTest item.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                DebugItem bitmapCache = addDebugItem(null, "AnimatedImage", null);
                // Opens the test activity with the description of an animated image on the current
                // page, or shows a toast when the page has none.
                addDebugItem(bitmapCache, "Test Activity", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        LEAnimatedImageDescription target = null;

                        // Scans every element and keeps overwriting target, so when the page holds
                        // several animated images the last one in iteration order is the one
                        // opened.
                        for (final LayoutElement<?> layoutElement : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                            if (layoutElement.getLayoutElementDescription() instanceof LEAnimatedImageDescription) {
                                target = (LEAnimatedImageDescription) layoutElement.getLayoutElementDescription();
                            }
                        }

                        if (target != null) {
                            Intent it = new Intent(context, AnimatedImageViewTest.class);
                            // The description travels in the Intent extras, so
                            // LEAnimatedImageDescription must be Parcelable or Serializable for
                            // putExtra to accept it.
                            it.putExtra(AnimatedImageViewTest.EXTRA_DESC, target);
                            context.startActivity(it);
                        } else {
                            Toast.makeText(context, "No AnimatedImage, you dumb fool.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Heap informations.
        DebugItem mem = addDebugItem(null, "Memory", null);
        // Writes a one-off snapshot of the Java heap to logcat; all three values are in bytes.
        addDebugItem(mem, "Heap usage", new DebugAction() {
            @SuppressWarnings("ResultOfMethodCallIgnored")
            @Override
            public void run(@NonNull DebugItem caller) {
                // totalMemory is the heap currently reserved, maxMemory is the ceiling it may grow
                // to, and freeMemory is the unused part of totalMemory.
                Log.d("DEBUG", "heapSize = " + Runtime.getRuntime().totalMemory());
                Log.d("DEBUG", "heapMaxSize = " + Runtime.getRuntime().maxMemory());
                Log.d("DEBUG", "heapFreeSize = " + Runtime.getRuntime().freeMemory());
            }
        });

        // Old Bitmap cache.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                // Nested under the Memory group through the captured mem item, so it lands after
                // Heap usage and BitmapManager, which were added directly.
                DebugItem bitmapCache = addDebugItem(mem, "OldBitmapCache", null);
                addDebugItem(bitmapCache, "Dump stats", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        BitmapCache.getInstance(context).dumpStats();
                    }
                });
                addDebugItem(bitmapCache, "Clear cache", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        BitmapCache.getInstance(context).clear();
                    }
                });
            }
        });

        // Bitmap manager
        {
            // Added immediately rather than through a factory, because these actions need no
            // context or reader objects.
            DebugItem bitmapManager = addDebugItem(mem, "BitmapManager", null);
            addDebugItem(bitmapManager, "Clear bin", new DebugAction() {

                @Override
                public void run(@NonNull DebugItem caller) {
                    BitmapBin.getInstance().gc();
                }
            });
            addDebugItem(bitmapManager, "Evict all cache", new DebugAction() {

                @Override
                public void run(@NonNull DebugItem caller) {
                    // Fully qualified because the imported BitmapCache name already refers to the
                    // other cache class used in OldBitmapCache.
                    com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache.gc();
                }
            });
            addDebugItem(bitmapManager, "Log stats", new DebugAction() {

                @Override
                public void run(@NonNull DebugItem caller) {
                    com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache.dumpStats();
                }
            });
        }

        // Fresco cache stats and flush.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                // Logs entry counts and byte sizes of Fresco's two in-memory caches, or empties
                // them.
                DebugItem fresco = addDebugItem(mem, "Fresco", null);
                addDebugItem(fresco, "Stats", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        // The bitmap cache holds decoded images and the encoded cache holds
                        // compressed bytes; each getter is called twice, so both numbers in a line
                        // come from the same cache.
                        Log.d("FRESCO", "Counting mem bitmap " + Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getCount() + " elems, " + Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getSizeInBytes() + " bytes, ");
                        Log.d("FRESCO", "Encoded counting mem cache " + Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getCount() + " elems, " + Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getSizeInBytes() + " bytes");
                    }
                });
                addDebugItem(fresco, "Clear and GC", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        // Clears Fresco's memory caches before asking for a GC, so the released
                        // bitmaps can be collected in the same pass.
                        Fresco.getImagePipeline().clearMemoryCaches();
                        System.gc();
                        Log.d("DEBUG", "Fresco caches cleared.");
                    }
                });
            }
        });

        // Out of memory simulator.
        registerFactory(new DebugMenuFactory() {
            // Owned by this factory object and shared by both Limit tester actions, so blocks from
            // repeated fills pile up until Clear and GC empties the list.
            List<byte[]> _garbages = new ArrayList<>();

            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                DebugItem limitTester = addDebugItem(mem, "Limit tester", null);
                addDebugItem(limitTester, "Fill with garbages", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        try {
                            // Allocates 512 KiB blocks until the VM refuses one; the
                            // OutOfMemoryError is the loop's only exit.
                            while (true) {
                                _garbages.add(new byte[512 * 1024]);
                            }
                        } catch (OutOfMemoryError error) {
                            // Frees a little room after the fill so the app can keep running near
                            // its memory limit.
                            Log.d("DEBUG", "Memory is filled with garbages (can't allocate another 512KiB blocks), freeing 3%.");
                            long count = _garbages.size();
                            // The per-cent value is truncated before it is multiplied. For
                            // example, 250 blocks give 2.5, cast to 2, times 3 = 6 blocks freed.
                            // Any count under 100 truncates to 0, so nothing is freed.
                            long cleanup = (long) (count / 100f) * 3;
                            // Removing from index 0 drops the oldest blocks first, and each
                            // removal shifts the remaining ArrayList entries.
                            for (int i = 0; i < cleanup; ++i)
                                _garbages.remove(0);
                        }
                    }
                });
                addDebugItem(limitTester, "Clear and GC", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        // Dropping every reference lets System.gc reclaim all filled blocks; the
                        // log line only reports the request.
                        _garbages.clear();
                        System.gc();
                        Log.d("DEBUG", "Garbages should have been cleared :).");
                    }
                });
            }
        });

        // LE memory size dump.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                // Logs each element's self-reported memory size on the current page, and their
                // total.
                addDebugItem(mem, "LE Usage", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        long sum = 0;
                        for (final LayoutElement<?> layoutElement : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                            // The size comes from the description's status object, not from the
                            // live view, so it is whatever the element reported.
                            long size = layoutElement.getLayoutElementDescription().getStatus().getMemorySize();
                            sum += size;
                            // Zero-size elements still go into the sum (adding nothing) but get a
                            // separate log line, so they are easy to spot.
                            if (size == 0) {
                                Log.d("DEBUG", layoutElement + "\t\t\treported as 0 size, you liar.");
                            } else {
                                Log.d("DEBUG", layoutElement + "\t\t\t" + size);
                            }
                        }
                        // The element list is fetched again for the count, so it matches the loop
                        // only if the page did not change during the action.
                        Log.d("DEBUG", "Memory sum: " + sum + " bytes over " + readerView.getCurrentLayoutContainer().getLayoutElements().size() + " LEs.");
                    }
                });
            }
        });

        // Color debug activity.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                addDebugItem(null, "Colors", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        context.startActivity(new Intent(context, MaterialColorHightlightDebugActivity.class));
                    }
                });
            }
        });

        // WebView debug.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                addDebugItem(null, "WebViews", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        // The WebView list is taken from the Page model of the current container,
                        // not from its live layout elements.
                        final LayoutContainer container = readerView.getCurrentLayoutContainer();
                        List<LayoutElementDescription> LEs = container.getPageModel().getLayoutElements();
                        final List<LEWebViewDescription> webViews = new ArrayList<>();

                        // Keeps only WebView descriptions, so the spinner below offers only those,
                        // in page order.
                        for (final LayoutElementDescription le : LEs) {
                            if (le instanceof LEWebViewDescription) {
                                webViews.add((LEWebViewDescription) le);
                            }
                        }

                        // Double-brace initialisation: an anonymous Spinner subclass whose
                        // instance initialiser sets the adapter after the Spinner constructor has
                        // run.
                        final Spinner selector = new Spinner(context) {{
                            setAdapter(new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    return webViews.size();
                                }

                                @Override
                                public Object getItem(int position) {
                                    return webViews.get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    // IDs come from the descriptions' hashCode, so two
                                    // equal-hashing entries share an ID; the spinner uses position
                                    // for selection.
                                    return getItem(position).hashCode();
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // Reuses the recycled TextView when one is given and creates
                                    // one otherwise; each row is labelled with the description's
                                    // toString.
                                    TextView view = (TextView) convertView;

                                    if (view == null) {
                                        view = new TextView(context);
                                    }

                                    view.setText(getItem(position).toString());

                                    return view;
                                }
                            });
                        }};

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Select webview");
                        builder.setView(selector);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getSelectedItem is null when the spinner is empty, and OK then
                                // just closes the dialog.
                                LEWebViewDescription desc = (LEWebViewDescription) selector.getSelectedItem();
                                if (desc == null) {
                                    return;
                                }
                                Intent intent = new Intent(context, PureWebViewActivity.class);
                                String url = desc.getFileSource().getAbsoluteFilePath();
                                if (desc.getFileSource().getType() == Constants.FileSourceType.File || desc.getFileSource().getType() == Constants.FileSourceType.Folder) {
                                    url = "file://" + url;
                                }
                                // PureWebViewActivity receives the address under the "extra_url"
                                // key.
                                intent.putExtra("extra_url", url);
                                context.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                });
            }
        });

        // Location lists.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull final AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                // Each child collects locations of one kind and opens the same list activity to
                // show them.
                DebugItem locations = addDebugItem(null, "Locations", null);

                addDebugItem(locations, "Anchors", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        // Builds one AnchorLocation per anchor ID, in the iteration order of the
                        // document's anchor key set.
                        List<ReaderLocation> locations = new ArrayList<>();

                        Set<String> anchors = avedDocument.getAnchors().keySet();
                        for (String anchorID : anchors) {
                            locations.add(new AnchorLocation(anchorID));
                        }

                        // The data is handed over through static fields rather than Intent extras,
                        // so the three assignments must happen before startActivity; each later
                        // selection overwrites the previous one.
                        ReaderLocationsListActivity.sLocations = locations;
                        ReaderLocationsListActivity.sDocument = avedDocument;
                        ReaderLocationsListActivity.sReaderView = readerView;
                        context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
                    }
                });

                addDebugItem(locations, "Scenes", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        List<ReaderLocation> locations = new ArrayList<>();

                        Set<String> scenes = avedDocument.getScenes().keySet();
                        for (String sceneID : scenes) {
                            locations.add(new SceneLocation(sceneID));
                        }

                        ReaderLocationsListActivity.sLocations = locations;
                        ReaderLocationsListActivity.sDocument = avedDocument;
                        ReaderLocationsListActivity.sReaderView = readerView;
                        context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
                    }
                });

                addDebugItem(locations, "Elements", new DebugAction() {

                    @Override
                    public void run(@NonNull DebugItem caller) {
                        List<ReaderLocation> locations = new ArrayList<>();

                        // Loads every page of every article to collect each element ID, so the
                        // cost grows with the size of the whole document, not just the current
                        // page.
                        for (final Article article : avedDocument.getArticles()) {
                            int pageCount = article.getNbrTotalPages();
                            for (int i = 0; i < pageCount; ++i) {
                                Page page = article.getPage(context, i);
                                for (final LayoutElementDescription leDesc : page.getLayoutElements()) {
                                    locations.add(new ElementLocation(leDesc.getID()));
                                }
                            }
                        }

                        ReaderLocationsListActivity.sLocations = locations;
                        ReaderLocationsListActivity.sDocument = avedDocument;
                        ReaderLocationsListActivity.sReaderView = readerView;
                        context.startActivity(new Intent(context, ReaderLocationsListActivity.class));
                    }
                });
            }
        });

        // Generic model editor.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull final AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                // Each child puts an object in ModelEditor's static slots, then opens the editor,
                // which edits that object through its static reference.
                DebugItem editors = addDebugItem(null, "GUI model editors (glasspane only)", null);

                addDebugItem(editors, "Menu bar", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        // Casting the context to ReaderActivity means this entry works only when
                        // the menu was built with a ReaderActivity context; any other context
                        // throws ClassCastException on tap.
                        ModelEditor.sRef = ((ReaderActivity) context).getGlasspane()._menuBarDescription;
                        // Set along with sRef before the activity starts, so the editor can redraw
                        // the glasspane after a change.
                        ModelEditor.sRefresher = new Runnable() {
                            @Override
                            public void run() {
                                ((ReaderActivity) context).invalidateGlasspane();
                            }
                        };
                        context.startActivity(new Intent(context, ModelEditor.class));
                    }
                });

                addDebugItem(editors, "Browse bar", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        ModelEditor.sRef = ((ReaderActivity) context).getGlasspane()._browseBarDescription;
                        ModelEditor.sRefresher = new Runnable() {
                            @Override
                            public void run() {
                                ((ReaderActivity) context).invalidateGlasspane();
                            }
                        };
                        context.startActivity(new Intent(context, ModelEditor.class));
                    }
                });

                addDebugItem(editors, "LE in current layout container", new DebugAction() {
                    @Override
                    public void run(@NonNull DebugItem caller) {
                        // The container is captured at tap time and reused by the refresher, so
                        // later edits reload this container even after the reader has moved to
                        // another page.
                        final LayoutContainer lc = readerView.getCurrentLayoutContainer();
                        final List<LayoutElementDescription> LEs = lc.getPageModel().getLayoutElements();
                        final Spinner selector = new Spinner(context) {{
                            setAdapter(new BaseAdapter() {
                                @Override
                                public int getCount() {
                                    return LEs.size();
                                }

                                @Override
                                public Object getItem(int position) {
                                    return LEs.get(position);
                                }

                                @Override
                                public long getItemId(int position) {
                                    return getItem(position).hashCode();
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView view = (TextView) convertView;

                                    if (view == null) {
                                        view = new TextView(context);
                                    }

                                    view.setText(getItem(position).toString());

                                    return view;
                                }
                            });
                        }};

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Select layout element");
                        builder.setView(selector);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The selected description itself is edited in place; it stays
                                // null when the page has no elements.
                                ModelEditor.sRef = selector.getSelectedItem();
                                ModelEditor.sRefresher = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The same teardown-and-rebuild sequence as Hard refresh,
                                        // so edited description fields are read again when the
                                        // elements are recreated.
                                        LayoutContainer container = lc;
                                        if (container != null) {
                                            Page page = container.getPageModel();
                                            container.unload(SnapDirectionType.NONE);
                                            container.destroy();
                                            container.updateModel(page);
                                            container.preload(SnapDirectionType.NONE);
                                            container.load();
                                            container.start();
                                        }
                                    }
                                };
                                context.startActivity(new Intent(context, ModelEditor.class));
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                });
            }
        });

        // Created here so it sits at the root before every factory entry; the factory below fills
        // it using the captured modes item.
        DebugItem modes = addDebugItem(null, "Debug modes", null);

        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(@NonNull final Context context, @Nullable String issueID, @NonNull final AVEDocument avedDocument, @NonNull final ReaderView readerView) {
                // Labels show each flag's value when the menu is built. Each tap negates the
                // static flag in ReaderEngineConstants and rewrites both _text and the bound view,
                // so the label follows the new value.
                addDebugItem(modes, "Guided reading : " + ReaderEngineConstants.DEBUG_GUIDED_READING, new DebugAction() {
                    private final String log = "Guided reading : ";

                    @Override
                    public void run(DebugItem textHolder) {
                        ReaderEngineConstants.DEBUG_GUIDED_READING = !ReaderEngineConstants.DEBUG_GUIDED_READING;
                        textHolder._text = log + ReaderEngineConstants.DEBUG_GUIDED_READING;
                        ((TextView) textHolder._view).setText(log + ReaderEngineConstants.DEBUG_GUIDED_READING);

                        // Only a redraw of the current container is requested, so the flag change
                        // is visible without reloading the page.
                        LayoutContainer container = readerView.getCurrentLayoutContainer();
                        if (container != null) {
                            container.invalidate();
                        }
                    }
                });

                addDebugItem(modes, "Mask : " + ReaderEngineConstants.DEBUG_MASK, new DebugAction() {
                    private final String log = "Mask : ";

                    @Override
                    public void run(DebugItem textHolder) {
                        ReaderEngineConstants.DEBUG_MASK = !ReaderEngineConstants.DEBUG_MASK;
                        textHolder._text = log + ReaderEngineConstants.DEBUG_MASK;
                        ((TextView) textHolder._view).setText(log + ReaderEngineConstants.DEBUG_MASK);

                        LayoutContainer container = readerView.getCurrentLayoutContainer();
                        if (container != null) {
                            container.invalidate();
                        }
                    }
                });

                addDebugItem(modes, "Enrichments info : " + ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO, new DebugAction() {
                    private final String log = "Enrichment's info : ";

                    @Override
                    public void run(DebugItem textHolder) {
                        ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO = !ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO;
                        textHolder._text = log + ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO;
                        ((TextView) textHolder._view).setText(log + ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO);

                        // This flag triggers hardRefreshContainers instead of a plain invalidate,
                        // so containers rebuild with the new setting.
                        readerView.hardRefreshContainers();
                    }
                });

                // This toggle changes only the flag and the label, with no redraw or refresh.
                addDebugItem(modes, "Log actions : " + ReaderEngineConstants.DEBUG_ACTIONS, new DebugAction() {
                    private final String log = "Log actions : ";

                    @Override
                    public void run(DebugItem textHolder) {
                        ReaderEngineConstants.DEBUG_ACTIONS = !ReaderEngineConstants.DEBUG_ACTIONS;
                        textHolder._text = log + ReaderEngineConstants.DEBUG_ACTIONS;
                        ((TextView) textHolder._view).setText(log + ReaderEngineConstants.DEBUG_ACTIONS);
                    }
                });
            }
        });
    }

    /**
     * Sliding panel whose content is the debug tree list; items come from the static sAdapter.
     */
    public static class DebugView extends SlidingView {

        /**
         * Static and replaced by each initAdapter, so a DebugView built later shows the newest
         * tree while an existing one keeps the adapter it was given.
         */
        protected static ITreeAdapter sAdapter;

        protected AnimatedTreeListView _listView;

        /**
         * initAdapter must be called before this constructor, or the tree list is given a null
         * adapter.
         */
        public DebugView(Context context) {
            super(context);

            // The list is stored in _listView inside the setContentView argument, so the click
            // listener can reach it through DebugView.this.
            setContentView(_listView = new AnimatedTreeListView(getContext()) {{
                setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The clicked row is resolved through the list's adapter, which returns
                        // DebugItem objects; a null item or a null action makes the click a no-op.
                        DebugItem item = (DebugItem) DebugView.this._listView.getAdapter().getItem(position);
                        DebugAction action = item != null ? item._action : null;
                        if (action != null) {
                            action.run(item);
                        }
                    }
                });
                setTreeAdapter(DebugView.sAdapter);
            }});
        }

        /**
         * Rebuilds the whole menu from scratch. It empties both static lists, re-adds the fixed
         * items and re-registers factories, then runs each factory with the current reader
         * objects. Clearing first keeps repeated calls from duplicating entries or factories.
         */
        public static void initAdapter(Context context, String issueID, AVEDocument avedDocument, ReaderView readerView, int textColor) {
            sItems.clear();
            sFactories.clear();
            initDefaultItems();

            // Runs after initDefaultItems has filled sFactories, in registration order, so factory
            // entries append after the fixed ones in each group.
            for (DebugMenuFactory factory : sFactories) {
                factory.buildDebugItem(context, issueID, avedDocument, readerView);
            }

            // The root adapter starts at deltaDepth 0; nested levels get their own adapters from
            // abstractGetChildAdapter.
            sAdapter = new DebugTreeAdapter(context, sItems, 0, textColor);
        }

    }


    /**
     * Tree adapter over one level of DebugItems that creates a child adapter of the same type for
     * each level below.
     */
    public static class DebugTreeAdapter extends BaseTreeAdapter<DebugItem> {

        /**
         * Passed down to every child adapter, so all levels share the text colour given at the
         * root.
         */
        int _textColor;

        public DebugTreeAdapter(Context context, List<DebugItem> debugItems, int deltaDepth, int textColor) {
            super(context, debugItems, deltaDepth);

            _textColor = textColor;
        }

        /**
         * The child level is built from the _children of the item at position and keeps the same
         * context and colour.
         */
        @Override
        public BaseTreeAdapter<DebugItem> abstractGetChildAdapter(int position, int deltaDepth) {
            return new DebugTreeAdapter(_context, _boundItems.get(position)._children, deltaDepth, _textColor);
        }

        @Override
        public View abstractGetView(int position, int delta, View convertView, ViewGroup parent) {
            // The item is looked up with delta, not position, so the row shows whichever entry the
            // base class maps to that index.
            DebugItem item = _boundItems.get(delta);

            // Size and colour are set only when a TextView is created; recycled views keep theirs,
            // and only the text is replaced on each bind.
            if (convertView == null) {
                convertView = new TextView(_context);
                ((TextView) convertView).setTextSize(25.f);
                ((TextView) convertView).setTextColor(_textColor);
            }

            // Records the bound view on the item so its action can update the label; since views
            // are recycled, this is the latest view bound for the item.
            item._view = convertView;

            ((TextView) convertView).setText(item._text);

            return convertView;
        }

    }

}
