/*
 * Horizontal bar of save and share buttons for a captured picture. The layout keeps a list of
 * string keys parallel to its children, so buttons can be removed by key or by DefaultButtonType;
 * the add and remove overrides update that list in step with the real child list. When clicked,
 * each ShareButton asks its OnShareButtonListener on a worker thread for the picture file and the
 * share texts. It then either posts them through an IShare built for its button type or shows a
 * saved message, and re-enables itself on the UI thread.
 */
package com.ralvavan.utils.share.clipping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.IShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ClippingMenuBarLayout extends LinearLayout
{
    /**
     * View tag id under which each child's key is stored; addView reads it to fill _viewKeys.
     */
    final static public int SHAREVIEW_TAG_KEY = R.id.afau_clipping_menubar_element_tag;
    
    /**
     * Entry i is the key of child i; the overrides below keep this invariant on every add and
     * remove, and key lookups rely on it.
     */
    List<String> _viewKeys = new LinkedList<String>();  
    
    /**
     * The listener of any user interaction with Share button
     */
    public OnShareButtonListener _shareButtonsListener;

    /**
     * The defined color filter for button icon
     */
    public ColorFilter _colorFilter;

    /**
     * Delegates to the one-argument constructor, then stores the listener given to buttons that
     * are created without their own listener.
     */
    public ClippingMenuBarLayout(Context context, OnShareButtonListener shareButtonsListener)
    {
        this(context);
        _shareButtonsListener = shareButtonsListener;
    }

    public ClippingMenuBarLayout(Context context)
    {
        super(context);
    }

    public ClippingMenuBarLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ClippingMenuBarLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * The shorter ViewGroup addView overloads and layout inflation delegate here, so children get
     * a key from their SHAREVIEW_TAG_KEY tag, or null when untagged; a non-String tag fails the
     * cast.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        this.addView(child, index, params, (String)child.getTag(SHAREVIEW_TAG_KEY));
    }
    
    
    /**
     * Adds the child, then inserts its key at the same position. Without a key, one is built from
     * the index and the view id, e.g. index -1 and id 7 give "-17". An index of -1 means append,
     * matching how ViewGroup appends.
     */
    public void addView(View child, int index, ViewGroup.LayoutParams params, String key)
    {
        super.addView(child, index, params);
        // Keep the keys in the same order as the children
        String viewKey = key != null ?key : ""+index+child.getId();
        if (index < 0)
        {
            _viewKeys.add(viewKey);
        }
        else
        {
            _viewKeys.add(index, viewKey);
        }
    }
    
    
    @Override
    public void removeViewAt(int index)
    {
        super.removeViewAt(index);
        // Removes the key at the same index so the list stays aligned with the children.
        _viewKeys.remove(index);
    }
    
    @Override
    public void removeAllViews()
    {
        super.removeAllViews();
        _viewKeys.clear();
    }
    
    @Override
    public void removeView(View view)
    {
        // The key is removed before the child, because indexOfChild needs the view still attached
        // to find its position.
        _viewKeys.remove(indexOfChild(view));                    
        super.removeView(view);
    }
    
    @Override
    public void removeViews(int start, int count)
    {
        // Removes the key at start once per child that will actually go, stopping at the child
        // count. For example, start 1 and count 5 with 3 children removes two keys, both from
        // index 1 as the list shifts left.
        for (int i = start; i >=0 && i<(start+count) && i < getChildCount(); i++)
        {
            _viewKeys.remove(start);
        }
        super.removeViews(start, count);
    }
    
    @Override
    public void removeAllViewsInLayout()
    {
        super.removeAllViewsInLayout();
        _viewKeys.clear();
    }
    
    @Override
    public void removeViewInLayout(View view)
    {
        // Same order as removeView: the index is looked up while the view is still a child.
        _viewKeys.remove(indexOfChild(view));                    
        super.removeViewInLayout(view);
    }
    
    @Override
    public void removeViewsInLayout(int start, int count)
    {
        for (int i = start; i >=0 && i<(start+count) && i < getChildCount(); i++)
        {
            _viewKeys.remove(start);
        }
        super.removeViewsInLayout(start, count);
    }
    
    
    /**
     * Finds the button by the enum name it was tagged with; does nothing if no such key exists.
     */
    public void removeView(DefaultButtonType element)
    {
        if(_viewKeys.contains(element.name()))
        {
            int index = _viewKeys.indexOf(element.name());
            removeViewAt(index);
        }
            
    }
    
    /**
     * When several children share a key, only the first one is removed.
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
     * Appends a button with the default icon for its type, since a resource id of -1 makes
     * ShareButton choose getDefaultIconeRessource.
     */
    public void addView(DefaultButtonType element)
    {
        addView(element, -1);
    }
    
    
    /**
     * Inserts at index with the default icon and the bar's current listener.
     */
    public void addViewAtPosition(DefaultButtonType element, int index)
    {
        addView(element, -1, index);
    }    
            

    /**
     * Builds the button with the bar's listener and color filter as they are now, tags it with the
     * enum name so it can be removed by type, and appends it.
     */
    public void addView(DefaultButtonType element, int ressourceId)
    {
        ShareButton button = new ShareButton(getContext(), ressourceId, element, _shareButtonsListener);
        button.setTag(SHAREVIEW_TAG_KEY, element.name());
        button.setColorFilter(_colorFilter);
        addView(button);
    }
    
    public void addView(DefaultButtonType element, int ressourceId, int index)
    {
        ShareButton button = new ShareButton(getContext(), ressourceId, element, _shareButtonsListener);
        button.setTag(SHAREVIEW_TAG_KEY, element.name());
        button.setColorFilter(_colorFilter);
        addView(button, index);
    }
    
    /**
     * Gives this one button its own listener instead of the bar's.
     */
    public void addView(DefaultButtonType element, OnShareButtonListener listener)
    {
        addView(element, -1, listener);
    }

    public void addViewAtPosition(DefaultButtonType element, int index, OnShareButtonListener listener)
    {
        addView(element, -1, index, listener);
    }    
    
    public void addView(DefaultButtonType element, int ressourceId, OnShareButtonListener listener)
    {
        ShareButton button = new ShareButton(getContext(), ressourceId, element, listener);
        button.setTag(SHAREVIEW_TAG_KEY, element.name());
        button.setColorFilter(_colorFilter);
        addView(button);
    }

    public void addView(DefaultButtonType element, int ressourceId, int index, OnShareButtonListener listener)
    {
        ShareButton button = new ShareButton(getContext(), ressourceId, element, listener);
        button.setTag(SHAREVIEW_TAG_KEY, element.name());
        button.setColorFilter(_colorFilter);
        addView(button, index);
    }
    
    /**
     * Tags any view with a key before adding it, so removeViewByKey can find it later.
     */
    public void addView(View view, String key)
    {
        view.setTag(SHAREVIEW_TAG_KEY, key);
        addView(view);
    }


    public OnShareButtonListener getShareButtonsListener()
    {
        return _shareButtonsListener;
    }

    /**
     * Buttons keep the listener they were built with, so this affects only buttons added
     * afterwards.
     */
    public void setShareButtonsListener(OnShareButtonListener listener)
    {
        this._shareButtonsListener = listener;
    }

    public ColorFilter getColorFilter()
    {
        return _colorFilter;
    }

    /**
     * Like the listener, the filter is copied onto buttons when they are created and does not
     * restyle existing ones.
     */
    public void setColorFilter(ColorFilter colorFilter)
    {
        this._colorFilter = colorFilter;
    }

    /**
     * Create a MenuBar with all default button (save and share) and corresponding callback
     * 
     * @param context current context
     * @param colorFilter the color filter applied to button icons
     * @param callback the callback that manage interaction with buttons
     * @return the default shareMenuBar
     */
    public static ClippingMenuBarLayout createDefaultMenuBar(@NonNull Context context, @Nullable ColorFilter colorFilter, @Nullable OnShareButtonListener callback)
    {
        // The context must be an Activity, because each ShareButton casts it when building its
        // share back end.
        ClippingMenuBarLayout shareMenuBar = new ClippingMenuBarLayout(context);

        shareMenuBar.setColorFilter(colorFilter);
        shareMenuBar.setShareButtonsListener(callback);

        // Buttons are appended in this order: save, mail, Facebook, Twitter, then the generic
        // share.
        shareMenuBar.addView(DefaultButtonType.TYPE_SAVE_FILE);
        shareMenuBar.addView(DefaultButtonType.TYPE_SHARE_MAIL);
        shareMenuBar.addView(DefaultButtonType.TYPE_SHARE_FACEBOOK);
        shareMenuBar.addView(DefaultButtonType.TYPE_SHARE_TWITTER);
        shareMenuBar.addView(DefaultButtonType.TYPE_SHARE_ALL);

        return shareMenuBar;
    }

    public static ClippingMenuBarLayout createDefaultMenuBar(@NonNull Context context, @Nullable OnShareButtonListener callback)
    {
        return createDefaultMenuBar(context, null, callback);
    }

    /**
     * Listener for each button. If the button has no listener, clicking it does nothing.
     */
    public interface OnShareButtonListener
    {
        /**
         * This method is called on a background thread before any other callback, to create the picture to save or share.
         *
         * @param buttonType the button that is clicked
         * @return the return value can be null in case picture isn't to be taken
         */
        public File onTakePicture(DefaultButtonType buttonType);

        /**
         * Retrieve subject to put in share intent
         *
         * @param buttonType the button that is clicked
         * @return the subject to be sent with share intent
         */
        public String getShareSubject(DefaultButtonType buttonType);

        /**
         * Retrieve url to put in share intent
         *
         * @param buttonType the button that is clicked
         * @return the url to be sent with share intent
         */
        public String getShareURL(DefaultButtonType buttonType);

        /**
         * Retrieve body to put in share intent
         *
         * @param buttonType the button that is clicked
         * @return the body to be sent with share intent
         */
        public String getShareBody(DefaultButtonType buttonType);
    }

    /**
     * An enum representing default buttons
     */
    public enum DefaultButtonType
    {
        /**
         * Constant names double as the keys stored in _viewKeys, so renaming one changes how
         * removeView(DefaultButtonType) finds its button.
         */
        TYPE_SHARE_FACEBOOK,
        TYPE_SHARE_TWITTER,
        TYPE_SHARE_MAIL,
        TYPE_SAVE_FILE,
        TYPE_SHARE_ALL;

        /**
         * Maps each type to its bundled drawable; -1 is returned only for a type the switch does
         * not handle.
         */
        public static int getDefaultIconeRessource(@NonNull DefaultButtonType type)
        {
            int result = -1;
            switch (type)
            {
                case TYPE_SHARE_FACEBOOK:
                    result = R.drawable.afau_clipping_share_facebook_button;
                    break;
                case TYPE_SHARE_TWITTER:
                    result = R.drawable.afau_clipping_share_twitter_button;
                    break;
                case TYPE_SHARE_MAIL:
                    result = R.drawable.afau_clipping_share_mail_button;
                    break;
                case TYPE_SAVE_FILE:
                    result = R.drawable.afau_clipping_save_button;
                    break;
                case TYPE_SHARE_ALL:
                    result = R.drawable.ic_share_white_24dp;
                    break;
                default:
                    break;
            }
            return result;
        }
    }

    /**
     * The element that contain the {@link ImageView} that shows share button and act on it
     */
    class ShareButton extends ImageView
    {

        /**
         * Captured at construction; when null, clicks do nothing.
         */
        OnShareButtonListener _listener;
        DefaultButtonType _service;
        /**
         * Null for TYPE_SAVE_FILE; otherwise a DefaultShare limited to the matching service, or
         * unrestricted for TYPE_SHARE_ALL.
         */
        IShare _share;

        public ShareButton(Context context, int ressourceId, final DefaultButtonType service, OnShareButtonListener listener)
        {
            super(context);

            // -1 is the marker for using the default icon of this type.
            if (ressourceId == -1)
            {
                ressourceId = DefaultButtonType.getDefaultIconeRessource(service);
            }

            _listener = listener;
            _service = service;

            setImageResource(ressourceId);

            initializeIShare(service);

            setLayoutParams(createLayoutParams());

            setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // Without a listener there is no picture or text to share, so the click is
                    // ignored entirely.
                    if (_listener != null)
                    {
                        // Disable button during treatment
                        setEnabled(false);

                        // onTakePicture may be slow, so it and the share run off the UI thread.
                        // The button stays disabled until the final post re-enables it, which
                        // blocks repeated clicks in the meantime.
                        Thread thread = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                File f = _listener.onTakePicture(_service);
                                // Share types with a back end post the file as a file Uri, or with
                                // no stream if onTakePicture returned null. The save type only
                                // shows a message, and only when a file was produced.
                                if (DefaultButtonType.TYPE_SAVE_FILE != _service && _share != null)
                                {
                                    Uri uri = f != null ? Uri.fromFile(f) : null;

                                    String shareBody = _listener.getShareBody(_service);
                                    String shareSubject = _listener.getShareSubject(_service);
                                    String shareURL = _listener.getShareURL(_service);

                                    // The callback passed is null, and post runs on this worker
                                    // thread.
                                    _share.post((CharSequence) shareBody, shareSubject, shareURL, uri, null);
                                }
                                else if (DefaultButtonType.TYPE_SAVE_FILE == _service && f != null)
                                {
                                    // Toasts must be shown from the UI thread, so the message goes
                                    // through View.post.
                                    post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            Toast.makeText(getContext(), R.string.afau_clipping_saved, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                // Runs on every path that completes normally, including a null
                                // file, so the button is re-enabled after each click.
                                post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Enable button after treatment
                                        setEnabled(true);
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                }
            });
        }

        /**
         * Create margin for button
         *
         * @return the {@link LayoutParams}
         */
        protected LayoutParams createLayoutParams()
        {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 15 dip margins on the left and right, converted by Pixels, leave 30 dip between
            // neighbouring buttons.
            layoutParams.setMargins(Pixels.convertDipsToPixels(15), 0, Pixels.convertDipsToPixels(15), 0);
            return layoutParams;
        }

        /**
         * Initialize IShare object according to defaut button Type
         *
         * @param buttonType the button to send to
         */
        protected void initializeIShare(DefaultButtonType buttonType)
        {
            // A DefaultShare is created first for every type. The switch then narrows it to one
            // service, drops it for saving, or leaves it unfiltered for TYPE_SHARE_ALL, which
            // DefaultShare turns into a plain ACTION_SEND.
            _share = new DefaultShare((Activity) getContext());

            switch (buttonType)
            {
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

                default:
                    break;
            }
        }
    }

}
