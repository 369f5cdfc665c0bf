/*
 * Old-style search panel that plugs a SearchBar.SearchBarImpl into itself and forwards result
 * picks and highlights to the browse bar listener.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public class SearchBarOld
        extends SearchView {
    protected TocBar.TocContentAdapter _adapter;

    public SearchBarOld(Context ctx, AVEDocument doc,
            final BrowseBar.BrowseBarListener browseBarListener) {
        super(ctx);

        SearchBar.SearchBarImpl searchBarImpl = new SearchBar.SearchBarImpl(ctx, doc) {

            @Override
            public void onGoToLocation(ReaderLocation loc) {
                // The panel hides itself before navigating, so picking a result closes it.
                SearchBarOld.this.hide();
                browseBarListener.goToLocation(loc, false);
            }

            @Override
            public void onHighlight(SearchResult value) {
                browseBarListener.highlightSearch(value);
            }
        };
        // The impl and the view are linked in both directions, with the view set on the impl
        // first.
        searchBarImpl.setSearchView(this);
        setSearchImpl(searchBarImpl);

        // This is the same translucent black used by the annotation panel.
        this.setBackgroundColor(0xCC000000);
    }
}
