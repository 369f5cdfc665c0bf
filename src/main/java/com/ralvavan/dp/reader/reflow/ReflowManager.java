package com.ralvavan.dp.reader.reflow;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.utils.DisplayStateType;

/**
 * The goal of this class is to regroup all the components to manage the reflow
 * and display the rather UI and feature associated (Reflow popup, reflow bar to display the article title)
 * 
 */
public class ReflowManager {

	private ReaderView _readerView;
	private ReaderActivity _controller;
	private ReflowPopup _reflowPopup;
	private ReflowTitleBar _reflowTitleBar;
	private ReflowButtonMenuBar _reflowButtonMenuBar;
	private ReflowButtonMenuBar.BarManager _readerBarManager;
	private AVEDocument _aveDoc;

	/**
	 * Constructor of the class
	 * @param readerActivity
	 * @param readerview
	 * @param aveDoc
	 * @param barManager
	 */
	public ReflowManager(ReaderActivity readerActivity, ReaderView readerview, AVEDocument aveDoc, ReflowButtonMenuBar.BarManager barManager) 
	{
		_controller = readerActivity;
		_readerView = readerview;
		_readerBarManager = barManager;
		_aveDoc = aveDoc;
		
		_reflowPopup = new ReflowPopup(_controller, _readerView);
		_reflowTitleBar = new ReflowTitleBar(_controller, _readerView);
		_reflowButtonMenuBar = new ReflowButtonMenuBar(_controller, _readerView, this);
	}
	
	/**
	 * Use this method to add the popup listener when the reflow mode is enabled
	 * @param reflowPopupListener
	 * @param reflowTitleBarListener
	 */
	public void setReflowManagerListener(OnReflowPopupListener reflowPopupListener, OnReflowTitleBarListener reflowTitleBarListener)
	{

		// The popup listener is set only in reflow reading mode. The title bar listener argument
		// is never used.
		if(_aveDoc.getReflowSettings().getReadingMode() == ReflowSettings.REFLOW_MODE){
			
			_reflowPopup.setOnReflowPopupListener(reflowPopupListener);
		}
	}
	
	public ReflowPopup getReflowPopup()
	{
		return _reflowPopup;
	}
	
	/**
	 * Remove the reflow popup
	 */
	public void removeReflowPopup()
	{
		_reflowPopup.removeReflowPopup();
	}

	/**
	 * Display spinner on the reflow popup
	 * @param enable
	 */
	public void enablePopupSpinner(boolean enable)
	{
		_reflowPopup.enableSpinner(enable);
	}
	
	/**
	 * Set the popup title 
	 * @param title
	 */
	public void setPopupTitle(String title)
	{
		_reflowPopup.setTitle(title);
	}
	
	/**
	 * Set the title for the title bar 
	 * @param title
	 */
	public void setTitleBarText(String title)
	{
		_reflowTitleBar.setText(title);
	}

	/**
	 * Return the instance of the current title bar
	 * @return
	 */
	public ReflowTitleBar getReflowTitleBar() 
	{
		return _reflowTitleBar;
	}

	/**
	 * Set the reflow title bar
	 * @param reflowTitleBar
	 */
	public void setReflowTitleBar(ReflowTitleBar reflowTitleBar) 
	{
		// Replacing the bar does not remove the old bar's view from the reader view.
		_reflowTitleBar = reflowTitleBar;
	}	
	
	/**
	 * Display or hide the title bar at the bottom of the screen
	 * @param enable
	 */
	public void enableTitleBar(boolean enable)
	{
		_reflowTitleBar.enableTitleBar(enable);
	}

	/**
	 * Get The reader activity bar manager into the reflow manager
	 * @return
	 */
	public ReflowButtonMenuBar.BarManager getReaderBarManager() 
	{
		return _readerBarManager;
	}

	/**
	 * Set The reader activity bar manager into the reflow manager
	 * @param readerBarManager
	 */
	public void setReaderBarManager(ReflowButtonMenuBar.BarManager readerBarManager) 
	{
		_readerBarManager = readerBarManager;
	}

	/**
	 * Display the button on the bottom of the screen 
	 * @param enable
	 */
	public void enableButtonMenuBar(boolean enable)
	{
		_reflowButtonMenuBar.enableButton(enable);
	}
	
	/**
	 * Hide the button bar with the given display state
	 * @param displayState
	 */
	public void hideBrowserBar(DisplayStateType displayState) 
	{
		_reflowButtonMenuBar.hideBrowserBar(displayState);
	}
	
	/**
	 * Display the button bar
	 * @param displayState
	 */
	public void showBrowserBar(DisplayStateType displayState) 
	{
		_reflowButtonMenuBar.showBrowserBar(displayState);
	}
}
