package com.ralvavan.dp.reader.engine.navigation;

/**
 * Callback fired once the user finishes a guided reading animation.
 */
public interface GuidedReadingEndOfAnimationListener {
    /**
     * This method is called when the user has ended the guided reading
     * animation.
     */
    public void animationEnded();
}
