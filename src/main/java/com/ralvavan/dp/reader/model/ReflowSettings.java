package com.ralvavan.dp.reader.model;

/**
 * Informations of the reflow content
 *
 */
public class ReflowSettings {
	
	/**
	 * These are mutable statics, not constants. They are the expected values for setReadingMode.
	 */
	public static int GUIDED_NAVIGATION_MODE = 0;
	public static int REFLOW_MODE = 1;

	private boolean _isMenuBarButtonEnabled;
	private boolean _isSceneHighlightEnabled;
	private int _sceneHighlightColor;
	private boolean _isChainedSceneUsed;
	private boolean _isPageOverlayEnabled;
	private int _pageOverlayColor;
	private boolean _isArticleLabelEnabled;
	/**
	 * This defaults to 0, which is GUIDED_NAVIGATION_MODE as long as the statics are not
	 * reassigned.
	 */
	private int _readingMode;
	private boolean _isReflowToPDFZoomedEnabled;
	
	public boolean isMenuBarButtonEnabled() {
		return _isMenuBarButtonEnabled;
	}
	public void setMenuBarButtonEnabled(boolean isMenuBarButtonEnabled) {
		this._isMenuBarButtonEnabled = isMenuBarButtonEnabled;
	}
	
	public boolean isSceneHighlightEnabled() {
		return _isSceneHighlightEnabled;
	}
	public void setSceneHighlightEnabled(boolean isSceneHighlightEnabled) {
		this._isSceneHighlightEnabled = isSceneHighlightEnabled;
	}
	
	/** Color of the scene background (hexadecimal value with alpha)
	 * @return Hexa decimal color value */
	public int getSceneHighlightColor() {
		return _sceneHighlightColor;
	}
	
	public void setSceneHighlightColor(int sceneHighlightColor) {
		this._sceneHighlightColor = sceneHighlightColor;
	}
	
	public boolean isChainedSceneUsed() {
		return _isChainedSceneUsed;
	}
	public void setChainedSceneUsed(boolean isChainedSceneUsed) {
		this._isChainedSceneUsed = isChainedSceneUsed;
	}
	
	public boolean isPageOverlayEnabled() {
		return _isPageOverlayEnabled;
	}

	public void setPageOverlayEnabled(boolean isPageOverlayEnabled) {
		this._isPageOverlayEnabled = isPageOverlayEnabled;
	}

	/** Color of the page overlay (hexadecimal value with alpha). 
	 * This will add a color in background of the page when reflow begins.
	 * @return Hexa decimal color value */
	public int getPageOverlayColor() {
		return _pageOverlayColor;
	}

	public void setPageOverlayColor(int color) {
		this._pageOverlayColor = color;
	}
	
	public boolean isArticleLabelEnabled() {
		return _isArticleLabelEnabled;
	}

	public void setArticleLabelEnabled(boolean isArticleLabelEnabled) {
		this._isArticleLabelEnabled = isArticleLabelEnabled;
	}
	
	/**
	 * Return mode of reading. Use this for guided navigation.
	 * Use static fields of this class:
	 * GUIDED_NAVIGATION_MODE or REFLOW_MODE
	 * @return 
	 */
	public int getReadingMode() {
		return _readingMode;
	}

	public void setReadingMode(int guidedReadinMode) {
		this._readingMode = guidedReadinMode;
	}
	
	public boolean isReflowToPDFZoomedEnabled() {
		return _isReflowToPDFZoomedEnabled;
	}

	public void setReflowToPDFZoomedEnabled(boolean isReflowToPDFZoomedEnabled) {
		this._isReflowToPDFZoomedEnabled = isReflowToPDFZoomedEnabled;
	}

	@Override
	public String toString() {
		return "ReflowSettings [_isMenuBarButtonEnabled="
				+ _isMenuBarButtonEnabled + ", _isSceneHighlightEnabled="
				+ _isSceneHighlightEnabled + ", _sceneHighlightColor="
				+ _sceneHighlightColor + ", _isChainedSceneUsed="
				+ _isChainedSceneUsed + ", _isPageOverlayEnabled="
				+ _isPageOverlayEnabled + ", _pageOverlayColor="
				+ _pageOverlayColor + ", _isArticleLabelEnabled="
				+ _isArticleLabelEnabled + ", _readingMode=" + _readingMode + ", _isReflowToPDFZoomedEnabled=" + _isReflowToPDFZoomedEnabled + "]";
	}
}
