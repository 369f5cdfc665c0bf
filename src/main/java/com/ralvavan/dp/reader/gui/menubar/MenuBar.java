package com.ralvavan.dp.reader.gui.menubar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The reader's menu bar, built from the document's {@link MenuBarDescription}: one button per
 * item, a flexible space taking the room left, the page label. A tap on a button is handed to
 * the {@link MenuBarListener} with the item's type and actions. The items a
 * {@link CreateMenuItemListener} builds itself (bookmark buttons) take the place of the button.
 */
public class MenuBar extends RemoveableLinearLayout {

    /**
     * On phones (PHONE_DROPDOWN) only the first items are shown, the others are in the menu of the
     * last button.
     */
    public enum LayoutType {
        DEFAULT_LAYOUT, PHONE_LAYOUT, PHONE_DROPDOWN
    }

    public interface MenuBarListener {
        /**
         * @param sender     the button tapped
         * @param action     the type of its item ({@link MenuBarItemDescription} TYPE_*)
         * @param aveActions the actions of its item
         */
        void onMenuAction(View sender, int action, Collection<AveActionDescription> aveActions);

        /**
         * @return the text of the page label
         */
        String getPageLabelDisplay();
    }

    public interface CreateMenuItemListener {
        /**
         * @return the view of the item of this type, or null for the bar's own button
         */
        View createView(int menuButton);
    }

    private static final int PHONE_DROPDOWN_VISIBLE_ITEMS = 4;

    private final MenuBarDescription _description;
    private final MenuBarListener _listener;
    private final List<TextView> _pageLabels = new ArrayList<TextView>();
    private OnTouchListener _onActivityListener;

    public MenuBar(Context context, LayoutType layoutType, MenuBarDescription description,
                   MenuBarListener listener, CreateMenuItemListener createMenuItemListener, boolean isRTL) {
        super(context);
        _description = description;
        _listener = listener;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(description.getBackgroundColor());
        if (!TextUtils.isEmpty(description.getBackgroundImageFilePath())) {
            Bitmap background = BitmapFactory.decodeFile(description.getBackgroundImageFilePath());
            if (background != null) {
                setBackgroundDrawable(new BitmapDrawable(getResources(), background));
            }
        }

        List<MenuBarItemDescription> items = new ArrayList<MenuBarItemDescription>(description.getItems());
        List<MenuBarItemDescription> dropDownItems = new ArrayList<MenuBarItemDescription>();
        if (layoutType == LayoutType.PHONE_DROPDOWN && items.size() > PHONE_DROPDOWN_VISIBLE_ITEMS) {
            dropDownItems.addAll(items.subList(PHONE_DROPDOWN_VISIBLE_ITEMS, items.size()));
            items = items.subList(0, PHONE_DROPDOWN_VISIBLE_ITEMS);
        }
        if (isRTL) {
            Collections.reverse(items);
        }

        for (MenuBarItemDescription item : items) {
            View itemView = createMenuItemListener != null ? createMenuItemListener.createView(item.getType()) : null;
            if (itemView == null) {
                itemView = createItemView(item);
            }
            addView(itemView);
        }
        if (!dropDownItems.isEmpty()) {
            addView(createDropDownButton(dropDownItems));
        }
    }

    /**
     * Builds the view of an item: a space, a label, or a button showing the item's image (its
     * file, else the default image of its type) or else its title.
     */
    private View createItemView(final MenuBarItemDescription item) {
        int height = Pixels.convertDipsToPixels(_description.getHeight());
        int padding = Pixels.convertDipsToPixels(8);
        switch (item.getType()) {
            case MenuBarItemDescription.TYPE_FLEXIBLE_SPACE:
                View space = new View(getContext());
                space.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
                return space;
            case MenuBarItemDescription.TYPE_LABEL:
            case MenuBarItemDescription.TYPE_PAGE_LABEL:
                TextView label = new TextView(getContext());
                label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                label.setPadding(padding, 0, padding, 0);
                label.setTextColor(item.getTextColor());
                if (item.getType() == MenuBarItemDescription.TYPE_PAGE_LABEL) {
                    label.setText(_listener != null ? _listener.getPageLabelDisplay() : null);
                    _pageLabels.add(label);
                } else {
                    label.setText(item.getTitleOrDefault(getContext()));
                }
                return label;
            default:
                break;
        }

        View button;
        Bitmap image = TextUtils.isEmpty(item.getImageFilePath()) ? null : BitmapFactory.decodeFile(item.getImageFilePath());
        int imageResId = item.getMaterialResID() != -1 ? item.getMaterialResID() : item.getDefautImageResourceId();
        if (image != null || imageResId != -1) {
            ImageView imageButton = new ImageView(getContext());
            if (image != null) {
                imageButton.setImageBitmap(image);
            } else {
                imageButton.setImageResource(imageResId);
            }
            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageButton.setContentDescription(item.getTitleOrDefault(getContext()));
            imageButton.setLayoutParams(new LinearLayout.LayoutParams(height, height));
            button = imageButton;
        } else {
            TextView textButton = new TextView(getContext());
            textButton.setText(item.getTitleOrDefault(getContext()));
            textButton.setTextColor(item.getTextColor());
            textButton.setGravity(Gravity.CENTER);
            textButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
            button = textButton;
        }
        button.setPadding(padding, padding, padding, padding);
        button.setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onMenuAction(v, item.getType(), item.getAveActions());
                }
            }
        });
        return button;
    }

    /**
     * The last button of a phone bar: a menu of the items that didn't fit.
     */
    private View createDropDownButton(final List<MenuBarItemDescription> dropDownItems) {
        int height = Pixels.convertDipsToPixels(_description.getHeight());
        final TextView more = new TextView(getContext());
        more.setText("\u22EE");
        more.setTextColor(0xFFFFFFFF);
        more.setGravity(Gravity.CENTER);
        more.setLayoutParams(new LinearLayout.LayoutParams(height, height));
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), more);
                for (int i = 0; i < dropDownItems.size(); i++) {
                    popup.getMenu().add(0, i, i, dropDownItems.get(i).getTitleOrDefault(getContext()));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        MenuBarItemDescription item = dropDownItems.get(menuItem.getItemId());
                        if (_listener != null) {
                            _listener.onMenuAction(more, item.getType(), item.getAveActions());
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        return more;
    }

    /**
     * Told on every touch on the bar (before the buttons get it).
     */
    public void setOnActivityListener(OnTouchListener listener) {
        _onActivityListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (_onActivityListener != null) {
            _onActivityListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Layout params of the bar in the reader's frame: the height of the description, at the top
     * or the bottom.
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(_description.getHeight()));
        params.gravity = _description.getPosition() == MenuBarDescription.POSITION_BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
        return params;
    }

    /**
     * The reader shows another article: the page label is updated.
     */
    public void isAtArticle(int index) {
        if (_listener != null) {
            for (TextView label : _pageLabels) {
                label.setText(_listener.getPageLabelDisplay());
            }
        }
    }
}
