/*
 * Wraps one table of content item together with the theme and click listener used to display it.
 * Two instances count as equal when their items have the same id and title, which lets the
 * controller's HashSet drop duplicates. The hash uses only the id, so equal instances always hash
 * alike.
 */
package com.ralvavan.dp.reader.reflownextgen.dto;

import android.graphics.Point;

import com.ralvavan.dp.reader.sdk.TableOfContentsService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.Arrays;

public class ReflowArticleDTO {
    private TableOfContentsService.TableOfContentItem _tableOfContentItem;
    private UserInterfaceService.Theme _theme;
    private ReflowArticleListener _listener;

    public TableOfContentsService.TableOfContentItem getTableOfContentItem() {
        return _tableOfContentItem;
    }

    public void setTableOfContentItem(TableOfContentsService.TableOfContentItem tableOfContentItem) {
        this._tableOfContentItem = tableOfContentItem;
    }

    public UserInterfaceService.Theme getTheme() {
        return _theme;
    }

    public void setTheme(UserInterfaceService.Theme theme) {
        this._theme = theme;
    }

    public ReflowArticleListener getListener() {
        return _listener;
    }

    public void setListener(ReflowArticleListener listener) {
        this._listener = listener;
    }

    @Override
    public boolean equals(Object o) {
        // Object.equals is an identity check, so the field comparison only runs for distinct
        // instances.
        boolean res = super.equals(o);
        if (!res && o instanceof ReflowArticleDTO) {
            // equal when both table of content items share the same id and title
            ReflowArticleDTO otherReflowArticleDTO = (ReflowArticleDTO) o;
            // Both DTOs must have a table of content item whose id and title are set, or these
            // calls throw.
            res = getTableOfContentItem().getId().equals(otherReflowArticleDTO.getTableOfContentItem().getId())
                    && getTableOfContentItem().getTitle().equals(otherReflowArticleDTO.getTableOfContentItem().getTitle());
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Hashing only the id stays consistent with equals: same-id items with different titles
        // share a hash but still compare unequal.
        return Arrays.hashCode(new Object[]{getTableOfContentItem().getId()});
    }

    /**
     * The controller implements this to navigate to the clicked article and then close the list.
     */
    public interface ReflowArticleListener {
        void onArticleClicked(ReflowArticleDTO articleDTO, Point clickPosition);
    }
}
