package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.IShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Horizontal bar of share buttons. Every child has a key at the same position in _viewKeys, so
 * each add and remove path below must update both the children and the list.
 */
public class ClippingMenuBarLayout extends LinearLayout
{
	/**
	 * Enum definissant les boutons de partage possibles et leurs ressources sur les boutons.
	 */
	public enum DefaultButtonType
	{
		TYPE_SHARE_FACEBOOK, TYPE_SHARE_TWITTER, TYPE_SHARE_MAIL, TYPE_SAVE_FILE, TYPE_SHARE_ALL;

		/**
		 * Returns the drawable shown when a button is built with ressourceId -1. Every constant
		 * has a case, so -1 is returned only for a constant added later without one.
		 */
		public static int getDefaultIconeRessource(DefaultButtonType type)
		{
			int result = -1;
			switch (type)
			{
			case TYPE_SAVE_FILE:
				result = R.drawable.afau_clipping_save_button;
				break;

			case TYPE_SHARE_FACEBOOK:
				result = R.drawable.afau_clipping_share_facebook_button;
				break;

			case TYPE_SHARE_TWITTER:
				result = R.drawable.afau_clipping_share_twitter_button;
				break;

			case TYPE_SHARE_MAIL:
				result = R.drawable.afau_clipping_share_mail_button;
				break;

			case TYPE_SHARE_ALL:
				result = R.drawable.afau_clipping_moveto_button;
				break;
			}

			return result;
		}
	}

	/**
	 * Callback que doit gerer l'intéraction entre le partage (service) et le clipping en cours.
	 */
	public interface OnShareButtonListener
	{
		/**
		 * Cet evenement sera appele lorsqu'un click sera effectue sur l'un des boutons disponibles sur la vue. En d'autres termes, a chaque fois qu'un partage
		 * sera effectue. Cette methode doit retourner le fichier en cours a partager.
		 * 
		 * @param service
		 *           Le bouton qui a demande a prendre une capture du clipping.
		 * @return Return le fichier contenant la capture, null sinon [ErrorCase]
		 */
		public File onTakePicture(DefaultButtonType service);

		/**
		 * Donne une information donnant le 'contexte' pour le partage. Cette methode est appelee apres
		 * {@link ClippingMenuBarLayout.OnShareButtonListener#onTakePicture(ClippingMenuBarLayout.DefaultButtonType)}
		 * 
		 * @param aShareType
		 *           Le bouton qui a demande a prendre une capture du clipping.
		 * @return Retourne le contenu de l'information 'contextuelle' pour le service de partage
		 */
		public String getShareBody(DefaultButtonType aShareType);

		/**
		 * Donne l'information du sujet du mail lors de l'envoi par mail.
		 * 
		 * @param aShareType
		 *           Un des boutons possible que l'utilisateur choisi.
		 * @return Le sujet a envoyer par mail.
		 */
		public String getShareSubject(DefaultButtonType aShareType);

		/**
		 * Donne l'information de l'URL de partage du mail.
		 * 
		 * @param aShareType
		 *           Un des boutons possible que l'utilisateur choisi.
		 * @return L'URL à envoyer par mail.
		 */
		public String getShareURL(DefaultButtonType aShareType);
	}

	/**
	 * Designe le tag qui permet de stocker la clef d'identification.
	 */
	public static final int SHAREVIEW_TAG_KEY = R.id.afau_clipping_menubar_element_tag;

	/**
	 * Liste qui stocke les clef d'identification de chaque 'View' du layout
	 */
	List<String> _viewKeys;

	/**
	 * CallBack qui gera le lien entre l'interface d'appel et le clipping en cours.
	 */
	public OnShareButtonListener _shareButtonsListener;

	/**
	 * Constructor publique qui permet de lier la callback avec le proprietaire.
	 * 
	 * @param context
	 *           Le context de l'application, cad {@link Activity} la plupart du temps.
	 * @param shareButtonsListener
	 *           La callback qui fournira les informations du clipping pour la capture.
	 */
	public ClippingMenuBarLayout(Context context, OnShareButtonListener shareButtonsListener)
	{
		// Delegating to the one-argument constructor creates _viewKeys before the listener is
		// stored.
		this(context);
		_shareButtonsListener = shareButtonsListener;
	}

	/**
	 * Constructor standard de la classe derivant de {@link LinearLayout}.
	 * 
	 * @param context
	 */
	public ClippingMenuBarLayout(Context context)
	{
		super(context);
		_viewKeys = new LinkedList<String>();
	}

	/**
	 * Constructor standard de la classe derivant de {@link LinearLayout}.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ClippingMenuBarLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_viewKeys = new LinkedList<String>();
	}

	/**
	 * Constructor standard de la classe derivant de {@link LinearLayout}.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	@SuppressLint("NewApi")
	public ClippingMenuBarLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_viewKeys = new LinkedList<String>();
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#addView(android.view.View, int, android.view.ViewGroup.LayoutParams) */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// ViewGroup's addView(View) and addView(View, int) overloads end up here, so the key is
		// read from the child's SHAREVIEW_TAG_KEY tag. That tag must be a String or null, or the
		// cast throws ClassCastException.
		addView(child, index, params, (String) child.getTag(SHAREVIEW_TAG_KEY));
	}

	/**
	 * Ajoute une vue et memorise sa clef d'identification a la meme position.
	 * 
	 * @param child
	 * @param index
	 * @param params
	 * @param key
	 *           La clef d'identification; si null, une clef est construite a partir de l'index et de l'id de la vue.
	 */
	public void addView(View child, int index, ViewGroup.LayoutParams params, String key)
	{
		// The child is added before its key is stored. If super.addView throws, _viewKeys stays
		// unchanged.
		super.addView(child, index, params);
		// Fallback key: index and view id written as text. For example, index 2 and id 7 give
		// "27", and index -1 and id 7 give "-17". Different views can end up with the same key,
		// and indexOf then finds only the first.
		String viewKey = key != null ? key : "" + index + child.getId();
		// A negative index means "append", as in ViewGroup, so the key goes to the end of the
		// list.
		if (index < 0)
		{
			_viewKeys.add(viewKey);
		}
		else
		{
			_viewKeys.add(index, viewKey);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#removeViewAt(int)
	 */
	@Override
	public void removeViewAt(int index)
	{
		// ViewGroup throws on an invalid index before the key list is touched, so both stay
		// aligned.
		super.removeViewAt(index);
		_viewKeys.remove(index);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#removeAllViews()
	 */
	@Override
	public void removeAllViews()
	{
		super.removeAllViews();
		_viewKeys.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#removeView(android.view.View)
	 */
	@Override
	public void removeView(View view)
	{
		// The key is removed before super, because indexOfChild needs the view to still be
		// attached. If the view is not a child, indexOfChild gives -1 and List.remove(-1) throws.
		_viewKeys.remove(indexOfChild(view));
		super.removeView(view);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#removeViews(int, int)
	 */
	@Override
	public void removeViews(int start, int count)
	{
		// Removes keys one at a time at the same position, for example start 1 and count 2 removes
		// the keys at 1 and 2. The loop is bounded by getChildCount so it never removes more keys
		// than there are children. It runs before super, while the child count is still the old
		// one.
		for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++)
		{
			_viewKeys.remove(start);
		}

		super.removeViews(start, count);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#removeAllViewsInLayout()
	 */
	@Override
	public void removeAllViewsInLayout()
	{
		super.removeAllViewsInLayout();
		_viewKeys.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#removeViewInLayout(android.view.View)
	 */
	@Override
	public void removeViewInLayout(View view)
	{
		// As in removeView, the index must be looked up while the view is still a child.
		_viewKeys.remove(indexOfChild(view));
		super.removeViewInLayout(view);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#removeViewsInLayout(int, int)
	 */
	@Override
	public void removeViewsInLayout(int start, int count)
	{
		// Same bounded removal as removeViews, done before the children are removed.
		for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++)
		{
			_viewKeys.remove(start);
		}

		super.removeViewsInLayout(start, count);
	}

	/**
	 * En cas de custumisaion de la view buttonBar cette methode pourra supprimer un bouton
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 */
	public void removeView(DefaultButtonType element)
	{
		// Buttons added with a DefaultButtonType are keyed by element.name(). Only the first match
		// is removed, and nothing happens if there is no match.
		if (_viewKeys.contains(element.name()))
		{
			int index = _viewKeys.indexOf(element.name());
			removeViewAt(index);
		}
	}

	/**
	 * Removes the first child whose key equals key. Nothing happens when the key is absent.
	 */
	public void removeViewByKey(String key)
	{
		if (_viewKeys.contains(key))
		{
			int index = _viewKeys.indexOf(key);
			removeViewAt(index);
		}
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 */
	public void addView(DefaultButtonType element)
	{
		// The resource -1 selects the default icon for element.
		addView(element, -1);
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton [AddPositionImage]
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 * @param index
	 *           La position que doit prendre la futur image dans le layout
	 */
	public void addViewAtPosition(DefaultButtonType element, int index)
	{
		// The resource -1 selects the default icon. The button is inserted at index, or appended
		// if index is negative.
		addView(element, -1, index);
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton [AddCustumImage]
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 * @param ressourceId
	 *           la ressource image qui represente le bouton, -1 pour la ressource par defaut.
	 */
	public void addView(DefaultButtonType element, int ressourceId)
	{
		// The listener is read now, so a later setShareButtonsListener does not change buttons
		// that already exist.
		ShareButton button = new ShareButton(getContext(), ressourceId, element, _shareButtonsListener);
		// The tag is set before addView, because addView(View, int, LayoutParams) reads the key
		// from it.
		button.setTag(SHAREVIEW_TAG_KEY, element.name());
		addView(button);
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton [AddCustumImageAtPosition]
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 * @param ressourceId
	 *           la ressource image qui represente le bouton, -1 pour la ressource par defaut.
	 * @param index
	 *           La position que doit prendre la futur image dans le layout
	 */
	public void addView(DefaultButtonType element, int ressourceId, int index)
	{
		ShareButton button = new ShareButton(getContext(), ressourceId, element, _shareButtonsListener);
		button.setTag(SHAREVIEW_TAG_KEY, element.name());
		addView(button, index);
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton [AddCustumImage]
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 * @param listener
	 *           la page surchargée qui va gerer chaque action de chaque bouton.
	 */
	public void addView(DefaultButtonType element, OnShareButtonListener listener)
	{
		addView(element, -1, listener);
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton [AddCustumImageAtPosition]
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 * @param index
	 *           La position que doit prendre la futur image dans le layout
	 * @param listener
	 *           la page surchargée qui va gerer chaque action de chaque bouton.
	 */
	public void addViewAtPosition(DefaultButtonType element, int index, OnShareButtonListener listener)
	{
		addView(element, -1, index, listener);
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton [AddCustumImage]
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 * @param ressourceId
	 *           la ressource image qui represente le bouton, -1 pour la ressource par defaut.
	 * @param listener
	 *           la page surchargée qui va gerer chaque action de chaque bouton.
	 */
	public void addView(DefaultButtonType element, int ressourceId, OnShareButtonListener listener)
	{
		ShareButton button = new ShareButton(getContext(), ressourceId, element, listener);
		button.setTag(SHAREVIEW_TAG_KEY, element.name());
		addView(button);
	}

	/**
	 * En cas de custumisation de la view buttonBar cette methode pourra ajouter un bouton [AddCustumImageAtPosition]
	 * 
	 * @param element
	 *           Le type d'enum qui decrit chaque bouton
	 * @param ressourceId
	 *           la ressource image qui represente le bouton, -1 pour la ressource par defaut.
	 * @param index
	 *           La position que doit prendre la futur image dans le layout
	 * @param listener
	 *           la page surchargée qui va gerer chaque action de chaque bouton.
	 */
	public void addView(DefaultButtonType element, int ressourceId, int index, OnShareButtonListener listener)
	{
		ShareButton button = new ShareButton(getContext(), ressourceId, element, listener);
		button.setTag(SHAREVIEW_TAG_KEY, element.name());
		addView(button, index);
	}

	/**
	 * The tag carries key into addView(View, int, LayoutParams), which stores it.
	 */
	public void addView(View view, String key)
	{
		view.setTag(SHAREVIEW_TAG_KEY, key);
		addView(view);
	}

	/**
	 * Picture button
	 */
	class ShareButton extends ImageView
	{
		DefaultButtonType _service;

		IShare _share;

		/**
		 * CallBack
		 */
		OnShareButtonListener _listener;

		/**
		 * Use to add dynamically an image button
		 */
		public ShareButton(Context context, int ressourceId, DefaultButtonType type, OnShareButtonListener listener)
		{
			super(context);

			// define the ressource that will appears on the button
			int iconeRessourceId = ressourceId == -1 ? DefaultButtonType.getDefaultIconeRessource(type) : ressourceId;

			// assign listener (CallBack)
			_listener = listener;

			// remplissage service
			_service = type;

			// remplissage de l'image
			setImageResource(iconeRessourceId);

			// init IService
			initializeIShare(type);

			// initialize Layout Params
			setLayoutParams(createLayoutParams());

			// Clicks do nothing while _listener is null.
			setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View aV)
				{
					// Le flag doit contenir le listener
					if (_listener != null)
					{
						// do an action on this view
						setEnabled(false);
						// The button stays disabled until the worker thread finishes, so repeated
						// clicks cannot start overlapping captures.
						new Thread(new Runnable()
						{
							// On recupere le fichier image produit par le listener
							@Override
							public void run()
							{
								// Recuperation du fichier image
								File picture = _listener.onTakePicture(_service);

								// handle with share or not
								if ((DefaultButtonType.TYPE_SAVE_FILE == _service) || _share == null || picture == null)
								{
									// No IShare exists for TYPE_SAVE_FILE, so only a confirmation
									// is shown. The toast is posted because it must run on the UI
									// thread.
									if (DefaultButtonType.TYPE_SAVE_FILE == _service && picture != null)
									{
										post(new Runnable()
										{

											@Override
											public void run()
											{
												Toast.makeText(getContext(), R.string.afau_clipping_saved, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
								else
								{
									// Picture
									Uri uri = Uri.fromFile(picture);

									// Message
									String message = _listener.getShareBody(_service);

									// Subject mail
									String subject = _listener.getShareSubject(_service);

									// URL [witch mean an link] (need in partage)
									String url = _listener.getShareURL(_service);

									// Do en ask for this service the IShare service
									_share.post(message, subject, url, uri, null);
								}

								// The button is re-enabled through post, on the UI thread, on both
								// paths. If the worker thread throws before this point, the button
								// stays disabled.
								post(new Runnable()
								{

									@Override
									public void run()
									{
										setEnabled(true);
									}
								});
							}
						}).start();
					}
				}
			});
		}

		/**
		 * Methode qui a pour vocation de calculer les parametre de position de la View.
		 */
		protected LinearLayout.LayoutParams createLayoutParams()
		{
			// The button keeps its image size, with 15 dp of space on each side, so neighbours are
			// 30 dp apart.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(Pixels.convertDipsToPixels(15), 0, Pixels.convertDipsToPixels(15), 0);
			return lp;
		}

		/**
		 * Initialization de l'interface IShare that manage the partage service
		 */
		protected void initializeIShare(DefaultButtonType type)
		{
			// getContext() must be an Activity, or this cast throws ClassCastException and the
			// button cannot be built.
			_share = new DefaultShare((Activity) getContext());
			switch (type)
			{
			// TYPE_SAVE_FILE has no share service. The click handler checks for the null _share.
			case TYPE_SAVE_FILE:
				_share = null;
				break;

			case TYPE_SHARE_FACEBOOK:
				((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
				break;

			case TYPE_SHARE_TWITTER:
				((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
				break;

			case TYPE_SHARE_MAIL:
				((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
				break;

			case TYPE_SHARE_ALL:
				((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.ALL);
				break;
			}
		}
	}

	/**
	 * @return the shareButtonsListener
	 */
	public OnShareButtonListener getShareButtonsListener()
	{
		return _shareButtonsListener;
	}

	/**
	 * Positionne la valeur 'shareButtonsListener'.
	 * 
	 * @param shareButtonsListener
	 */
	public void setShareButtonsListener(OnShareButtonListener shareButtonsListener)
	{
		_shareButtonsListener = shareButtonsListener;
	}

	/**
	 * Methode permettant de creer une <b>nouvelle</b> et valide vue parent[ClippingMenuBarLayout].
	 * 
	 * @param context
	 * @param listener
	 * @return la barre de menu avec les boutons par defaut
	 */
	public static ClippingMenuBarLayout createDefaultMenuBar(Context context, OnShareButtonListener listener)
	{
		// The listener is set before the buttons are added, because each button keeps the listener
		// it is given when it is created. Buttons appear in the order save, mail, Facebook,
		// Twitter.
		ClippingMenuBarLayout result = new ClippingMenuBarLayout(context);
		result.setShareButtonsListener(listener);
		result.addView(DefaultButtonType.TYPE_SAVE_FILE);
		result.addView(DefaultButtonType.TYPE_SHARE_MAIL);
		result.addView(DefaultButtonType.TYPE_SHARE_FACEBOOK);
		result.addView(DefaultButtonType.TYPE_SHARE_TWITTER);
		return result;
	}
}
