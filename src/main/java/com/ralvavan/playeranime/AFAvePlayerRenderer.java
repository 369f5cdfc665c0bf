/*
 * Plays a comic on an OpenGL ES surface in one of two ways. In the first, it goes shot by shot,
 * easing the camera between each shot's coordinates and animating the transition between scenes.
 * In the second, it shows a horizontal strip of whole pages that the reader can swipe and tap.
 * onDrawFrame runs once per frame: it reads and resets the input flags that the control layout
 * sets, advances whichever animation is active, then draws. Four scene slots and five page slots
 * hold renderers around the current position and shift as it moves. The inner TexturesManager
 * thread queues pictures for decoding, and the GL thread turns the decoded bytes into textures
 * recorded by file name.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.util.Log;

import com.ralvavan.playeranime.globalization.AFLocalizedStrings;
import com.ralvavan.xml.screen.AveGlobalConstants;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAvePage;
import com.ralvavan.xml.zave.AFAveScene;
import com.ralvavan.xml.zave.AFAveSceneShot;
import com.ralvavan.xml.zave.AFAveSceneTransition;
import com.ralvavan.xml.zave.AFAveSceneTransitionGroup;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class AFAvePlayerRenderer implements GLSurfaceView.Renderer {

	private static final boolean DEBUG_MODE = false;
	
	private Context mContext;
	/**
	 * Set in onSurfaceCreated and used by the drawing helpers and by TexturesManager.bindTexture,
	 * so none of them may run before the surface exists. Inside onDrawFrame and onSurfaceChanged a
	 * parameter of the same name hides this field, so those bodies use the GL object passed in for
	 * that call.
	 */
	private GL11 _gl= null;
	private AFAvePlayerControlLayout _playerController;
	/**
	 * Position in the current cinematic: a page, a scene within that page and a shot within that
	 * scene. Many methods change them together, and the control layout's currentPageNumber and
	 * currentSceneNumber are copied from them at most steps.
	 */
	private int _currentPageIndex=0,_currentSceneIndex=0,_currentShotIndex=0;
	private AFAveComic _comic;
	private AFAveCinematic _currentCinematic;
	
	private String userLogin;
	/**
	 * Scene ids of the outgoing and incoming scene, filled by initTransition. animTransition joins
	 * them with ";" to look the pair up again as a transition group, so they must stay unchanged
	 * until that transition ends.
	 */
	private String _transition1ID="",_transition2ID="";
	private AFAveSceneTransitionGroup _currentTransGroup;
	/**
	 * Frame timing: each frame moves the current tick to the previous one and measures the gap in
	 * milliseconds. The shot and transition animations divide that gap by their durations, which
	 * are also in milliseconds.
	 */
	private long _previous_frame_tick=0;
	private long _current_frame_tick=System.currentTimeMillis();
	/**
	 * _moveTime, _zoomTime and _moveTime2 are animation durations and _waitTime is the pause after
	 * a shot, all in milliseconds. A zero duration would make the per-frame progress step
	 * infinite, which ends that phase in one frame.
	 */
	private float _elapsedTime=0,_zoomTime=0,_moveTime=0,_moveTime2=0,_waitTime=0; // delay between previous and current tick in milliseconds
	
	/**
	 * When set, the next animShotTransition starts both progress counters at 0 instead of 1, so
	 * after stepping backwards or returning from page mode the camera lands on the shot at once
	 * instead of easing in from the previous shot.
	 */
	private boolean _previousEventOccurs=false;
	/**
	 * Set when the reader asks for the next shot while a scene transition is running. Every branch
	 * of animTransition then falls through to its finishing step, and the flag is cleared at the
	 * end of that call.
	 */
	private boolean _nextEventOccurs=false;
	/**
	 * Base coordinates shared by several animations (shot moves, transitions, page release and
	 * page change), so only one of those animations may be active at a time.
	 */
	private float _currentX=0,_currentY=0,_currentZ=0;
	/**
	 * Camera eye position. gluLookAt looks from here straight down the Z axis toward the same X
	 * and Y on the z = 0 plane where pictures are drawn, so a larger Z means the picture looks
	 * smaller.
	 */
	private float _translateX=0,_translateY=0,_translateZ=0;
	/**
	 * Offsets captured when a finger goes down or a fling stops; a drag then adds the finger's
	 * travel to these values.
	 */
	private float _previousTransX,_previousTransY,_previousTransZ;
	
	/**
	 * Amount each animation changes its coordinate by. The easing helpers receive either these or
	 * their negatives, depending on whether the counter runs up or down.
	 */
	private float _totalX,_totalY,_totalZ;
	/**
	 * Progress counters. Shot and transition animations count down from 1 to 0; the bounce, page
	 * change and back-to-shot animations step by 0.1 per frame in their own direction.
	 */
	private float _moveCount=1;
	private float _zoomCount=1;
	/**
	 * Second base, change and counter set, used for the incoming scene when a transition group
	 * animates both scenes.
	 */
	private float _currentX2,_currentY2,_totalX2,_totalY2;
	private float _moveCount2;
	
	/**
	 * Set by stopWaitingPictures so that the next frame only redraws the current pages or scenes,
	 * without reading input or advancing any animation.
	 */
	private boolean _onlyRedraw=false;
	/**
	 * False whenever the current shot must be set up again by initShot before animShotTransition
	 * can use its coordinates and totals.
	 */
	private boolean _flagInit=false;
	private boolean _initTransition=false;
	/**
	 * Starts true, so the opening scene is brought in by initTransition on the first frames of
	 * scene mode.
	 */
	private boolean _animSceneTransition=true;
	private boolean _animPageChange=false;
	/**
	 * Two-step pause: waitTime arms it at the end of a shot, and the next onDrawFrame then blocks
	 * on it before drawing.
	 */
	private boolean _waitOnNextFrame;
	AFAveArticle _currentArticle;
	
	/**
	 * Transition of the outgoing scene (or the appear transition of a first scene's group) and the
	 * incoming scene's appear transition. The second one stays null unless a group was found for
	 * the scene pair.
	 */
	private AFAveSceneTransition _currentTrans=null,_currentTrans2=null;
	/**
	 * Opacity passed to drawTextured: _Alpha for scene slot 0 (outgoing) and _Alpha2 for slot 1
	 * (incoming) while a scene transition is drawn.
	 */
	private float _Alpha=1,_Alpha2=1;
	private AFAvePage _currentPage;
	private AFAveScene _currentScene;
	/**
	 * Scene slots: 0 is the previous scene, 1 the current one, and 2 and 3 the next two scenes on
	 * the same page. Slots 2 and 3 are null when that scene does not exist.
	 */
	private AFAveSceneRenderer[] _SceneRends;
	TexturesManager _mytextManager;
	
	private boolean _pageViewInit=false;
	private boolean _initSceneView=false;
	/**
	 * _sceneTranslate offsets the outgoing scene during transitions and holds the reader's pan and
	 * zoom in manual mode. _sceneTranslate2 offsets the incoming scene.
	 */
	private AFAveCamCoord _camCoord,_sceneTranslate,_sceneTranslate2;
	/**
	 * Which page a tap in page mode hit: -1 for the previous page, 0 for the current one, 1 for
	 * the next.
	 */
	private int _onAnOtherPage=0;
	
	/**
	 * Once the outgoing scene of an ordered transition has finished leaving, this stops drawScenes
	 * from drawing slot 0 again.
	 */
	private boolean _scene1gotToDisappear=false;
	/**
	 * Set when playback runs past the last scene. It blocks further automatic advancing until a
	 * step backwards or a page change clears it.
	 */
	public boolean _endReached=false;
	private boolean _bounceEffect=false;
	private boolean _backToShotEffect = false;
	/**
	 * Limits the extra frame that ignoreFrame asks for to one nested onDrawFrame call per frame.
	 */
	private boolean _canIgnoreNextFrame=true;
	
	private boolean _animPageRelease=false;
	/**
	 * Page slots: 2 is the current page, 1 and 0 the two before it, 3 and 4 the two after it. Any
	 * slot is null when that page does not exist.
	 */
	private AFAveSceneRenderer[] _pageRends;
	/**
	 * While true, each frame checks that the scene textures are ready and pauses playback behind a
	 * spinner if they are not.
	 */
	public boolean _hasToWaitPictures;

	/**
	 * Any value other than -1 makes the bounce also ease the zoom and then restart the scene from
	 * its first shot; -1 means a bounce on X and Y only.
	 */
	private float _hasToDezoomTo=-1;
	
	public Handler _myHandler=new Handler();
	/**
	 * Background colours as RGB values from 0 to 1. After construction these arrays are only
	 * replaced, never written into, so sharing one array between them does not link their later
	 * values.
	 */
	private float[] _previousColor=new float[3];
	private float[] _currentColor=new float[3];
	private float[] _nextColor=new float[3];
	/**
	 * Alpha used with the current colour in glClearColor.
	 */
	float _backgroundAlpha = 1f;
	
	/**
	 * When true, onDrawFrame still clears the screen and binds pending textures but reads no input
	 * and draws nothing.
	 */
	public boolean _videoMode = false;
	
	/**
	 * Posted on MainPlayerGL's main thread handler when initScene steps past the last page.
	 */
	private Runnable onComicEndRunnable = null;

	/**
	 * Progress of the zoom from page view into a tapped shot, raised by 0.03 per frame up to 1.
	 */
	public float count = 0;
	/**
	 * Lets the lookup of a transition group by the outgoing scene id alone happen only once per
	 * renderer.
	 */
	boolean _firstTransition=true;
	
	/**
	 * Builds the playback position from the controller's page and scene numbers and skips pages
	 * that are missing or have no scenes. It then fills the scene and page slots around that
	 * position and queues every created renderer on a texture thread it starts here. Finally it
	 * sets _hasToWaitPictures, so the first frame waits for those textures.
	 */
	public AFAvePlayerRenderer(Context context, AFAveComic ave, AFAvePlayerControlLayout playerController, String deviceID, String user) {
		mContext = context;
		_playerController = playerController;
		_comic = ave;
		// The cinematic chosen for this device supplies the pages, scenes, shots and transitions.
		// The page slots, however, are built from the comic's own page list.
		_currentCinematic = ave.cinematicForDevice(deviceID);
		userLogin=user;
		
		// The loader runs one step below normal priority, so the GL and UI threads are served
		// first while pictures are read.
		_mytextManager = new TexturesManager () ;
		_mytextManager.setPriority(Thread.NORM_PRIORITY-1);
		_mytextManager.start() ;
		
		// init scene handling and rendering
		_SceneRends = new AFAveSceneRenderer[4];
		_currentPageIndex=_playerController.currentPageNumber;
		_currentSceneIndex=_playerController.currentSceneNumber;
		_currentShotIndex=0;
		
		// Away from the very start, the scene index is moved one back from the controller's scene
		// number. Page 0 scene 0 is left unchanged.
		if(_currentPageIndex!=0 || _currentSceneIndex!=0)
			_currentSceneIndex--;

		_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
		
		// Moves forward past missing pages and pages with no scenes. This requires some page at or
		// after the starting one to have scenes, otherwise the loop does not end.
		while(_currentPage==null || _currentPage.sceneCount()==0){
			_currentPageIndex++;
			_currentPage=_currentCinematic.pageAtIndex(_currentPageIndex);
		}
		_currentScene=_currentPage.sceneAtIndex(_currentSceneIndex);
		if(_currentScene==null){ // fall back to the first scene
			_currentSceneIndex=0;
			_playerController.currentSceneNumber=0;
			_currentScene=_currentPage.sceneAtIndex(_currentSceneIndex);
		}

		// A null scene falls back to a black background.
		if(_currentScene!=null)
			_currentColor = _currentScene.getBackgroundColor();
		else {
			_currentColor[0] = _currentColor[1] = _currentColor[2] = 0;
		}
		_previousColor= _nextColor = _currentColor;
		
		// Slot 0 holds the scene just before the current one: the previous scene on the same page,
		// or else the last scene of the previous page. For example, page 3 scene 0 uses the last
		// scene of page 2. At page 0 scene 0 it stays empty.
		if(_currentSceneIndex-1 >=0){
			_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex-1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		}
		else if(_currentPageIndex-1 >=0 ){
			_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-1,_currentCinematic.pageAtIndex(_currentPageIndex-1).sceneCount()-1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		}
		else
			_SceneRends[0]=null;

		// The current scene's renderer is always created. The next two are kept only when isValid
		// accepts them, and they never reach onto the following page.
		_SceneRends[1] =new AFAveSceneRenderer(ave,_currentPageIndex,_currentSceneIndex);
		_mytextManager.addPictureToQueue(_SceneRends[1],false);

		if((_SceneRends[2]=new AFAveSceneRenderer(ave,_currentPageIndex,_currentSceneIndex+1)).isValid())
			_mytextManager.addPictureToQueue(_SceneRends[2],false);
		else
			_SceneRends[2]=null;
		
		if((_SceneRends[3]=new AFAveSceneRenderer(ave,_currentPageIndex,_currentSceneIndex+2)).isValid())
			_mytextManager.addPictureToQueue(_SceneRends[3],false);
		else
			_SceneRends[3]=null;

		_sceneTranslate=new AFAveCamCoord(0,0,0);
		_sceneTranslate2=new AFAveCamCoord(0,0,0);
		
		
		// init pages handling and rendering
		_pageRends = new AFAveSceneRenderer[5];
		// Page window centred on the current page. For page 0 of a three-page comic, slots 0 and 1
		// are null and slots 3 and 4 hold pages 1 and 2.
		_pageRends[2]=new AFAveSceneRenderer(_comic,_currentPageIndex);
		_mytextManager.addPictureToQueue(_pageRends[2], false);


		if(_currentPageIndex-2 >=0) {
			_pageRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-2);
			_mytextManager.addPictureToQueue(_pageRends[0], false);
		}
		else 
			_pageRends[0]=null;

		if(_currentPageIndex-1 >=0 ) {
			_pageRends[1]= new AFAveSceneRenderer(_comic,_currentPageIndex-1);
			_mytextManager.addPictureToQueue(_pageRends[1], false);
		}
		else 
			_pageRends[1]=null;
		
		// The forward page slots are bounded by the size of the comic's page list, not by the
		// cinematic's page count.
		if(ave.getPages().size()> (_currentPageIndex+1)) {
			_pageRends[3]=new AFAveSceneRenderer(_comic,_currentPageIndex+1);
			_mytextManager.addPictureToQueue(_pageRends[3], false);
		}
		else 
			_pageRends[3]=null;

		if(ave.getPages().size()>(_currentPageIndex+2)) {
			_pageRends[4]=new AFAveSceneRenderer(_comic,_currentPageIndex+2);
			_mytextManager.addPictureToQueue(_pageRends[4], false);
		}
		else 
			_pageRends[4]=null;

		// The first frame checks the textures and may pause playback until they are bound.
		_hasToWaitPictures=true;

	}
	
	/*
	 * reset renderer with the given page and scene
	 */
	public void reInit(int page, int scene){
		// Clears the shot, transition and scene-animation flags, so the next scene-mode frame
		// starts the requested scene with initShot instead of playing a transition.
		_flagInit=false;
		_initTransition=false;
		_animSceneTransition=false;
		_currentPageIndex=page;
		_currentSceneIndex=scene;

		_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
		// First moves forward past empty pages while pages exist, then moves back if that ran off
		// the end. With pages 0 to 6, page 5 empty and page 6 missing, a request for 5 goes to 6,
		// finds it missing, steps back to 5, finds it empty and ends on 4.
		while(_currentPage!=null && _currentPage.sceneCount()==0){
			_currentPageIndex++;
			_currentPage=_currentCinematic.pageAtIndex(_currentPageIndex);
		}
		while(_currentPage==null || _currentPage.sceneCount()==0){
			_currentPageIndex--;
			_currentPage=_currentCinematic.pageAtIndex(_currentPageIndex);
		}
		
		// A scene index beyond the page makes getBackgroundColor fail on null. The handler then
		// falls back to scene 0; a failure for any other reason is only logged.
		try{
			_currentScene=_currentPage.sceneAtIndex(_currentSceneIndex);
			_currentColor = _currentScene.getBackgroundColor();
			_previousColor= _nextColor = _currentColor;
		}
		catch(NullPointerException ex){
			if(_currentScene==null){ // fall back to the first scene
				Log.e("reinit","currentScene = null");
				_currentScene=_currentPage.sceneAtIndex(0);
				_currentSceneIndex=0;
				_currentColor = _currentScene.getBackgroundColor();
				_previousColor= _nextColor = _currentColor;
			}
			else{
				Log.e("reinit","currentScene != null");
				ex.printStackTrace();
			}
		}

		// Each replaced slot first hands its texture back through recycleTexture, then gets a
		// fresh renderer that is queued for loading.
		if(_SceneRends[0]!=null)
			_SceneRends[0].recycleTexture(_mytextManager);
		if(_currentSceneIndex-1 >=0){
			_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex-1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		}
		else if(_currentPageIndex-1 >=0 ){
			_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-1,_currentCinematic.pageAtIndex(_currentPageIndex-1).sceneCount()-1);
			_mytextManager.addPictureToQueue(_SceneRends[0],false);
		}
		else
			_SceneRends[0]=null;
		
		if(_SceneRends[1]!=null)
			_SceneRends[1].recycleTexture(_mytextManager);
		_SceneRends[1] =new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex);
		_mytextManager.addPictureToQueue(_SceneRends[1],false);
		
		if((_SceneRends[2]=new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex+1)).isValid())
			_mytextManager.addPictureToQueue(_SceneRends[2],false);
		else
			_SceneRends[2]=null;
		
		if((_SceneRends[3]=new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex+2)).isValid())
			_mytextManager.addPictureToQueue(_SceneRends[3],false);
		else
			_SceneRends[3]=null;
		
		_sceneTranslate=new AFAveCamCoord(0,0,0);
		_sceneTranslate2=new AFAveCamCoord(0,0,0);
		
		// Every page slot is recycled and rebuilt, even when the page index has not changed, so
		// all five pages are queued again.
		for(int i =0;i<5;i++){
			if(_pageRends[i]!=null)
				_pageRends[i].recycleTexture(_mytextManager);
		}
		
		_pageRends = new AFAveSceneRenderer[5];

		_pageRends[2]=new AFAveSceneRenderer(_comic,_currentPageIndex);
		_mytextManager.addPictureToQueue(_pageRends[2], false);
		
		if(_currentPageIndex-1 >=0 ) {
			_pageRends[1]= new AFAveSceneRenderer(_comic,_currentPageIndex-1);
			_mytextManager.addPictureToQueue(_pageRends[1], false);
		}
		else 
			_pageRends[1]=null;
		
		if(_comic.getPages().size()>(_currentPageIndex+1)) {
			_pageRends[3]=new AFAveSceneRenderer(_comic,_currentPageIndex+1);
			_mytextManager.addPictureToQueue(_pageRends[3], false);
		}
		else 
			_pageRends[3]=null;

		if(_comic.getPages().size()>(_currentPageIndex+2)) {
			_pageRends[4]=new AFAveSceneRenderer(_comic,_currentPageIndex+2);
			_mytextManager.addPictureToQueue(_pageRends[4], false);
		}
		else 
			_pageRends[4]=null;

		
		if(_currentPageIndex-2 >=0) {
			_pageRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-2);
			_mytextManager.addPictureToQueue(_pageRends[0], false);
		}
		else 
			_pageRends[0]=null;
		
		
		// As in the constructor, the next frame waits for the new scene textures.
		_hasToWaitPictures=true;
		
	}
	

	/**
	 * EGL attribute list asking for no depth buffer, ended by EGL_NONE. Drawing runs with depth
	 * testing off, so draw order alone decides what is in front.
	 */
	public int[] getConfigSpec() {
		return new int [] {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE};
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The cast requires a GL11 context. State is set once per surface: dithering and depth
		// test off, standard alpha blending (source alpha against one minus source alpha) so the
		// _Alpha fades show, and 2D texturing on.
		_gl=(GL11)gl;
		
		_gl.glDisable(GL10.GL_DITHER);
		_gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		_gl.glDisable(GL10.GL_DEPTH_TEST);
		_gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		_gl.glEnable(GL10.GL_BLEND);
		_gl.glEnable(GL10.GL_TEXTURE_2D);
		
	}

	/**
	 * Each frame runs in this order: timing, any pending pause or texture wait, clearing and the
	 * camera, binding decoded pictures, then input and animation for scene mode or page mode, and
	 * finally drawing. When ignoreFrame is set, one extra frame follows at once.
	 */
	@Override
	public void onDrawFrame(GL10 _gl) {
		// The gap is in milliseconds; the animations divide it by their durations to get progress
		// per frame.
		_previous_frame_tick=_current_frame_tick;
		_current_frame_tick=System.currentTimeMillis();
		_elapsedTime=_current_frame_tick-_previous_frame_tick;
		
		// search for pictures to load missing textures there, 
		// if not, call back to main thread and show player
		if(_waitOnNextFrame){
			waitTime();
		}
		else if(_hasToWaitPictures){
			waitForPictures();
		}
		
		_gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		// glClear uses the clear colour set on the previous frame, so a change to _currentColor
		// shows up one frame later.
		_gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		_gl.glClearColor(_currentColor[0], _currentColor[1], _currentColor[2], _backgroundAlpha);//We set the background color ("Clear" the screen in this color)
		
		// DRAW METHOD HERE
		_gl.glMatrixMode(GL10.GL_MODELVIEW);                     // Select modelview matrix // Reset modelview matrix
		_gl.glLoadIdentity();
		
		// The camera always looks straight down the Z axis, so panning changes only X and Y and
		// zooming changes only Z.
		GLU.gluLookAt(_gl, _translateX, _translateY, _translateZ, _translateX, _translateY, 0, 0, 1, 0);
		_gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		_gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    _gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
	    _gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		
		// create textures from retrieved message if any.
		if(! _mytextManager._toBindDictionary.isEmpty()){
			for(int i=0;i<_mytextManager._toBindDictionary.size();i++){
				AFAveSceneRenderer toBindSceneRend = _mytextManager._toBindDictionary.remove(i);
				_mytextManager.createBitmap(toBindSceneRend);
			}
			if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
				((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
		}
		
		if(_videoMode ==false){
			// Only a redraw after stopWaitingPictures, with no input or animation step.
			if(_onlyRedraw ){
				redraw();
				_onlyRedraw=false;
			}
			else{
				if(_playerController.pageMode==false){ // reading by scene
					_pageViewInit=false;
					
					// back from page mode
					if(_playerController._backFromPageMode){
						reInit(_currentPageIndex,_currentSceneIndex);
						_translateX=_currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex)).getX();
						_translateY=_currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex)).getY();
						_translateZ=_currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex)).getZ();
						_mytextManager.checkScenes();
						_flagInit=false;
						_previousEventOccurs=true;
						 ((MainPlayerGL)mContext).wakeLockScreen();
					}

					// check events
					if(_playerController.modeManuel){
						if(_playerController.downEventOccurs){
							_playerController.touchYspeed=0;
							_playerController.touchFlingEvent=null;
							_previousTransX=_sceneTranslate.getX();
							_previousTransY=_sceneTranslate.getY();
							_previousTransZ=_sceneTranslate.getZ();
							_playerController.downEventOccurs=false;
							if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
								((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
						}

						if(_playerController.touchFlingEvent!=null){
							if(_bounceEffect)
								_playerController.touchFlingEvent=null;
							else{
								// The fling speed is scaled by the camera distance, so a swipe
								// covers a similar share of the screen at any zoom. Past the
								// scene's limit the speed loses 90% and reverses, then 5% friction
								// applies each frame. For example, 100 becomes 10, then -10, then
								// -9.5.
								float currentZ=_sceneTranslate.getZ()+_translateZ;
								if(Math.abs(_playerController.touchYspeed)> 0.03f * Math.abs(_playerController.touchYspeed)){
									_sceneTranslate.setY(_sceneTranslate.getY()+(_playerController.touchYspeed/70f) * (-0.8f*((_translateZ+_sceneTranslate.getZ())/100f)));
									if(Math.abs(_sceneTranslate.getY()+_translateY+(_SceneRends[1].getHeight()/2))>_SceneRends[1].getMaxY(currentZ ) ){
										_playerController.touchYspeed-=(0.9f*_playerController.touchYspeed);
										_playerController.touchYspeed=-_playerController.touchYspeed;
									}
									_playerController.touchYspeed-=(0.05f*_playerController.touchYspeed);
								}

								if(Math.abs(_playerController.touchXspeed)> 0.03f * Math.abs(_playerController.touchXspeed)){
									_sceneTranslate.setX(_sceneTranslate.getX()+(_playerController.touchXspeed/70f) * (-0.8f*((_translateZ+_sceneTranslate.getZ())/100f)));
									if(Math.abs(_sceneTranslate.getX()+_translateX+(_SceneRends[1].getWidth()/2))>_SceneRends[1].getMaxX(currentZ )){
										_playerController.touchXspeed-=(0.9f*_playerController.touchXspeed);
										_playerController.touchXspeed=-_playerController.touchXspeed;
									}
									_playerController.touchXspeed-=(0.05f*_playerController.touchXspeed);
								}

								// Ending the fling clears both speeds and the event, and keeps the
								// reached offset as the base for the next drag.
								if((Math.abs(_playerController.touchYspeed)<=  0.03f * _playerController.touchYspeed) && (Math.abs(_playerController.touchXspeed) <= 0.03f * Math.abs(_playerController.touchYspeed))){
									_playerController.touchYspeed =0;
									_playerController.touchXspeed=0;
									_playerController.touchFlingEvent=null;
									_previousTransX=_sceneTranslate.getX();
									_previousTransY=_sceneTranslate.getY() ;
								}
								if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
									((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
							}
						}

						// Pinch zoom works only while paused. The Z offset is the Z at touch down
						// plus 20 times (scaleFactor - 1), so a factor of 1.5 adds 10, and the
						// result is then kept within the scene's zoom range.
						if(_playerController.scaleFactor != 1f && _playerController.pause==true){
							try{
								_sceneTranslate.setZ(_previousTransZ+20*(_playerController.scaleFactor -1 ));
							}
							catch(Exception ex){
								Log.e("zoom Event"," events modified due to multithread process");
								ex.printStackTrace();
							}
								
							// The combined distance is kept between 1 unit in front of the picture
							// and the renderer's getMaxZ.
							if (_sceneTranslate.getZ()+_translateZ > -1)
								_sceneTranslate.setZ( Math.abs(_translateZ)-1);
							else if (_sceneTranslate.getZ()+_translateZ < -_SceneRends[1].getMaxZ())
								_sceneTranslate.setZ( -_SceneRends[1].getMaxZ()-_translateZ);
							if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
								((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
						}
						else if(_playerController.touchCurrentEvent!=null && _playerController.touchDownEvent!=null && _playerController.pause==true){
							// A drag moves the offset opposite to the finger, scaled by 0.8 times
							// the distance over 200. At a distance of 100, a 50-pixel drag moves
							// the offset by 20 units. The touch events are cleared on another
							// thread, hence the null catch.
							try{
								_sceneTranslate.setY( _previousTransY - ((_playerController.touchCurrentEvent.getY() - _playerController.touchDownEvent.getY())) *  (0.8f *(_translateZ+_sceneTranslate.getZ())/200f));
								_sceneTranslate.setX( _previousTransX - ((_playerController.touchCurrentEvent.getX() - _playerController.touchDownEvent.getX())) *  (0.8f *(_translateZ+_sceneTranslate.getZ())/200f));
							}
							catch(NullPointerException ex){
								Log.e("scroll Event"," events modified due to multithread process");
								ex.printStackTrace();
							}
							if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
								((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
						}
						
						// end of touch events; see if we need to bounce to a scene border or not
						if(_playerController.upEventOccurs&& _playerController.modeManuel && _sceneTranslate!=null && _SceneRends[1]!=null){
							if( (_sceneTranslate.getX()+_translateX >-(_SceneRends[1].getWidth()/2)+_SceneRends[1].getMaxX(_sceneTranslate.getZ()+_translateZ)) ||
								(_sceneTranslate.getX()+_translateX <-(_SceneRends[1].getWidth()/2)-_SceneRends[1].getMaxX(_sceneTranslate.getZ()+_translateZ)) || 
								(_sceneTranslate.getY()+_translateY >-(_SceneRends[1].getHeight()/2) + _SceneRends[1].getMaxY(_sceneTranslate.getZ()+_translateZ)) ||
								(_sceneTranslate.getY()+_translateY <-(_SceneRends[1].getHeight()/2) - _SceneRends[1].getMaxY(_sceneTranslate.getZ()+_translateZ))){
								initBounceEffect();
								if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
									((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
							}
							
							// Releasing the finger also ends the gesture and clears the stored
							// touch events.
							_playerController.zoomEventInProgress=false;
							_playerController.touchCurrentEvent=null;
							_playerController.touchDownEvent=null;
							_playerController.upEventOccurs=false;
						}

						// Returning to automatic reading, or any navigation request in manual
						// mode, first eases the view back to the shot.
						if (_playerController.backToReadAuto){
							initBackToShot();
							_playerController.backToReadAuto=false;
						}
						else if((_playerController.goToEvent!=null) || (_playerController.goToNextEvent) || (_playerController.goToPreviousEvent)){
							// Navigation requests made in manual mode are dropped here once the
							// ease back to the shot has begun.
							initBackToShot();
							_playerController.goToPreviousEvent=false;
							_playerController.goToNextEvent=false;
							_playerController.goToEvent=null;
						}
							

						if(_backToShotEffect==true)// handles the smooth transition to get back to the top when coming back to read mode from the manual mode(scene mode)
							animBackToShot();
						if(_bounceEffect==true)// effect when we overpass the limits of the scenes
							animBounceEffect();

					}
					
					else if(_animSceneTransition==false){
						// A double tap during automatic reading clears all offsets and asks the
						// controller, through MainPlayerGL's handler, to switch to manual mode.
						if(_playerController.doubleTapEvent){ 
							_sceneTranslate.setZ(0);
							_sceneTranslate.setX(0);
							_sceneTranslate.setY(0);
							_previousTransX=0;
							_previousTransY=0;
							_previousTransZ=0;
							_playerController.upEventOccurs=false;
							if(MainPlayerGL._myHandler!=null)
								MainPlayerGL._myHandler.post(new Runnable(){
									@Override
									public void run(){									
										_playerController.modeManuelON();
								}});
							_playerController.doubleTapEvent=false;
						}
						
					}
					else{
						// During a scene transition, drags and double taps are discarded.
						_playerController.touchCurrentEvent=null;
						_playerController.doubleTapEvent=false;
					}

					// Steps back one shot, else to the last shot of the previous scene, else to
					// the last shot of the previous page's last scene. For example, page 2 scene 0
					// shot 0 becomes page 1, its last scene and its last shot. At page 0 scene 0
					// shot 0 only the offsets are reset.
					if( (_playerController.goToPreviousEvent==true) && !_playerController.modeManuel){ // if user clicks on '<' button or swipe to right
						_previousEventOccurs=true;
						
						if(_currentShotIndex ==0 ){
							if(_currentSceneIndex==0 ){
								if ( !(_currentPageIndex==0)) { // si on est pas a la premiere page.
									_currentPageIndex--;
									_playerController.currentPageNumber=_currentPageIndex;
									_currentSceneIndex=_currentCinematic.pageAtIndex(_currentPageIndex).sceneCount()-1;
									
									// shift scene renderers backwards
									if(_SceneRends[3]!=null)
										_SceneRends[3].recycleTexture(_mytextManager);
									// The scene window slides back: the oldest forward slot is
									// recycled and a new slot 0 is built for the scene before the
									// new current one.
									_SceneRends[3]=_SceneRends[2]; // switch arrays (scene3)
									_SceneRends[2]=_SceneRends[1]; // switch array (scene2)
									_SceneRends[1]=_SceneRends[0]; // switch array => current scene change (here it goes from scene2 to scene1)
									if(_currentSceneIndex-1 >=0 )
										_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex-1);
									else if(_currentPageIndex-1 >=0)
										_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-1,_currentCinematic.pageAtIndex(_currentPageIndex-1).sceneCount()-1);
									_mytextManager.addPictureToQueue(_SceneRends[0],false); // load this new array

									// Books pages preload
									if(_pageRends[4]!=null)
										_pageRends[4].recycleTexture(_mytextManager);
									_pageRends[4]=_pageRends[3];
									_pageRends[3]=_pageRends[2];
									_pageRends[2]=_pageRends[1];
									_pageRends[1]=_pageRends[0];									
									if(_currentPageIndex-2 >=0 ) {
										_pageRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-2);
										_mytextManager.addPictureToQueue(_pageRends[0], false);
									}
									else 
										_pageRends[0]=null;

									// Going forward past empty pages here can land after the page
									// just left, and the scene index is then recomputed for
									// whichever page was reached.
									_currentPage=_currentCinematic.pageAtIndex(_currentPageIndex);
									while(_currentPage.sceneCount()==0){
										_currentPageIndex++;
										_currentPage=_currentCinematic.pageAtIndex(_currentPageIndex);
									}
									_currentSceneIndex=_currentCinematic.pageAtIndex(_currentPageIndex).sceneCount()-1;								
									_currentScene=_currentPage.sceneAtIndex(_currentSceneIndex);
									_currentShotIndex=_currentScene.shotCount()-1;
									_playerController.currentSceneNumber=_currentSceneIndex;
									_flagInit=false;
								}
								_sceneTranslate=new AFAveCamCoord(0, 0, 0);
							}
							else{
								// Same page: the previous scene becomes current from its last
								// shot, and the scene window slides back the same way.
								_currentSceneIndex--;
								_currentScene=_currentPage.sceneAtIndex(_currentSceneIndex);
								_currentShotIndex=_currentScene.shotCount()-1;
								// shift scene renderers backwards
								if(_SceneRends[3]!=null)
									_SceneRends[3].recycleTexture(_mytextManager);
								_SceneRends[3]=_SceneRends[2];		
								_SceneRends[2]=_SceneRends[1];
								_SceneRends[1]=_SceneRends[0];
								if(_currentSceneIndex-1 >=0 )
									_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex-1);
								else if(_currentPageIndex-1 >=0 )
									_SceneRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-1,_currentCinematic.pageAtIndex(_currentPageIndex-1).sceneCount()-1);
								_mytextManager.addPictureToQueue(_SceneRends[0],false);
								
								_playerController.currentSceneNumber=_currentSceneIndex;
								_flagInit=false;
							}
						}
						else{
							// Within a scene only the shot index moves back. _previousEventOccurs
							// makes initShot's result show at once.
							_currentShotIndex--;
							_flagInit=false;
						}	

						_playerController.goToPreviousEvent=false;
						_endReached=false;								
						
						if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
							((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
						// Asks for one extra frame straight away, so the new position is drawn
						// without waiting for another render request.
						_playerController.ignoreFrame=true;
					}
					else if(_playerController.modeManuel)
						_playerController.goToPreviousEvent=false;
					
					
					// get next shot(or next scene if last shot)
					if( (_playerController.goToNextEvent) && !_endReached && !_playerController.modeManuel && !_animSceneTransition){
						_playerController.goToNextEvent=false;
						_currentShotIndex++;
						_current_frame_tick=System.currentTimeMillis();
						_elapsedTime=0;
						_flagInit=false;
					}
					else if(_playerController.goToNextEvent && !_endReached && !_playerController.modeManuel && _animSceneTransition){
						_nextEventOccurs=true;
						_playerController.goToNextEvent=false;
					}
					else if(_playerController.modeManuel)
						_playerController.goToNextEvent=false;
					
					
					// A jump from the progress bar rebuilds the slots at the controller's page and
					// scene and starts from shot 0.
					if(_playerController.goToBarEvent==true){
						reInit(_playerController.currentPageNumber,_playerController.currentSceneNumber);
						_currentShotIndex=0;
						_flagInit=false;
						_playerController.goToBarEvent=false;
					}
					
					
					// Automatic reading: set up the shot if needed and animate it. A transition
					// that initShot starts, through initScene, runs from this same frame.
					if(_endReached==false && !_playerController.modeManuel && !_playerController._backFromPageMode){
						if(_animSceneTransition==false){
							if(_flagInit==false)
								initShot();
							if((_currentShotIndex<_currentScene.shotCount())&& (_animSceneTransition==false) && (_endReached==false))
								animShotTransition(); // main function to calculate the camera position for a given shot
						}
						if(_animSceneTransition==true && _endReached==false){ // if scene transition occurs
							if(_initTransition==false)
								initTransition();
							animTransition();
						}
					}
					// The return from page mode is handled for one frame only.
					_playerController._backFromPageMode=false;
					drawScenes();		
				}
				else{ // we're on pageMode
					// Page mode: navigation requests that arrive during a fling are dropped, and
					// the others animate a page change.
					_flagInit=false;
					if( (_playerController.goToPreviousEvent==true) && (_playerController.touchFlingEvent==null)){ // if user clicks on '<' button or swipe to right
						_playerController.goToPreviousEvent=false;
						if(!(_currentPageIndex==0)) {
							initAnimPreviousPage();
						}
					}
					else if( (_playerController.goToPreviousEvent==true) && (_playerController.touchFlingEvent!=null)){
						_playerController.goToPreviousEvent=false;
					}
					if( (_playerController.goToNextEvent ==true) && (_playerController.touchFlingEvent==null)){
						_playerController.goToNextEvent=false;
						if (!(_currentPageIndex==(_currentCinematic.pageCount()-1))) {
							initAnimNextPage();
						}
					}
					else if( (_playerController.goToNextEvent ==true) && (_playerController.touchFlingEvent!=null)){
						_playerController.goToNextEvent=false;
					}
					// A bar jump in page mode rebuilds both windows and sets _animSceneTransition,
					// so when scene mode resumes the scene enters through initTransition.
					if(_playerController.goToBarEvent && (_playerController.touchFlingEvent==null)){
						_currentShotIndex=0;
						reInit(_playerController.currentPageNumber , _playerController.currentSceneNumber);
						_mytextManager.checkScenes();
						_mytextManager.checkPages();
						
						_flagInit=false;
						_animSceneTransition=true;
						_playerController.goToBarEvent=false;
					}
					else if(_playerController.goToBarEvent && (_playerController.touchFlingEvent!=null))
						_playerController.goToBarEvent=false;
					// A tap on a page is turned into fractions across the page and down the
					// screen, the scene and shot under it are looked up, and the view zooms into
					// them.
					if(_playerController.goToEvent!=null && (_playerController.touchFlingEvent==null)){
						if ( (_playerController.touchFlingEvent==null )) {
							if( !_animPageChange && (_currentCinematic.pageAtIndex(_currentPageIndex)!=null) ) {
								boolean hasToMove = true;
								float percentX = 0.5f;
								// Pages are drawn at full screen height and centred. With
								// screenHeight 1000, ratio 0.7 and screenWidth 1200, the page is
								// 700 pixels wide with a 250-pixel margin, so a tap at x = 600
								// gives percentX 0.5.
								float percentY = (_playerController.goToEvent.getY()*1.0f)/ AFAveDevice.screenHeight;
								int w2PageInScreenPix = (int)(_currentCinematic.pageAtIndex(_currentPageIndex).getRatio()* AFAveDevice.screenHeight);
								int w1PageInScreenPix = -1;
								if (_currentPageIndex>0 && (_currentCinematic.pageAtIndex(_currentPageIndex-1)!=null))
									w1PageInScreenPix = (int)(_currentCinematic.pageAtIndex(_currentPageIndex-1).getRatio()* AFAveDevice.screenHeight);
								int w3PageInScreenPix = -1;
								if (_currentPageIndex<(_currentCinematic.pageCount()-1) && _currentCinematic.pageAtIndex(_currentPageIndex+1)!=null) 
									w3PageInScreenPix = (int)(_currentCinematic.pageAtIndex(_currentPageIndex+1).getRatio()* AFAveDevice.screenHeight);

								int marginLeft = (AFAveDevice.screenWidth - w2PageInScreenPix)/2;
								if(Math.abs(_playerController.goToEvent.getX()-(AFAveDevice.screenWidth)/2) < w2PageInScreenPix/2){
									float tmpX = (_playerController.goToEvent.getX() - marginLeft);
									percentX = (1.0f * tmpX)/w2PageInScreenPix;
								}
								else if((_currentPageIndex>0) && ((_playerController.goToEvent.getX()-(AFAveDevice.screenWidth)/2) < -w2PageInScreenPix/2-(0.07f)*(w1PageInScreenPix+w2PageInScreenPix)/2f) && (_currentCinematic.pageAtIndex(_currentPageIndex-1)!=null)){
									// A tap left of the current page, beyond a gap of 7% of the
									// two pages' mean width, is measured against the previous
									// page's left edge.
									_onAnOtherPage=-1;
									int marginLeft1 = (int)(AFAveDevice.screenWidth/2f - w2PageInScreenPix/2 - 0.07f*(w1PageInScreenPix+w2PageInScreenPix)/2f - w1PageInScreenPix);
                                    percentX = (_playerController.goToEvent.getX() - marginLeft1)/(w1PageInScreenPix*1.0f);
								}
								else if((_currentPageIndex<(_currentCinematic.pageCount()-1)) && ((_playerController.goToEvent.getX()-(AFAveDevice.screenWidth)/2) > w2PageInScreenPix/2+(0.07f)*(w1PageInScreenPix+w3PageInScreenPix)/2f) && (_currentCinematic.pageAtIndex(_currentPageIndex+1)!=null)){
									// A tap to the right, beyond the same kind of gap, is measured
									// against the next page's left edge.
									_onAnOtherPage=1;
									int marginLeft1 = (int)(AFAveDevice.screenWidth/2f + w2PageInScreenPix/2 + 0.07f*(w3PageInScreenPix+w2PageInScreenPix)/2f);
                                    percentX = (_playerController.goToEvent.getX() - marginLeft1)/(w3PageInScreenPix*1.0f);
								}
								else
									hasToMove=false;

								if (hasToMove){
                                    // getSceneShotIndexForPoint returns {scene, shot}, with -1
                                    // meaning not found. A missing scene resets to scene 0 shot 0
                                    // without zooming, and a missing shot becomes shot 0.
                                    int[] sceneShot = _currentCinematic.pageAtIndex(_currentPageIndex+_onAnOtherPage).getSceneShotIndexForPoint(percentX,percentY);
                                    _currentSceneIndex = sceneShot[0];
                                    _currentShotIndex = sceneShot[1];

                                    if(_currentSceneIndex == -1) { // error
                                        _currentSceneIndex = 0;
                                        _currentShotIndex = 0;
                                    } else {
                                        if(_currentShotIndex == -1) // no shot found
                                            _currentShotIndex=0;

                                        animSceneView();
                                    }
									_playerController.currentSceneNumber = _currentSceneIndex;
									_playerController.goToEvent=null;
								}
							}
						}
					}
					else if(_playerController.goToEvent!=null && (_playerController.touchFlingEvent!=null))
						_playerController.goToEvent=null;
					
					// On entering page mode, the view is centred and its distance set once.
					if(!_pageViewInit)
						pageViewInit(); // initialise le zoom et le translate.

					if(_animPageChange) // smooth transition between 2 pages, called when moving to another page
						animPageChange();

					if(_animPageRelease) // if we slide has reach a limit of a page => go back to the initial position(centered on the page)
						animPageRelease();

					// animPageRelease divides _currentX by its own absolute value, which gives NaN
					// when it is 0; this resets the position in that case.
					if(Float.isNaN(_translateX)){
						_translateX = 0;
					}

					if(_playerController.downEventOccurs){
						_playerController.touchYspeed=0;
						_playerController.touchFlingEvent=null;
						_previousTransX=_translateX;
						_playerController.downEventOccurs=false;
					}
						
					if(_playerController.touchFlingEvent!=null){
						_playerController.touchCurrentEvent=null;
						_playerController.upEventOccurs=false;
						// A fling that carries the last page further left, or the first page
						// further right, is stopped and the page eased back to centre.
						if( ((_playerController.touchXspeed < 0) && ((_translateX > _pageRends[2].getWidth()/2) && (_currentPageIndex== _currentCinematic.pageCount()-1)))|| (( _playerController.touchXspeed > 0) && (_translateX <-_pageRends[2].getWidth()/2) &&(_currentPageIndex== 0 ))){
							_playerController.touchXspeed=0;
							_translateX=0;
							_playerController.touchFlingEvent=null;
							_playerController.currentPageNumber=_currentPageIndex;
							_playerController.currentSceneNumber=_currentSceneIndex=0;
							initPageRelease();
						}
						else{
							// Above a speed of 30 the strip keeps sliding, scaled by the camera
							// distance. Slower flings ease back to centre instead.
							if (Math.abs( _playerController.touchXspeed)>30){
								_translateX-=(_playerController.touchXspeed /70f) * ((_translateZ+_sceneTranslate.getZ())/200);						
							}
							else{
								animPageRelease();
							}
							
							// pour aller a la pageNext si translation suffisante
							if(_pageRends[3]!=null &&
							(_translateX > (int)(((_pageRends[2].getWidth()/2) + (_pageRends[3].getWidth()/2)+((_pageRends[2].getWidth()*7f)/100f ) + ((_pageRends[3].getWidth()*7f)/100f ))))){
								// Past the distance between page centres (half of each width plus
								// 7% of each), the strip moves to the next page and keeps the
								// remainder. With widths 70 and 70 the step is int(79.8) = 79, so
								// a position of 85 becomes 6.
								_translateX=_translateX%(int)((_pageRends[2].getWidth()/2) + (_pageRends[3].getWidth()/2)+((_pageRends[2].getWidth()*7f)/100f ) + ((_pageRends[3].getWidth()*7f)/100f));
								
								nextPage();
								
								if ((_currentPageIndex >= _currentCinematic.pageCount()))
									_currentPageIndex = _currentCinematic.pageCount()-1;//if there are no more pages shot to play in the cinematic, we set page to the last page with pages Shots.   
								_currentSceneIndex=0;
								_playerController.ignoreFrame=true;
								_playerController.touchXspeed=0;
								_playerController.touchFlingEvent=null;
							}
							// pour aller a la page Previous si translation suffisante
							else if((_pageRends[1] !=null)&&
							(_translateX < (int)-((_pageRends[2].getWidth()/2) + (_pageRends[1].getWidth()/2)+((_pageRends[2].getWidth()*7f)/100f ) + ((_pageRends[1].getWidth()*7f)/100f)))) {
									
								// The same for the previous page, with the sign of the remainder
								// flipped so the view continues from the new centre.
								_translateX=-(_translateX %  (int)((_pageRends[2].getWidth()/2) + (_pageRends[1].getWidth()/2)+((_pageRends[2].getWidth()*7f)/100f ) + ((_pageRends[1].getWidth()*7f)/100f)));
									
								previousPage();
								
								if (_currentPageIndex <0 )
									_currentPageIndex =0;
								_currentSceneIndex=0;
								_playerController.ignoreFrame=true;
								_playerController.touchXspeed=0;
								_playerController.touchFlingEvent=null;
							}
							
								if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
									((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
						}
					}
					
					// Dragging in page mode moves only X, by the finger's travel times 0.8 times
					// the distance over 200.
					if(_playerController.touchCurrentEvent!=null && _playerController.touchDownEvent!=null){
						_translateX=_previousTransX- ((_playerController.touchCurrentEvent.getX() - _playerController.touchDownEvent.getX())) *  (0.8f *(_translateZ/200f));
					}

					// Releasing more than a quarter page width from centre turns the page, except
					// past the first or last page. Otherwise the page eases back to centre.
					if(_playerController.upEventOccurs){
						if(_translateX > _pageRends[2].getWidth()/4 &&! (_currentPageIndex == _currentCinematic.pageCount()-1))
							initAnimNextPage();
						else if((_translateX <-_pageRends[2].getWidth()/4) && !(_currentPageIndex == 0))
							initAnimPreviousPage();
						else{
							initPageRelease();
						}
						_playerController.touchCurrentEvent=null;
						_playerController.touchXspeed=0;
						_playerController.touchFlingEvent=null;
						_playerController.upEventOccurs=false;
					}
					
					// Continues the zoom into a tapped shot, or starts one requested by the
					// controller.
					if( _initSceneView || _playerController._hasToAnimSceneView){
							animSceneView();
					}
					
					drawPages();
					
				}
			
				// Renders one more frame immediately by calling onDrawFrame again;
				// _canIgnoreNextFrame stops that nested call from asking for a further one.
				if (_playerController.ignoreFrame && _canIgnoreNextFrame){ // TODO : why should we skip frame ?
					_playerController.ignoreFrame=false;
					_canIgnoreNextFrame=false;
					onDrawFrame(_gl) ;				
				}
				else
					_canIgnoreNextFrame=true;				
			}
		}		
	}
	
	/**
	 * Draws the current view again without stepping any animation or reading input.
	 */
	private void redraw(){
		if(_playerController.pageMode)
			drawPages();
		else
			drawScenes();
	}
	
	/**
	 * Each neighbour is drawn by moving the model matrix by the distance between page centres and
	 * then moving it back, so the matrix is unchanged afterwards. Any page drawn without a texture
	 * is queued for loading again.
	 */
	private void drawPages(){
		if (_pageRends[1] !=null &&  _currentPageIndex-1>=0 ){
			int ecartPrevious = (int)((_pageRends[2].getWidth()/2) + (_pageRends[1].getWidth()/2)+((_pageRends[2].getWidth()*7f)/100f ) + ((_pageRends[1].getWidth()*7f)/100f));
			_gl.glTranslatef(-ecartPrevious, 0, 0);

			if(_pageRends[0]!=null && _currentPageIndex-2 >=0 ){
				int ecart = (int)((_pageRends[1].getWidth()/2) + (_pageRends[0].getWidth()/2)+((_pageRends[1].getWidth()*7f)/100f ) + ((_pageRends[0].getWidth()*7f)/100f)) ;
				_gl.glTranslatef(-ecart, 0, 0);
				if(!_pageRends[0].drawTextured(_gl,1))
					_mytextManager.addPictureToQueue(_pageRends[0], false);
				_gl.glTranslatef(ecart, 0, 0);
			}	
			
			if(!_pageRends[1].drawTextured(_gl,1))
				_mytextManager.addPictureToQueue(_pageRends[1], false);
			_gl.glTranslatef(ecartPrevious, 0, 0);
		}
	
		// Only the current page takes the vertical offset.
		_gl.glTranslatef(0,_sceneTranslate.getY(),0);
		
		if(!_pageRends[2].drawTextured(_gl,1))
			_mytextManager.addPictureToQueue(_pageRends[2], false);
		
		
		_gl.glTranslatef(0, -_sceneTranslate.getY(), 0);
		
		
		// Same spacing to the right: for widths 70 and 70 the next page is int(79.8) = 79 units
		// away.
		if(_pageRends[3]!=null && _currentPageIndex+1 < _currentCinematic.pageCount()){
			int ecart = (int)  ((_pageRends[2].getWidth()/2) + (_pageRends[3].getWidth()/2)+((_pageRends[2].getWidth()*7f)/100f ) +  ((_pageRends[3].getWidth()*7f)/100f)) ;
			_gl.glTranslatef(ecart, 0, 0);

			if(_pageRends[4]!=null && ((_currentPageIndex+2) < _currentCinematic.pageCount())){
				int ecartNext = (int) ((_pageRends[3].getWidth()/2) + (_pageRends[4].getWidth()/2)+((_pageRends[3].getWidth()*7f)/100f ) + ((_pageRends[4].getWidth()*7f)/100f)) ;
				_gl.glTranslatef(ecartNext, 0, 0);
				if(!_pageRends[4].drawTextured(_gl,1))
					_mytextManager.addPictureToQueue(_pageRends[4], false);
				_gl.glTranslatef(-ecartNext, 0, 0);
			}
			
			if(!_pageRends[3].drawTextured(_gl,1))
				_mytextManager.addPictureToQueue(_pageRends[3], false);
			_gl.glTranslatef(-ecart ,0, 0);
		}
	}
	/**
	 * In a transition, slot 0 (outgoing) is drawn with _sceneTranslate and _Alpha and slot 1
	 * (incoming) with _sceneTranslate2 and _Alpha2. In manual mode slot 1 is moved by the reader's
	 * offset. Otherwise only slot 1 is drawn.
	 */
	private void drawScenes(){
		if(_animSceneTransition && !_playerController.modeManuel){
			// Nothing precedes page 0 scene 0, and an ordered transition hides slot 0 once it has
			// finished leaving.
			if(( (_currentSceneIndex != 0) || (_currentPageIndex != 0) ) && !_scene1gotToDisappear && _SceneRends[0] != null)//Pour ne pas faire apparaitre bout de 1st scene quand "apere" et pas de transition
            {
				_gl.glTranslatef(_sceneTranslate.getX(), _sceneTranslate.getY(), _sceneTranslate.getZ());
				if((_SceneRends[0].isValid()) && !_SceneRends[0].drawTextured(_gl, _Alpha))
				{
					_mytextManager.addPictureToQueue(_SceneRends[0],false);
				}
				//Toute les scenes sont transformee en meme temps (homogene) => reset de _gl a chaque DRAW.
				_gl.glTranslatef(-_sceneTranslate.getX(), -_sceneTranslate.getY(), -_sceneTranslate.getZ());					
			}

			_gl.glTranslatef(_sceneTranslate2.getX(), _sceneTranslate2.getY(), _sceneTranslate2.getZ());
			try{
				float tmpAlpha=_Alpha2;
				if(_SceneRends[1].isValid() && !_SceneRends[1].drawTextured(_gl, _Alpha2))
				{
					_mytextManager.addPictureToQueue(_SceneRends[1],false);
				}
				_Alpha2=tmpAlpha;
			}
			catch(NullPointerException ex){
				// do nothing
			}
			//Toute les scenes sont transformee en meme temps (homogene) => reset de _gl a chaque DRAW.
			_gl.glTranslatef(-_sceneTranslate2.getX(), -_sceneTranslate2.getY(), -_sceneTranslate2.getZ());
		}
		else if(_playerController.modeManuel){
				// The offset is applied negated, so a positive offset moves the view rather than
				// the picture, and is then undone.
				if(_SceneRends[1]!=null && _sceneTranslate!=null){
					_gl.glTranslatef(-_sceneTranslate.getX(), -_sceneTranslate.getY(), -_sceneTranslate.getZ());
					if(_SceneRends[1].isValid() && !_SceneRends[1].drawTextured(_gl, 1))
						_mytextManager.addPictureToQueue(_SceneRends[1],false);
					_gl.glTranslatef(_sceneTranslate.getX(), _sceneTranslate.getY(), _sceneTranslate.getZ());
				}
				else
					Log.e("drawManuel","sceneRends[1] || translate =null");
		}
		else if (_SceneRends[1]!=null){
			// A scene with no picture is treated as an article, which is shown instead.
			try{
				if(_SceneRends[1].isValid() && !_SceneRends[1].drawTextured(_gl,1))
					_mytextManager.addPictureToQueue(_SceneRends[1],false);
				else if (_SceneRends[1].isValid() == false) // Not a picture
					tryToShowArticle();
			}
			catch(NullPointerException ex){
				// do nothing.
			}
		}
		else{
			// With no current renderer, another frame is asked for.
			_playerController.ignoreFrame=true;
		}		
	}
	
	/**
	 * Captures the reader's current offset as the starting point for easing back to the shot, with
	 * full opacity.
	 */
	private void initBackToShot(){
		_Alpha=1;
		_backToShotEffect=true;
		_totalX= _sceneTranslate.getX();
		_totalY=_sceneTranslate.getY();
		_totalZ=_sceneTranslate.getZ();
		_moveCount=1;
	}
	
	/**
	 * Over ten frames the offset eases from the captured value to 0 while the opacity falls with
	 * the counter. It then leaves manual mode, either resuming playback directly or posting
	 * modeManuelOFF to MainPlayerGL's handler.
	 */
	private void animBackToShot(){
		if(!_backToShotEffect)
			initBackToShot();
		if(_moveCount>0){		
			_sceneTranslate.setX(AFAveEquationStore.easeInOutSine(_moveCount,0,_totalX,1));
			_sceneTranslate.setY(AFAveEquationStore.easeInOutSine(_moveCount,0,_totalY,1));
			_sceneTranslate.setZ(AFAveEquationStore.easeInOutSine(_moveCount,0,_totalZ,1));			
			_moveCount-=0.1f;
			_Alpha=_moveCount;
		}
		else{
			_sceneTranslate.setZ(0);
			_sceneTranslate.setX(0);
			_sceneTranslate.setY(0);
			_Alpha=1;
			_backToShotEffect=false;
			_playerController.modeManuel=false;
			// Resuming straight into reading unpauses here. Otherwise the controller itself
			// switches manual mode off.
			if(_playerController.backToReadAuto==true){
				_playerController.pause=false;
				 ((MainPlayerGL)mContext).wakeLockScreen();
			}
			else if(MainPlayerGL._myHandler!=null)
				MainPlayerGL._myHandler.post(new Runnable(){
					@Override
					public void run(){					
						_playerController.modeManuelOFF();
				}});
		}
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
		
	}

	
	/**
	 * Captures the offsets to bounce from. The zoom target is set only when a dezoom was
	 * requested.
	 */
	private void initBounceEffect(){
		_bounceEffect=true;
		_totalX= _sceneTranslate.getX();
		_totalY=_sceneTranslate.getY();
		if(_hasToDezoomTo!=-1){
			_totalZ=-_SceneRends[1].getMaxZ() - _translateZ;
			_currentZ=_sceneTranslate.getZ();
		}
		_moveCount=0;
		_playerController.touchFlingEvent=null;
	}
	
	
	/**
	 * Over ten frames each axis that is outside its limit eases with easeOutExpo from the captured
	 * start toward the nearest edge, that is the scene centre plus or minus getMaxX or getMaxY at
	 * the current distance, minus the camera position.
	 */
	private void animBounceEffect(){
		if(!_bounceEffect)
			initBounceEffect();
		if(_moveCount<1){		
			if((_sceneTranslate.getX()+_translateX)>  -(_SceneRends[1].getWidth()/2) + _SceneRends[1].getMaxX(_sceneTranslate.getZ()+_translateZ)){
				_sceneTranslate.setX(AFAveEquationStore.easeOutExpo(_moveCount, _totalX, (-_SceneRends[1].getWidth()/2)+ _SceneRends[1].getMaxX(_sceneTranslate.getZ()+_translateZ) -_translateX - _totalX, 1));
			}
			else if((_sceneTranslate.getX()+_translateX) <  -(_SceneRends[1].getWidth()/2) - _SceneRends[1].getMaxX(_sceneTranslate.getZ()+_translateZ)){
				_sceneTranslate.setX(AFAveEquationStore.easeOutExpo(_moveCount, _totalX, (-_SceneRends[1].getWidth()/2)- _SceneRends[1].getMaxX(_sceneTranslate.getZ()+_translateZ) -_translateX - _totalX, 1));
			}
			if((_sceneTranslate.getY()+_translateY) >  -(_SceneRends[1].getHeight()/2) + _SceneRends[1].getMaxY(_sceneTranslate.getZ()+_translateZ)){
				_sceneTranslate.setY(AFAveEquationStore.easeOutExpo(_moveCount, _totalY, (-_SceneRends[1].getHeight()/2)+ _SceneRends[1].getMaxY(_sceneTranslate.getZ()+_translateZ) -_translateY-_totalY, 1));
			}
			else if((_sceneTranslate.getY()+_translateY) < -(_SceneRends[1].getHeight()/2) - _SceneRends[1].getMaxY(_sceneTranslate.getZ()+_translateZ)){
				_sceneTranslate.setY(AFAveEquationStore.easeOutExpo(_moveCount, _totalY, (-_SceneRends[1].getHeight()/2)- _SceneRends[1].getMaxY(_sceneTranslate.getZ()+_translateZ)-_translateY-_totalY, 1));
			}
			_moveCount +=0.1f;
			if(_hasToDezoomTo!=-1)// dezoom and bounce at the same time=> if we bounce to the limits of a scene, we get dezoom towards the scene 
				_sceneTranslate.setZ(AFAveEquationStore.easeOutExpo(_moveCount, _totalZ, _currentZ, 1 ));
		}
		else{
			// With a dezoom, the scene restarts from its first shot and the offsets place the
			// camera at the scene centre at getMaxZ distance, so the whole scene fits.
			_bounceEffect=false;
			if(_hasToDezoomTo!=-1){ // _hasToDezoomTo = -1 => no dezoom
				_currentShotIndex=0;
				_camCoord = _currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
				_translateX=_currentX =_camCoord.getX() ;
				_translateY=_currentY =_camCoord.getY() ;
				_translateZ=_currentZ =_camCoord.getZ() ;
				 _sceneTranslate.setZ(-_SceneRends[1].getMaxZ() - _translateZ);
				 _sceneTranslate.setX(-(_SceneRends[1].getWidth()/2) - _translateX);
				 _sceneTranslate.setY(-(_SceneRends[1].getHeight()/2) - _translateY);
				 _playerController.ignoreFrame=true;
				 _hasToDezoomTo=-1;
			}
		}
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
	}
	
	@Override
	public void onSurfaceChanged(GL10 _gl, int w, int h) {
		// Perspective frustum with near plane 1, far plane 1500 and half-height 1 at the near
		// plane, so from distance d the view is 2d units high. For 1920 by 1080 the ratio is about
		// 1.78, so it is about 3.56d wide.
		_gl.glViewport(0, 0, w, h);
		float ratio = (float)w/h;	
		_gl.glMatrixMode(GL10.GL_PROJECTION);		// select the projection matrix
	    _gl.glLoadIdentity();						// reset the projection matrix
	    _gl.glFrustumf(-ratio, ratio, -1, 1, 1, 1500); //set the coordinates if the clipping plane in 3D space.
	    
	}
	
	/**
	 * Computes where the camera must go to zoom from page view into the tapped shot. getShotCoords
	 * is scaled by 0.1 with Y negated, and Z is stored relative to the current distance.
	 */
	private void sceneViewInit() {
		count=0.0f;
		_translateX=0;
		_translateY=0;
		float[] tmpCoords = new float[3];
		tmpCoords[0]=tmpCoords[1]=tmpCoords[2]=0;
		// For a neighbouring page, X is shifted by half of 1.07 times the two pages' summed scaled
		// widths, to the right for the next page and to the left for the previous one.
		if(_onAnOtherPage==1){
			tmpCoords=_currentCinematic.pageAtIndex(_currentPageIndex+1).getShotCoords(_currentSceneIndex, _currentShotIndex);
			_totalX=tmpCoords[0]*0.1f;
			_totalY=-tmpCoords[1]*0.1f;
			_totalZ=(tmpCoords[2]*0.1f)- _translateZ;
			float widthSum=0.1f*(_currentCinematic.pageAtIndex(_currentPageIndex)._width+_currentCinematic.pageAtIndex(_currentPageIndex+1)._width) ;
			_totalX+=((widthSum+(0.07f)*widthSum)/2f);
		}
		else if(_onAnOtherPage==-1){
			tmpCoords=_currentCinematic.pageAtIndex(_currentPageIndex-1).getShotCoords(_currentSceneIndex, _currentShotIndex);
			_totalX=tmpCoords[0]*0.1f;
			_totalY=-tmpCoords[1]*0.1f;
			_totalZ=(tmpCoords[2]*0.1f)- _translateZ;
			float widthSum=0.1f*(_currentCinematic.pageAtIndex(_currentPageIndex)._width + _currentCinematic.pageAtIndex(_currentPageIndex-1)._width) ;
			_totalX-=((widthSum+(0.07f)*widthSum)/2f);
		}
		else{
			tmpCoords=_currentCinematic.pageAtIndex(_currentPageIndex).getShotCoords(_currentSceneIndex, _currentShotIndex);
			_totalX=tmpCoords[0]*0.1f;
			_totalY=-tmpCoords[1]*0.1f;
			_totalZ=(tmpCoords[2]*0.1f)- _translateZ;
		}

		// The zoom starts from the current distance; _translateZ adds the eased amount to this
		// base.
		_currentZ=_translateZ;
		_initSceneView=true;
		_playerController._hasToAnimSceneView=false;
	}
	
	
	/**
	 * Raising the counter by 0.03 per frame takes about 34 frames. The finish switches to scene
	 * mode with _backFromPageMode set, so the next frame rebuilds the slots, and asks the
	 * controller to confirm scene mode.
	 */
	private void animSceneView() {
		if(!_initSceneView)
			sceneViewInit();
		if(count<1){
			count+=0.03f;
			_translateX=AFAveEquationStore.easeInOutQuart(count, 0, _totalX, 1) ;
			_translateY=AFAveEquationStore.easeInOutQuart(count, 0, _totalY, 1);
			_translateZ=_currentZ + AFAveEquationStore.easeInOutQuart(count, 0, _totalZ, 1);
		}
		else{
			count=1;
			_initSceneView=false;
			_translateX=_totalX;
			_translateY=_totalY;
			_translateZ=_totalZ;
			// The page index moves by the tapped page's offset only at the end, so the zoom runs
			// relative to the page that was centred.
			_playerController.pageMode=false;
			_playerController._backFromPageMode=true;
			_currentPageIndex+=_onAnOtherPage;
			_onAnOtherPage=0;
			_mytextManager.checkScenes();
			_flagInit=false;
			_previousEventOccurs=true;
			_playerController.pause=false;
			((MainPlayerGL)mContext).wakeLockScreen();
			if(MainPlayerGL._myHandler!=null)
				MainPlayerGL._myHandler.post(new Runnable(){
					@Override
					public void run() {
						_playerController.confirmSceneMode();
					}
				});
		}
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();


	}
	
	private void pageViewInit(){
		if(_currentPageIndex>_currentCinematic.pageCount()-1)
			_currentPageIndex=_currentCinematic.pageCount()-1;
		// Page size comes from the comic's page references, keyed by the page index as a string.
		float height=_comic._pagesRef.get(""+_currentPageIndex).getPageSize().getHeight()*1.0f;
		float width=_comic._pagesRef.get(""+_currentPageIndex).getPageSize().getWidth()*1.0f;
		float pageRatio = height/width;
		_translateX=0;
		_translateY=0;
		_sceneTranslate.setY(0);
		_sceneTranslate.setX(0);
		_sceneTranslate.setZ(0);
		// The distance is chosen from the page's height or its width, depending on which
		// constrains the fit. A 1000 by 1500 page (ratio 1.5) on a screen with screenRatio 1.33
		// gives 1500 × 0.05 = 75.
		if(AFAveDevice.screenRatio < pageRatio)
			_translateZ= height *0.05f;
		else
			_translateZ=width *0.08f;
		_pageViewInit=true;
		_animPageChange=false;
		_animPageRelease=false;
		// Queues any page slot whose texture is missing or differs from the one recorded for its
		// file.
		_mytextManager.checkPages();
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
	}
	
	
	/**
	 * Slides the page window forward by one and loads the page two ahead. It does not change the
	 * page index, so callers must update it to match.
	 */
	public void initnewPage() {

		// recycle textures
		if(_pageRends[0]!=null)
			_pageRends[0].recycleTexture(_mytextManager);

		_pageRends[0]=_pageRends[1]; // previous page
		_pageRends[1]=_pageRends[2]; // current page (more in or out !)
		_pageRends[2]=_pageRends[3]; // next page
		_pageRends[3]=_pageRends[4]; // next next page

		if(_currentPageIndex+2 < _currentCinematic.pageCount()) {
			_pageRends[4]=new AFAveSceneRenderer(_comic,_currentPageIndex+2);
			_mytextManager.addPictureToQueue(_pageRends[4], false);
		}
	}
	
	/**
	 * Slides the page window back by one and loads the page two behind, again leaving the index to
	 * the caller.
	 */
	public void initPreviousPage() {

		// recycle textures
		if(_pageRends[4]!=null)
			_pageRends[4].recycleTexture(_mytextManager);

		_pageRends[4]=_pageRends[3];
		_pageRends[3]= _pageRends[2];
		_pageRends[2]=_pageRends[1];
		_pageRends[1]=_pageRends[0];

		if(_currentPageIndex-2 >= 0) {
			_pageRends[0]=new AFAveSceneRenderer(_comic,_currentPageIndex-2);
			_mytextManager.addPictureToQueue(_pageRends[0], false);
		}
	}
		
	/**
	 * Starts easing the strip from its current offset back to the page centre over ten frames.
	 */
	public void initPageRelease(){
		_totalX=0;
		_animPageRelease=true;
		_moveCount=1;
		_currentX= _translateX;
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
	}
	// replace la page si elle est a une position differente de celle centree.
	public void  animPageRelease() {
		// The counter goes from 1 down by 0.1 per frame. The position keeps its original sign
		// while its size eases toward 0.
		_moveCount -=0.1;
		if(_moveCount>0)
			_translateX = (_currentX/ Math.abs(_currentX))* (   AFAveEquationStore.easeInOutSine(_moveCount,0,Math.abs(_currentX), 1));
		else{
			_moveCount=0;
			_animPageRelease=false;
		}
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
		
	}
	
	
	/**
	 * The distance to travel is from the current offset to the previous page's centre. With widths
	 * 70 and 70 and an offset of -10, _totalX is -(79.8 - 10) = -69.8.
	 */
	public void initAnimPreviousPage() {
		_animPageChange=true;
		_moveCount=0;
		_totalX=-(_pageRends[2].getWidth()/2+_pageRends[1].getWidth()/2+_pageRends[2].getWidth()*7f/100f+_pageRends[1].getWidth()*7f/100f+_translateX);
		_currentX= _translateX;
		// animPageChange picks the direction from the sign of _currentX, and 0 would count as
		// forward, so a tiny negative value marks a backward turn.
		if(_translateX==0)
			_currentX= -0.0001f; // else animPageChange will not work !!!!!
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
	}
	
	public void initAnimNextPage() {
		_animPageChange=true;
		_moveCount=0;
		// Same for the next page. With widths 70 and 70 and an offset of 10, _totalX is 79.8 - 10
		// = 69.8.
		_totalX= (_pageRends[2].getWidth()/2+_pageRends[3].getWidth()/2+_pageRends[2].getWidth()*7f/100f+_pageRends[3].getWidth()*7f/100f-_translateX);
		_currentX= _translateX;
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender(); 
	}
	
	/**
	 * The counter runs up by 0.1 per frame until it reaches 1.1. At that point the strip is
	 * re-centred, the page is shifted by previousPage or nextPage, and an extra frame is
	 * requested.
	 */
	public void animPageChange() {
		_moveCount +=0.1;
		if(_totalX<0)
			_translateX = _currentX - (AFAveEquationStore.easeInOutSine(_moveCount, 0, Math.abs(_totalX), 1));
		else
			_translateX = _currentX + (AFAveEquationStore.easeInOutSine(_moveCount, 0, _totalX, 1));
		if(_moveCount >=1.1f){
			_playerController.ignoreFrame=true;
			_animPageChange=false;
			_moveCount=0;
			_translateX=0;
			_sceneTranslate.setY(0);
			if(_currentX<0)
				previousPage();
			else
				nextPage();
			_totalX=0;
		}
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
	}
	
	/**
	 * Does nothing on the first page. Otherwise it moves one page back, starts at scene 0 shot 0
	 * and slides the page window back, clearing _endReached.
	 */
	public void previousPage(){
		if(!(_currentPageIndex == 0 )){
			_currentPageIndex--;
			_playerController.currentPageNumber=_currentPageIndex;
			_playerController.currentSceneNumber=_currentSceneIndex;
			_currentSceneIndex=0;
			_currentShotIndex=0;
			if(_pageRends[4]!=null)
				_pageRends[4].recycleTexture(_mytextManager);
			_pageRends[4]=_pageRends[3];
			_pageRends[3]= _pageRends[2];
			_pageRends[2]=_pageRends[1];
			_pageRends[1]=_pageRends[0];

			if(_currentPageIndex-2 >=0 ) {
				_pageRends[0]= new AFAveSceneRenderer(_comic,_currentPageIndex-2);
				_mytextManager.addPictureToQueue(_pageRends[0], false);
			}
			else 
				_pageRends[0]=null;
					
			_flagInit=false;
			_endReached=false;
		}
	}
	
	/**
	 * Does nothing on the last page. Otherwise it moves one page forward at scene 0 shot 0 and
	 * slides the page window forward.
	 */
	public void nextPage(){
		if(_currentPageIndex < _currentCinematic.pageCount()-1){
			_currentPageIndex++;
			_playerController.currentPageNumber=_currentPageIndex;
			_currentSceneIndex=0;
			_currentShotIndex=0;
			_playerController.currentSceneNumber=_currentSceneIndex;
			if(_pageRends[0]!=null)
				_pageRends[0].recycleTexture(_mytextManager);

			_pageRends[0]=_pageRends[1]; // previous page
			_pageRends[1]=_pageRends[2]; // current page (more in or out !)
			_pageRends[2]=_pageRends[3]; // next page
			_pageRends[3]=_pageRends[4]; // next next page
			
			if(_currentPageIndex+2 < _currentCinematic.pageCount()) {
				_pageRends[4]=new AFAveSceneRenderer(_comic,_currentPageIndex+2);
				_mytextManager.addPictureToQueue(_pageRends[4], false);
			}
			else
				_pageRends[4]=null;
			
			_flagInit=false;
		}
	}
	
	
	/**
	 * Steps to the next scene, to the first scene of the next page when the page runs out, or to
	 * the end of the comic. It then prepares the background colours and starts a scene transition.
	 */
	public void initScene(){
		_currentSceneIndex++;
		_currentShotIndex=0;
		_playerController.ignoreFrame=true;
		if(_currentSceneIndex >=_currentPage.sceneCount()){
			_currentPageIndex++;
			// Past the last page, the end runnable is posted, the position stays on the last shot
			// of the scene just played, and _endReached stops playback.
			if (_currentPageIndex >= _currentCinematic.pageCount() || _currentCinematic.pageAtIndex(_currentPageIndex) == null){
				Log.i("initScene","fin de la bd");

                if (onComicEndRunnable != null) {
                    ((MainPlayerGL)mContext).getMainThreadHandler().post(onComicEndRunnable);
                }

                _currentPageIndex=_currentCinematic.pageCount()-1;
			    _currentSceneIndex=_currentPage.sceneCount()-1;
				_currentShotIndex=_currentScene.shotCount()-1;
				_endReached=true;
				return;
			}
			// initnewPage slides the window. The controller's page number is set again from the
			// index further down.
			initnewPage();
			_playerController.currentPageNumber++;
			_currentPage = _currentCinematic.pageAtIndex(_currentPageIndex);
			if(_currentPage==null)
				Log.e("", "PAGE NULL ! ");
			// Skips pages that have no scenes before taking scene 0.
			while(_currentPage!=null &&_currentPage.sceneCount()==0){
				_currentPageIndex++;
				_currentPage=_currentCinematic.pageAtIndex(_currentPageIndex);
			}
			_currentSceneIndex=0;
		}
		_currentScene=_currentPage.sceneAtIndex(_currentSceneIndex);
		// Previous and next colours are stored for animTransition to blend between.
		_previousColor=_currentColor;
		_nextColor = _currentScene.getBackgroundColor();
		_animSceneTransition=true;
		_playerController.currentSceneNumber=_currentSceneIndex;
		_playerController.currentPageNumber=_currentPageIndex;
		
		// A scene with a text shot also shows its article.
		if (_currentScene.hasTextShot()) {
			tryToShowArticle();
		}
		
	}

	
	private void tryToShowArticle(){
		_currentArticle=_currentCinematic.getArticleForSceneId(_currentScene.getSceneId());
		if(_currentArticle!=null)
			MainPlayerGL._myHandler.post(new Runnable(){
				@Override
				public void run() {
					((MainPlayerGL)mContext).showArticle(_currentArticle);
				}});
	}
		
	/**
	 * Sets up the current shot, or moves to the next scene via initScene once the shot index
	 * passes the last shot. Rendering switches to on-demand, so each animation step must request
	 * its own frame.
	 */
	public void initShot(){
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null){
			((MainPlayerGL)mContext)._GLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
		}
		AFAveCamCoord previousShotCamCoord = null;
		_moveCount=1;
		_zoomCount=1;
		
    	// For shot 0, previousShotCamCoord stays null, so the move and zoom branches below rely on
    	// shot 0 using another transition type.
    	if (_currentShotIndex < _currentScene.shotCount()){
    		if (_currentShotIndex !=0)
    			previousShotCamCoord=_currentScene.shots.get(_currentShotIndex-1).getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
    		_camCoord = _currentScene.shots.get(_currentShotIndex).getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
			_translateX=_currentX =_camCoord.getX();
			_translateY=_currentY =_camCoord.getY();
			// The Z offset is the old distance minus the new one, so it must be set before
			// _translateZ is overwritten.
			_sceneTranslate.setZ(_translateZ - _camCoord.getZ());
			_translateZ=_currentZ =_camCoord.getZ();
			_waitTime=_currentScene.shots.get(_currentShotIndex).getWaitTime();
			// Totals are the new camera position minus the previous shot's. With the previous shot
			// at (10, 20, 100) and this one at (30, 20, 80), _totalX is 20 and _totalZ is -20.
			if (_currentScene.shots.get(_currentShotIndex).getTransitionType() == AFAveSceneShot.AFAveSceneShotMove){ // move only
				_moveTime=_currentScene.shots.get(_currentShotIndex).getMoveTime();
				_totalX=_camCoord.getX() - previousShotCamCoord.getX();
				_totalY=_camCoord.getY() - previousShotCamCoord.getY();
			}
			else if(_currentScene.shots.get(_currentShotIndex).getTransitionType()== AFAveSceneShot.AFAveSceneShotZoom){ // zoom only
				_zoomTime= _currentScene.shots.get(_currentShotIndex).getZoomTime();
				_totalZ=_camCoord.getZ() - previousShotCamCoord.getZ();
			}
			else if ((_currentScene.shots.get(_currentShotIndex).getTransitionType() == AFAveSceneShot.AFAveSceneShotParallel) || (_currentScene.shots.get(_currentShotIndex).getTransitionType() ==AFAveSceneShot.AFAveSceneShotMoveAndZoom) || (_currentScene.shots.get(_currentShotIndex).getTransitionType()==AFAveSceneShot.AFAveSceneShotZoomAndMove)){
				_zoomTime= _currentScene.shots.get(_currentShotIndex).getZoomTime();
				_moveTime=_currentScene.shots.get(_currentShotIndex).getMoveTime();
				_totalZ=_camCoord.getZ() - previousShotCamCoord.getZ();
				_totalX=_camCoord.getX() - previousShotCamCoord.getX();
				_totalY=_camCoord.getY() - previousShotCamCoord.getY();
			}
			
			_flagInit=true;
    	}
    	else
    		initScene();
	}

	
	/**
	 * Each frame lowers a counter by elapsed time over duration. With _moveTime at 500 and a 16 ms
	 * frame, that is 0.032 per frame, so about 31 frames. The counter and the shot's easing code
	 * give the camera position between the previous shot and this one.
	 */
	public synchronized void animShotTransition(){  // calculate the camera position based on the current time.

		boolean hasTorequestRender= true;
		// After stepping back, both counters start at 0, so the first branch below is skipped and
		// the shot is placed at once.
		if(_previousEventOccurs==true){ // if we occur a previous event ; we have to initialize the moveCount and zoomCount from 0->1 to 1->0
			_moveCount=0;
			_zoomCount=0;
			_previousEventOccurs=false;
		}

		/*
		 * The camera moves towards the current shot position.
		 * The position is calculated based on the shot's move & zoom durations
		 * and the movement is animated based on the shot's easing codes.
		 */
		switch (_currentScene.shots.get(_currentShotIndex).getTransitionType()) {
			// Move and zoom run together, each on its own duration and easing. Both counters are
			// clamped at 0.
			case AFAveSceneShot.AFAveSceneShotParallel: // move and zoom
				if (Math.max(_moveCount, _zoomCount)>0) {
					_moveCount -=(float)(_elapsedTime*1d/_moveTime);
					_zoomCount -=(float)(_elapsedTime*1d/_zoomTime);
					if(_moveCount<0){
						_moveCount=0;
					}
					if(_zoomCount<0){
						_zoomCount=0;
					}

					int easing = _currentScene.shots.get(_currentShotIndex).getMoveEasing();
					_translateX = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentX,-_totalX,1f);
					_translateY = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentY,-_totalY,1f);

					easing = _currentScene.shots.get(_currentShotIndex).getZoomEasing();
					_translateZ = AFAveEquationStore.getEquationResultforCode(easing,_zoomCount,_currentZ,-_totalZ,1f);

				}
				else {
					_translateX=_currentX;
					_translateY=_currentY;
					_translateZ=_currentZ;

					// At the end of a shot, waitTime only arms the pause. The index moves on now,
					// and the pause happens at the start of the next frame.
					if (!_playerController.pause)
						waitTime();

					// While paused, the index stays and no frame is requested; in on-demand mode
					// drawing then stops until something else requests a frame.
					if (!_playerController.pause){
						_currentShotIndex++;
						_flagInit=false;
					} else
						hasTorequestRender= false;
				}
				break;

			// Move only: X and Y ease, and Z is left as initShot set it.
			case AFAveSceneShot.AFAveSceneShotMove: // move only
				if (_moveCount>0) {
					_moveCount -=(float)(_elapsedTime*1d/_moveTime);
					int easing = _currentScene.shots.get(_currentShotIndex).getMoveEasing();
					_translateX = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentX,-_totalX,1f);
					_translateY = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentY,-_totalY,1f);
				}
				else {
					_translateX=_currentX;
					_translateY=_currentY;

					if (!_playerController.pause)
						waitTime();

					if (!_playerController.pause){
						_currentShotIndex++;
						_flagInit=false;
					} else
						hasTorequestRender= false;
				}
				break;

			// Zoom only: Z eases on its own duration.
			case AFAveSceneShot.AFAveSceneShotZoom: // zoom only
				if (_zoomCount>0){
                    _zoomCount-=(float)(_elapsedTime*1d/_zoomTime);
                    int easing = _currentScene.shots.get(_currentShotIndex).getMoveEasing();
                    _translateZ = AFAveEquationStore.getEquationResultforCode(easing,_zoomCount,_currentZ,-_totalZ,1f);
                }
				else{
					_translateZ=_currentZ;

					if (!_playerController.pause)
						waitTime();

					if (!_playerController.pause){
						_currentShotIndex++;
						_flagInit=false;
					} else
						hasTorequestRender= false;
				}
				break;

			// Wait only: no movement, just the pause before the next shot.
			case AFAveSceneShot.AFAveSceneShotWait: // no move or zoom
				if (!_playerController.pause)
					waitTime();

				if (!_playerController.pause){
					_currentShotIndex++;
					_flagInit=false;
				} else
					hasTorequestRender= false;

				break;

			// The zoom finishes before the move starts; each phase uses its own counter.
			case AFAveSceneShot.AFAveSceneShotZoomAndMove: // zoom, then move
				if (_zoomCount>0){
					_zoomCount-=(float)(_elapsedTime*1d/_zoomTime);
					int easing = _currentScene.shots.get(_currentShotIndex).getZoomEasing();
					_translateZ = AFAveEquationStore.getEquationResultforCode(easing,_zoomCount,_currentZ,-_totalZ,1f);
				}
				else if (_moveCount>0){
					_translateZ=_currentZ;
					_moveCount -=(float)(_elapsedTime*1d/_moveTime);
					int easing = _currentScene.shots.get(_currentShotIndex).getMoveEasing();
					_translateX = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentX,-_totalX,1f);
					_translateY = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentY,-_totalY,1f);
				}
				else{
					_translateX=_currentX;
					_translateY=_currentY;
					_translateZ=_currentZ;

					if (!_playerController.pause)
						waitTime();

					if (!_playerController.pause){
						_currentShotIndex++;
						_flagInit=false;
					} else
						hasTorequestRender= false;
				}
				break;

			// The move finishes before the zoom starts.
			case AFAveSceneShot.AFAveSceneShotMoveAndZoom: // move, then zoom
				if (_moveCount>0){
					_moveCount -=(float)(_elapsedTime*1d/_moveTime);
					int easing = _currentScene.shots.get(_currentShotIndex).getMoveEasing();
					_translateX = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentX,-_totalX,1f);
					_translateY = AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentY,-_totalY,1f);
				}
				else if (_zoomCount>0){
					_translateX=_currentX;
					_translateY=_currentY;

					_zoomCount-=(float)(_elapsedTime*1d/_zoomTime);
					int easing = _currentScene.shots.get(_currentShotIndex).getZoomEasing();
					_translateZ = AFAveEquationStore.getEquationResultforCode(easing,_zoomCount,_currentZ,-_totalZ,1f);
				}
				else{
					_translateX=_currentX;
					_translateY=_currentY;
					_translateZ=_currentZ;

					if (!_playerController.pause)
						waitTime();

					if (!_playerController.pause){
						_currentShotIndex++;
						_flagInit=false;
					} else
						hasTorequestRender= false;
				}
				break;

			default:
				Log.w("AnimShotTransition","unknown transition type : "+_currentScene.shots.get(_currentShotIndex).getTransitionType());
				break;
		}

		// The surface may go away while the player is closing, so a failing render request is
		// logged.
		try {
			if(hasTorequestRender && ((MainPlayerGL)mContext)._GLSurfaceView!=null)
				((MainPlayerGL)mContext)._GLSurfaceView .requestRender();  
		}
		catch (Exception e){
			Log.e("AnimShotTransition","player interuption : back to the library. error:"+e.toString());
		}
	}

	/**
	 * First call: arms the pause and returns false. Second call: blocks for _waitTime divided by
	 * readingSpeed (2000 ms at speed 2 gives 1000), then resets the frame clock so the next shot
	 * starts from zero. wait releases the lock, so stopWaiting can end it early.
	 */
	private synchronized boolean waitTime(){
		if(!_waitOnNextFrame){
			_waitOnNextFrame=true;
			return false;
		}
		else{
			_playerController.rendererIsWaiting=true;
			try {
				// A delay of zero or less skips the wait but still finishes the pause.
				long delay = (long) (_waitTime/AFAvePlayerControlLayout.readingSpeed);
				if(delay>0)
					wait(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
				_playerController.rendererIsWaiting=false;
				return false;
			}
			// The frame clock is reset so the blocked time does not count as animation progress.
			_playerController.rendererIsWaiting=false;
			_current_frame_tick=System.currentTimeMillis();
			_elapsedTime=0;
			_waitOnNextFrame=false;
			return true;
		}
	}
	
	/**
	 * Wakes a thread blocked in waitTime, since both are synchronized on this renderer.
	 */
	public synchronized void stopWaiting(){
		notify();
	}
	
	
	/**
	 * Sets up a scene change. It resets offsets, picks the outgoing and incoming scene ids and
	 * their transitions, shifts the scene slots, places the camera on the incoming shot and
	 * computes each scene's start offset and travel. animTransition then plays it.
	 */
	public void initTransition(){
		
		
		_sceneTranslate2.setX(0);
		_sceneTranslate2.setY(0);
		_sceneTranslate2.setZ(0);
		_sceneTranslate.setX(0);
		_sceneTranslate.setY(0);
		_sceneTranslate.setZ(0);
		_currentX=0;
		_currentY=0;
		_currentZ=0;
		_translateX=0;
		_translateY=0;
		_translateZ=0;
		_moveCount=1;
		_moveCount2=1;

		// The outgoing scene is the previous one on the page, else the previous page's last scene,
		// else (at the very start) the current scene itself.
		if (_currentSceneIndex != 0)
			_transition1ID= _currentPage.sceneAtIndex(_currentSceneIndex-1).getSceneId();
		else if (_currentPageIndex != 0)
			_transition1ID = _currentCinematic.pageAtIndex(_currentPageIndex-1).lastScene().getSceneId();
		else // first page and first scene case
			_transition1ID=_currentScene.getSceneId();
		_transition2ID=_currentScene.getSceneId();

		//look for equivalent collude group id
		if (_currentCinematic.transitionGroupForTargets(_transition1ID)!=null && _currentSceneIndex==0 && _firstTransition==true){
			_currentTransGroup= _currentCinematic.transitionGroupForTargets(_transition1ID);
			_currentTrans = _currentCinematic.appearTransitionForTarget(_transition1ID);
			_firstTransition=false;
		}
		// case when VIT is in the last scene
		else if (_currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID)==null && _currentSceneIndex==_currentPage.sceneCount()-1)
			_currentTrans = _currentCinematic.disappearTransitionForTarget(_transition1ID); // case when vit is not followed by scene next page
		else{ // it is not the first scene was the last
			// Otherwise both scenes' transitions are loaded, with the group found for the
			// "outgoing;incoming" pair, which may be null.
			_currentTransGroup= _currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID);
			_currentTrans = _currentCinematic.disappearTransitionForTarget(_transition1ID); // case when vit is not followed by scene next page
			_currentTrans2 = _currentCinematic.appearTransitionForTarget(_transition2ID);
		}

		// A missing transition is replaced by a default one built from the outgoing id.
		if(_currentTrans==null)
			_currentTrans = new AFAveSceneTransition(_transition1ID); // if currentTrans is empty => init it with a default SceneTrans
			
		// The current scene becomes the outgoing slot 0 and slot 1 is emptied for the incoming
		// scene.
		if(_SceneRends[0]!=null)
			_SceneRends[0].recycleTexture(_mytextManager);
		_SceneRends[0] =_SceneRends[1];
		_SceneRends[1] = null;
		
		
		// The camera goes to the incoming scene's current shot.
		AFAveCamCoord camCoord = _currentScene.shots.get(_currentShotIndex).getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
		_translateX=camCoord.getX();
		_translateY=camCoord.getY();
		_translateZ=camCoord.getZ();
		
		// No group: at the comic's first or last scene, slot 1 is built again for the current
		// scene; elsewhere slot 2 moves into slot 1. All offsets start at 0.
		if(_currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID)==null){ 
			if(_SceneRends[1]!=null)
				_SceneRends[1].recycleTexture(_mytextManager);
			//Scene Change COntent.
			if ((_currentPageIndex == 0 && _currentSceneIndex ==0) || (_currentPageIndex == _currentCinematic.pageCount() -1 && _currentSceneIndex == _currentPage.sceneCount()-1)){
				// This renderer is queued for loading.
				_SceneRends[1] =new AFAveSceneRenderer(_comic,_currentPageIndex, _currentSceneIndex); // a revoir !
				_mytextManager.addPictureToQueue(_SceneRends[1],false); // load this new array
			}
			else{ //switch array
				_SceneRends[1] = _SceneRends[2];
				_SceneRends[2] = _SceneRends[3];
			}
			
			// init of the camera
			_sceneTranslate.setX(0);
			_sceneTranslate.setY(0);
			_sceneTranslate.setZ(0);
			_sceneTranslate2.setX(0);
			_sceneTranslate2.setY(0);
			_sceneTranslate2.setZ(0);
			_totalX=_sceneTranslate.getX();
			_totalY=_sceneTranslate.getY();
			_totalZ=_sceneTranslate.getZ();
		}
		else if ((_currentSceneIndex)<_currentPage.sceneCount() && _currentSceneIndex != 0){ // init to switch the array
			// A group on the same page: the outgoing offset is its last shot's camera minus the
			// incoming first shot's camera. A last shot at X 40 and a first shot at X 10 gives an
			// offset of 30.
			if(_SceneRends[1]!=null)
				_SceneRends[1].recycleTexture(_mytextManager);
			_SceneRends[1]=_SceneRends[2];
			_SceneRends[2]=_SceneRends[3];
			AFAveCamCoord CoordScene2Shot1 = _currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
			AFAveCamCoord CoordScene1LastShot = _currentPage.sceneAtIndex(_currentSceneIndex-1).lastShot().getCamCoord(_currentPage.sceneAtIndex(_currentSceneIndex-1).getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
			_sceneTranslate.setX(CoordScene1LastShot.getX()-CoordScene2Shot1.getX());
			_sceneTranslate.setY(CoordScene1LastShot.getY()-CoordScene2Shot1.getY());
			_sceneTranslate.setZ(CoordScene1LastShot.getZ()-CoordScene2Shot1.getZ());
		}
		else if(_currentPageIndex != 0 && _currentSceneIndex == 0){
			// The same across a page boundary, using the previous page's last scene and that
			// page's size.
			if(_SceneRends[1]!=null)
				_SceneRends[1].recycleTexture(_mytextManager);
			_SceneRends[1]=_SceneRends[2];
			_SceneRends[2]=_SceneRends[3];
			
			AFAveCamCoord CoordScene2Shot1 = _currentScene.firstShot().getCamCoord(_currentScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex));
			AFAveCamCoord CoordScene1LastShot = _currentCinematic.pageAtIndex(_currentPageIndex-1).lastScene().lastShot().getCamCoord(_currentCinematic.pageAtIndex(_currentPageIndex-1).lastScene().getSceneRect(),_comic.getPages().get(""+(_currentPageIndex-1)));
			_sceneTranslate.setX(CoordScene1LastShot.getX()-CoordScene2Shot1.getX());
			_sceneTranslate.setY(CoordScene1LastShot.getY()-CoordScene2Shot1.getY());
			_sceneTranslate.setZ(CoordScene1LastShot.getZ()-CoordScene2Shot1.getZ());
		}
		else if(_currentPageIndex+1 >= _currentCinematic.pageCount()){
			// At the last page nothing is shifted, and the message is logged.
			Log.w("initTransition","err : fin de la bd");
		}
		else{
			if(_SceneRends[1]!=null)
				_SceneRends[1].recycleTexture(_mytextManager);
			_SceneRends[1] = _SceneRends[2];
			_SceneRends[2] = _SceneRends[3];
		}
		
		// The group test is repeated below, so its result must not change between the two calls.
		_moveTime=_currentTrans.getTime();
		if(_currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID)==null){ // preparation of the appear or disappear method 
			// Direction 0 means appear: the incoming scene travels from its offset across one
			// scene width or height, that is the scene rectangle times the page size. Other types
			// start it transparent, to fade in.
			if(_currentTrans!=null && _currentTrans.getDirection() == 0 ){
				_currentX=_sceneTranslate.getX();
				_currentY=_sceneTranslate.getY();
				_totalX=0;
				_totalY=0;
				if(_currentTrans!=null && _currentTrans.getType().equals("move_from_right")){
					_totalX= _currentScene.getSceneRect().width() *_comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				}
				else if(_currentTrans!=null && _currentTrans.getType().equals("move_from_left")){
					_totalX=-(_currentScene.getSceneRect().width() *_comic.pageWithId(_currentPage.getPageId()).getPageSize().width);
				}
				else if(_currentTrans!=null && _currentTrans.getType().equals("move_from_top")){
					_totalY= -_currentScene.getSceneRect().height() *_comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				}
				else if(_currentTrans!=null && _currentTrans.getType().equals("move_from_bottom")){
					_totalY=  _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				}
				else
					_Alpha2=0;
			}
			else{
				// Any other direction means disappear: the move starts from a position one scene
				// size out, and other types keep full opacity.
				_totalX=_sceneTranslate.getX();
				_totalY=_sceneTranslate.getY();
				
				if(_currentTrans!=null && _currentTrans.getType().equals("move_to_right")){
					_currentX=_currentScene.getSceneRect().width() *_comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				}
				else if(_currentTrans!=null && _currentTrans.getType().equals("move_to_left")){
					_currentX=-(_currentScene.getSceneRect().width() *_comic.pageWithId(_currentPage.getPageId()).getPageSize().width);
				}
				else if(_currentTrans!=null && _currentTrans.getType().equals("move_to_top")){
					_currentY= -_currentScene.getSceneRect().height() *_comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				}
				else if(_currentTrans!=null && _currentTrans.getType().equals("move_to_bottom")){
					_currentY= _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				}
				else
					_Alpha=1;
			}
		}
		else { // init collided case
			// With a group, the incoming scene defaults to 500 ms and starts one scene size out,
			// so it can slide back to its place.
			_moveTime2=500;
			if(_currentTrans2!=null)
				_moveTime2=_currentTrans2.getTime();
			_currentX2=_sceneTranslate2.getX();
			_currentY2=_sceneTranslate2.getY();
			if(_currentTrans2!=null && _currentTrans2.getType().equals("move_from_right")){
				_totalX2= _currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				_totalY2=0;
				_sceneTranslate2.setX(-_totalX2);
				_sceneTranslate2.setY(0);
			}
			else if(_currentTrans2!=null && _currentTrans2.getType().equals("move_from_left")){
				_totalX2=-(_currentScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width);
				_totalY2=0;
				_sceneTranslate2.setX(-_totalX2);
				_sceneTranslate2.setY(0);
			}
			else if(_currentTrans2!=null && _currentTrans2.getType().equals("move_from_top")){
				_totalY2= -_currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				_totalX2=0;
				_sceneTranslate2.setX(0);
				_sceneTranslate2.setY(-_totalY2);
			}
			else if(_currentTrans2!=null && _currentTrans2.getType().equals("move_from_bottom")){
				_totalY2=  _currentScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height;
				_totalX2=0;
				_sceneTranslate2.setX(0);
				_sceneTranslate2.setY(-_totalY2);
			}
			else
				_Alpha=1;


            // TODO a voir si l'on peut avoir la position de coupage precedente et non la position du shot precedent
			AFAveScene previousScene;
			if (_currentSceneIndex!=0)
				previousScene = _currentPage.sceneAtIndex(_currentSceneIndex-1);
			else
				previousScene = _currentCinematic.pageAtIndex(_currentPageIndex-1).lastScene();
			
			
			// The outgoing scene starts at its last shot relative to the new camera and leaves by
			// one scene size. The vertical moves are divided by AFAveDevice.screenRatio.
			float previousCamX = previousScene.lastShot().getCamCoord(previousScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex)).getX();
			float previousCamY = previousScene.lastShot().getCamCoord(previousScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex)).getY();
			float previousCamZ = previousScene.lastShot().getCamCoord(previousScene.getSceneRect(),_comic.getPages().get(""+_currentPageIndex)).getZ();
			_sceneTranslate.setX(-previousCamX+_translateX);
			_sceneTranslate.setY(-previousCamY+_translateY);
			_sceneTranslate.setZ(-previousCamZ+_translateZ);


			_currentX=_sceneTranslate.getX();
			_currentY=_sceneTranslate.getY();
			if(_currentTrans!=null && _currentTrans.getType().equals("move_to_right")){
				_totalX= previousScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width;
				_totalY=0;
				_sceneTranslate.setX(_totalX);
				_sceneTranslate.setY(0);
			}
			else if(_currentTrans!=null && _currentTrans.getType().equals("move_to_left")){
				_totalX=-(previousScene.getSceneRect().width() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().width);
				_totalY=0;
				_sceneTranslate.setX(_totalX);
				_sceneTranslate.setY(0);
			}
			else if(_currentTrans!=null && _currentTrans.getType().equals("move_to_top")){
				_totalY= -previousScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height * (1f/AFAveDevice.screenRatio);
				_totalX=0;
				_sceneTranslate.setX(0);
				_sceneTranslate.setY(_totalY);
			}
			else if(_currentTrans!=null && _currentTrans.getType().equals("move_to_bottom")){
				_totalY=  previousScene.getSceneRect().height() * _comic.pageWithId(_currentPage.getPageId()).getPageSize().height * (1f/AFAveDevice.screenRatio);
				_totalX=0;
				_sceneTranslate.setX(0);
				_sceneTranslate.setY(_totalY);
			}
			else
				_Alpha2=0;
		}	
		// Marks setup done, so animTransition does not call it again during this transition.
		_initTransition=true;
	}
	
	public void animTransition(){
	    // Plays the prepared scene change in one of three ways: one scene alone with no group,
	    // both scenes together for a group without next or previous order, or outgoing then
	    // incoming for an ordered group. Each finish resets the offsets, starts shot 0 and refills
	    // slot 3.
	    float[] tmpColor = _currentColor;
		if(_currentCinematic.transitionGroupForTargets(_transition1ID+";"+_transition2ID) == null){ // no transition group

			// No group: only the incoming scene moves or fades, and the background blends along
			// with it.
			if(_moveCount >0 && !_nextEventOccurs){
				// animation transition is ongoing => advance
				_moveCount -=(float)(_elapsedTime*1d/_moveTime);

                // Instant types end at once and request an extra frame.
                if (_currentTrans.getType().equals("disappear") || _currentTrans.getType().equals("appear")) { // no animation => end immediately
                    _moveCount=0;
                    _playerController.ignoreFrame = true;
                } else if (_currentTrans.getType().contains("_") && (_currentTrans.getType().contains("_")) && (_currentTrans.getType().substring(0,_currentTrans.getType().indexOf("_")).equals("move")) ) { // if transition has a move to it
                    // Types beginning with "move_" slide slot 1 through _sceneTranslate2 while the
                    // colour blends from previous to next by 1 - counter.
                    int easing = _currentTrans.getEasing();
                    _sceneTranslate2.setX(AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentX,-_totalX,1f));
                    _sceneTranslate2.setY(AFAveEquationStore.getEquationResultforCode(easing,_moveCount,_currentY,-_totalY,1f));

                    _currentColor = interpolateFloatColor((1.0f-_moveCount), _previousColor, _nextColor);
                } else if (_currentTrans.getType().contains("_") && _currentTrans.getType().equals("fade_in")) {
                    // For fade_in, the opacity rises with 1 - counter.
                    float tmpCount = 1-_moveCount;
                    _Alpha2 = AFAveEquationStore.getEquationResultforCode(_currentTrans.getEasing(), tmpCount,0,1,1);
                    _currentColor = interpolateFloatColor(_moveCount, _previousColor, _nextColor);
                } else if(!_currentTrans.getType().contains("_")) {
                    Log.w("AVEPlayer","unknown transition type : "+_currentTrans.getType());
                    _moveCount = 0; // stop transition
                    _playerController.ignoreFrame = true;
                }
			}
			else{ // animation transition is over
				// End: offsets and opacity are restored, the colour takes its final value and the
				// first shot of the new scene is set up.
				_sceneTranslate2.setX(_currentX);
				_sceneTranslate.setY(_currentY);
				_Alpha2=1;
				_moveCount=0;
				_currentColor = _nextColor;
				_currentShotIndex=0;
				_initTransition=false;
				_animSceneTransition=false;
				if(_flagInit==false)
					initShot(); // init
			}
		}
		else if(_currentTransGroup.getOrder()!= AFAveSceneTransition.AFAveSceneTransitionOrderNext && _currentTransGroup.getOrder()!=AFAveSceneTransition.AFAveSceneTransitionOrderPrevious){

			// Unordered group: both counters run at once, each on its own duration.
			if((Math.max(_moveCount,_moveCount2)>0) && !_nextEventOccurs){
				_moveCount -=(float)(_elapsedTime*1d/_moveTime);
				_moveCount2 -=(float)(_elapsedTime*1d/_moveTime2);
				if(_moveCount<0){
					_moveCount=0;
				}
				else if(_moveCount2 < 0)
					_moveCount2=0;

				float moveCountInv = 1.0f-_moveCount;

	            /* disappear */
				if(_currentTrans.getType().equals("disappear") || _currentTrans.getType().equals("appear")){ // si type = disappear ou appear, _moveCount = 0
                    // The outgoing scene slides out, fades, or ends at once depending on its type.
                    _moveCount = 0; // stop transition
                    _playerController.ignoreFrame = true;
                } else if(_currentTrans.getType().contains("_") &&  _currentTrans.getType().contains("_") && (_currentTrans.getType().substring(0,_currentTrans.getType().indexOf("_")).equals("move")) ){ // if transition has a move to it
                    int easing = _currentTrans.getEasing();
                    _sceneTranslate.setX(AFAveEquationStore.getEquationResultforCode(easing,moveCountInv,_currentX,-_totalX,1f));
                    _sceneTranslate.setY(AFAveEquationStore.getEquationResultforCode(easing,moveCountInv,_currentY,-_totalY,1f));
                } else { // fade_out
                    int easing = _currentTrans.getEasing();
                    _Alpha = AFAveEquationStore.getEquationResultforCode(easing, _moveCount, 0, 1, 1);
                }

                /* appear */
	            if(_currentTrans2 != null && (_currentTrans2.getType().equals("disappear") || _currentTrans2.getType().equals("appear"))){ // si type = disappear ou appear, _moveCount = 0
		            // The incoming scene does the same on its own counter, with linear easing when
		            // it has no transition.
		            _moveCount2 = 0; // stop transition
		            _playerController.ignoreFrame = true;
	            } else if(_currentTrans2 != null &&  _currentTrans2.getType().contains("_") &&  _currentTrans2.getType().contains("_") && (_currentTrans2.getType().substring(0,_currentTrans2.getType().indexOf("_")).equals("move")) ){ // if transition has a move to it
		            _Alpha2 = 1;
		            int easing = AveGlobalConstants.AveEasingLinear;
		            if (_currentTrans2 != null)
		                easing = _currentTrans2.getEasing();
		            _sceneTranslate2.setX(AFAveEquationStore.getEquationResultforCode(easing,_moveCount2,_currentX2,-_totalX2,1f));
		            _sceneTranslate2.setY(AFAveEquationStore.getEquationResultforCode(easing,_moveCount2,_currentY2,-_totalY2,1f));
	            } else { // fade in
                    float tmpCount =  1-_moveCount2;
                    int easing = AveGlobalConstants.AveEasingLinear;
                    if (_currentTrans2 != null)
                        easing = _currentTrans2.getEasing();
                    _Alpha2 = AFAveEquationStore.getEquationResultforCode(easing,tmpCount,0,1,1);
                }

			}
	        else{
	        	// End of the simultaneous case: both offsets and opacities are restored.
	        	_sceneTranslate.setX(_currentX);
	        	_sceneTranslate.setY(_currentY);
	        	_sceneTranslate2.setX(_currentX2);
	        	_sceneTranslate2.setY(_currentY2);
				_Alpha2=1;
				_Alpha=1;
	        	_currentShotIndex=0;
				_initTransition=false;
				_animSceneTransition=false;

	        	if(_flagInit==false)
					initShot();
	        }
		}
		else{// for translate collide transitions
			// Ordered group: the outgoing scene finishes first while the background covers the
			// first half of the blend. With the counter at 0.4 during a fade, the colour is (1 -
			// 0.4) / 2 = 0.3 of the way to the next colour.
			if(_moveCount>0 && !_nextEventOccurs){
				_Alpha2= 0;
				_moveCount -=(float)(_elapsedTime*1d/_moveTime);
				float moveCountInv = 1.0f-_moveCount;

	            /* disappear */
				if(_currentTrans.getType().equals("disappear") || _currentTrans.getType().equals("appear")){ // si type = disappear ou appear, _moveCount = 0
					_scene1gotToDisappear=true;
					_moveCount=0;
					_playerController.ignoreFrame=true;
			        float[] currentColorRef=tmpColor;
				}
				else if(_currentTrans.getType().contains("_") &&  (_currentTrans.getType().substring(0,_currentTrans.getType().indexOf("_")).equals("move")) ){ // if transition has a move on it
					_Alpha =1;
					int easing = _currentTrans.getEasing();
					_sceneTranslate.setX(AFAveEquationStore.getEquationResultforCode(easing,moveCountInv,_currentX,-_totalX,1f));
			        _sceneTranslate.setY(AFAveEquationStore.getEquationResultforCode(easing,moveCountInv,_currentY,-_totalY,1f));
			        _currentColor = interpolateFloatColor((moveCountInv)/2.0f, _previousColor, _nextColor);
				}
				else { // fade
					int easing = _currentTrans.getEasing();
					_Alpha = AFAveEquationStore.getEquationResultforCode(easing, _moveCount, 0, 1, 1);
			        _currentColor = interpolateFloatColor((1.0f - _moveCount)/2.0f, _previousColor, _nextColor);
			    }
			}
			else if(_moveCount2 > 0 && !_nextEventOccurs){
				// In the second phase the colour reached so far becomes the new start, the
				// outgoing scene stops being drawn and the incoming one animates.
				_previousColor=tmpColor;
				_scene1gotToDisappear=true;
				_sceneTranslate.setX(_currentX);
				_sceneTranslate.setY(_currentY);
				_moveCount2 -=(float)(_elapsedTime*1d/_moveTime2);
                if (_currentTrans2.getType().equals("disappear") || _currentTrans2.getType().equals("appear")){ // si type = disappear ou appear, _moveCount = 0
                    _moveCount2=0;
                    _playerController.ignoreFrame=true;
                    _currentColor = _nextColor;
                } else if(_currentTrans2.getType().contains("_") &&  (_currentTrans2.getType().substring(0,_currentTrans2.getType().indexOf("_")).equals("move")) ){ // if transition has a move to it
                    _Alpha2=1;
                    int easing = _currentTrans2.getEasing();
                    _sceneTranslate2.setX(AFAveEquationStore.getEquationResultforCode(easing,_moveCount2,_currentX2,-_totalX2,1f));
                    _sceneTranslate2.setY(AFAveEquationStore.getEquationResultforCode(easing,_moveCount2,_currentY2,-_totalY2,1f));
                    // A move blends the colour from the new start by 1 - counter, while a fade
                    // covers the second half, from 0.5 up to 1.
                    _currentColor = interpolateFloatColor(1.0f - _moveCount2, _previousColor, _nextColor);
		        } else {
                    float tmpCount =  1-_moveCount2;
                    _Alpha2 = AFAveEquationStore.getEquationResultforCode(_currentTrans2.getEasing(),tmpCount,0,1,1);
                    _currentColor = interpolateFloatColor(0.5f + tmpCount/2.0f, _previousColor, _nextColor);
                }
			}
			else{
	        	// End of the ordered case: the incoming offset and opacity are restored and slot 0
	        	// may be drawn again.
	        	_sceneTranslate2.setX(_currentX2);
	        	_sceneTranslate2.setY(_currentY2);
				_Alpha2=1;
				_Alpha=1;
	        	_currentShotIndex=0;
	        	_currentColor = _nextColor;
				_initTransition=false;
				_animSceneTransition=false;
				_scene1gotToDisappear=false;
				if(_flagInit==false)
					initShot(); // init
			}
		}
		// Any "next" request has now been used.
		_nextEventOccurs=false;
		if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
			((MainPlayerGL)mContext)._GLSurfaceView .requestRender();

		// Once the transition ends, slot 3 is refilled with the scene two after the current one on
		// the same page, or null.
		if(!_animSceneTransition){
			_SceneRends[3]=new AFAveSceneRenderer(_comic,_currentPageIndex,_currentSceneIndex+2); // load le + prochain
			if(_SceneRends[3].isValid())
				_mytextManager.addPictureToQueue(_SceneRends[3],false);
			else
				_SceneRends[3]=null;
		}
		
	}

	
	/**
	 * Linear blend of each channel: 0 gives the previous colour and 1 the next. Between black and
	 * white at 0.25 each channel is 0.25.
	 */
	public float[] interpolateFloatColor(float moveCount, float[] previousColor, float[] nextColor) {
		float[] currentColor = new float[3];
		float pR = previousColor[0];
		float pG = previousColor[1];
		float pB = previousColor[2];
		float nR = nextColor[0];
		float nG = nextColor[1];
		float nB = nextColor[2];
		currentColor[0] = pR * (1-moveCount) + nR * moveCount;
		currentColor[1] = pG * (1-moveCount) + nG * moveCount;
		currentColor[2] = pB * (1-moveCount) + nB * moveCount;
		return currentColor;
	}

	/**
	 * Runs on the GL thread. If any scene texture is missing, it posts a loading spinner whose
	 * cancel forces playback on. It pauses playback and records whether reading was going on, so
	 * it can be resumed.
	 */
	public synchronized void waitForPictures(){
		if(!areSceneTexturesReady()){
			if(MainPlayerGL._myHandler!=null)
				MainPlayerGL._myHandler.post(new Runnable(){
					@Override
					public void run() {
						((MainPlayerGL)mContext).showSpinner(AFLocalizedStrings.getInstance().getString("loading_pictures"), true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								stopWaitingPictures(true);
							}
						});
					}});
			if(!_playerController.pause)
				_playerController._shouldbeReading=true;
			_playerController.pause=true;
		}
	}

	/**
	 * Without forcePass this does nothing until every scene texture is ready. Then it stops
	 * waiting, resumes reading if it was running, dismisses the spinner and asks for one redraw.
	 */
	public void stopWaitingPictures(boolean forcePass){
		if(!areSceneTexturesReady() && !forcePass){
			Log.w("", "sceneTexture not ready yet... ");
		}
		else{
			_hasToWaitPictures=false;
			if(_playerController._shouldbeReading)
				_playerController.pause=false;
			if(MainPlayerGL._myHandler!=null)
				MainPlayerGL._myHandler.post(new Runnable(){
					@Override
					public void run() {
						if(MainPlayerGL._mySpinner!=null && MainPlayerGL._mySpinner.isShowing()){
							try{
								MainPlayerGL._mySpinner.dismiss();
							}
							catch(IllegalArgumentException e){
								Log.w("AveComics.player", e.toString());
							}
						}
					}});
			if(((MainPlayerGL)mContext)._GLSurfaceView!=null){
				_onlyRedraw=true;
				((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
			}
		}
	}

	// true when every valid scene renderer has its texture bound or about to be bound
	private boolean areSceneTexturesReady(){
		// A slot counts as ready when its file already has a texture id, is waiting to be bound,
		// or was seen in an earlier slot. A slot whose id differs from the one recorded for its
		// file is reset and queued again.
		boolean allReady=true;
		Vector<String> readyList = new Vector<String>();
		for(int i=0;i<_SceneRends.length;i++){
			if(_SceneRends[i]!=null){
				// Slots with no texture yet.
				if(_SceneRends[i].isValid() && _SceneRends[i].getTextureId()==-1){
					if(_SceneRends[i]._fileName!=null && _mytextManager._ids.get(_SceneRends[i]._fileName)==null && !_mytextManager._toBindDictionary.contains(_SceneRends[i]) && !readyList.contains(_SceneRends[i]._fileName))
						allReady=false;
					else
						readyList.add(_SceneRends[i]._fileName);
				}
				else if(_SceneRends[i].isValid() && _SceneRends[i]._fileName!=null && _mytextManager._ids.get(_SceneRends[i]._fileName)!=null && _SceneRends[i].getTextureId()!=_mytextManager._ids.get(_SceneRends[i]._fileName).intValue() && !_SceneRends[i].hasThumbnailLoaded){
					// A slot left with an old id takes the file's recorded id again through the
					// queue.
					_SceneRends[i].setTextureId(_mytextManager, -1);
					_mytextManager.addPictureToQueue(_SceneRends[i], false);
					allReady=false;
				}
				else if(_SceneRends[i].isValid() && _SceneRends[i]._fileName!=null && _mytextManager._ids.get(_SceneRends[i]._fileName)!=null && _SceneRends[i].getTextureId()==_mytextManager._ids.get(_SceneRends[i]._fileName).intValue()){
					readyList.add(_SceneRends[i]._fileName);
				}
			}
		}
		return allReady;
	}

	/*************************PICTURESS MANAGEMENT*******************************/
	// TODO: OUTSOURCE THIS INNER CLASS
	public class TexturesManager extends Thread{
		
		/**
		 * Picture size levels; currentDefinition starts at the lower one.
		 */
		public static final int PICTURE_DEF_LOW = 1024;
		public static final int PICTURE_DEF_HIGH = 2048;
		public int currentDefinition=PICTURE_DEF_LOW;		

		/**
		 * File name to GL texture id, shared by every renderer showing the same file.
		 */
		Dictionary<String,Integer> _ids = null;
		/**
		 * Renderers waiting for this thread's run loop.
		 */
		Vector<AFAveSceneRenderer> _toLoad = null;
		/**
		 * Renderers submitted and not yet bound. They are removed in bindTexture.
		 */
		Vector<AFAveSceneRenderer> _loadingPictures = null;
		/**
		 * Renderers whose bytes are decoded and wait for onDrawFrame to make textures on the GL
		 * thread.
		 */
		ArrayList<AFAveSceneRenderer> _toBindDictionary = null;
		private boolean threadRunning=true;
		/**
		 * Texture ids waiting for eraseTexture to delete them on the GL thread.
		 */
		ArrayList<Integer> textIDToErase;			

		public TexturesManager(){		   
			_ids = new Hashtable<String,Integer>();
			_toLoad = new Vector<AFAveSceneRenderer>();
			_loadingPictures = new Vector<AFAveSceneRenderer>();
			_toBindDictionary = new ArrayList<AFAveSceneRenderer>();
			textIDToErase = new ArrayList<Integer>();
		}
		
		
		/**
		 * Finds the last loading renderer with this file name (compared with equals) and
		 * force-queues it, so the run loop moves it to the bind list.
		 */
		public void endLoadingPicture(String fileName){
			AFAveSceneRenderer loadedRenderer=null;
			for(int i =0;i<_loadingPictures.size();i++){
				if(_loadingPictures.get(i)._fileName.equals(fileName))
					loadedRenderer=_loadingPictures.get(i);
			}
			if(loadedRenderer!=null)
				addPictureToQueue(loadedRenderer, true);
		}
		
		/*
		 * Verify that book page renderers have a bound textureId
		 */
		public void checkPages(){ // checker que les textures sont bien chargees
			for(int i =0 ;i<_pageRends.length;i++){
				if(_pageRends[i]!=null && (_pageRends[i].getTextureId()==-1 || ( _ids.get(_pageRends [i]._fileName)!=null && _pageRends [i].getTextureId() !=  _ids.get(_pageRends [i]._fileName).intValue()))){ // texture not loaded yet, or different from the one in _ids
					addPictureToQueue(_pageRends[i],false);
				}
			}
		}
		
		/*
		 * Verify that scene renderers have a bound textureId
		 */
		public void checkScenes(){ 
			// Same check for the scene slots.
			for(int i =0 ;i<_SceneRends.length;i++){
				if(_SceneRends[i]!=null && (_SceneRends[i].getTextureId()==-1 || (_ids.get(_SceneRends[i]._fileName)!=null && _SceneRends[i].getTextureId() !=  _ids.get(_SceneRends[i]._fileName).intValue()))){ // texture not loaded yet, or different from the one in _ids
					addPictureToQueue(_SceneRends[i],false);
				}
			}
		}
				
		/**
		 * Logs recorded ids, renderers waiting to bind and the files held in the shared work
		 * queue.
		 */
		public void report(){
			AFAveWorkQueue workQueue = AFAveWorkQueue.getInstance();
			Enumeration<String> e = _ids.keys();
			while(e.hasMoreElements()){
				String tmp = e.nextElement();
				Log.d("mytextureManager.report",tmp+" : "+_ids.get(tmp));
			}
			for(int i=0;i<_toBindDictionary.size();i++)
				Log.d("mytextureManager.report","to bind : "+_toBindDictionary.get(i)._fileName);
			e = workQueue.files.keys();
			while(e.hasMoreElements()){
				String tmp = e.nextElement();
				Log.d("mytextureManager.report","to decode into bitmap : "+tmp);				
			}
		}
		
		/**
		 * A file that already has a texture reuses its id and may end the picture wait. A new file
		 * is queued and marked loading. A file already loading hands its loading entry to this
		 * renderer. forcePass queues the renderer again without checks. Runs under this object's
		 * lock, so notify can wake the run loop.
		 */
		public synchronized void addPictureToQueue( AFAveSceneRenderer sceneRend,boolean forcePass){
			if(sceneRend ==null || sceneRend._fileName==null){
				return;
			}
				
			// A renderer showing a thumbnail is not given the recorded id, so its full picture is
			// still loaded.
			if((sceneRend .hasThumbnailLoaded==false ) && (_ids.get(sceneRend._fileName)!=null)){ // texture already bound for this file
				sceneRend.setTextureId(_mytextManager, _ids.get(sceneRend._fileName).intValue());
				stopWaitingPictures(false);
			}
			else // si texture jamais loade, submit a la workQueue
				if(!_loadingPictures.contains(sceneRend) && !forcePass && !isPictureLoading(sceneRend._fileName)){
				_toLoad.add(sceneRend);
				_loadingPictures.add(sceneRend);
			}
			else if(!_loadingPictures.contains(sceneRend) && !forcePass && isPictureLoading(sceneRend._fileName)){// deja en cours de loading
				// The earlier renderer for this file stops counting as loading, and this one takes
				// its place. The method returns before notify.
				_loadingPictures.remove(loadingPictForFilename(sceneRend._fileName));
				_toLoad.add(sceneRend);
				_loadingPictures.add(sceneRend);
				return;
			}
			else if(forcePass)
					_toLoad.add(sceneRend);
			notify();
		}

		/**
		 * Compares file names with ==, that is by String identity, unlike endLoadingPicture, which
		 * uses equals.
		 */
		private boolean isPictureLoading(String fileName){
			boolean result=false;
			for(int i=0;i<_loadingPictures.size();i++){
				if(_loadingPictures.get(i)._fileName==fileName)
						result=true;
			}
			return result;
		}
		
		/**
		 * Returns the last loading renderer whose file-name reference matches, or null.
		 */
		private AFAveSceneRenderer loadingPictForFilename(String fileName){
			AFAveSceneRenderer result= null;
			for(int i=0;i<_loadingPictures.size();i++){
				if(_loadingPictures.get(i)._fileName==fileName)
						result=_loadingPictures.get(i);
			}
			return result;
		}
		
		@Override
		public void run(){
			// The thread sleeps while the queue is empty and is woken by the notify in
			// addPictureToQueue; an interrupt ends it.
			super.run();
			// The queue is checked again inside the lock, so an item added by addPictureToQueue
			// after the outer check is not missed before waiting.
			while(threadRunning){
				if(_toLoad.isEmpty()){
					synchronized (this) { 
						try {
							if(_toLoad.isEmpty())
								wait();
						} catch (InterruptedException e) {
							// The player is closed.
							threadRunning=false;
						}
					}						
				}
				else
					loadPicture(_toLoad.remove(0));
			}		
		}
		
		/**
		 * Runs on this thread. Bytes already decoded in the shared work queue send the renderer to
		 * the bind list once, with any earlier entry removed first. Otherwise a picture loader is
		 * submitted to the work queue.
		 */
		private void loadPicture(AFAveSceneRenderer sceneRend) {
			AFAveWorkQueue workQueue = AFAveWorkQueue.getInstance();
			if(workQueue.files.get(sceneRend._fileName) !=null) { // si la photo est deja decoded
				if(_toBindDictionary.contains(sceneRend))
					_toBindDictionary.remove(sceneRend);
				_toBindDictionary.add(sceneRend);				
			}
			else{
				// The loader gets the file name, the DRM flag and the user login, plus the path to
				// the comic taken from MainPlayerGL.
				AFAveRunnablePictureLoader r = new AFAveRunnablePictureLoader(mContext,sceneRend._fileName,_playerController.zaveIsDRMised, userLogin);
				r.avePath = ((MainPlayerGL) mContext).avePath;
				workQueue.execute(r);
			}
			if(((MainPlayerGL)mContext)._GLSurfaceView!=null){
				try{
					((MainPlayerGL)mContext)._GLSurfaceView .requestRender();  
				}
				catch(NullPointerException ex){
					Log.w("loadingPictures","GLSurfaceView not ready yet");
				}
			}
		}

		/**
		 * Runs on the GL thread. It decodes the stored bytes as RGB_565 and draws them into a
		 * black square texture bitmap: 512 or 1024 if the picture fits, 2048 when
		 * CURRENT_RESOLUTION is 3, or else 1024 with scaling. It then binds the texture. Failures
		 * queue the renderer again.
		 */
		public void createBitmap(AFAveSceneRenderer sceneRend){ 
			AFAveWorkQueue workQueue = AFAveWorkQueue.getInstance();
			
			// create global bitmap container
			Bitmap global;
			Bitmap tmpBitmap;
			
			
			try{
				
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A 512-byte scratch buffer for the decoder, with no downsampling.
				option.inTempStorage=new byte[512];
				option.inSampleSize=1;
			    option.inPreferredConfig = Bitmap.Config.RGB_565;
			    
				byte[] fileData= workQueue.files.get(sceneRend._fileName);
				tmpBitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length, option);
			}
			catch(Throwable e){
				Log.e("", "  error creating bitmap : "+sceneRend._fileName+", "+ e.toString());
				e.printStackTrace();
				sceneRend.setTextureId(_mytextManager, -1);
				addPictureToQueue(sceneRend, false);
				return;
			}
			
			// A picture that did not decode is treated like a failure: the renderer is queued
			// again with no texture.
			if(tmpBitmap==null){
				sceneRend.setTextureId(_mytextManager, -1);
				addPictureToQueue(sceneRend, false);
				return;
			}
			
			int dstWidth = tmpBitmap.getWidth();
			int dstHeight = tmpBitmap.getHeight();
			Canvas mCanvas;

			float scale=1.0f;
			boolean thumb=true;
			try{

				// SCALING 512x512			
				if((dstWidth<=512)&&(dstHeight<=512))
					global = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
				// SCALING 1024x1024			
				else if((dstWidth<=1024)&&(dstHeight<=1024))
					global = Bitmap.createBitmap(1024, 1024, Bitmap.Config.RGB_565);
				else if (MainPlayerGL.CURRENT_RESOLUTION==3) {
					global = Bitmap.createBitmap(2048, 2048,Bitmap.Config.RGB_565);
				}
				else{ // on utilise 1024 par defaut
					// A 1500 by 900 picture is scaled by 1024 / 1500 ≈ 0.683 to 1024 by 683 inside
					// the 1024 square.
					scale=computeScale(dstWidth,dstHeight,1024);
					global = Bitmap.createBitmap(1024, 1024,Bitmap.Config.RGB_565);
				}
				thumb=false;
				// The bytes leave the work queue only after the full-size bitmap was allocated, so
				// a thumbnail fallback can still read them later.
				workQueue.files.remove(sceneRend._fileName);			
			}
			catch(Throwable e){ 
				// If allocation fails, a renderer that already has a thumbnail keeps it. Otherwise
				// the picture is scaled into a 512 square and marked as a thumbnail, so it can be
				// loaded again in full later.
				if(sceneRend.hasThumbnailLoaded){
					Log.w("", "thumb loaded and real pict can't be display ( out of memory warning ) ");
					return;
				}
				Log.w("", " MEMORY WARNING => loading thumbnail.");			
				if((dstWidth<=1024)&&(dstHeight<=1024)){
					scale=computeScale(dstWidth,dstHeight,512);
					Log.w("","create Bitmap 512x512 SCALED x"+scale);
					global = Bitmap.createBitmap(512, 512,Bitmap.Config.RGB_565);
				}
				else{
					scale=computeScale(dstWidth,dstHeight,512);
					Log.w("","create Bitmap 512x512 SCALED x"+scale);
					global = Bitmap.createBitmap(512, 512,Bitmap.Config.RGB_565);
				}
				sceneRend.hasThumbnailLoaded=true;				
			}
			
			
			if(global!=null){
				mCanvas = new Canvas(global);
				// Opaque black fills the parts of the square that the picture does not cover.
				global.eraseColor(0xFF000000);
				mCanvas.scale(scale, scale);					
			    mCanvas.drawBitmap(tmpBitmap, 0, 0, null);
			    tmpBitmap.recycle(); // sinon memory warning
				System.gc();
			    bindTexture(sceneRend,global); // start GL texturing
			    // thumb stays true only when the fallback path was taken.
			    sceneRend.hasThumbnailLoaded=thumb;
			}
		}
		

		/*
		 * Scales the picture by the biggest side with a max size( mainly for power-of-two restrictions )
		 */
		public  float computeScale(int width, int height, int maxSize) {
			// The longer side maps to maxSize: 1500 by 900 with a maximum of 512 gives 512 / 1500
			// ≈ 0.341.
			float scale;
			if(width>height)
				scale = (maxSize*1f/width);
			else
				scale = (maxSize*1f/height);
			return scale;
		}
		
		/**
		 * Must run on the GL thread. It creates one texture (nearest filter when shrinking, linear
		 * when enlarging, edges clamped), uploads the bitmap, frees it, and records the id for
		 * this renderer and its file name. It then stops the loading mark and may end the picture
		 * wait. A null bitmap sends the renderer back to the queue.
		 */
		public void bindTexture(AFAveSceneRenderer sceneRend,Bitmap picture){
			if(picture==null){
				addPictureToQueue(sceneRend, false);
				return; // pb a revoir
			}

			int[] tmpText = new int[1]; // temporary int for texture creation
	        // glGenTextures gives 0 on failure; that is logged, and the id is still used below.
	        _gl.glGenTextures(1, tmpText, 0);
	        if(tmpText[0]==0){ // erreur => retourne une texture a zero.
	        	Log.e("bindTexture","returns 0 !");
	        }
	        _gl.glBindTexture(GL10.GL_TEXTURE_2D, tmpText[0]);
	        _gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
	        _gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        _gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	        _gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	        _gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	        
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, picture, 0);    
	        
	        picture.recycle();						
	        System.gc();
	        
	        sceneRend.setTextureId(_mytextManager, tmpText[0]); // Find a better solution for the textures management 
	        
	        // Later renderers for the same file reuse this id through addPictureToQueue.
	        _ids.put(sceneRend._fileName,tmpText[0]);
	        _toBindDictionary.remove(sceneRend._fileName);
	        _loadingPictures.remove(sceneRend);  
			stopWaitingPictures(false);
			if(((MainPlayerGL)mContext)._GLSurfaceView!=null)
				((MainPlayerGL)mContext)._GLSurfaceView .requestRender();
			
		}
		
		

		/**
		 * Only records the id; eraseTexture deletes it later on the GL thread.
		 */
		public void keepTextIDToRecycle(AFAveSceneRenderer sceneRend){
			textIDToErase.add(sceneRend.getTextureId());
		}
		
		/**
		 * Collects every recorded texture id and deletes them together through eraseTexture(null),
		 * which must run on the GL thread.
		 */
		public void clearAllTextures() throws NullPointerException{ 
			// _ids is keyed by file name, so its keys are walked to collect every texture id.
			Enumeration<String> e = _ids.keys();
			while(e.hasMoreElements()){
				textIDToErase.add(_ids.get(e.nextElement()));
			}
			eraseTexture(null);
		}
		
		// erase textures when finished with them.
		public void eraseTexture(AFAveSceneRenderer sceneRend) throws NullPointerException{	
			// A renderer's file entry is removed from _ids and its id added to the pending list.
			// Then all pending ids are deleted in one glDeleteTextures call and the list is
			// emptied. With null, only the pending ids are deleted.
			if ((sceneRend!=null) && (sceneRend._fileName!=null) && (_ids!=null)) {
				if (_ids.get(sceneRend._fileName)!=null)
					textIDToErase.add(_ids.remove(sceneRend._fileName));
			}
			int[] textures = new int[textIDToErase.size()];
			for(int i =0;i<textIDToErase.size();i++){
				textures[i]=textIDToErase.get(i);
			}
			textIDToErase.clear();
			if(textures.length>0)
				_gl.glDeleteTextures(textures.length, textures , 0);
		}
	} // end of textureManager Class
	/*************************PICTURESS MANAGEMENT END*******************************/	

	public void setOnComicEndRunnable(Runnable onComicEndRunnable) {
		// Called later by initScene, on MainPlayerGL's main thread handler, when playback passes
		// the last page.
		this.onComicEndRunnable = onComicEndRunnable;
	}
	
	public Runnable getOnComicEndRunnable() {
		return onComicEndRunnable;
	}


	/**
	 * Converts a colour string to RGB values from 0 to 1. A string without "#" is left-padded to
	 * six digits, so "255" becomes "#000255". A short string with "#" is padded too, so "#ABC"
	 * becomes "#000ABC". Two hex digits then give each channel, so "#FF8000" gives 1.0, about
	 * 0.502 and 0.
	 */
	public static float[] hexaTofloatColor(String color){
		String newColor=null;
		if (!color.substring(0,1).equals("#")){// cas de color = 0 ou 255 ( int au lieu de Hexa )			
			newColor= "#";
			for(int i=0;i<6-color.length();i++){
				newColor+="0";
			}
			newColor+=color;
		}
		else if (color.length()<7){ // erreur color = #ABC
			// The digits after "#" are padded on the left with zeros, not expanded digit by digit.
			newColor= "#";
			color=color.substring(1);
			for(int i=0;i<6-color.length();i++){
				newColor+="0";
			}
			newColor+=color;
		}
		if (newColor!=null)
			color=newColor;
		float[]  result=new float[3];
		
		if (color.equals("#0") || color.equals("#00") || color.equals("#000000") ){//back to black background = default
			result[0]=0;
			result[1]=0;
			result[2]=0;
		}
		else{
			// Each channel is a pair of hex digits divided by 255; characters after the seventh
			// are ignored.
			result[0]=(Integer.parseInt(color.substring(1,3), 16))/255f;
			result[1]=(Integer.parseInt(color.substring(3,5), 16))/255f;
			try{
				result[2]=(Integer.parseInt(color.substring(5,7), 16))/255f;
			}
			catch(StringIndexOutOfBoundsException e){
				Log.e("", " error : "+e.toString());
				Log.e("", " color was : "+color);
				e.printStackTrace();
				result[2]=0;			
			}
		}
		return result;
	}
}
