package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * Defines callbacks for slice game state changes
 */
public interface SliceGameListener {

    // Reasons sent when a game ends
    public static enum GameEnding {
        /**
         * CONTINUE means a survival level was won and the next level has already been set up.
         */
        CONTINUE,
        WIN,
        TIMEOUT
    }

    /**
     * Triggered when the user starts the game
     */
    void onSliceGameStarted(int imageIndex);

    /**
     * Triggered when a new game is ready
     */
    void onGameReady(int imageIndex);

    /**
     * Triggered when the view considers the grid to be finished
     * Sends information about why the game ended
     */
    void onSliceGameEnded(GameEnding endType);


}
