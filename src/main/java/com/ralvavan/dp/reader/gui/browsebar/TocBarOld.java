/*
 * Old-style table of contents list that shows the children of the document's TOC content through a
 * TocBar.TocContentAdapter and jumps to a picked entry with a thumbnail.
 * setBackgroundFromDescription restyles the item and active colors from a menu bar description.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.graphics.AQColorUtils;

public class TocBarOld
        extends TocView {
    protected TocBar.TocContentAdapter _adapter;

    public TocBarOld(Context ctx, AVEDocument doc, final BrowseBar.BrowseBarListener browseBarListener) {
        super(ctx, new TocBar.TocBarImplementation() {

            @Override
            public void goToLocation(ReaderLocation loc) {
                // Entries without a location are ignored instead of being passed on.
                if (loc != null) {
                    browseBarListener.goToLocation(loc, true);
                }
            }
        });

        _listView.setTreeAdapter(_adapter = new TocBar.TocContentAdapter(ctx, this, doc.getTocContent().getChildren()));
    }

    public void setBackgroundFromDescription(MenuBarDescription desc) {
        int alpha = desc.isTranslucent() ? 192 : 255;
        // This keeps the description's RGB and replaces its alpha. For color 0x336699, translucent
        // gives 0xC0336699 (alpha 192) and opaque gives 0xFF336699.
        _itemBackground = alpha << 24 | desc.getColor() & 0xffffff;
        // The active shade is the item color scaled to 0.75 luminosity.
        _activeBackground = AQColorUtils.scaleLuminosity(_itemBackground, 0.75f);

        for (MenuBarItemDescription df : desc.getItems()) {
            // type 20 is the table of contents item
            if (df.getType() == MenuBarItemDescription.TYPE_TOC) {
                // If several TOC items exist, the last one's text color wins.
                _itemTextColor = df.getTextColor();
                _activeTextColor = AQColorUtils.scaleLuminosity(_itemTextColor, 0.75f);
            }
        }

        // The list background falls between the two, at 0.80 luminosity of the item color.
        _listView.setBackgroundColor(AQColorUtils.scaleLuminosity(_itemBackground, 0.80f));
    }
}
