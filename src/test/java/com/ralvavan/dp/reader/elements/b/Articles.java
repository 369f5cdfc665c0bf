package com.ralvavan.dp.reader.elements.b;

/** The articles of stubs/server-data/packages/elements-b (one interactive element family a page), in document order. */
final class Articles {
    /**
     * Article indexes for goToArticle. A new article in the package shifts the ones after it.
     */
    static final int DRAW = 0;
    static final int DROP = 1;
    static final int MAZE = 2;
    static final int COMPARE = 3;
    static final int SEEK = 4;
    static final int SPOT = 5;
    static final int ALBUM = 6;
    static final int STORY = 7;
}
