/*
 * Draws one comic page as a sprite inside an Android ViewGroup and moves a virtual camera over it.
 * In guided mode four translucent mask bands frame the current scene or group of shots; in free
 * mode the user pans, flings and pinches the page, which resists at its edges. Navigation changes
 * arrive through onComicNavigationChanged, which either re-aims the camera with adjustCameraPlayer
 * or starts a page-change animation. When that animation ends, onDraw calls loadPage, which
 * decodes the next page file on a background AsyncTask and reports back through
 * pageLoadedWithSuccess or pageLoadedWithError. Every animation keeps start, current and end page
 * poses and mask rectangles: startAnimation timestamps it, each onDraw interpolates through
 * updateAnimation, and the view keeps invalidating until stopAnimation copies the end values into
 * the page. setComic must run before any start or load method, because they dereference the
 * navigation model it creates.
 */
package com.ralvavan.playerscreen.screenview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvavan.playerscreen.AFGlobalConstantsPlayer;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.playerscreen.AFPlayerUtils;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFComicNavigationChangedEvent;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFComicNavigationModel;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFOnComicNavigationListener;
import com.ralvavan.playerscreen.screenview.sprites.AFInfoSprite;
import com.ralvavan.playerscreen.screenview.sprites.AFPageSprite;
import com.ralvavan.playerscreen.screenview.sprites.AFShotBorderSprite;
import com.ralvavan.playerscreen.screenview.sprites.AFWaitSprite;
import com.ralvavan.utils.transition.BDTransitionEasing;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * The view is its own navigation listener, registered in setComic, and its own page-load listener,
 * set in the constructor. Page changes and decode results therefore both arrive in this class's
 * methods, the decode results on the UI thread through AsyncTask.onPostExecute.
 */
public class AFPlayerView extends ViewGroup implements
		AFOnComicNavigationListener, AFOnLoadPageListener
{
	/**
	 * Callback through which a host can be told which page and scene became active;
	 * onViewerPageActived forwards to it.
	 */
	public interface OnViewerPageListener
	{
		public void OnViewerPageActived(String pageID, String sceneID);
	}
	public OnViewerPageListener onViewerPageListener = null;
	public void setOnViewerPageListener(OnViewerPageListener pOnViewerPageListener)
	{
		this.onViewerPageListener = pOnViewerPageListener;
	}
	/**
	 * Does nothing when no listener is set, so callers need no null check of their own.
	 */
	public void onViewerPageActived(String pageID, String sceneID)
	{
		if(this.onViewerPageListener != null)
		{
			onViewerPageListener.OnViewerPageActived(pageID, sceneID);
		}
	}
	
	/**
	 * Représente l'animation en cours
	 * 
	 * ANIMATION_TAG_OTHER: Animation quelconque
	 * ANIMATION_TAG_MOVE: Animation de déplacement de caméra
	 * ANIMATION_TAG_CHANGEPAGE: Animation de changement de page
	 * ANIMATION_TAG_BACKPAGE: Animation de retour à la page ou la scène précédente
	 * ANIMATION_TAG_FORWARDPAGE: Animation d'avance à la page ou la scène suivante
	 */
	public static final String ANIMATION_TAG_OTHER = "Animation Other";
	/**
	 * Tags are compared by reference (== and !=) everywhere in this class, so only these exact
	 * constant instances match a branch, not equal strings built elsewhere.
	 */
	public static final String ANIMATION_TAG_MOVE = "Animation Moving";
	public static final String ANIMATION_TAG_CHANGEPAGE = "Animation Change Changing";
	/**
	 * ENDCHANGEPAGE and CHANGEPAGEFADEEND are never passed to startAnimation. stopAnimation
	 * renames CHANGEPAGE and CHANGEPAGEFADEIN to them to mark an incoming page animation as
	 * finished.
	 */
	public static final String ANIMATION_TAG_ENDCHANGEPAGE = "Animation End Page Changing";
	public static final String ANIMATION_TAG_CHANGEPAGEFADEOUT = "Animation Page Changing With Fade Out";
	public static final String ANIMATION_TAG_CHANGEPAGEFADEIN = "Animation Page Changing With Fade In";
	public static final String ANIMATION_TAG_CHANGEPAGEFADEEND = "Animation Page End Fading";
	public static final String ANIMATION_TAG_BACKPAGE = "Animation Back Page Changing";
	public static final String ANIMATION_TAG_FORWARDPAGE = "Animation Forward Page Changing";
	/**
	 * Assigned directly by loadPageIfReleased, without starting an animation, while a released
	 * page is reloaded in free mode.
	 */
	public static final String ANIMATION_TAG_LOADING_FREENAVIGATION = "Animation Loading In Free Navigation Mode";

	/*
	 * Ne doit pas depasser 3
	 */
	private static final float ZOOM_MAX = 3.0f;

	/**
	 * Classe qui représente un l'attribut X ou Y, ainsi que la valeur du zoom
	 */
	public class PageAnimation
	{
		/**
		 * x and y are the page's top-left corner in screen pixels and zoom is its scale factor.
		 * limitPagePosition centres a narrow page by setting x to (screen width − page width ×
		 * zoom) / 2.
		 */
		public float x;
		public float y;
		public float zoom;

		public PageAnimation(float pX, float pY, float pZoom)
		{
			this.x = pX;
			this.y = pY;
			this.zoom = pZoom;
		}
	}

	/*
	 * ProgressBar utilisée dans le cadre de l'animation de changement de page
	 */
	protected ProgressBar _loading;
	/*
	 * ProgressBar utilisée dans le cadre du premier chargement en mode navigation guidée
	 */
	protected ProgressBar _loadingGuidedNav;

	/*
	 * Position de départ de la page
	 */
	private PageAnimation _startPagePosition;
	/*
	 * Position de départ de l'animation
	 */
	private PageAnimation _startPageAnimation;
	/*
	 * Position courante
	 */
	private PageAnimation _currPageAnimation;
	/*
	 * Position de fin de l'animation
	 */
	private PageAnimation _endPageAnimation;
	/*
	 * Start Rectangle représentant le début des 4 bandes noires 
	 * permettant de dessiner la caméra sur la page
	 */
	private Rect _startRectMaskTop;
	/**
	 * initialize makes the start, current and end rect of each band the same Rect object. They
	 * stay shared until stopAnimation or generateMask replace them with separate copies.
	 */
	private Rect _startRectMaskBottom;
	private Rect _startRectMaskLeft;
	private Rect _startRectMaskRight;
	/*
	 * Current Rectangle représentant le début des 4 bandes noires 
	 * permettant de dessiner la caméra sur la page
	 */
	private Rect _currRectMaskTop;
	private Rect _currRectMaskBottom;
	private Rect _currRectMaskLeft;
	private Rect _currRectMaskRight;
	/*
	 * End Rectangle représentant le début des 4 bandes noires 
	 * permettant de dessiner la caméra sur la page
	 */
	private Rect _endRectMaskTop;
	/**
	 * generateMask writes the target band edges into these end rects, and updateAnimation eases
	 * the current rects toward them.
	 */
	private Rect _endRectMaskBottom;
	private Rect _endRectMaskLeft;
	private Rect _endRectMaskRight;

	/*
	 * Symbole en haut permettant de dire à quel type d'appuis correspond 
	 * un appuis tactile
	 */
	private AFInfoSprite _informationMode;
	/*
	 * Page en cours
	 */

	private AFPageSprite _page;
	/*
	 * Gesture du player
	 */
	private AFPlayerGesture _playerGesture;
	/*
	 * GestureDetector, permet d'analyser les scrolls, flings et double tap
	 */
	private GestureDetector _gestureDetector;
	/*
	 * Gestion des doubles touch
	 */
	private AFMultitouchWrapper _multiTouchWrapper;

	/*
	 * Ressource pour l'affichage de la fleche de guide
	 */
	private Bitmap _leftArrow;
	/**
	 * Drawn in free mode at the left or right screen edge while a drag has pulled the page far
	 * enough for a page turn.
	 */
	private Bitmap _rightArrow;
	/*
	 * Le NavigationController contenant la position du lecteur dans le livre
	 */
	private AFComicNavigationModel _comicNavigation;
	/*
	 * Animation en cours
	 */
	private String _animationTag;
	/*
	 * Durée de l'animation
	 */
	private int _duration;
	/*
	 * Code de l'équation d'easing utilisée par BDTransitionEasing
	 */
	private int _transition = 4;
	/*
	 * Temps de départ de l'animation (en millis)
	 */
	private long _startTime;
	/*
	 * Nombre de frames affiches pendant l'animation
	 */
	private int _numberOfFrames;
	/*
	 * Zoom courant
	 */
	private float _currentZoom;

	/*
	 * Le rectangle de fusion des zones de lecteur de la scène
	 */
	private Rect mergeBoundsScene;
	/**
	 * Scene framing from the last scene-level pass of adjustCameraPlayer. Shot framing passes it,
	 * together with lastCurrentZoom, to centerCameraPlayer2.
	 */
	private Rect _lastMergeBoundsScene;
	/*
	 * Zoom utilisé lors du dernier cadrage par scène
	 */
	private float lastCurrentZoom;
	/*
	 * Le rectangle de fusion des zones de lecteur des shots de la scène
	 */
	private Rect mergeBoundsShot;
	/*
	 * Le rectangle de la zone visible de la caméra afin de projeter le cadre du
	 * shot sur l'écran
	 */
	private Rect currentMergeBoundsShot;
	/*
	 * Le rectangle de la zone visible de la caméra afin de projeter le cadre de
	 * la scène sur l'écran
	 */
	private Rect currentMergeBoundsScene;
	/*
	 * Tableau contenant la liste des shots à dessiner
	 */
	public Vector<AFShotBorderSprite> _shotsDrawing;

	/* Informe si la page est entrain d'être chargé pour bloquer les appels */
	private boolean _isPageLoading;
	/* Informe si l'animation est terminée */
	private boolean _isAnimationRunning;
	/*
	 * Informe si le player est utilisé pour la première fois afin d'afficher entre autre le message de bienvenu une seule fois
	 */
	private boolean firstDraw = true;
	/*
	 * Informe si le player est en mode "navigation libre", mode pour lequel le déplacement de caméra est libre et pas seulement par scène / shot
	 */
	private boolean _isModeFreeNavigation;
	/*
	 * Informe si la player est prêt
	 */
	private boolean _isPlayerReady;
	/*
	 * Informe si la première page a été chargée
	 */
	private boolean _isPlayerStarted;
	/*
	 * Peinture pour la caméra
	 */
	private Paint _maskPaint;
	/*
	 * Peinture pour le cadre des shots
	 */
	private Paint _shotPaint;
	/*
	 * Si il est possible de voir les bandes noires autour de la page
	 */
	private boolean _isDisplayMask;
	/*
	 * Dernier état du masque, restauré après le chargement d'une page
	 */
	private boolean _isDisplayMaskLast;
	/*
	 * Si lasouris autorise le trackball a etre active
	 */
	private boolean _isTrackballActivate;
	/*
	 * Chemin du répertoire du livre à afficher
	 */
	private String _dirPathComic;

	/**
	 * Builds the gesture pipeline before initialize runs. The GestureDetector sends scroll, fling
	 * and double tap to AFPlayerGesture, and a multitouch wrapper with AFPlayerGesture as its
	 * scale listener is created only from Eclair on.
	 */
	public AFPlayerView(Context context)
	{
		super(context);

		this._playerGesture = new AFPlayerGesture(this);
		this._gestureDetector = new GestureDetector(this._playerGesture);
		this._gestureDetector.setOnDoubleTapListener(this._playerGesture);
		// On API levels below Eclair _multiTouchWrapper stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
		{
			this._multiTouchWrapper = new AFMultitouchWrapper();
			this._multiTouchWrapper
					.setOnScaleCustomListener(this._playerGesture);
		}
		this.setFocusable(true);

		this.requestFocusFromTouch();
		this.setWillNotDraw(false);

		// Results of LoadPageThread call back through this field into pageLoadedWithSuccess and
		// pageLoadedWithError of this same view.
		onLoadPageListener = this;

		// initialize must run after the gesture objects exist. It also creates the spinners and
		// sprites that onSizeChanged and onLayout read.
		initialize();
	}

	/**
	 * Only the centred guided-mode spinner is placed here; startAnimation lays out the side
	 * spinner _loading when a back or forward slide begins. For example, a 1080x1920 view with a
	 * 96x96 spinner puts the spinner at left 492, top 912.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int width = r - l;
		int height = b - t;

		int selectedLeft = (width - _loadingGuidedNav.getMeasuredWidth()) / 2;
		int selectedTop = (height - _loadingGuidedNav.getMeasuredHeight()) / 2;

		_loadingGuidedNav.layout(selectedLeft, selectedTop, selectedLeft
				+ _loadingGuidedNav.getMeasuredWidth(), selectedTop
				+ _loadingGuidedNav.getMeasuredHeight());
	}

	/*
	 * Initialise les variables
	 */
	private void initialize()
	{
		this._page = null;
		this._comicNavigation = null;
		this._startPagePosition = null;
		_shotsDrawing = new Vector<AFShotBorderSprite>();

		// Neutral pose with origin 0,0 and zoom 1, so the state has defined values before any page
		// is loaded.
		this._startPageAnimation = new PageAnimation(0, 0, 1);
		this._currPageAnimation = new PageAnimation(0, 0, 1);
		this._endPageAnimation = new PageAnimation(0, 0, 1);

		// The chained assignment makes the current and end rect of each band one shared Rect, and
		// the lines that follow make the start rect share it too. A write to any of the three is
		// seen by all until stopAnimation or generateMask give each its own copy.
		this._currRectMaskTop = this._endRectMaskTop = new Rect();
		this._currRectMaskBottom = this._endRectMaskBottom = new Rect();
		this._currRectMaskLeft = this._endRectMaskLeft = new Rect();
		this._currRectMaskRight = this._endRectMaskRight = new Rect();
		this._startRectMaskTop = this._endRectMaskTop;
		this._startRectMaskBottom = this._endRectMaskBottom;
		this._startRectMaskLeft = this._endRectMaskLeft;
		this._startRectMaskRight = this._endRectMaskRight;

		// 750 ms is the default animation length. stopAnimation restores it after an animation
		// that changed it, such as a fling.
		this._duration = 750;
		this._currentZoom = 1;
		this._isModeFreeNavigation = false;
		this._isAnimationRunning = false;
		this._isPageLoading = false;
		this._isPlayerReady = false;
		this._isPlayerStarted = false;
		this._maskPaint = new Paint();
		this._maskPaint.setStrokeWidth(1);
		this._maskPaint.setColor(Color.argb(128, 200, 200, 200));
		this._maskPaint.setStyle(Paint.Style.FILL);

		this._shotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this._shotPaint.setStrokeWidth(5);
		this._shotPaint.setStyle(Paint.Style.STROKE);
		this._shotPaint.setColor(Color.argb(255, 255, 235, 115));

		this._rightArrow = AFPlayerRessources.getInstance(this.getContext()).right_arrow;
		this._leftArrow = AFPlayerRessources.getInstance(this.getContext()).left_arrow;

		this._loading = new ProgressBar(this.getContext());
		this._loading.setIndeterminate(true);
		// Measured once here; startAnimation later lays the spinner out as a full-height strip
		// using the measured width.
		this._loading.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getBoundsScreen().height(),
						MeasureSpec.EXACTLY));
		this._loading.getIndeterminateDrawable().setColorFilter(0xFF33B5E5,
				PorterDuff.Mode.SRC_ATOP);

		// Both spinners are child views of this ViewGroup, so they draw over the page when visible
		// and laid out.
		addView(_loading);

		this._loadingGuidedNav = new ProgressBar(this.getContext());
		this._loadingGuidedNav.setIndeterminate(true);
		this._loadingGuidedNav.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		this._loadingGuidedNav.getIndeterminateDrawable().setColorFilter(
				0xFF33B5E5, PorterDuff.Mode.SRC_ATOP);

		addView(_loadingGuidedNav);

		this._informationMode = new AFInfoSprite(this.getContext(),
				AFPlayerRessources.getInstance(this.getContext()).info_background,
				AFLocalizedStrings.getInstance().getString(
						"mode_guided_navigation"));

		// The wait sprite is displayed at once. onDraw draws only this sprite until the first page
		// loads and firstDraw is cleared.
		this._waitSprite = new AFWaitSprite(
				this.getContext(),
				AFPlayerRessources.getInstance(this.getContext()).info_background,
				AFLocalizedStrings.getInstance().getString("loading_player"));
		this._waitSprite.display();

		// The mask is shown and trackball navigation is off by default; setDisplayMask and
		// setTrackballActivate change these.
		this._isDisplayMask = true;
		this._isTrackballActivate = false;
	}

	/*
	 * Lit tout le flux en UTF-8 et le retourne sous forme de chaîne
	 */
	public String convertStreamToString(InputStream is) throws IOException
	{
		// Returns an empty string for a null stream. Otherwise it reads UTF-8 text in 1 KB chunks
		// and closes the stream in the finally block, so the stream is closed even when a read
		// throws and the IOException propagates.
		String s;
		if (is != null)
		{
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try
			{
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1)
				{
					writer.write(buffer, 0, n);
				}
			} finally
			{
				is.close();
			}
			s = writer.toString();
		} else
		{
			s = "";
		}
		return s;
	}

	/*
	 * Nettoyage de la mèmoire
	 */
	public void releaseMemory()
	{
		// Frees only the page bitmap; the navigation model and the camera poses are left
		// untouched. loadPageIfReleased checks for a released bitmap through isReleasedMemoryPage.
		if (this._page != null)
			_page.recycleBitmap();
	}

	/*
	 * Libère la memoire sans vider le Controller de livre
	 */
	public void releaseMemoryPage()
	{
		if (this._page != null)
			_page.recycleBitmap();

		// In guided mode the mask choice is saved and the mask hidden. calculateBeginPagePosition
		// restores _isDisplayMaskLast when the page is loaded again.
		if (!this.isModeFreeNavigation())
		{
			_isDisplayMaskLast = _isDisplayMask;
			_isDisplayMask = false;
		}
	}

	/*
	 * Place le livre numérique à afficher, initialise de manière primaire la
	 * navigation au sein du livre si un id de page et de scène est transmis en
	 * paramètre
	 */
	public void setComic(AveComic pBook, String pDirPathComic, String pPageId,
			String pSceneId)
	{
		// Marks the player ready and returns it to the first-draw state, so onDraw shows only the
		// wait sprite until a start method loads a page. A new navigation model is built for each
		// comic. The position is applied only when both ids are non-null, and the listener is
		// added after positioning, so this view is not yet registered while the initial position
		// is set.
		this._dirPathComic = pDirPathComic;
		this.firstDraw = true;
		this._isPlayerReady = true;
		this._startPagePosition = null;
		this.stopAnimation(false);
		this._comicNavigation = new AFComicNavigationModel(pBook);

		if (pPageId != null && pSceneId != null)
		{
			this._comicNavigation.setPositionInComic(pPageId, pSceneId);
		}

		this._comicNavigation.addComicNavigationListener(this);
	}

	/*
	 * Initialise les valeurs pour la navigation libre
	 */
	public void startFreeNavigation(float x, float y, float zoom)
	{
		// The given pose is kept in _startPagePosition. pageLoadedWithSuccess applies it instead
		// of a computed position and then sets it back to null.
		this._startPagePosition = new PageAnimation(x, y, zoom);
		this._playerGesture.setIsMovingInFreeNavigationMode(true);
		this.stopAnimation(false);
		this.enableModeFreeNavigation();
		this.loadPage(true);
	}

	/*
	 * Initialise la navigation guidée
	 */
	public void startGuidedNavigation()
	{
		// With _startPagePosition null, as setComic leaves it, the loaded page goes through
		// calculateBeginPagePosition, which frames the current scene and fades the page in.
		this.stopAnimation(false);
		this.loadPage(true);
	}

	/*
	 * Informe si les bandes noires autour de la page sont affichees
	 */
	public void setDisplayMask(boolean pMaskDisplay)
	{
		// Sets both the live flag and the saved copy, so a later page reload restores this choice
		// rather than an older one.
		this._isDisplayMask = pMaskDisplay;
		this._isDisplayMaskLast = pMaskDisplay;
	}

	/*
	 * Informe si la trackball est utilisable pour naviguer
	 */
	public void setTrackballActivate(boolean pTrackballActivate)
	{
		this._isTrackballActivate = pTrackballActivate;
	}

	public String getAnimationTag()
	{
		return this._animationTag;
	}

	/*
	 * Informe si les geste sont actives
	 */
	public boolean isGestureAllowed()
	{
		// Gestures are blocked during slide and fade page-change animations and before the first
		// page has loaded. The MOVE, OTHER, LOADING_FREENAVIGATION and end tags still allow them.
		return this._animationTag != ANIMATION_TAG_BACKPAGE
				&& this._animationTag != ANIMATION_TAG_FORWARDPAGE
				&& this._animationTag != ANIMATION_TAG_CHANGEPAGE
				&& this._animationTag != ANIMATION_TAG_CHANGEPAGEFADEIN
				&& this._animationTag != ANIMATION_TAG_CHANGEPAGEFADEOUT
				&& !this.firstDraw;
	}

	/*
	 * Informe si le player est en charge
	 */
	public boolean isPlayerReady()
	{
		return this._isPlayerReady;
	}

	/*
	 * Informe si la 1ere animation a été implementée et que le lecteur au bon
	 * endroit
	 */
	public boolean isPlayerStarted()
	{
		// Returns _isPlayerStarted, which becomes true once the first page has loaded.
		return this._isPlayerStarted;
	}

	/*
	 * Obtiens le Controller de livre courant
	 */
	public AFComicNavigationModel getComicNavigationController()
	{
		return this._comicNavigation;
	}

	/*
	 * Animation du Zoom 1ere étape: initialisation du zoom
	 */
	public void zoomBegin()
	{
		// A pinch is ignored while a back or forward slide is running. Otherwise the visible pose
		// is frozen, the pinch anchor is cleared so zoomChanged captures a new one, and the view
		// switches to free mode.
		if (this._animationTag != ANIMATION_TAG_FORWARDPAGE
				&& this._animationTag != ANIMATION_TAG_BACKPAGE)
		{
			this.stopAnimation(true);
			this._centerScale = null;
			this.enableModeFreeNavigation();
		}
	}

	/*
	 * Animation du Zoom 2eme et dernière étape
	 */
	public void zoomEnd()
	{
		// Acts only if zoomChanged captured an anchor during this pinch. The temporary free-mode
		// scale is folded into the base zoom, and the end x works out to scale × (lastPageX +
		// offset). For example, lastPageX 0, an anchor at page x 200 and scale 2 give an offset of
		// −100 and an end x of −200.
		if (this._centerScale != null)
		{
			this._centerScale = null;
			float scale = this._page.getZoomInFreeMode();
			this._page.resetZoomInFreeMode();
			this._endPageAnimation.x = (this._lastPageX + this._offsetCenterScaleX
					* scale)
					- (this._lastPageX - this._lastPageX * scale);
			this._endPageAnimation.y = (this._lastPageY + this._offsetCenterScaleY
					* scale)
					- (this._lastPageY - this._lastPageY * scale);

			this._endPageAnimation.zoom = this._page.zoom * scale;

			// limitPagePosition sets the animation start to this unclamped pose and clamps only
			// the end, so the animation eases from the pinch result back inside the screen.
			this.limitPagePosition(this._endPageAnimation.x,
					this._endPageAnimation.y, this._endPageAnimation.zoom, 0,
					0, false);
			startAnimation(ANIMATION_TAG_OTHER);
			this.invalidate();
		}
	}

	/*
	 * Applique le zoom
	 */
	float _offsetCenterScaleX = 0, _offsetCenterScaleY = 0;
	/**
	 * _lastPageX and _lastPageY hold the page corner when the pinch began. _centerScale holds the
	 * pinch focus in page coordinates and, while non-null, marks a pinch in progress.
	 */
	private float _lastPageX, _lastPageY;
	private Point _centerScale = null;

	/**
	 * The first call of a pinch converts the focus point to page coordinates and records the page
	 * corner. Every call then passes scale minus one to addZoom around that fixed anchor, so a
	 * scale of 1.2 becomes a shift of 0.2.
	 */
	public void zoomChanged(float scale, float focusX, float focusY)
	{
		if (this._centerScale == null)
		{
			this._centerScale = this._page.convertPointScreenToPage(new Point(
					(int) focusX, (int) focusY));
			this._lastPageX = this._page.x;
			this._lastPageY = this._page.y;
			this._offsetCenterScaleX = 0;
			this._offsetCenterScaleY = 0;
			Log.e("PlayerView", "reelCenter:" + focusX + "," + focusY);
			Log.e("PlayerView", "centerScale:" + this._centerScale.x + ","
					+ this._centerScale.y);
		}
		addZoom((scale - 1), this._centerScale);
	}

	/*
	 * Ajoute le zoom quelconque sur la page
	 */
	public void addZoom(float pZoomShift, Point pCenterScreen)
	{
		// Accepts the change only if the new total zoom, base zoom × (free zoom + shift), stays
		// below ZOOM_MAX. The scaled page must also still reach the screen size minus 40 px in at
		// least one dimension, unless the shift enlarges it. With base zoom 1 and free zoom 2.9, a
		// shift of 0.2 gives 3.1 and is rejected.
		if ((isBoudsPageBiggestBoundsScreen(this._page.zoom
				* (this._page.getZoomInFreeMode() + pZoomShift), true) || pZoomShift > 0)
				&& this._page.zoom
						* (this._page.getZoomInFreeMode() + pZoomShift) < ZOOM_MAX)
		{

			this._page.setZoomInFreeMode(pZoomShift, pCenterScreen);
			// The offset moves the page corner so that the anchor stays under the fingers. For an
			// anchor at x 200 and a free zoom of 2 it is (200 − 400) / 2 = −100.
			this._offsetCenterScaleX = (pCenterScreen.x - pCenterScreen.x
					* this._page.getZoomInFreeMode()) * 1
					/ this._page.getZoomInFreeMode();
			this._offsetCenterScaleY = (pCenterScreen.y - pCenterScreen.y
					* this._page.getZoomInFreeMode()) * 1
					/ this._page.getZoomInFreeMode();
			Log.e("PlayerView", "Offset " + this._offsetCenterScaleX + ":"
					+ this._offsetCenterScaleY);

			// The end pose is measured from the corner at pinch start, not from the live page, so
			// repeated calls do not add up. The view is invalidated even when the zoom was
			// rejected.
			this._endPageAnimation.x = this._lastPageX
					+ this._offsetCenterScaleX;
			this._endPageAnimation.y = this._lastPageY
					+ this._offsetCenterScaleY;
		}

		this.invalidate();
	}

	/*
	 * Ajoute un déplacement quelconque sur la page
	 */
	public void addMove(float pMoveX, float pMoveY)
	{
		// The target is the live page corner minus the drag delta. limitPagePosition then adds
		// elastic resistance past the edges and may set the page-turn flags.
		this._endPageAnimation.x = this._page.x - pMoveX;
		this._endPageAnimation.y = this._page.y - pMoveY;

		this.limitPagePosition(this._currPageAnimation.x,
				this._currPageAnimation.y, this._currPageAnimation.zoom, pMoveX,
				pMoveY, true);

		this.invalidate();
	}

	/*
	 * Animation de déplacement
	 */
	public void animationMove(float pVelocityX, float pVelocityY)
	{
		// Freezes the pose the current animation has reached, so the fling starts from what is on
		// screen.
		this.stopAnimation(true);

		// Velocities above 240 px/s in either direction start a fling, since 2400 x 0.1 = 240. For
		// example, vx=1200 gives coeff 0.5, a 150 px move and 1500 * (0.33 + 0.33) = 990 ms.
		float coeffX = pVelocityX / 2400;
		float coeffY = pVelocityY / 2400;

		if (Math.abs(coeffX) > 0.1 || Math.abs(coeffY) > 0.1)
		{
			this._endPageAnimation.x = this._page.x + 300 * coeffX;
			this._endPageAnimation.y = this._page.y + 300 * coeffY;
			this._duration = (int) (1500 * (0.33 + Math.max(Math.abs(coeffX),
					Math.abs(coeffY)) * 0.66));

			this.limitPagePosition(this._currPageAnimation.x,
					this._currPageAnimation.y, this._currPageAnimation.zoom, 0,
					0, false);

			// The fling uses easing code 4 with the duration computed above. stopAnimation sets
			// the duration back to 750 ms when the fling ends.
			this._transition = 4;
			this.startAnimation(ANIMATION_TAG_OTHER);

			this.invalidate();
		}
	}

	/*
	 * Animation de changement de page
	 */
	public void animationChangePage(AFComicNavigationModel.DirectionReading pDirection)
	{
		// In free mode the page keeps its zoom in _currentZoom for the next page and slides
		// off-screen with a 20 px overshoot: past the right edge for Back, fully past the left
		// edge for Forward. In guided mode the mask is hidden and the page fades out instead. In
		// both cases onDraw loads the new page once the animation has ended.
		this.stopAnimation(true);

		if (this._isModeFreeNavigation)
		{
			float zoom = this._endPageAnimation.zoom;
			Rect screen = this.getBoundsScreen();

			this._currentZoom = zoom;

			if (pDirection == AFComicNavigationModel.DirectionReading.Back)
			{
				// Forward example: a page 800 px wide at zoom 1.5 ends at x = −(1200 + 20) =
				// −1220.
				_endPageAnimation.x = screen.width() + 20;
				this.startAnimation(ANIMATION_TAG_BACKPAGE);
			} else
			{
				_endPageAnimation.x = -(_page.width * zoom + 20);
				this.startAnimation(ANIMATION_TAG_FORWARDPAGE);
			}
		} else
		{
			this._isDisplayMask = false;
			this.startAnimation(ANIMATION_TAG_CHANGEPAGEFADEOUT);
		}

		this.invalidate();
	}

	/**
	 * Pixel padding used by isBoudsPageBiggestBoundsScreen when isWithPadding is true; addZoom
	 * uses it to stop zooming out.
	 */
	int paddingLimit = 40;

	/*
	 * Limite une position X & Y en fonction du zoom
	 */
	boolean isBackOnePage = false;
	/**
	 * Both flags are set by limitPagePosition during drags. onDraw shows the matching arrow, and
	 * onTouchEvent turns the page on finger up and then clears both flags.
	 */
	boolean isForwarOnePage = false;

	/**
	 * Sets the animation start to the given pose and changes only _endPageAnimation; returns true
	 * when any axis was snapped or damped. With lastMoveActive false it snaps: a page smaller than
	 * the screen is centred, and a larger one is pulled so no gap shows at an edge. With
	 * lastMoveActive true the page may pass an edge, but the code adds back two thirds of the drag
	 * on X and all of it on Y. Past an edge, X therefore follows a third of the drag and Y does
	 * not move.
	 */
	public boolean limitPagePosition(float pCurrentX, float pCurrentY,
			float pZoom, float _lastMoveX, float _lastMoveY,
			boolean lastMoveActive)
	{
		boolean isClipped = false;

		Rect boundsScreen = this.getBoundsScreen();
		float margin = 0;

		// With integer division, a 1080 px screen gives 135 px of overshoot before a page turn is
		// flagged.
		float changePageMargin = boundsScreen.width() / 8;
		float coeffChangePageElastic = 2.0f / 3.0f;

		float destinationZoom = pZoom;

		this._startPageAnimation.x = pCurrentX;
		this._startPageAnimation.y = pCurrentY;
		this._startPageAnimation.zoom = pZoom;

		if (this._page.width * destinationZoom < boundsScreen.width())
		{
			if (!lastMoveActive)
			{

				isClipped = true;
				// Not dragging: a page 600 px wide at zoom 1 on a 1080 px screen is centred at x =
				// 240.
				this._endPageAnimation.x = (boundsScreen.width() - this._page.width
						* destinationZoom) / 2;
			} else if (this._endPageAnimation.x > (boundsScreen.width() - this._page.width
					* destinationZoom) / 2)
			{
				// The page has been dragged right of its centred spot. A drag moving it further
				// right (negative _lastMoveX) is two-thirds cancelled, and reaching centre +
				// changePageMargin flags a turn back one page.
				if (_lastMoveX < 0)
				{
					this._endPageAnimation.x += _lastMoveX
							* coeffChangePageElastic;
					isClipped = true;
				}

				if (this._endPageAnimation.x >= (boundsScreen.width() - this._page.width
						* destinationZoom) / 2 + changePageMargin)
				{
					// back 1 page
					this.isBackOnePage = true;
				} else
				{
					this.isBackOnePage = false;
				}

			} else if (this._endPageAnimation.x
					+ this._page.width
					* destinationZoom < boundsScreen.width()
					- (boundsScreen.width() - this._page.width
							* destinationZoom) / 2)
			{
				// Mirror case on the left side: a drag moving the page further left is damped, and
				// the flag for going forward a page is set once the right edge falls
				// changePageMargin short of its centred spot.
				if (_lastMoveX > 0)
				{
					this._endPageAnimation.x += _lastMoveX
							* coeffChangePageElastic;
					isClipped = true;
				}

				if (this._endPageAnimation.x + this._page.width * destinationZoom <= boundsScreen

						.width()
						- ((boundsScreen.width() - this._page.width
								* destinationZoom) / 2)
						- changePageMargin)
				{
					// forward 1 page
					this.isForwarOnePage = true;
				} else
				{
					this.isForwarOnePage = false;
				}

			} else
			{
				isClipped = true;
				this._endPageAnimation.x = (boundsScreen.width() - this._page.width
						* destinationZoom) / 2;
			}
		} else
		{
			// Page wider than the screen: margin is still 0 here, so without a drag the left edge
			// snaps to x 0 and the right edge to the right side of the screen.
			if (this._endPageAnimation.x > 0)
			{
				if (!lastMoveActive)
				{
					isClipped = true;
					this._endPageAnimation.x = margin;
				} else
				{
					if (_lastMoveX < 0)
					{
						this._endPageAnimation.x += _lastMoveX
								* coeffChangePageElastic;
						isClipped = true;
					}

					if (this._endPageAnimation.x >= margin + changePageMargin)
					{

						this.isBackOnePage = true;
					} else
					{
						this.isBackOnePage = false;
					}

				}
			}
			if (this._endPageAnimation.x + this._page.width * destinationZoom < boundsScreen
					.width())
			{
				if (!lastMoveActive)
				{
					isClipped = true;
					this._endPageAnimation.x = boundsScreen.width()
							- this._page.width * destinationZoom - margin;
				} else
				{
					if (_lastMoveX > 0)
					{
						this._endPageAnimation.x += _lastMoveX
								* coeffChangePageElastic;
						isClipped = true;
					}

					if (this._endPageAnimation.x + this._page.width
							* destinationZoom <= boundsScreen.width() - margin
									- changePageMargin)
					{
						this.isForwarOnePage = true;
					} else
					{
						this.isForwarOnePage = false;
					}

				}

			}
		}

		// Vertical limits follow the horizontal ones but set no page-turn flags. Here margin
		// becomes the vertical centring gap: a page 1000 px high at zoom 1 on a 1600 px screen
		// gives a margin of 300.
		if (this._page.height * destinationZoom < boundsScreen.height())
		{
			margin = (boundsScreen.height() - this._page.height
					* destinationZoom) / 2;
			if (!lastMoveActive)
			{
				isClipped = true;
				this._endPageAnimation.y = margin;
			} else if (this._endPageAnimation.y > margin)
			{
				if (_lastMoveY < 0)
				{
					this._endPageAnimation.y += _lastMoveY;
					isClipped = true;
				}
			} else if (this._endPageAnimation.y
					+ this._page.height
					* destinationZoom < (boundsScreen.height() - margin))
			{
				if (_lastMoveY > 0)
				{
					this._endPageAnimation.y += _lastMoveY;
					isClipped = true;
				}
			} else
			{
				isClipped = true;
				this._endPageAnimation.y = (boundsScreen.height() - this._page.height
						* destinationZoom) / 2;
			}
		} else
		{
			// Taller page: margin keeps its initial 0, so snapping aligns the top edge to 0 or the
			// bottom edge to the bottom of the screen.
			if (this._endPageAnimation.y > 0)
			{
				if (!lastMoveActive)
				{
					isClipped = true;
					this._endPageAnimation.y = margin;
				} else if (_lastMoveY < 0)
				{
					this._endPageAnimation.y += _lastMoveY;
					isClipped = true;
				}
			}
			if (this._endPageAnimation.y + this._page.height * destinationZoom < boundsScreen
					.height())
			{
				if (!lastMoveActive)
				{
					isClipped = true;
					this._endPageAnimation.y = boundsScreen.height()
							- this._page.height * destinationZoom - margin;
				} else if (_lastMoveY > 0)
				{
					this._endPageAnimation.y += _lastMoveY;
					isClipped = true;

				}

			}
		}

		return isClipped;
	}

	/*
	 * Méthode qui teste la taille de la page scalée avec un padding optionnel
	 */
	public boolean isBoudsPageBiggestBoundsScreen(float pZoom,
			boolean isWithPadding)

	{

		// Returns false only when the scaled page is smaller than the screen minus padding in both
		// width and height. A 500x700 page at zoom 1 on a 1080x1920 screen with padding 40 returns
		// false.
		boolean fit = false;
		Rect boundsScreen = this.getBoundsScreen();
		int padding;
		if (isWithPadding)
		{
			padding = this.paddingLimit;
		} else
		{
			padding = 0;
		}

		if (this._page.width * pZoom < boundsScreen.width() - padding
				&& this._page.height * pZoom < boundsScreen.height() - padding)
		{
			fit = false;
		} else
		{
			fit = true;
		}

		return fit;
	}

	/*
	 * Active le mode de navigation libre, ce mode permet de déplacer la page
	 * dans tous les sens y compris à l'exterieur des limites de l'écran
	 */
	public void enableModeFreeNavigation()
	{
		// Does nothing when free mode is already on. It clears the running flag without the
		// clean-up stopAnimation performs, so callers stop the animation first, then shows the
		// free-mode banner.
		if (!this._isModeFreeNavigation)
		{
			this._isModeFreeNavigation = true;
			this._isAnimationRunning = false;

			this._informationMode.setMessage(AFLocalizedStrings.getInstance()
					.getString("mode_free_navigation"));
			this._informationMode.display();
			this.invalidate();
		}
	}

	/*
	 * Désactive le mode de navigation libre, ce mode empêche le déplacement de
	 * la page à l'exterieur des limites de l'écran
	 */
	public void disableModeFreeNavigation()
	{
		if (this._isModeFreeNavigation)
		{
			// Freezes the pose and takes the page's zoom as the base zoom for guided framing. It
			// then shrinks the four bands to zero thickness at the screen edges, so
			// adjustCameraPlayer animates the mask inward from the edges to the current scene
			// framing.
			this.stopAnimation(true);

			this._isModeFreeNavigation = false;
			this._currentZoom = this._page.zoom;

			Rect boundsScreen = this.getBoundsScreen();

			this._currRectMaskTop.left = 0;
			this._currRectMaskTop.top = 0;
			this._currRectMaskTop.right = boundsScreen.width();
			this._currRectMaskTop.bottom = 0;

			this._currRectMaskBottom.left = 0;
			this._currRectMaskBottom.top = boundsScreen.height();
			this._currRectMaskBottom.right = boundsScreen.width();
			this._currRectMaskBottom.bottom = boundsScreen.height();

			this._currRectMaskLeft.left = 0;
			this._currRectMaskLeft.top = 0;
			this._currRectMaskLeft.right = 0;
			this._currRectMaskLeft.bottom = boundsScreen.height();

			this._currRectMaskRight.left = boundsScreen.width();
			this._currRectMaskRight.top = 0;
			this._currRectMaskRight.right = boundsScreen.width();
			this._currRectMaskRight.bottom = boundsScreen.height();

			this._informationMode.setMessage(AFLocalizedStrings.getInstance()
					.getString("mode_guided_navigation"));
			this._informationMode.display();

			this.adjustCameraPlayer(true);

			this.invalidate();
		}
	}

	/*
	 * Informe si le mode de navigation libre est activé
	 */
	public boolean isModeFreeNavigation()
	{
		return this._isModeFreeNavigation;
	}

	/*
	 * Informe si une animation est en cours
	 */
	public boolean isAnimationRunning()
	{
		return this._isAnimationRunning;
	}

	/*
	 * Défini la position du livre, la navigation est sensée démarrer après une
	 * définition de la position
	 */
	public void setPositionInComic(String pCurrentPageId, String pCurrentSceneId)
	{
		if (this._comicNavigation != null)
			this._comicNavigation.setPositionInComic(pCurrentPageId,
					pCurrentSceneId);
	}

	/*
	 * Obtiens l'id de la page en cours
	 */
	public String getCurrentPageID()
	{
		// Null only when no comic has been set.
		return (this._comicNavigation != null ? this._comicNavigation
				.getCurrentPage().getPageID() : null);
	}

	/*
	 * Obtiens l'id de la scène en cours
	 */
	public String getCurrentSceneID()
	{
		return (this._comicNavigation != null ? this._comicNavigation
				.getCurrentScene().getSceneID() : null);
	}

	/*
	 * Obtiens la position X en mode de navigation libre
	 */
	public float getXInFreeNavigation()
	{
		// Returns -1 outside free mode.
		if (this.isModeFreeNavigation())
			return this._page.x;

		return -1;
	}

	/*
	 * Obtiens la position Y en mode de navigation libre
	 */
	public float getYInFreeNavigation()
	{
		if (this.isModeFreeNavigation())
			return this._page.y;

		return -1;
	}

	/*
	 * Obtiens la valeur du zoom en mode de navigation libre
	 */
	public float getZoomInFreeNavigation()
	{
		// Total zoom is the base zoom times the pinch zoom, the same product addZoom compares with
		// ZOOM_MAX.
		if (this.isModeFreeNavigation())
			return this._page.zoom * this._page.getZoomInFreeMode();

		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);

		Log.e("PlayerView", "WindowFocus:" + this.hasWindowFocus());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Runs on each size change, for example a rotation. It re-centres the banners and the
		// guided spinner for the new size.
		this._playerGesture.initializeClickZones();
		this._informationMode.setPosition(w / 2, 30);
		this._waitSprite.setPosition(w / 2, 30);

		int selectedLeft = (w - _loadingGuidedNav.getMeasuredWidth()) / 2;
		int selectedTop = (h - _loadingGuidedNav.getMeasuredHeight()) / 2;

		_loadingGuidedNav.layout(selectedLeft, selectedTop, selectedLeft
				+ _loadingGuidedNav.getMeasuredWidth(), selectedTop
				+ _loadingGuidedNav.getMeasuredHeight());

		super.onSizeChanged(w, h, oldw, oldh);

		// Once the first page is shown, guided mode re-frames the scene at once without animation.
		// Free mode shifts the page by half the size change and snaps it inside the new bounds: a
		// width going from 1080 to 1920 adds 420 to x.
		if (!this.firstDraw)
		{

			if (!this.isModeFreeNavigation())
			{
				Log.e("adjustCameraPlayer", "adjustCameraPlayeradjustCameraPlayeradjustCameraPlayer");
				this.adjustCameraPlayer(false);
			} else
			{
				this._endPageAnimation.x += (w - oldw) / 2;
				this._endPageAnimation.y += (h - oldh) / 2;

				this.limitPagePosition(this._endPageAnimation.x,
						this._endPageAnimation.y, this._endPageAnimation.zoom,
						0, 0, false);
			}

			this.invalidate();
		}
	}

	/*
	 * Lance ou relance l'animation
	 */
	public void startAnimation(String pTag)
	{
		// Lowers page drawing quality for the duration of the animation; stopAnimation restores
		// it. Also records the start time that onDraw subtracts from the clock.
		if (this._page != null)
			this._page.disableQuality();

		this._startTime = System.currentTimeMillis();
		this._isAnimationRunning = true;
		this._animationTag = pTag;

		if (this._animationTag == ANIMATION_TAG_BACKPAGE)
		{
			// Back slide: the spinner strip sits 10 px from the left edge, where the incoming page
			// enters. Forward slide: the strip ends 10 px before the right edge. A guided fade-out
			// shows the centred spinner instead.
			this._loading.layout(10, 0,
					this._loading.getMeasuredWidth() + 10, getBoundsScreen().height());
			this._loading.setVisibility(VISIBLE);
		} else if (this._animationTag == ANIMATION_TAG_FORWARDPAGE)
		{
			int selectedLeft = getBoundsScreen().width()
					- this._loading.getMeasuredWidth() - 10;
			this._loading.layout(selectedLeft, 0, selectedLeft
					+ this._loading.getMeasuredWidth(),
					getBoundsScreen().height());

			this._loading.setVisibility(VISIBLE);
		} else if (this._animationTag == ANIMATION_TAG_CHANGEPAGEFADEOUT)
		{
			int selectedLeft = (getBoundsScreen().width() - _loadingGuidedNav
					.getMeasuredWidth()) / 2;
			int selectedTop = (getBoundsScreen().height() - _loadingGuidedNav
					.getMeasuredHeight()) / 2;

			_loadingGuidedNav.layout(selectedLeft, selectedTop, selectedLeft
					+ _loadingGuidedNav.getMeasuredWidth(), selectedTop
					+ _loadingGuidedNav.getMeasuredHeight());

			_loadingGuidedNav.setVisibility(VISIBLE);
		}
	}

	/*
	 * Arrete l'animation et enregistre les dernières valeurs si currentValuesKept=true
	 */
	public void stopAnimation(boolean currentValuesKept)
	{
		// Does nothing unless an animation is running. With currentValuesKept true, the page's
		// live pose and the current bands become the end state, which interrupts the animation
		// where it is; with false the planned end is kept and the page jumps to it. Afterwards
		// start, current and end are equal, each band has its own Rect copy, and transition and
		// duration are back at their defaults.
		if (this._isAnimationRunning)
		{
			if (this._page != null)
				this._page.enableQuality();

			if (currentValuesKept)
			{
				this._endPageAnimation.x = this._page.x;
				this._endPageAnimation.y = this._page.y;
				this._endPageAnimation.zoom = this._page.zoom;

				this._endRectMaskLeft = new Rect(this._currRectMaskLeft);
				this._endRectMaskTop = new Rect(this._currRectMaskTop);
				this._endRectMaskRight = new Rect(this._currRectMaskRight);
				this._endRectMaskBottom = new Rect(this._currRectMaskBottom);
			}

			this._currPageAnimation.x = this._startPageAnimation.x = this._endPageAnimation.x;
			this._currPageAnimation.y = this._startPageAnimation.y = this._endPageAnimation.y;
			this._currPageAnimation.zoom = this._startPageAnimation.zoom = this._endPageAnimation.zoom;

			this._startRectMaskLeft = new Rect(this._endRectMaskLeft);
			this._startRectMaskTop = new Rect(this._endRectMaskTop);
			this._startRectMaskRight = new Rect(this._endRectMaskRight);
			this._startRectMaskBottom = new Rect(this._endRectMaskBottom);

			this._currRectMaskLeft = new Rect(this._endRectMaskLeft);
			this._currRectMaskTop = new Rect(this._endRectMaskTop);
			this._currRectMaskRight = new Rect(this._endRectMaskRight);
			this._currRectMaskBottom = new Rect(this._endRectMaskBottom);

			this._isAnimationRunning = false;
			this._transition = 4;
			this._duration = 750;

			if (this._page != null)
			{
				this._page.x = this._endPageAnimation.x;
				this._page.y = this._endPageAnimation.y;
				this._page.zoom = this._endPageAnimation.zoom;
			}

			// Slide animations hide the side spinner, but their tags stay as they are.
			if (this._animationTag == ANIMATION_TAG_BACKPAGE)
			{
				this._loading.setVisibility(GONE);
			} else if (this._animationTag == ANIMATION_TAG_FORWARDPAGE)
			{
				this._loading.setVisibility(GONE);
			}

			// The tags of finished incoming-page animations are renamed, so isGestureAllowed
			// allows gestures again and onDraw does not start another load. The outgoing tags
			// BACKPAGE, FORWARDPAGE and CHANGEPAGEFADEOUT are left unchanged, because onDraw
			// relies on them to load the next page.
			if (this._animationTag == ANIMATION_TAG_CHANGEPAGE)
			{
				this._animationTag = ANIMATION_TAG_ENDCHANGEPAGE;
			}
			if (this._animationTag == ANIMATION_TAG_CHANGEPAGEFADEIN)
			{
				this._animationTag = ANIMATION_TAG_CHANGEPAGEFADEEND;

				_loadingGuidedNav.setVisibility(GONE);
			}
			if (this._animationTag == ANIMATION_TAG_LOADING_FREENAVIGATION)
			{
				_loadingGuidedNav.setVisibility(GONE);
			}
			// display() is called again on each shot border once a camera move ends.
			if (this._animationTag == ANIMATION_TAG_MOVE)
			{
				for (AFShotBorderSprite shot : _shotsDrawing)
				{
					shot.display();
				}
			}

			Log.i("PlayerView Animation", this._numberOfFrames
					+ " frames has been displayed");
		}
	}

	/*
	 * Défini le type de transition de l'animation
	 */
	public void setTransition(int pTransition)
	{
		// Stops any animation at its planned end first, so the new easing applies only from the
		// next animation.
		this.stopAnimation(false);
		this._transition = pTransition;
		this.invalidate();
	}

	/*
	 * Défini la durée de l'animation
	 */
	public void setDuration(int pDuration)
	{
		// The value is clamped to 100–5000 ms, so 50 becomes 100 and 8000 becomes 5000. It lasts
		// for the next animation only, because stopAnimation sets 750 ms again when that animation
		// ends.
		this.stopAnimation(false);
		if (pDuration < 100)
			pDuration = 100;

		this._duration = (pDuration > 5000 ? 5000 : pDuration);
		this.invalidate();
	}

	/*
	 * Met à jour les données de l'animation
	 */
	protected void updateAnimation(long pDeltaTime)
	{
		// The fade-out takes a fixed 375 ms whatever _duration is. Alpha is 255 minus an easing
		// value computed from 0 toward 255, and p is about 0.5 at 187 ms. After 375 ms alpha is
		// forced to 0 and the animation stopped, which leaves the tag for onDraw to start the page
		// load.
		if (this._animationTag == ANIMATION_TAG_CHANGEPAGEFADEOUT)
		{
			if (pDeltaTime <= 375)
			{
				float p = pDeltaTime / 375.0f;

				float a = 255;

				a = BDTransitionEasing.getEquationResultforCode(
						this._transition, p, 0, 255, 1);

				this._page.setAlpha((int) (255 - a));
			} else
			{
				this._page.setAlpha(0);
				this.stopAnimation(false);
			}
		}
		// This is a separate if, so during a fade-out the position branch below also runs. When
		// the fade-out comes from animationChangePage its start and end poses are equal, so the
		// page does not move.
		if (this._animationTag == ANIMATION_TAG_CHANGEPAGEFADEIN)
		{
			// The fade-in mirrors the fade-out over the same fixed 375 ms, raising alpha from 0 to
			// 255; stopAnimation then renames the tag to CHANGEPAGEFADEEND.
			if (pDeltaTime <= 375)
			{
				float p = pDeltaTime / 375.0f;
				float a = 255;

				a = BDTransitionEasing.getEquationResultforCode(
						this._transition, p, 0, 255, 1);

				this._page.setAlpha((int) a);

			} else
			{
				this._page.setAlpha(255);
				this.stopAnimation(false);
			}

		} else if (pDeltaTime <= this._duration)
		{

			// p runs from 0 to 1 over _duration; 375 ms into a 750 ms animation, p is 0.5. Each
			// value is eased from its start by (end − start), so at p = 1 it reaches the end
			// value.
			float p = (float) pDeltaTime / this._duration;
			float x = BDTransitionEasing.getEquationResultforCode(
					this._transition, p, this._startPageAnimation.x,
					this._endPageAnimation.x - this._startPageAnimation.x, 1);
			float y = BDTransitionEasing.getEquationResultforCode(
					this._transition, p, this._startPageAnimation.y,
					this._endPageAnimation.y - this._startPageAnimation.y, 1);
			float zoom = BDTransitionEasing.getEquationResultforCode(
					this._transition, p, this._startPageAnimation.zoom,
					this._endPageAnimation.zoom - this._startPageAnimation.zoom,
					1);

			this._currPageAnimation.x = x;
			this._currPageAnimation.y = y;
			this._currPageAnimation.zoom = zoom;

			this._page.x = this._currPageAnimation.x;
			this._page.y = this._currPageAnimation.y;
			this._page.zoom = this._currPageAnimation.zoom;

			// Only the inner edges of the four bands are eased. The left and right bands take
			// their vertical span from the eased bottom of the top band and top of the bottom
			// band, so the bands stay joined around the framed zone.
			if (this._isDisplayMask)
			{
				float rmlr = BDTransitionEasing.getEquationResultforCode(
						this._transition, p, this._startRectMaskLeft.right,
						this._endRectMaskLeft.right - this._startRectMaskLeft.right, 1);
				float rmtb = BDTransitionEasing.getEquationResultforCode(
						this._transition, p, this._startRectMaskTop.bottom,
						this._endRectMaskTop.bottom - this._startRectMaskTop.bottom, 1);
				float rmrl = BDTransitionEasing.getEquationResultforCode(
						this._transition, p, this._startRectMaskRight.left,
						this._endRectMaskRight.left - this._startRectMaskRight.left, 1);
				float rmbt = BDTransitionEasing.getEquationResultforCode(
						this._transition, p, this._startRectMaskBottom.top,
						this._endRectMaskBottom.top - this._startRectMaskBottom.top, 1);

				this._currRectMaskLeft.right = Math.round(rmlr);
				this._currRectMaskTop.bottom = Math.round(rmtb);
				this._currRectMaskRight.left = Math.round(rmrl);
				this._currRectMaskBottom.top = Math.round(rmbt);

				this._currRectMaskLeft.top = Math.round(rmtb);
				this._currRectMaskRight.top = Math.round(rmtb);
				this._currRectMaskLeft.bottom = Math.round(rmbt);
				this._currRectMaskRight.bottom = Math.round(rmbt);
			}
		} else
		{
			this.stopAnimation(false);
		}
	}

	/*
	 * Met à jour la position de la page
	 */
	protected void updatePagePosition()
	{
		// Runs on every frame without an animation. It pins the page and all animation states to
		// the end pose, so direct writes to _endPageAnimation, as in addMove and addZoom, appear
		// on the next draw.
		this._page.x = this._endPageAnimation.x;
		this._page.y = this._endPageAnimation.y;
		this._page.zoom = this._endPageAnimation.zoom;

		this._currPageAnimation.x = this._startPageAnimation.x = this._endPageAnimation.x;
		this._currPageAnimation.y = this._startPageAnimation.y = this._endPageAnimation.y;
		this._currPageAnimation.zoom = this._startPageAnimation.zoom = this._endPageAnimation.zoom;

		if (this._isDisplayMask)
		{
			this._currRectMaskLeft.right = this._startRectMaskLeft.right = this._endRectMaskLeft.right;
			this._currRectMaskTop.bottom = this._startRectMaskTop.bottom = this._endRectMaskTop.bottom;
			this._currRectMaskRight.left = this._startRectMaskRight.left = this._endRectMaskRight.left;
			this._currRectMaskBottom.top = this._startRectMaskBottom.top = this._endRectMaskBottom.top;

			this._currRectMaskLeft.top = this._startRectMaskLeft.top = this._endRectMaskLeft.top;
			this._currRectMaskRight.top = this._startRectMaskRight.top = this._endRectMaskRight.top;
			this._currRectMaskLeft.bottom = this._startRectMaskLeft.bottom = this._endRectMaskLeft.bottom;
			this._currRectMaskRight.bottom = this._startRectMaskRight.bottom = this._endRectMaskRight.bottom;
		}
	}

	/*
	 * Image de chargement des données de page
	 */
	private AFWaitSprite _waitSprite;

	/*
	 * Dessine la vue
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Each frame advances or settles the pose and draws the page. It then draws either the
		// guided mask with shot borders or the free-mode page-turn arrows, and finally the mode
		// banner. It invalidates itself while an animation or a sprite's timed display needs more
		// frames, and when an outgoing page animation has finished with no load pending, it starts
		// loading the next page.
		super.onDraw(canvas);

		if (this._page != null && !firstDraw)
		{
			boolean timeRemaining = false;

			if (this._isAnimationRunning)
			{
				long deltaTimeAnimation = System.currentTimeMillis()
						- this._startTime;
				this.updateAnimation(deltaTimeAnimation);
			} else
			{
				this.updatePagePosition();
			}

			this._page.draw(canvas);

			if (!this._isModeFreeNavigation)
			{
				if (this._isDisplayMask)
				{
					canvas.drawRect(this._currRectMaskTop, this._maskPaint);
					canvas.drawRect(this._currRectMaskBottom, this._maskPaint);
					canvas.drawRect(this._currRectMaskLeft, this._maskPaint);
					canvas.drawRect(this._currRectMaskRight, this._maskPaint);

					// Shot borders are drawn only while shot navigation is on and no shot is
					// selected yet, that is, while the scene is framed and its shots are offered.
					if (this._comicNavigation.isShotNavigation()
							&& this._comicNavigation.getCurrentShot() == null)
					{

						for (AFShotBorderSprite shot : _shotsDrawing)
						{
							boolean isRemainingTime = shot.draw(canvas);
							if (isRemainingTime)
							{

								timeRemaining = true;
							}

						}
					}
				}
			} else
			{
				if (isBackOnePage)
				{
					canvas.drawBitmap(this._leftArrow, 5, (getBoundsScreen()
							.height() - _leftArrow.getHeight()) / 2, null);

				}
				if (isForwarOnePage)
				{
					canvas.drawBitmap(this._rightArrow, getBoundsScreen()
							.width() - _rightArrow.getWidth() - 5, (getBoundsScreen()
							.height() - _rightArrow.getHeight()) / 2, null);

				}
			}

			boolean isTimeRemaining = this._informationMode.draw(canvas);

			if (isTimeRemaining)
			{
				timeRemaining = true;
			}

			this._numberOfFrames++;
			if (this._isAnimationRunning || timeRemaining)
			{
				this.invalidate();
			} else if (this._animationTag == ANIMATION_TAG_FORWARDPAGE
					|| this._animationTag == ANIMATION_TAG_BACKPAGE
					|| this._animationTag == ANIMATION_TAG_CHANGEPAGEFADEOUT)
			{
				// _isPageLoading stops later frames from starting a second load while the decode
				// is still running.
				if (!this._isPageLoading)
				{
					this.loadPage(true);
				}
			}
		}

		// Until the first page has loaded, only the wait sprite is drawn, and it keeps requesting
		// frames while its display time lasts.
		if (firstDraw)
		{
			boolean timeRemaining = this._waitSprite.draw(canvas);
			if (timeRemaining)
				this.invalidate();
		}
	}

	/*
	 * Charge Une Page
	 */

	private AFOnLoadPageListener onLoadPageListener;

	public boolean isReleasedMemoryPage()
	{
		// True when there is no page sprite, no bitmap, or a recycled bitmap.
		return (_page == null || _page.getBitmap() == null || _page.getBitmap()
				.isRecycled());
	}

	/**
	 * Reloads a released page once the player is ready. Free mode saves the current pose so
	 * pageLoadedWithSuccess puts the page back exactly. Guided mode hides the mask and sets the
	 * fade-out tag without starting an animation; onDraw then takes it for a finished outgoing
	 * animation and calls loadPage.
	 */
	public void loadPageIfReleased()
	{
		if (isPlayerReady() && this.isReleasedMemoryPage())
		{
			stopAnimation(true);

			if (isModeFreeNavigation())
			{
				this._startPagePosition = new PageAnimation(
						getXInFreeNavigation(), getYInFreeNavigation(),
						getZoomInFreeNavigation());
				this._animationTag = ANIMATION_TAG_LOADING_FREENAVIGATION;
				loadPage(true);
			} else
			{
				this._isDisplayMask = false;
				this._animationTag = ANIMATION_TAG_CHANGEPAGEFADEOUT;
				invalidate();
			}

		}
	}

	/**
	 * Sets _isPageLoading before anything else so onDraw cannot start a second load. It recycles
	 * the old bitmap and requests garbage collection before decoding. The old sprite object stays
	 * in _page until onPostExecute replaces it.
	 */
	public void loadPage(boolean pReplacePage)
	{
		/* On bloque les appels */
		this._isPageLoading = true;
		this.stopAnimation(false);

		AFPlayerUtils.logHeap(this.getClass());

		if (this._page != null)
			this._page.recycleBitmap();

		System.gc();

		AFPlayerUtils.logHeap(this.getClass());

		Log.e("PlayerView", _dirPathComic
				+ this._comicNavigation.getCurrentPageReference().getFileName());
		Log.e("PlayerView", "USER:" + AFGlobalConstantsPlayer.userID);

		// AsyncTask.execute is called here on the UI thread, and onPostExecute runs back on it.
		new LoadPageThread(pReplacePage).execute();
	}

	@Override
	public void pageLoadedWithSuccess(boolean pReplacePage)
	{
		// Hides the centred spinner, then places the new page: a pose saved by startFreeNavigation
		// or loadPageIfReleased is used first, otherwise calculateBeginPagePosition frames the
		// page. The first successful load clears firstDraw, which allows gestures and normal
		// drawing, and marks the player started, so navigation events are handled from then on.
		this._loadingGuidedNav.setVisibility(GONE);

		if (pReplacePage == true)
		{
			if (this._startPagePosition != null)
			{

				Log.e("PlayerMainFrame", "_startPagePosition.x + ");
				this._endPageAnimation.x = this._startPagePosition.x;
				this._endPageAnimation.y = this._startPagePosition.y;
				this._endPageAnimation.zoom = this._startPagePosition.zoom;

				this._startPagePosition = null;
			} else
			{
				Log.e("PlayerMainFrame", "calculateBeginPagePosition()");

				this.calculateBeginPagePosition();

			}
		}

		/* On réactive l'appel */
		this._isPageLoading = false;

		if (this.firstDraw)
		{
			this.firstDraw = false;
			this._isPlayerStarted = true;
		}

		this.invalidate();

		AFPlayerUtils.logHeap(this.getClass());
	}

	@Override
	public void pageLoadedWithError(int pStatus)
	{
		/* On réactive l'appel */
		this._isPageLoading = false;

		// Out of memory shows a blocking dialog. Any other failure moves the navigation one page
		// further in the current reading direction. A missing file leaves the status at
		// DECODE_INIT, and a decode that returns null without throwing reports DECODE_SUCCESS;
		// both reach this branch.
		if (pStatus == LoadPageThread.DECODE_OUT_OF_MEMORY)
		{
			this.showOutOfMemoryDialog();
		} else
		{
			if (this._comicNavigation.getDirectionReading() == AFComicNavigationModel.DirectionReading.Back)
				this._comicNavigation.backOnePage();
			if (this._comicNavigation.getDirectionReading() == AFComicNavigationModel.DirectionReading.Forward)
				this._comicNavigation.forwardOnePage();
		}
	}

	/**
	 * The dialog cannot be cancelled. OK closes it and finishes the hosting Activity, so this
	 * view's context must be an Activity.
	 */
	private void showOutOfMemoryDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AFPlayerView.this.getContext());
		builder.setTitle(AFLocalizedStrings.getInstance().getString(
				"dialog_error_title"));
		builder.setMessage(AFLocalizedStrings.getInstance().getString(
				"error_messages_outofmemory"));
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
				((Activity) AFPlayerView.this.getContext()).finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Guided mode: restores the saved mask flag, frames the scene without animation, puts the page
	 * straight at that pose and fades it in. Free mode: keeps the previous page's zoom and starts
	 * the page just off-screen on the side it enters from, left after a back slide and right
	 * otherwise. It is centred vertically when shorter than the screen, then the end pose is
	 * snapped inside the screen and the page slides in.
	 */
	public void calculateBeginPagePosition()
	{

		if (!this.isModeFreeNavigation())
		{
			this._isDisplayMask = _isDisplayMaskLast;

			this.adjustCameraPlayer(false);

			this._page.x = this._endPageAnimation.x;
			this._page.y = this._endPageAnimation.y;
			this._page.zoom = this._endPageAnimation.zoom;

			this._currPageAnimation.x = this._startPageAnimation.x = this._endPageAnimation.x;
			this._currPageAnimation.y = this._startPageAnimation.y = this._endPageAnimation.y;
			this._currPageAnimation.zoom = this._startPageAnimation.zoom = this._endPageAnimation.zoom;

			this.startAnimation(ANIMATION_TAG_CHANGEPAGEFADEIN);
		} else
		{
			Rect boundsScreen = this.getBoundsScreen();

			this._page.zoom = this._currentZoom;

			if (this._animationTag == ANIMATION_TAG_BACKPAGE)
			{
				// A page 800 px wide at zoom 1.5 starts at x −1200 after a back slide, or at
				// screen width + 1200 otherwise.
				this._page.x = 0 - this._page.width * this._currentZoom;
			} else
			{
				this._page.x = boundsScreen.width() + this._page.width
						* this._currentZoom;
			}
			if (this._page.height * this._currentZoom >= boundsScreen.height())
			{
				this._page.y = 0;
			} else
			{
				this._page.y = (boundsScreen.height() - this._page.height
						* this._currentZoom) / 2;
			}

			this._startPageAnimation.x = this._page.x;
			this._startPageAnimation.y = this._page.y;
			this._startPageAnimation.zoom = this._page.zoom;

			// End x 0 is a first guess. limitPagePosition then centres a narrow page, while a wide
			// page stays left-aligned at 0; it also sets the animation start to the off-screen
			// pose.
			this._endPageAnimation.x = 0;

			this._endPageAnimation.y = this._page.y;
			this._endPageAnimation.zoom = this._currentZoom;

			this.limitPagePosition(this._startPageAnimation.x,
					this._startPageAnimation.y, this._startPageAnimation.zoom,
					0, 0, false);

			this.startAnimation(ANIMATION_TAG_CHANGEPAGE);
		}
	}

	/*
	 * Calcul la postion de la caméra en fonction du zoom et de la position de
	 * la page
	 */
	public void adjustCameraPlayer(boolean isAnimation)
	{

		// Computes the guided camera: a zoom and page offset that frame the current shot or scene.
		// The framing grows to include following neighbours, or preceding ones when reading
		// backwards, while the union still fits the screen. It sets the end pose and builds the
		// mask around the framed zone, then either animates there or shows the shot borders at
		// once.
		float resultZoom = this._currentZoom;
		Point offset = null;

		if (this._comicNavigation.isShotNavigation()
				&& this._comicNavigation.getCurrentShot() != null)
		{
			// Premier zone de shot de la navigation
			Rect reelBoundsShot = AFCameraUtil.getReelBoundsShot(
					this._comicNavigation.getCurrentShot(),
					this._comicNavigation.getCurrentScene(),
					this._comicNavigation.getCurrentPage(), resultZoom);

			mergeBoundsShot = new Rect(reelBoundsShot);
			// The landmark starts at the current shot and moves to each shot merged in, so every
			// loop pass looks at the neighbour beyond the framing.
			this._comicNavigation.setLandmarkShot(this._comicNavigation
					.getCurrentShot());

			// Si la zone du shot photographiée est inférieur à la zone de
			// lecteur, recherche si les shots suivants peuvent être englobés
			// sur la zone si
			if (reelBoundsShot.width() <= getBoundsScreen().width()
					&& reelBoundsShot.height() <= getBoundsScreen().height())
			{

				boolean continueSearch = true;

				while (continueSearch)
				{
					AveShot next = this._comicNavigation.getCurrentScene()
							.getNextShot(
									this._comicNavigation.getLandmarkShot()
											.getShotID());
					AveShot previous = this._comicNavigation.getCurrentScene()
							.getPreviousShot(
									this._comicNavigation.getLandmarkShot()
											.getShotID());

					// Merging follows the reading direction and stops at the first neighbour whose
					// union would be larger than the screen in either dimension. On a 1080x1920
					// screen a union of 1000x700 is accepted, but one 1200 px wide ends the
					// search.
					if (next != null
							&& this._comicNavigation.getDirectionReading() == AFComicNavigationModel.DirectionReading.Forward
							|| previous != null
							&& this._comicNavigation.getDirectionReading() == AFComicNavigationModel.DirectionReading.Back)
					{
						AveShot nextMerge = this._comicNavigation
								.getDirectionReading() == AFComicNavigationModel.DirectionReading.Forward ? next
								: previous;
						Rect rect = AFCameraUtil.getReelBoundsShot(nextMerge,
								this._comicNavigation.getCurrentScene(),
								this._comicNavigation.getCurrentPage(),
								resultZoom);
						Rect tempMergeBounds = new Rect(mergeBoundsShot);
						tempMergeBounds.union(rect);

						if (tempMergeBounds.width() <= getBoundsScreen()
								.width()
								&& tempMergeBounds.height() <= getBoundsScreen()
										.height())
						{
							mergeBoundsShot = new Rect(tempMergeBounds);
							this._comicNavigation.setLandmarkShot(nextMerge);
						} else
						{
							continueSearch = false;
						}
					} else
					{
						continueSearch = false;
					}
				}
			} else
			{
				// On determine le zoom pour que la zone totale du shot soit
				// visible
				resultZoom = AFCameraUtil
						.determineZoomBoundsShotInScreen(this._comicNavigation
								.getCurrentShot(),
								this._comicNavigation.getCurrentScene(),
								this._comicNavigation.getCurrentPage(),
								this.getBoundsScreen(), this._currentZoom);
				// A shot larger than the screen is measured again at the zoom that fits it, and no
				// neighbours are merged.
				reelBoundsShot = AFCameraUtil.getReelBoundsShot(
						this._comicNavigation.getCurrentShot(),
						this._comicNavigation.getCurrentScene(),
						this._comicNavigation.getCurrentPage(), resultZoom);
				mergeBoundsShot = new Rect(reelBoundsShot);
			}

		} else
		{
			// Première zone de scène de la navigation
			Rect reelBoundsScene = AFCameraUtil.getReelBoundsScene(
					this._comicNavigation.getCurrentScene(),
					this._comicNavigation.getCurrentPage(), resultZoom);
			// Scene framing turns shot navigation off and clears the shot borders; they are built
			// again below only for a large scene.
			mergeBoundsScene = new Rect(reelBoundsScene);
			this._comicNavigation.setLandmarkScene(this._comicNavigation
					.getCurrentScene());
			this._comicNavigation.setShotNavigation(false);
			this._shotsDrawing.clear();

			// Si la zone de scène est plus petite que la zone de lecteur,
			// tentative de fusion avec les zones de scène voisines
			if (reelBoundsScene.width() <= getBoundsScreen().width()
					&& reelBoundsScene.height() <= getBoundsScreen().height())
			{

				boolean continueSearch = true;

				while (continueSearch)
				{
					AveScene next = this._comicNavigation.getCurrentPage()
							.getNextScene(
									this._comicNavigation.getLandmarkScene()
											.getSceneID());
					AveScene previous = this._comicNavigation.getCurrentPage()
							.getPreviousScene(
									this._comicNavigation.getLandmarkScene()
											.getSceneID());

					if (next != null
							&& this._comicNavigation.getDirectionReading() == AFComicNavigationModel.DirectionReading.Forward
							|| previous != null
							&& this._comicNavigation.getDirectionReading() == AFComicNavigationModel.DirectionReading.Back)
					{
						AveScene nextMerge = this._comicNavigation
								.getDirectionReading() == AFComicNavigationModel.DirectionReading.Forward ? next
								: previous;
						Rect rect = AFCameraUtil.getReelBoundsScene(nextMerge,
								this._comicNavigation.getCurrentPage(),
								resultZoom);
						Rect tempMergeBounds = new Rect(mergeBoundsScene);
						tempMergeBounds.union(rect);

						if (tempMergeBounds.width() <= getBoundsScreen()
								.width()
								&& tempMergeBounds.height() <= getBoundsScreen()
										.height())
						{
							mergeBoundsScene = new Rect(tempMergeBounds);
							this._comicNavigation.setLandmarkScene(nextMerge);
						} else
						{
							continueSearch = false;
						}
					} else
					{
						continueSearch = false;
					}
				}
			} else
			{
				// on force le zoom si la scene est trop grande
				resultZoom = AFCameraUtil
						.determineZoomBoundsSceneInScreen(
								this._comicNavigation.getCurrentScene(),
								this._comicNavigation.getCurrentPage(),
								this.getBoundsScreen(), this._currentZoom);
				reelBoundsScene = AFCameraUtil.getReelBoundsScene(
						this._comicNavigation.getCurrentScene(),
						this._comicNavigation.getCurrentPage(), resultZoom);
				mergeBoundsScene = new Rect(reelBoundsScene);

				/*
				 * Ajout des shot de la scene si la zone de la scene est tres
				 * grande et que le zoom est trop réduit
				 */
				if (resultZoom < this._currentZoom - this._currentZoom * 1f / 4f)
				{

					// Runs when fitting the scene needed a zoom below three quarters of the
					// current zoom, for example 0.7 against 1.0. Each shot whose bounds differ
					// from (0, 0, 1, 1) and that needs more than 0.25 more zoom than the scene
					// gets a border sprite, and shot navigation is switched on.
					Rect boundsPage = new Rect(0, 0, (int) this._page.width,
							(int) this._page.height);
					Point start = AFCameraUtil.centerCameraPlayer(
							mergeBoundsScene, this.getBoundsScreen(),
							boundsPage, resultZoom);

					for (AveShot shot : this._comicNavigation.getCurrentScene()
							.getShots())
					{
						Rect union = AFCameraUtil.getReelBoundsShot(shot,
								this._comicNavigation.getCurrentScene(),
								this._comicNavigation.getCurrentPage(),
								resultZoom);
						// Shot rects are shifted by the camera start, so the borders are drawn in
						// screen coordinates.
						union.left -= start.x;
						union.top -= start.y;
						union.right -= start.x;
						union.bottom -= start.y;

						double zoomShot = AFCameraUtil
								.determineZoomBoundsShotInScreen(
										shot,
										this._comicNavigation.getCurrentScene(),
										this._comicNavigation.getCurrentPage(),
										this.getBoundsScreen(),
										this._currentZoom);

						if (shot.getShotBounds().left != 0.0
								|| shot.getShotBounds().top != 0.0
								|| shot.getShotBounds().right != 1.0
								|| shot.getShotBounds().bottom != 1.0)
							if (zoomShot - resultZoom > 0.25)
							{
								this._comicNavigation.setShotNavigation(true);
								_shotsDrawing.add(new AFShotBorderSprite(union));
							}
					}
				}
			}
		}

		// centerCameraPlayer2 centres a shot framing using the last scene framing and zoom. offset
		// is the page pixel under the camera's top-left, so the page corner goes to −offset and
		// the framed rect minus offset is its position on screen.
		if (this._comicNavigation.isShotNavigation()
				&& this._comicNavigation.getCurrentShot() != null)
		{
			Rect boundsPage = new Rect(0, 0, (int) this._page.width,
					(int) this._page.height);
			offset = AFCameraUtil.centerCameraPlayer2(mergeBoundsShot,
					_lastMergeBoundsScene, this.getBoundsScreen(), boundsPage,
					resultZoom, lastCurrentZoom);

			currentMergeBoundsShot = new Rect(mergeBoundsShot);
			currentMergeBoundsShot.left -= offset.x;
			currentMergeBoundsShot.top -= offset.y;
			currentMergeBoundsShot.right -= offset.x;
			currentMergeBoundsShot.bottom -= offset.y;

			currentMergeBoundsScene = AFCameraUtil.getReelBoundsScene(
					this._comicNavigation.getCurrentScene(),
					this._comicNavigation.getCurrentPage(), resultZoom);
			currentMergeBoundsScene.left -= offset.x;
			currentMergeBoundsScene.top -= offset.y;
			currentMergeBoundsScene.right -= offset.x;
			currentMergeBoundsScene.bottom -= offset.y;
			// The mask surrounds the whole current scene even while a shot is framed.
			this.generateMask(currentMergeBoundsScene);

		} else
		{
			Rect boundsPage = new Rect(0, 0, (int) this._page.width,
					(int) this._page.height);
			// Scene framing is centred by centerCameraPlayer. The framing and zoom are recorded
			// below for later shot framing.
			offset = AFCameraUtil.centerCameraPlayer(mergeBoundsScene,
					this.getBoundsScreen(), boundsPage, resultZoom);

			this._lastMergeBoundsScene = new Rect(mergeBoundsScene);

			this.currentMergeBoundsScene = new Rect(mergeBoundsScene);
			this.currentMergeBoundsScene.left -= offset.x;
			this.currentMergeBoundsScene.top -= offset.y;
			this.currentMergeBoundsScene.right -= offset.x;
			this.currentMergeBoundsScene.bottom -= offset.y;
			this.generateMask(this.currentMergeBoundsScene);

			lastCurrentZoom = resultZoom;
		}

		this._endPageAnimation.x = -offset.x;
		this._endPageAnimation.y = -offset.y;
		this._endPageAnimation.zoom = resultZoom;

		// An animated move starts from the live page pose and uses easing code 9. Otherwise the
		// caller applies the end pose directly, and the shot borders are shown at once.
		if (isAnimation)
		{
			this._startPageAnimation.x = this._page.x;
			this._startPageAnimation.y = this._page.y;
			this._startPageAnimation.zoom = this._page.zoom;
			this._transition = 9;
			this.startAnimation(AFPlayerView.ANIMATION_TAG_MOVE);
		} else
		{
			for (AFShotBorderSprite shot : _shotsDrawing)
			{
				shot.display();
			}
		}
	}

	/*
	 * Lors d'un changement d'animation courante, la camera est redessine
	 */
	private void generateMask(Rect currentBoundsZone)
	{
		// Takes the current bands as the animation start, writes the target bands into the end
		// rects and copies them into the current rects. Callers that animate rely on the start
		// copies made here. A zone from (100,200) to (900,1000) on 1080x1920 gives a top band 200
		// high, a bottom band from 1000 to 1920, a left band from 0 to 100 and a right band from
		// 900 to 1080.
		this._startRectMaskTop = new Rect(this._currRectMaskTop);
		this._startRectMaskBottom = new Rect(this._currRectMaskBottom);
		this._startRectMaskLeft = new Rect(this._currRectMaskLeft);
		this._startRectMaskRight = new Rect(this._currRectMaskRight);

		Rect boundsScreen = this.getBoundsScreen();

		this._endRectMaskTop.left = 0;
		this._endRectMaskTop.top = 0;
		this._endRectMaskTop.right = boundsScreen.width();
		this._endRectMaskTop.bottom = currentBoundsZone.top;

		this._endRectMaskBottom.left = 0;
		this._endRectMaskBottom.top = currentBoundsZone.bottom;
		this._endRectMaskBottom.right = boundsScreen.width();
		this._endRectMaskBottom.bottom = boundsScreen.height();

		this._endRectMaskLeft.left = 0;
		this._endRectMaskLeft.top = currentBoundsZone.top;
		this._endRectMaskLeft.right = currentBoundsZone.left;
		this._endRectMaskLeft.bottom = currentBoundsZone.bottom;

		this._endRectMaskRight.left = currentBoundsZone.right;
		this._endRectMaskRight.top = currentBoundsZone.top;
		this._endRectMaskRight.right = boundsScreen.width();
		this._endRectMaskRight.bottom = currentBoundsZone.bottom;

		this._currRectMaskTop = new Rect(this._endRectMaskTop);
		this._currRectMaskBottom = new Rect(this._endRectMaskBottom);
		this._currRectMaskLeft = new Rect(this._endRectMaskLeft);
		this._currRectMaskRight = new Rect(this._endRectMaskRight);
	}

	/*
	 * Informe les bords de l'écran
	 */
	public Rect getBoundsScreen()
	{
		// Returns a new Rect with the view's position in its parent, so left and top are non-zero
		// when the view is offset. Callers size things with its width() and height().
		return new Rect(this.getLeft(), this.getTop(), this.getRight(),
				this.getBottom());
	}

	/*
	 * Définition de la trackball pour l'appuis sur les touches de direction
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The D-pad moves one scene forward or back only when trackball navigation is enabled. The
		// return value comes from super.
		if (this._isTrackballActivate)
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				this._comicNavigation.forwardOneScene();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				this._comicNavigation.backOneScene();

				break;
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every event goes to the gesture detector first. The page-turn and snap handling below
		// runs only on finger up, and only when gestures are allowed.
		this._gestureDetector.onTouchEvent(event);

		if (this.isGestureAllowed())
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (this.isModeFreeNavigation())
				{
					// A page turns only when the last gesture was a scroll or a fling that left a
					// page-turn flag set. Both flags are then cleared whatever the gesture was.
					if (this._playerGesture.getLastGestureAction() == AFPlayerGesture.GestureAction.Fling
							|| this._playerGesture.getLastGestureAction() == AFPlayerGesture.GestureAction.Scroll)
					{
						if (isBackOnePage)
							this._comicNavigation.backOnePage();
						else if (isForwarOnePage)
						{
							this._comicNavigation.forwardOnePage();
						}
					}

					isBackOnePage = false;
					isForwarOnePage = false;

					this.invalidate();
				}

				// When no animation is running, the end pose is snapped back inside the screen
				// with an animation if limitPagePosition moved anything. The method returns true
				// so the view keeps receiving the rest of the gesture.
				if (this.isModeFreeNavigation() && !this._isAnimationRunning)
				{
					if (this.limitPagePosition(this._endPageAnimation.x,
							this._endPageAnimation.y,
							this._endPageAnimation.zoom, 0, 0, false))
					{
						this.startAnimation(ANIMATION_TAG_OTHER);
						this.invalidate();
					}
				}
			}

		return true;
	}

	@Override
	public void onComicNavigationChanged(AFComicNavigationChangedEvent pEvent)
	{
		// Ignored until the first page has loaded. In guided mode the pose is frozen, then a page
		// change fades out while a scene or shot change re-aims the camera. In free mode every
		// navigation change slides the page out.
		if (this._isPlayerStarted)
		{
			if (!this.isModeFreeNavigation())
			{
				this.stopAnimation(true);

				if (this._comicNavigation.isPageChanged())
				{
					this.animationChangePage(pEvent.getDirectionReading());
				} else
				{
					this.adjustCameraPlayer(true);

					this.invalidate();
				}
			} else
			{
				this.animationChangePage(pEvent.getDirectionReading());
			}
		}
	}

	/**
	 * Reads and decodes the current page file off the UI thread, then builds the page sprite and
	 * reports to onLoadPageListener on the UI thread. The status constants record why no bitmap
	 * came back.
	 */
	private class LoadPageThread extends AsyncTask<Void, Integer, Bitmap>
	{
		public static final int DECODE_INIT = 0;
		public static final int DECODE_ERROR = -1;
		public static final int DECODE_OUT_OF_MEMORY = -2;
		public static final int DECODE_SUCCESS = 1;
		private boolean _replacePage;
		private int _statusDecode;

		public LoadPageThread(boolean pReplacePage)
		{
			this._replacePage = pReplacePage;
			this._statusDecode = DECODE_INIT;
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			Bitmap bitmapImage = null;

			// The path joins the comic directory and the page file name; it is read with the user
			// id and the DRM flag from the global constants. A null buffer skips decoding and
			// leaves the status at DECODE_INIT.
			byte[] buffer = AFPlayerUtils.loadImage(
					_dirPathComic
							+ _comicNavigation.getCurrentPageReference()
									.getFileName(),
					AFGlobalConstantsPlayer.userID,
					AFGlobalConstantsPlayer.isDRMActivated);

			if (buffer != null)
			{
				try
				{
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					bfo.inTempStorage = new byte[16 * 1024];
					bitmapImage = BitmapFactory.decodeByteArray(buffer, 0,
							buffer.length, bfo);

					_statusDecode = DECODE_SUCCESS;
				} catch (OutOfMemoryError e)
				{
					_statusDecode = DECODE_OUT_OF_MEMORY;
				} catch (Exception e)
				{
					_statusDecode = DECODE_ERROR;
				}
			}

			return bitmapImage;
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onPostExecute(Bitmap bmp)
		{
			// The previous sprite is replaced here on the UI thread, before the success callback
			// positions the new one.
			if (bmp != null)
			{
				// Create sprite
				_page = new AFPageSprite(bmp);

				if (onLoadPageListener != null)
				{
					onLoadPageListener.pageLoadedWithSuccess(_replacePage);
				}
			} else
			{
				if (onLoadPageListener != null)
				{
					onLoadPageListener.pageLoadedWithError(_statusDecode);
				}
			}
		}
	}
}
