package com.ralvavan.dp.reader.reflow;

import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.OnReflowDetectorListener;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class manage the Reflow state
 * 
 */
public class ReflowController implements OnReflowDetectorListener
{
	
	private static final String LOG_TAG = "ReflowController";
	
	private ReaderView _readerView;
	private List<Reader> _readers;
	private Reader _currentReader;
	private INavigationManager _navigationManager;
	private AVEDocument _aveDoc;
	private String _jsonPath;
	private String _enginePath;
	private String _templatePath;
	private String _documentPath;
	private HashMap<String, String> _titles;
	private int _engineType;
	private ReflowManager _reflowManager;
	private Constants.Point _currentPoint;
	private ReadingMotion _currentReadingMotion;
	private SceneHighlight _sceneHighlight;
	
	// The Reflow Target id corresponding of the Scene id and extract in the html json file.
	private String _reflowTarget;
	// The current Scene id selected in the smart navigation
	private String _sceneID;
	private String _customShare;
	private List<Reader> _reflowReaders;
	private LayoutContainer _currentLayoutContainer;
	private boolean _isReflowDetected;
	
	/**
	 * Constructor
	 * @param readerView
	 * @param readers
	 */
	public ReflowController(ReaderView readerView, List<Reader> readers, AVEDocument aveDocument, ReflowManager reflowManager, String customShare)
	{
		_readerView = readerView;
		_readers = readers;
		_aveDoc = aveDocument;
		_documentPath = aveDocument.getDocumentPath();
		_sceneHighlight = new SceneHighlight();
		_reflowManager = reflowManager;
		// Must run before the path setters and the engine type below, because they all read the
		// first reflow reader.
		_reflowReaders = getReflowReaders();
		// May be null when no reader is a start reader. The navigation manager is then never set,
		// and getReadingMotionNavigator would throw.
		_currentReader = getCurrentReader();
		_customShare = customShare;
		setJsonPath();
		setTemplatePath();
		setEnginePath();
		
		// With no reflow HTML reader, the paths stay null and the engine type stays 0.
		if(_reflowReaders.size() > 0) {
			_engineType = _reflowReaders.get(0).getEngineType();
		}
		if(_reflowReaders.size() > 0 && _currentReader != null) {
			_navigationManager = _readerView.getNavigationManager();
		}
		_titles = new HashMap<String, String>();
		// Runs only after _titles exists, because getTitles fills it. A null json path leaves the
		// map empty.
		getTitles(_jsonPath);
	}

	/**
	 * Method to set the full Engine path. E.g. someLocalPath/183/reflowengine/
	 */
	private void setEnginePath() {
		if (_reflowReaders.size() > 0) {
			String engineName = _reflowReaders.get(0).getEngineName();
			
			if(engineName != null){
				_enginePath = _documentPath + "/" + engineName;
			}
		}
	}

	/**
	 * Method to set the full json file path. E.g. someLocalPath/183/idestDigitalPackage_reflow.json
	 */
	private void setJsonPath() {
		if (_reflowReaders.size() > 0) {
			String jsonFileName = _reflowReaders.get(0).getDocumentFileName();
			
			if(jsonFileName != null){
				_jsonPath = _documentPath + "/" + jsonFileName;
			}
		}
	}

	/**
	 * Method to set the full HTML template path. E.g. someLocalPath/183/template/
	 */
	private void setTemplatePath() {
		if (_reflowReaders.size() > 0) {
			String templateName = _reflowReaders.get(0).getTemplateName();
			
			if(templateName != null){
				_templatePath = _documentPath + "/" + templateName;
			}
		}
	}

	/**
	 * Get the article titles in the document. Used to add the title into the reflow popup.
	 * @param filePathName
	 */
	private void getTitles(String filePathName) {
		if (filePathName != null) {	
			
			// The json must hold a "sections" list, and each section an "articles" list. Each
			// article needs a "texts" map. A missing key throws here or below.
			HashMap<String, Object> hashMapJson = JSONUtils.createMapFromJSONFile(filePathName);
			ArrayList<HashMap<String, Object>> listSections = (ArrayList<HashMap<String, Object>>) hashMapJson.get("sections");
			ArrayList<HashMap<String, Object>> articles = new ArrayList<HashMap<String, Object>>();
			
			for (HashMap<String, Object> sectionMap : listSections) {
				
			    articles.addAll((Collection<? extends HashMap<String, Object>>) sectionMap.get("articles"));
			}
			
			for (HashMap<String, Object> articleMap : articles) {
				
				String xmlReflowTargetId = (String) articleMap.get("id");
				HashMap<String, Object> textMap = (HashMap<String, Object>) articleMap.get("texts");
				String currentTitle = (String) textMap.get("title");
				
				// A missing title is stored as an empty string, so every article id gets an entry.
				if(currentTitle == null){
					currentTitle = "";
				}				
				// Titles may hold HTML markup or entities. Html.fromHtml turns them into plain
				// text for the popup and the title bar.
				_titles.put(xmlReflowTargetId, Html.fromHtml(currentTitle).toString());
			}
		}
	}

	/**
	 * Return the reader reflow html.
	 * @return
	 */
	private List<Reader> getReflowReaders() {
		
		List<Reader> reflowReaders = new ArrayList<Reader>();
		for (Reader reader : _readers) {
			if (reader.getType() != null) {
				// Readers with a null type are skipped. The order of _readers is kept, so index 0
				// is the first reflow reader in document order.
				if(Constants.ReaderType.isReaderType(reader.getType(), Constants.ReaderType.ReaderTypeReflowHTML))
				{
					reflowReaders.add(reader);
				}
			}
		}
		return reflowReaders;
	}

	/**
	 * get the first start reader
	 * @return
	 */
	public Reader getCurrentReader() {
		
		Reader reader;
		Reader currentReader = null;
		
		int readersSize = _readers.size();
		// Stops at the first start reader. Later start readers are ignored.
		for (int indexReader = 0; indexReader < readersSize && currentReader == null; indexReader++) {
			reader = _readers.get(indexReader);
			if (reader.isStartReader()) {
				currentReader = reader;
			}
		}
		return currentReader;
	}

	/**
	 * 
	 * @return True when reflow is available for the current scene.
	 */
	public boolean isAvailableReflow() {
		// Refreshes _sceneID and _reflowTarget as a side effect before the check.
		detectReflow();
		String reflowTargetId = null;
		INavigator navigator = null;
				
		if(_navigationManager != null && getReadingMotionNavigator() instanceof SmartNavigator){
			navigator = getReadingMotionNavigator();
		}
				
		// Only a SmartNavigator counts. Its current reading motion must have at least one reading
		// zone, or get(0) throws.
		if(navigator != null && getReadingMotionNavigator() != null && navigator.getCurrentRM().getReadingZones().get(0).getSceneID() != null) {
			reflowTargetId = getReflowTarget(navigator.getCurrentRM().getReadingZones().get(0).getSceneID());
		}
									
		// Reflow is available only when a SmartNavigator is running and the first zone's scene
		// links to a reflow target.
		return ( navigator != null && navigator.isRunning() && reflowTargetId!= null );
	}

	/**
	 * Update the current Scene id and the current reflow target id from the last detected reading motion.
	 */
	private void detectReflow(){
		
		// Without a last detection event, the previous _sceneID and _reflowTarget are kept.
		if(_navigationManager != null && _navigationManager.getLastRMDetectEvent() != null && _navigationManager.getLastRMDetectEvent().getReadingMotion() != null){

			List<ReadingZone> listReadingZones = _navigationManager.getLastRMDetectEvent().getReadingMotion().getReadingZones();
			if (listReadingZones != null && listReadingZones.size() > 0) 
			{
				// An empty zone list keeps the previous _sceneID, but the target lookup below
				// still runs again for it.
				_sceneID = listReadingZones.get(0).getSceneID();
			}
			
			_reflowTarget = getReflowTarget(_sceneID);
			
			if (_reflowTarget != null && Debug.LOGENABLED) 
			{
				Log.e(LOG_TAG, _reflowTarget);
			}
		}
	}
	
	/**
	 * Extract the reflow target ID for the smart navigation scene in the reflow html file.
	 */
	public String getReflowTarget(String sceneID){
		
		Reader readerHTML = null;
		for (Reader reader : _readers) {
			if (reader.getType() != null) {
				if (Constants.ReaderType.isReaderType(reader.getType(), Constants.ReaderType.ReaderTypeReflowHTML)) {
					readerHTML = reader;
					break;
				}
			}
		}
		if(readerHTML != null){
			// Links go from the current reader to the reflow reader. Keys are scene ids and values
			// are target locations. Only the first value of the matching entry is used.
			Map<ReaderLocation, List<ReaderLocation>> links = _currentReader.getLinks(readerHTML.getId());
			if (links != null) {
				Iterator<Map.Entry<ReaderLocation, List<ReaderLocation>>> iteratorMap = links.entrySet().iterator();
				while(iteratorMap.hasNext()) {
					Map.Entry<ReaderLocation, List<ReaderLocation>> entry = iteratorMap.next();
					
					String sceneIDForReflowTarget = entry.getKey().getLocation();
					// Compares against the map key, so a null sceneID never matches and the method
					// returns null.
					if(sceneIDForReflowTarget.equals(sceneID) && !entry.getValue().isEmpty()){
						return entry.getValue().get(0).getLocation();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Extract the Scene ID for the reflow target in the reflow json file.
	 * @param reflowTarget
	 * @return the Scene ID
	 */
	public String getSceneID(String reflowTarget){

		// Throws when there is no reflow reader. This is the reverse of getReflowTarget: it reads
		// links from the reflow reader back to the current reader.
		Reader readerHTML = getReflowReaders().get(0);
		
		Map<ReaderLocation, List<ReaderLocation>> links = readerHTML.getLinks(_currentReader.getId());
		if (links != null) {
			Iterator<Map.Entry<ReaderLocation, List<ReaderLocation>>> iteratorMap = links.entrySet().iterator();
			while(iteratorMap.hasNext()) {
				Map.Entry<ReaderLocation, List<ReaderLocation>> entry = iteratorMap.next();
				
				String reflowTargetID = entry.getKey().getLocation();
				if(reflowTargetID.equals(reflowTarget) && !entry.getValue().isEmpty()){
					return entry.getValue().get(0).getLocation();
				}
			}
		}
		return null;
	}

	
	public String getReflowTarget()
    {
    	return _reflowTarget;
    }

	public String getSceneID()
    {
    	return _sceneID;
    }

	/**
	 * Return the document filename of the reader with the given id.
	 * @param id
	 * @return
	 */
	public String getDocumentFileName(String id) {
		
		for (Reader reader : _readers)
		{
			// Ids match without regard to case. The first match wins.
			if (reader.getId().equalsIgnoreCase(id)) 
			{
				return reader.getDocumentFileName();
			}
		}
		return null;
	}

	/**
	 * Get the json file path.
	 * @return
	 */
	public String getIssueFilePath(){
		return _jsonPath;
	}
	
	/**
	 * Get the template folder path.
	 * @return
	 */
	public String getTemplateFolderPath(){
		return _templatePath;
	}
	
	/**
	 * Launch the reflow webview view the button
	 */
	public void performGoToReflow() {
		
		// Refreshes the scene and target from the last detection before they are put into the
		// intent. Without it, the intent could carry values from an earlier tap.
		detectReflow();
		
		// The extra keys and request code 7000 must match what ReflowWebViewActivity and
		// ReaderActivity read. The view's context must be a ReaderActivity, or the cast throws.
		Intent intent = new Intent(_readerView.getContext(), ReflowWebViewActivity.class);
		intent.putExtra("ExtraTargetId", _reflowTarget);
		intent.putExtra("ExtraSceneId", _sceneID);
		intent.putExtra("ExtraIssueFilePath", _jsonPath);
		intent.putExtra("ExtraIssueFolderPath", _documentPath);
		intent.putExtra("ExtraTemplateFolderPath", _templatePath);
		intent.putExtra("EnginePath", _enginePath);
		intent.putExtra("EngineType", _engineType);
		intent.putExtra("ExtraCustomShare", _customShare);
		((ReaderActivity)_readerView.getContext()).startActivityForResult(intent, ReflowWebViewActivity.REQUEST_CODE);
	}
		
	/**
	 * Launch the reflow webview view the button
	 */
	public void performGoToReflow(String sceneID) {
		
		Intent intent = new Intent(_readerView.getContext(), ReflowWebViewActivity.class);
		intent.putExtra("ExtraTargetId", getReflowTarget(sceneID));
		intent.putExtra("ExtraSceneId", sceneID);
		intent.putExtra("ExtraIssueFilePath", _jsonPath);
		intent.putExtra("ExtraIssueFolderPath", _documentPath);
		intent.putExtra("ExtraTemplateFolderPath", _templatePath);
		intent.putExtra("EnginePath", _enginePath);
		intent.putExtra("EngineType", _engineType);
		intent.putExtra("ExtraCustomShare", _customShare);
		((ReaderActivity)_readerView.getContext()).startActivityForResult(intent, ReflowWebViewActivity.REQUEST_CODE);
	}

	/**
	 * Get the navigator
	 * @return INavigator
	 */
	public INavigator getReadingMotionNavigator() {
		return _navigationManager.getNavigator();
	}
	
	/**
	 * Get a hash map containing all titles and ids of the article
	 * @return HashMap<String, String> article titles
	 */
	public HashMap<String, String> getTitles() {
		return _titles;
	}
	
	/**
	 * Method for knowing if the reflow readeHTML is available
	 * @return Boolean
	 */
	public boolean isAvailableReaderReflowHtml(){
		return _reflowReaders.size() > 0;
	}
	
	/**
	 * Get if a reflow is detected.
	 * @return boolean
	 */
	public boolean isReflowDetected(){
		return _isReflowDetected;
	}

	/**
	 * Check if Reflow MODE is enabled
	 * @return Boolean
	 */
	public boolean isReflowMode() {
		return _aveDoc.getReflowSettings().getReadingMode() == ReflowSettings.REFLOW_MODE;
	}

	/**
	 * Listener Action when the reflow is detected
	 */
	@Override
	public void onReflowDetected(LayoutContainer layoutContainer, ReadingMotion readingMotion, Constants.Point point, ITouchEventWell.GestureType type)
	{
		// Computed before the highlight, so isReflowDetected below sees this tap's value.
		_isReflowDetected = (isAvailableReaderReflowHtml() && isReflowMode());		
		_currentLayoutContainer = layoutContainer;
		_currentPoint = point;
		_currentReadingMotion = readingMotion;
		
		// Perform the highlight for the tapped reading motion.
		performHighlight(_currentLayoutContainer, _currentReadingMotion, _currentPoint);
				
		// Use the next points matrix to show the Reflow Popup only on the reflow area.
		List<Constants.Rect> nextPointsMatrix = _sceneHighlight.getRelativeHighlightRects();
				
		// Do not execute the popup display when the action comes for the double tap.
		if ((type == ITouchEventWell.GestureType.DoubleTap) || !isReflowDetected()) 
		{
			return;
		}
		performMovePopup(_currentLayoutContainer, _currentPoint, nextPointsMatrix);
		
	}
	
	/**
	 * Perform the highlight for the tapped RM.
	 * @param layoutContainer
	 * @param readingMotion
	 * @param point
	 */
	private void performHighlight(LayoutContainer layoutContainer, ReadingMotion readingMotion, Constants.Point point)
	{
		_sceneHighlight.setLayoutContainer(layoutContainer);
		_sceneHighlight.setTargetPoint(point);
		_sceneHighlight.highlightArticle(layoutContainer,readingMotion);
	}
	
	/**
	 * Move the popup to a new position.
	 * @param container
	 * @param ts
	 * @param relativeHighlight
	 */
	private void performMovePopup(LayoutContainer container, Constants.Point ts, List<Constants.Rect> relativeHighlight)
	{
		_reflowManager.getReflowPopup().setPopupXY(container, relativeHighlight);
		_reflowManager.getReflowPopup().movePopup();
	}

	public SceneHighlight getSceneHighlight() {
		return _sceneHighlight;
	}
	
	/**
	 * Return the title of the current article
	 * @return
	 */
	public String getArticleTitle()
	{
		// Needs a motion from onReflowDetected or setCurrentReadingMotion with at least one zone.
		// Returns null when the scene has no reflow target or no title.
		String sceneID = _currentReadingMotion.getReadingZones().get(0).getSceneID();		
		String currentReflowTarget = getReflowTarget(sceneID);
		String articleTitle = getTitles().get(currentReflowTarget);
		return articleTitle;
	}

	/**
	 * Update the Current Reading Motion.
	 * @param readingMotion
	 */
	public void setCurrentReadingMotion (ReadingMotion readingMotion)
	{
		_currentReadingMotion = readingMotion;
	}
	
}
