package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public class TileUtils {
    /**
     * Should we throw on invalid parameters ?
     */
    static final boolean VALIDATE_INPUTS = false;

    /**
     * @param maxSize  Total pixel size on that axis
     * @param tileSize Requested tile size
     * @return Number of required tiles on that axis for full coverage
     */
    public static int getTileCount(int maxSize, int tileSize) {
        // Rounds up: 1000 px in 256 px tiles gives 3 full tiles plus 1 partial tile, so 4.
        return (maxSize / tileSize) + ((maxSize % tileSize == 0) ? 0 : 1);
    }

    /**
     * @param out         Output
     */
    public static void getTileBounds(@NonNull Rect out, int tileSize, int x, int y, int sourceWidth, int sourceHeight) {

        // Edges are clamped to size - 1, so the last row and column of pixels fall outside every
        // tile. An 1000 px width with 256 px tiles ends tile 3 at 999, not 1000.
        out.set(x * tileSize, y * tileSize, Math.min(sourceWidth - 1, (x + 1) * tileSize), Math.min(sourceHeight - 1, (y + 1) * tileSize));
    }

    /**
     * Converts a pixel rect to an inclusive tile range, padded by one tile on each side and
     * clamped to the grid.
     */
    public static void getTileRect(@NonNull Rect out, @NonNull RectF in, int tileSize, int tileCountH, int tileCountV) {
        out.set(
                Math.max(0, Math.round(in.left / (float) tileSize) - 1),
                Math.max(0, Math.round(in.top / (float) tileSize) - 1),
                Math.min(tileCountH - 1, Math.round(in.right / (float) tileSize) + 1),
                Math.min(tileCountV - 1, Math.round(in.bottom / (float) tileSize) + 1)
        );
    }

    /**
     * @param out          Output
     */
    public static void getTileBounds(@NonNull RectF out, int tileSize, int x, int y, int sourceWidth, int sourceHeight) {
        // Same as the Rect overload, with the same size - 1 clamping.
        out.set(x * tileSize, y * tileSize, Math.min(sourceWidth - 1, (x + 1) * tileSize), Math.min(sourceHeight - 1, (y + 1) * tileSize));
    }

}
