/*
 * Acts as an event hub shared by reader components, using two kinds of registration. Media and
 * sub-layout listeners are kept in plain lists, which the getters hand out for other code to
 * iterate. The five listener interfaces declared here are stored by type in an EventListenerList.
 * Their perform methods fetch the listeners registered for that type and call each one in turn
 * with the given arguments. All add and remove methods ignore null, and release clears only the
 * EventListenerList registrations.
 */
package com.ralvavan.dp.reader.engine;

import android.content.res.Configuration;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.EventListener;

public class ReaderGlobalListener
{
  /**
   * The getters return these lists themselves, not copies, so callers iterate and can modify the
   * live lists.
   */
  private ArrayList<LayoutElementMedia.MediaEventListener> _mediaListeners = new ArrayList<LayoutElementMedia.MediaEventListener>();
  private ArrayList<LESubLayout.SubLayoutEventListener> _subLayoutListeners = new ArrayList<LESubLayout.SubLayoutEventListener>();
  
  /**
   * Holds the five typed listener kinds declared below, keyed by interface class. release swaps
   * this object out, which drops them all at once.
   */
  private EventListenerList _events = new EventListenerList();
  
  public interface OnGoToWebListener extends EventListener
  { 
    public void onGoToWeb(LayoutElement<?> sender, AveActionGoToWeb action); 
  }
  
  public interface OnGoToPageInArticleListener extends EventListener
  { 
    public void onGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex); 
  }
  
  public interface OnReleasedListener extends EventListener
  { 
    public void onReleased(Object sender); 
  }
  
  public interface OnLayoutContainerAnimationEndedListener extends EventListener
  {
    public void onAnimationEnded(LayoutContainer sender);
  }
  
  public interface OnConfigurationChangedListener extends EventListener
  {
    public void onConfigurationChanged(Configuration newConfig);
  }
  
  public ArrayList<LayoutElementMedia.MediaEventListener> getMediaListeners()
  {
    return _mediaListeners;
  }
  
  public ArrayList<LESubLayout.SubLayoutEventListener> getSubLayoutListeners()
  {
    return _subLayoutListeners;
  }
  
  /**
   * Unlike the page and animation registrations, no remove comes before this add. Registering the
   * same listener twice therefore relies on EventListenerList to decide whether it ends up stored
   * once or twice.
   */
  public void addOnReleasedListener(OnReleasedListener listener)
  {
    if(listener != null)
    {
      _events.add(OnReleasedListener.class, listener);
    }
  }
  
  public void addMediaListener(LayoutElementMedia.MediaEventListener listener)
  {
    if(listener != null)
    {
      _mediaListeners.add(listener);
    }
  }
  
  public void addSubLayoutListener(LESubLayout.SubLayoutEventListener listener)
  {
    if(listener != null)
    {
      _subLayoutListeners.add(listener);
    }
  }
  
  public void addOnGoToWebListener(OnGoToWebListener listener)
  {
    if(listener != null)
    {
      _events.add(OnGoToWebListener.class, listener);
    }
  }
  
  public void addOnConfigurationChangedListener(OnConfigurationChangedListener listener)
  {
    if(listener != null)
    {
      _events.add(OnConfigurationChangedListener.class, listener);
    }
  }
  
  public void removeOnConfigurationChangedListener(OnConfigurationChangedListener listener)
  {
    if(listener != null)
    {
      _events.remove(OnConfigurationChangedListener.class, listener);
    }
  }
  
  public void addOnGoToPageInArticleListener(OnGoToPageInArticleListener listener)
  {
    if(listener != null)
    {
      // Removing before adding keeps a listener from being stored twice when it is registered
      // again, as long as remove drops a matching entry.
      _events.remove(OnGoToPageInArticleListener.class, listener);
      _events.add(OnGoToPageInArticleListener.class, listener);
    }
  }
  
  public void removeOnGoToPageInArticleListener(OnGoToPageInArticleListener listener)
  {
    if(listener != null)
    {
      _events.remove(OnGoToPageInArticleListener.class, listener);
    }
  }
  
  public void addOnLayoutContainerAnimationEnded(OnLayoutContainerAnimationEndedListener listener)
  {
    if(listener != null)
    {
      // Same remove-then-add pattern as addOnGoToPageInArticleListener, so repeated registration
      // does not cause repeated notification.
      _events.remove(OnLayoutContainerAnimationEndedListener.class, listener);
      _events.add(OnLayoutContainerAnimationEndedListener.class, listener);
    }
  }
  
  public void removeOnLayoutContainerAnimationEnded(OnLayoutContainerAnimationEndedListener listener)
  {
    if(listener != null)
    {
      _events.remove(OnLayoutContainerAnimationEndedListener.class, listener);
    }
  }
  
  public void performGoToWeb(LayoutElement<?> sender, AveActionGoToWeb action)
  {
    // Each perform method dispatches the same way: it gets the array for one listener type and
    // calls every entry in the order that array gives. No exception is caught here, so a throwing
    // listener stops the remaining ones.
    OnGoToWebListener[] listeners = _events.getListeners(OnGoToWebListener.class);
    for(OnGoToWebListener l : listeners)
    {
      l.onGoToWeb(sender, action);
    }
  }
  
  public void performGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex)
  {
    OnGoToPageInArticleListener[] listeners = _events.getListeners(OnGoToPageInArticleListener.class);
    for(OnGoToPageInArticleListener l : listeners)
    {
      l.onGoToPageInArticle(sender, articleIndex, pageIndex);
    }
  }
  
  public void performLayoutContainerAnimationEnded(LayoutContainer sender)
  {
    OnLayoutContainerAnimationEndedListener[] listeners = _events.getListeners(OnLayoutContainerAnimationEndedListener.class);
    for(OnLayoutContainerAnimationEndedListener l : listeners)
    {
      l.onAnimationEnded(sender);
    }
  }
  
  public void performOnReleased(Object sender)
  {
    OnReleasedListener[] listeners = _events.getListeners(OnReleasedListener.class);
    for(OnReleasedListener l : listeners)
    {
      l.onReleased(sender);
    }
      
  }
  
  public void performConfigurationChanged(Configuration newConfig)
  {
    // A ClassCastException raised while fetching or calling listeners is printed and swallowed.
    // Any listeners after the failing one are then not called for this configuration change.
    try
    {
      OnConfigurationChangedListener[] listeners = _events.getListeners(OnConfigurationChangedListener.class);
      for(OnConfigurationChangedListener l : listeners)
      {
        l.onConfigurationChanged(newConfig);
      }
    }
    catch(ClassCastException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Replacing the registry drops every typed listener. The media and sub-layout lists are left as
   * they are.
   */
  public void release()
  { 
    _events = new EventListenerList();
  }
}
