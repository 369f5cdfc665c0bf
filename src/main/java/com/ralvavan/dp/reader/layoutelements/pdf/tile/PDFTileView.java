package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;

/**
 * The tile view of a PDF layout element (LEPDF): TileView's tiling, rendering and search
 * highlights, and the listener its host is told through when the tiles are loaded.
 */
public class PDFTileView extends TileView {

    public interface TileViewLoadListener {

        /**
         * Both callbacks receive the tile view that fired them, so the listener can tell hosts
         * apart.
         */
        void onTilesLoaded(AbsTileView host);

        void onAllTilesLoaded(AbsTileView host);
    }

    public PDFTileView(Context context) {
        super(context);
    }
}
