/*
 * Builds an android.widget.Toolbar from the document's menu bar description once; later calls to
 * initView return the same toolbar. Each item is sorted by type: the close item becomes the
 * navigation button, a page label item enables the subtitle, flexible spaces and labels are
 * skipped, and every other item becomes a menu item whose id is its index in the description list.
 * _items maps that id back to the description. Both kinds of tap reach onMenuAction, which
 * forwards the item's type and actions to the ReaderActivity only when the context was one.
 * onApplyTheme recolors the toolbar, and onNewDocumentPosition refreshes the subtitle.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toolbar;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.List;

/**
 * The glasspane's menu bar as a toolbar: the close item of the document's menu bar is its
 * navigation button, the page label its subtitle, the other items its actions (their material
 * icon, shown as the item asks). An action tapped goes to the reader activity's onMenuAction.
 */
public class ToolbarBar extends Glasspane.ToolbarController {

    protected Toolbar _toolbar;
    /**
     * Stays null when the context is not a ReaderActivity; menu actions and page labels then do
     * nothing.
     */
    protected ReaderActivity _readerActivity;
    /**
     * The menu bar items, by the id of their action.
     */
    protected final SparseArray<MenuBarItemDescription> _items = new SparseArray<>();
    protected MenuBarItemDescription _closeItem;
    /**
     * Set in initView when the description has a page label item; onNewDocumentPosition updates
     * the subtitle only when it is true.
     */
    protected boolean _hasPageLabel;

    public ToolbarBar(@NonNull Glasspane parent) {
        super(parent);
    }

    /**
     * Tints the "up" button of the activity's action bar.
     */
    public static void setUpHomeButtonColor(Activity activity, @ColorInt int color) {
        Drawable upArrow = createUpArrow(activity, color);
        // An AppCompat activity uses its support action bar and any other activity uses the
        // platform bar; with no bar, nothing is tinted.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    private static Drawable createUpArrow(Context context, @ColorInt int color) {
        // mutate lets the color filter change only this copy and not other users of the shared
        // drawable.
        Drawable upArrow = ContextCompat.getDrawable(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material).mutate();
        upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return upArrow;
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String appPackage, @NonNull AVEDocument doc, @Nullable List<Reader> relatedDocs, @NonNull ReaderView readerView) {
        // Built only once; the document and views passed to later calls are ignored.
        if (_toolbar == null) {
            if (context instanceof ReaderActivity) {
                _readerActivity = (ReaderActivity) context;
            }
            MenuBarDescription description = doc.getMenuBar();

            _toolbar = new Toolbar(context);
            if (doc.getDocumentDescription() != null) {
                _toolbar.setTitle(doc.getDocumentDescription().getTitle());
            }

            Menu menu = _toolbar.getMenu();
            List<MenuBarItemDescription> items = description.getItems();
            // Index i is used as the menu item id so the click listener can find the description
            // in _items.
            for (int i = 0; i < items.size(); i++) {
                MenuBarItemDescription item = items.get(i);
                switch (item.getType()) {
                    case MenuBarItemDescription.TYPE_CLOSE:
                        _closeItem = item;
                        break;
                    case MenuBarItemDescription.TYPE_PAGE_LABEL:
                        _hasPageLabel = true;
                        break;
                    case MenuBarItemDescription.TYPE_FLEXIBLE_SPACE:
                    case MenuBarItemDescription.TYPE_LABEL:
                        break;
                    default:
                        MenuItem menuItem = menu.add(item.getGroupID(), i, item.getOrder(), item.getTitleOrDefault(context));
                        // Uses the material icon unless it is -1, then the default image; when
                        // both are -1 the item has no icon.
                        int icon = item.getMaterialResID() != -1 ? item.getMaterialResID() : item.getDefautImageResourceId();
                        if (icon != -1) {
                            menuItem.setIcon(icon);
                        }
                        menuItem.setShowAsAction(item.getShowAsActionPolicy());
                        _items.put(i, item);
                        break;
                }
            }

            if (_closeItem != null) {
                // White at first; onApplyTheme below replaces the icon with one in the theme's
                // primary text color.
                _toolbar.setNavigationIcon(createUpArrow(context, 0xFFFFFFFF));
                _toolbar.setNavigationContentDescription(_closeItem.getTitleOrDefault(context));
                _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuAction(v, _closeItem);
                    }
                });
            }
            _toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // An id that is not in _items returns false, so the toolbar does not consume
                    // the click.
                    MenuBarItemDescription item = _items.get(menuItem.getItemId());
                    if (item != null) {
                        View sender = _toolbar.findViewById(menuItem.getItemId());
                        // When no view with the item's id is found, the toolbar itself is passed
                        // as the sender.
                        onMenuAction(sender != null ? sender : _toolbar, item);
                    }
                    return item != null;
                }
            });

            // Only POSITION_BOTTOM places the toolbar at the bottom; any other value puts it at
            // the top.
            GlasspaneLayout.LayoutParams.Position position = description.getPosition() == MenuBarDescription.POSITION_BOTTOM ?
                    GlasspaneLayout.LayoutParams.Position.BOTTOM : GlasspaneLayout.LayoutParams.Position.TOP;
            _toolbar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position));
            // Runs after the menu items exist, because it tints their icons.
            onApplyTheme(getGlasspane().getReaderTheme());
        }
        return _toolbar;
    }

    protected void onMenuAction(View sender, MenuBarItemDescription item) {
        if (_readerActivity != null) {
            _readerActivity.onMenuAction(sender, item.getType(), item.getAveActions());
        }
    }

    @NonNull
    @Override
    public View getView() {
        return _toolbar;
    }

    @Override
    public Toolbar getToolbar() {
        return _toolbar;
    }

    @Override
    public void onNewDocumentPosition(int currentArticlePosition, int currentPagePosition, int currentSpreadPosInSpread) {
        if (_hasPageLabel && _readerActivity != null) {
            String label = _readerActivity.getPageLabelDisplay();
            // An empty label sets a null subtitle, which removes the subtitle line.
            _toolbar.setSubtitle(TextUtils.isEmpty(label) ? null : label);
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // Before initView there is no toolbar to color.
        if (_toolbar == null) {
            return;
        }
        _toolbar.setBackgroundColor(theme.getUIBackgroundColor());
        _toolbar.setTitleTextColor(theme.getTextPrimaryColor());
        _toolbar.setSubtitleTextColor(theme.getTextSecondaryColor());
        if (_closeItem != null) {
            // The navigation icon is rebuilt, not re-tinted, with the new primary text color.
            _toolbar.setNavigationIcon(createUpArrow(_toolbar.getContext(), theme.getTextPrimaryColor()));
        }
        Menu menu = _toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate keeps the tint from reaching other uses of the same icon resource.
                icon.mutate().setColorFilter(theme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
