/*
 * Describes an image collection layout element: display flags for inline and full-screen modes,
 * slideshow timing and effect, Ken Burns settings, and the list of child image descriptions.
 * Adding a child also subscribes to that child's status, so the collection's own load state and
 * memory size follow its children: it counts loaded children and adds up the memory they report.
 * Slideshow durations are kept in seconds as floats and turned into milliseconds when asked for,
 * and the effect is kept as text and parsed on each read.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class LEImageCollectionDescription extends LayoutElementDescription  {

	private static final long serialVersionUID = 1L;
	/**
	 * These are the codes getSlideshowEffect can return by name; any result other than
	 * SLIDESHOW_EFFECT_NONE counts as an automatic slideshow.
	 */
	public final static int SLIDESHOW_EFFECT_NONE = 0;
	public static int SLIDESHOW_EFFET_SWYPE = 250;
	public static int SLIDESHOW_EFFECT_FADE = 251;
	
	private boolean _isFullScreen;
	private int _backgroundColor;
	private int _cellBackgroundColor;
	
	@Deprecated
	private boolean _isUseBackgroundInLayout;
	
	private boolean _isShowPageControl;
	private boolean _isShowPageControlFullScreen;
	private boolean _isCanScroll;
	private boolean _isCanScrollFullScreen;
	private boolean _isShowCaption = true;
	private boolean _isShowCaptionFullScreen;
	private int _startIndex = 0;
	/**
	 * Holds the effect either as a number or as a name; the default "0" parses to
	 * SLIDESHOW_EFFECT_NONE.
	 */
	private String _slideshowEffect = "0";
	private float _slideshowImageDuration;
	private float _slideshowTransitionDuration;
	private boolean _slideshowLoop = true;
	private float _kenBurnsAmplitude;

	private float _kenBurnsDelay;

	private float _kenBurnsDuration;
	
	private String _kenBurnsMode;

	private ArrayList<LEImageDescription> _layoutElementsImageDesc = new ArrayList<LEImageDescription>();
	/**
	 * Counts the children currently in the Loaded state, and only the status listener added by
	 * addLayoutElementImageDescription changes it.
	 */
	private int _leLoaded = 0;

	public LEImageCollectionDescription() {
		super();
	}

	public boolean isFullScreen() {
		return _isFullScreen;
	}

	public void setFullScreen(boolean isFullScreen) {
		_isFullScreen = isFullScreen;
	}
	
	@Override
	public int getBackgroundColor()
	{
		return _backgroundColor;
	}
	
	@Override
	public void setBackgroundColor(int backgroundColor)
	{
		this._backgroundColor = backgroundColor;
	}
	
	public int getCellBackgroundColor()
	{
		return _cellBackgroundColor;
	}
	
	public void setCellBackgroundColor(int cellBackgroundColor)
	{
		this._cellBackgroundColor = cellBackgroundColor;
	}

	@Deprecated
	public boolean isUseBackgroundInLayout() {
		return _isUseBackgroundInLayout;
	}
	
	@Deprecated
	public void setUseBackgroundInLayout(boolean isUseBackgroundInLayout) {
		this._isUseBackgroundInLayout = isUseBackgroundInLayout;
	}


	public boolean isShowPageControl() {
		return _isShowPageControl;
	}

	public void setShowPageControl(boolean isShowPageControl) {
		_isShowPageControl = isShowPageControl;
	}

	public boolean isShowPageControlFullScreen() {
		return _isShowPageControlFullScreen;
	}

	public void setShowPageControlFullScreen(boolean isShowPageControlFullScreen) {
		_isShowPageControlFullScreen = isShowPageControlFullScreen;
	}

	public boolean isCanScroll() {
		return _isCanScroll;
	}

	public void setCanScroll(boolean isCanScroll) {
		_isCanScroll = isCanScroll;
	}

	public boolean isCanScrollFullScreen() {
		return _isCanScrollFullScreen;
	}

	public void setCanScrollFullScreen(boolean isCanScrollFullScreen) {
		_isCanScrollFullScreen = isCanScrollFullScreen;
	}

	public boolean isShowCaption() {
		return _isShowCaption;
	}

	public void setShowCaption(boolean isShowCaption) {
		_isShowCaption = isShowCaption;
	}
	
	/**
	 * return if we have to show caption
	 * 
	 * @return true if at least one LEImageDescription has a caption, false if no LEImageDescription has caption
	 */
	public boolean hasCaptionShowed(){
		boolean result = false;
		List<LEImageDescription> imageDescritions = getLayoutElementsImageDescription();
		// Checks every child; once one has a non-null, non-empty caption, the result stays true
		// for the rest of the loop, and an empty collection gives false.
		for (LEImageDescription leImageDescription : imageDescritions) {
			if (result || (leImageDescription.getCaption()!=null && ! leImageDescription.getCaption().contentEquals("")))
				result = true;
		}
		return result;
	}

	public boolean isShowCaptionFullScreen() {
		return _isShowCaptionFullScreen;
	}

	public void setShowCaptionFullScreen(boolean isShowCaptionFullScreen) {
		_isShowCaptionFullScreen = isShowCaptionFullScreen;
	}

	public int getStartIndex()
	{
		return _startIndex;
	}
	
	public void setStartIndex(int startIndex)
	{
		_startIndex = startIndex;
	}
	
	public List<LEImageDescription> getLayoutElementsImageDescription() {
		return _layoutElementsImageDesc;
	}

	public void addLayoutElementImageDescription(
			LEImageDescription layoutElementImageDescription) {
		_layoutElementsImageDesc.add(layoutElementImageDescription);
		
		// A child entering Loaded raises the count and marks this collection Loaded as soon as one
		// child is loaded; a child leaving Loaded lowers it and sets this collection back to
		// Loading once none remain. For example, with two children loaded the count is 2, and one
		// unloading leaves 1, so the collection stays Loaded.
		layoutElementImageDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.STATE.toString(), new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				Status.LoadState newState =  (Status.LoadState)event.getNewValue();
				Status.LoadState oldState =  (Status.LoadState)event.getOldValue();
				if(newState == Status.LoadState.Loaded){
					_leLoaded++;
					if(_leLoaded >= 1){
						getStatus().setState(Status.LoadState.Loaded);
					}
				} else if(oldState == Status.LoadState.Loaded) {
					_leLoaded--;
					if(_leLoaded < 1){
						getStatus().setState(Status.LoadState.Loading);
					}
				} 
			}
		});
		
		// Folds each child's memory change into this collection's memory size: a positive new
		// value is added, otherwise a positive old value is taken away. For example, a child going
		// from 0 to 500 adds 500, and a later change from 500 to 0 takes 500 away.
		layoutElementImageDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.MEMORY.toString(), new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				Long newMemorySize =  (Long)event.getNewValue();
				Long oldMemorySize =  (Long)event.getOldValue();
				long memorySize =  getStatus().getMemorySize();
				if(newMemorySize > 0){
					memorySize += newMemorySize;
				} else if(oldMemorySize > 0){
					memorySize -= oldMemorySize;
				}
				getStatus().setMemorySize(memorySize);
			}
		});
	}
	
	@Override
	public Object clone() {

		// The clone gets its own list object, so adding a child to one list does not change the
		// other, but both lists hold the same child description instances.
		LEImageCollectionDescription elem = (LEImageCollectionDescription) super
				.clone();
		if (_layoutElementsImageDesc != null)
			elem._layoutElementsImageDesc = new ArrayList<LEImageDescription>(
					_layoutElementsImageDesc);

		return elem;
	}

	public float getSlideshowTransitionDuration() {
		return _slideshowTransitionDuration;
	}
	
	public long getSlideshowTransitionMsDuration() {
		// Converts seconds to milliseconds, cut toward zero: 1.5 gives 1500 and 0.0004 gives 0.
		return (long) (_slideshowTransitionDuration * 1000);
	}

	public void setSlideshowTransitionDuration(float slideshowTransitionDuration) {
		this._slideshowTransitionDuration = slideshowTransitionDuration;
	}

	public float getSlideshowImageDuration() {
		return _slideshowImageDuration;
	}
	
	public long getSlideshowImageMsDuration() {
		// Uses the same conversion for how long each image stays on screen.
		return (long) (_slideshowImageDuration * 1000);
	}

	public void setSlideshowImageDuration(float slideshowImageDuration) {
		this._slideshowImageDuration = slideshowImageDuration;
	}

	/**
	 * A numeric string is returned as parsed, even one that matches none of the constants.
	 * Otherwise the text is searched for "swipe" and then "fade"; fade is checked last, so text
	 * containing both gives SLIDESHOW_EFFECT_FADE, and text with neither gives
	 * SLIDESHOW_EFFECT_NONE. The stored string must not be null, since contains is then called on
	 * it.
	 */
	public int getSlideshowEffect() {
		
		int value = SLIDESHOW_EFFECT_NONE;
		try {
			value = Integer.parseInt(_slideshowEffect);
		}catch (NumberFormatException exception){
			if (_slideshowEffect.contains("swipe"))
				value = SLIDESHOW_EFFET_SWYPE;
			if (_slideshowEffect.contains("fade"))
				value = SLIDESHOW_EFFECT_FADE;				
		}
		return value;
	}
	
	public boolean isSlideshowAutomatic(){
		// Counts as automatic for any effect code other than none, including numbers that match no
		// constant.
		boolean isSlideshowAutomatic = getSlideshowEffect() != SLIDESHOW_EFFECT_NONE;
		return isSlideshowAutomatic;
	}

	public void setSlideshowEffect(String slideshowEffect) {
		this._slideshowEffect = slideshowEffect;
	}

	public boolean isSlideshowLoop() {
		return _slideshowLoop;
	}

	public void setSlideshowLoop(boolean slideshowLoop) {
		this._slideshowLoop = slideshowLoop;
	}
	
	public float getKenBurnsAmplitude() {
		return _kenBurnsAmplitude;
	}

	public void setKenBurnsAmplitude(float kenBurnsAmplitude) {
		this._kenBurnsAmplitude = kenBurnsAmplitude;
	}

	public float getKenBurnsDelay() {
		return _kenBurnsDelay;
	}

	public void setKenBurnsDelay(float kenBurnsDelay) {
		this._kenBurnsDelay = kenBurnsDelay;
	}

	public float getKenBurnsDuration() {
		return _kenBurnsDuration;
	}

	public void setKenBurnsDuration(float kenBurnsDuration) {
		this._kenBurnsDuration = kenBurnsDuration;
	}
	
	public String getKenBurnsMode() {
		return _kenBurnsMode;
	}

	public void setKenBurnsMode(String kenBurnsMode) {
		this._kenBurnsMode = kenBurnsMode;
	}
	
	
}
