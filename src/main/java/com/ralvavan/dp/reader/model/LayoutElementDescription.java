package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.Log;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Basic {@link LayoutElement} description. Holds the properties of the {@link LayoutElement} which are static or used to describe its behavior
 */
public class LayoutElementDescription implements Cloneable, Serializable
{
    private static final long serialVersionUID = 10L;

    /**
     * Layout element id.
     * @see LayoutElementDescription#getID()
     */
    private String _id;

    /**
     * Layout element unique id.
     * @see LayoutElementDescription#getUniqueID()
     */
    protected String _uniqueId;

    /**
     * Layout element type id.
     * @see LayoutElementDescription#getTypeID()
     */
    protected String _typeId;

    /**
     * Beautified layout element name.
     * @see LayoutElementDescription#getDisplayName()
     */
    protected String _displayName;

    /**
     *  Frame of the layout element expressed in page unit, relative to its page.
     * @see LayoutElementDescription#getRelativeFrame() 
     * @see LayoutElementDescription#getAbsoluteFrame()  
     */
    private Constants.Rect _relativeFrame;

    /**
     *  Page size used as reference for the relative frame.
     *  @see LayoutElementDescription#getOriginalPageSize() 
     */
    private Constants.Size _originalPageSize;

    /**
     * Created eagerly and updated in place by set(), so the reference returned by the getter stays
     * the same object.
     */
    private Constants.Rect _nonPageRelativeBounds = new Constants.Rect();
    
    private boolean _keepPagePreview = false;
    
    /**
     * Layout element background color.
     * @see LayoutElementDescription#setBackgroundColorFromRGBA(String)
     */
    @ColorInt
    protected int _backgroundColor;

    /**
     * Layout element visibility.
     * @see LayoutElementDescription#isHidden()
     */
    private boolean _hidden;

    /**
     * {@link LayoutElement} z-index on its page.
     */
    private int _channel;

    /**
     * User interaction / touch enabled.
     * @see LayoutElementDescription#isUserInteractionEnable()
     */
    protected boolean _userInteractionEnable;

    /**
     * Keeps the layout element alive between each page display.
     * @see LayoutElementDescription#isPersistent()
     */
    private boolean _isPersistent;

    /**
     * Optional tag used for statistics.
     * @see LayoutElementDescription#getStatTag()
     */
    private String _statTag;

    /**
     * Group ids of the LayoutElement.
     */
    private List<String> _groupsIDs;

    /**
     * Animation model reference.
     * Null if the LayoutElement has no animation.
     */
    private AnimationDescription _animation;

    /**
     * List holding all {@link AveActionDescription} of the {@link LayoutElement}.
     */
    private List<AveActionDescription> _aveActions;

    /**
     * Status holder of the {@link LayoutElement}, notifies status changes and holds status info like memory usage.
     * @see LayoutElementStatus#getState()
     */
    protected LayoutElementStatus _status;

    /**
     * The injected LayoutElementState if the LayoutElement supports this functionality.
     */
    protected LayoutElementState _injectedState = null;

    /**
     * Whether the {@link LayoutElement} is version managed.
     */
    private boolean _isVersionManaged;

    /**
     * Reference to the parent {@link Page} of this {@link LayoutElement}
     */
    protected transient Page _parentPage;

    /**
     * Explicitly set {@link ReaderSettings}, taking precedence over those of the parent {@link Page}.
     */
    private transient ReaderSettings _readerSettings;

    /**
     * Main constructor
     */
    public LayoutElementDescription()
    {
        // _channel starts at -1, meaning no z-index assigned; actions and groups start as empty
        // lists so the add methods never see null.
        super();

        this._aveActions = new ArrayList<AveActionDescription>();
        this._groupsIDs = new ArrayList<String>();
        this._isVersionManaged = true;
        this._channel = -1;

        this.initStatus();
    }

    /**
     * Copy constructor
     */
    public LayoutElementDescription(LayoutElementDescription toClone)
    {
        // This is a shallow copy: the action list, group list, frame, animation and status are
        // shared with the source. A change through either object affects both, unlike clone().
        super();

        this._aveActions = toClone._aveActions;
        this._groupsIDs = toClone.getGroupsIDs();
        this._isVersionManaged = toClone.isVersionManaged();
        this._channel = toClone.getChannel();
        this._relativeFrame = toClone.getRelativeFrame();
        this._originalPageSize = toClone.getOriginalPageSize();
        this._id = toClone.getID();
        this._uniqueId = toClone.getUniqueID();
        this._typeId = toClone.getTypeID();
        this._hidden = toClone.isHidden();
        this._userInteractionEnable = toClone.isUserInteractionEnable();
        this._isPersistent = toClone.isPersistent();
        this._statTag = toClone.getStatTag();
        this._animation = toClone._animation;
        // The shared status still reports to the source description, because its change support
        // was built for that object.
        this._status = toClone._status;
        this._injectedState = toClone.getInjectedState();
        this._parentPage = toClone.getParentPage();
        this._backgroundColor = toClone.getBackgroundColor();
        // _displayName, _nonPageRelativeBounds and _readerSettings are not copied, so the copy
        // keeps its own defaults for them.
        this._keepPagePreview = toClone.shouldKeepPagePreview();
    }

    /**
     * Initiate the status object of the LayoutElement.
     */
    protected void initStatus()
    {
        this._status = new LayoutElementStatus(this);
    }

    /**
     * Sets the relative frame (expressed in page unit) of this {@link LayoutElement}.
     * @param relativeFrame the relative frame
     * @param originalPageModelSize The size of the page containing this {@link LayoutElement}.
     */
    public void setRelativeFrame(Constants.Rect relativeFrame, Constants.Size originalPageModelSize)
    {
        this._relativeFrame = relativeFrame;
        this._originalPageSize = originalPageModelSize;
    }
    
    /**
     * @return the frame of this {@link LayoutElement} expressed in unit of the original page size.
     */
    public Constants.Rect getRelativeFrame()
    {
        return this._relativeFrame;
    }
    
    /**
     * Sets the non-page-relative bounds of this {@link LayoutElement}.
     * These bounds are not converted with any page ratio.
     * @param bounds
     */
    public void setNonPageRelativeBounds(Constants.Rect bounds)
    {
        // Copies the values into the existing rect rather than keeping the caller's instance.
        this._nonPageRelativeBounds.set(bounds);
    }
    
    /**
     * Return the non-page-relative bounds of this {@link LayoutElement}.
     * These bounds are not converted with any page ratio.
     * @return
     */
    public Constants.Rect getNonPageRelativeBounds()
    {
        return this._nonPageRelativeBounds;
    }

    /**
     * Converts the given absolute frame into a frame relative to the given page size and stores it.
     * 
     * @param absoluteFrame
     *            The absolute frame of the {@link LayoutElement} on its page.
     * @param originalPageModelSize
     *            The size of the page containing the {@link LayoutElement}.
     */
    public void setAbsoluteFrame(Constants.Rect absoluteFrame, Constants.Size originalPageModelSize)
    {
        Constants.Rect relativeFrame = new Constants.Rect();
        // An empty or null input is logged and a zero rect is stored instead of throwing. The page
        // size is still recorded.
        if (absoluteFrame != null && absoluteFrame.size.width != 0.0)
        {
            // Only the width is checked, so a page height of 0 gives Infinity or NaN in y and
            // height.
            if (originalPageModelSize != null && originalPageModelSize.width != 0.0)
            {
                // Example: on a 1000x800 page, an absolute frame at (100, 200) sized 500x400
                // becomes (0.1, 0.25) sized 0.5x0.5.
                relativeFrame.origin.x = absoluteFrame.origin.x / originalPageModelSize.width;
                relativeFrame.origin.y = absoluteFrame.origin.y / originalPageModelSize.height;

                relativeFrame.size.width = absoluteFrame.size.width / originalPageModelSize.width;
                relativeFrame.size.height = absoluteFrame.size.height / originalPageModelSize.height;
            }
            else
            {
                Log.e("LayoutElementDescription", "originalPageModelSize is empty or null.");
            }
        }
        else
        {
            Log.e("LayoutElementDescription", "absoluteFrame is empty or null.");
        }

        this.setRelativeFrame(relativeFrame, originalPageModelSize);
    }

    /**
     * Returns the absolute (unzoomed) frame of this {@link LayoutElement} on the original page size.
     * @return the absolute frame, or null if the relative frame or _originalPageSize are null.
     */
    public Constants.Rect getAbsoluteFrame()
    {
        // Inverse of setAbsoluteFrame: relative (0.1, 0.25, 0.5, 0.5) on a 1000x800 page gives
        // (100, 200, 500, 400). A new Rect is built on every call.
        return (this._relativeFrame != null && this._originalPageSize != null) ? new Constants.Rect(this._relativeFrame.left() * this._originalPageSize.width, this._relativeFrame.top() * this._originalPageSize.height,
                        this._relativeFrame.size.width * this._originalPageSize.width, this._relativeFrame.size.height * this._originalPageSize.height) : null;
    }

    /**
     * <p>
     * If no page size is given, the frame is stored as non-page-relative bounds.
     * </p>
     * <p>
     * If the given frame is relative to its page, calls the {@link LayoutElementDescription#setRelativeFrame(Constants.Rect, Constants.Size)}
     * method.
     * </p>
     * <p>
     * If the frame is absolute, calls the {@link LayoutElementDescription#setAbsoluteFrame(Constants.Rect, Constants.Size)}.
     * </p>
     * 
     * @param frame
     * @param originalPageModelSize
     */
    public void setFrame(Constants.Rect frame, Constants.Size originalPageModelSize)
    {
        if (frame != null)
        {
            // Without a page size the frame cannot be normalised, so it goes to the unscaled
            // bounds and the relative frame is left unchanged. A null frame is ignored.
            if (originalPageModelSize == null)
            {
                this.setNonPageRelativeBounds(frame);
            }
            else if (frame.isRelative())
            {
                this.setRelativeFrame(frame, originalPageModelSize);
            }
            else
            {
                // This is not a relative frame.
                setAbsoluteFrame(frame, originalPageModelSize);
            }
        }
    }

    /**
     * Return the original size of the {@link Page} used as reference for the relative frame.
     * @return
     */
    public Constants.Size getOriginalPageSize()
    {
        return this._originalPageSize;
    }

    /**
     * @return Layout element id.
     * @see LayoutElementDescription#_id
     */
    public String getID()
    {
        return this._id;
    }

    /**
     * @return Layout element unique id.
     * @see LayoutElementDescription#_uniqueId
     */
    public String getUniqueID()
    {
        return this._uniqueId;
    }
    
    /**
     * Set the unique id.
     * @param uniqueId
     */
    public void setUniqueID(String uniqueId)
    {
        this._uniqueId = uniqueId;
    }
    
    /**
     * @return Layout element type id.
     * @see LayoutElementDescription#_typeId
     */
    public String getTypeID()
    {
        return this._typeId;
    }
    
    /**
     * Set the type id.
     * @param uniqueId
     */
    public void setTypeID(String uniqueId)
    {
        this._typeId = uniqueId;
    }

    public String getDisplayName()
    {
        return this._displayName;
    }

    public void setDisplayName(String displayName)
    {
        this._displayName = displayName;
    }

    /**
     * Sets the background {@link Color} of this {@link LayoutElement}. The RGBA value is converted to ARGB before being parsed by {@link Color#parseColor(String)}.
     * @param value
     *            RGBA hexadecimal color.
     */
    public void setBackgroundColorFromRGBA(String value)
    {
        // The string is converted before parsing because Color.parseColor expects ARGB ordering.
        // On a parse failure the previous color is kept.
        String color = Constants.RGBAtoARGB(value);
        try
        {
            _backgroundColor = android.graphics.Color.parseColor(color);
        }
        catch (Exception e)
        {
            Log.e("LayoutElementDescription", "Exception when parsing color : " + color);
            e.printStackTrace();
        }
    }

    /**
     * Set the background color of the {@link LayoutElement}.
     * @param value
     *            Color integer.
     */
    public void setBackgroundColor(int value)
    {
        this._backgroundColor = value;
    }

    /**
     * @return The {@link Color integer} of this {@link LayoutElement}.
     */
    @ColorInt
    public int getBackgroundColor()
    {
        return this._backgroundColor;
    }

    /**
     * @param id the {@link LayoutElement} id to set.
     */
    public void setId(String id)
    {
        this._id = id;
    }

    /**
     * Get the visibility Status of this {@link LayoutElement}.
     * @return
     */
    public boolean isHidden()
    {
        return this._hidden;
    }

    /**
     * Sets the visibility status of this {@link LayoutElement}.
     * @param hidden
     */
    public void setHidden(boolean hidden)
    {
        this._hidden = hidden;
    }

    /**
     * @return User interaction / touch enabled.
     */
    public boolean isUserInteractionEnable()
    {
        return this._userInteractionEnable;
    }

    /**
     * User interaction / touch enabled.
     * @param userInteractionEnable Enabled or not.
     */
    public void setUserInteractionEnable(boolean userInteractionEnable)
    {
        this._userInteractionEnable = userInteractionEnable;
    }

    /**
     * @return Keeps the layout element alive between each page display.
     */
    public boolean isPersistent()
    {
        return this._isPersistent;
    }

    /**
     * Sets the layout element as persistent.
     * @param isPersistent
     */
    public void setPersistent(boolean isPersistent)
    {
        this._isPersistent = isPersistent;
    }

    /**
     * @return the statistics tag.
     */
    public String getStatTag()
    {
        return this._statTag;
    }

    /**
     * Optional String parameter used for statistics management.
     * @param statTag
     */
    public void setStatTag(String statTag)
    {
        this._statTag = statTag;
    }

    /**
     * @return the {@link AnimationDescription} of the {@link LayoutElement}.
     */
    public AnimationDescription getAnimationDescription()
    {
        return this._animation;
    }

    /**
     * @see LayoutElementDescription#_animation
     */
    public void setAnimation(AnimationDescription anim)
    {
        this._animation = anim;
    }

    /**
     * @param aveAction
     *            The {@link AveActionDescription} to add; ignored if null.
     * @see LayoutElementDescription#_aveActions
     */
    public void addAveAction(AveActionDescription aveAction)
    {
        if (aveAction != null)
        {
            // Null actions are dropped, so getAveActions can read the trigger type of every
            // element without a null check.
            this._aveActions.add(aveAction);
        }
    }

    /**
     * @return All the {@link AveActionDescription} registered inside {@link #_aveActions}.
     */
    public List<AveActionDescription> getAllAveActions()
    {
        return this._aveActions;
    }

    /**
     * @param actionTriggerType
     *            The {@link AveActionDescription.TriggerType} used to filter the action list.
     * @return The {@link AveActionDescription} from the given {@link AveActionDescription.TriggerType}
     */
    public List<AveActionDescription> getAveActions(AveActionDescription.TriggerType actionTriggerType)
    {
        List<AveActionDescription> aveActionsResult = new ArrayList<AveActionDescription>();
        for (AveActionDescription aveAction : this._aveActions)
        {
            if (aveAction.getTriggerType() == actionTriggerType)
            {
                aveActionsResult.add(aveAction);
            }
        }

        return aveActionsResult;
    }

    /**
     * Set the Z-index of the {@link LayoutElement} for overlapping management.
     * @see LayoutElementDescription#_channel
     */
    public void setChannel(int channel)
    {
        this._channel = channel;
    }

    /**
     * @return The z-index of the {@link LayoutElement}
     */
    public int getChannel()
    {
        return this._channel;
    }

    /**
     * Set the {@link LayoutElement} group ids. A null list clears the current ids.
     * @see LayoutElementDescription#_groupsIDs
     */
    public void setGroupsIDs(List<String> groupsID)
    {
        // With null, the current list is cleared in place, which also empties any list shared
        // through the copy constructor. Otherwise the caller's list is adopted without copying.
        if (groupsID == null)
        {
            this._groupsIDs.clear();
        }
        else
        {
            this._groupsIDs = groupsID;
        }
    }

    /**
     * Add a group id to the {@link LayoutElement}.
     * @see LayoutElementDescription#_groupsIDs
     */
    public void addGroupIDs(String groupIDs)
    {
        if (groupIDs != null)
        {
            this._groupsIDs.add(groupIDs);
        }
    }

    /**
     * @return The {@link LayoutElement} group ids.
     */
    public List<String> getGroupsIDs()
    {
        return this._groupsIDs;
    }

    /**
     * @return True if the group id list of the {@link LayoutElement} contains the given group id.
     */
    public boolean containsGroupIDs(String groupIDs)
    {
        // Returns false for null, because addGroupIDs never stores a null entry.
        return this._groupsIDs.contains(groupIDs);
    }

    /**
     * Used by {@link #toString()}, adds the extra debug information of the {@link LayoutElement}.
     * @param map
     *            The information container.
     */
    public void addDebugExtras(Map<String, Object> map)
    {
        // Subclasses override this to add entries. HashMap gives no ordering, so toString lists
        // the fields in an unspecified order.
        map.put("id", this.getID());
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        Map<String, Object> extras = new HashMap<String, Object>();
        addDebugExtras(extras);

        builder.append('[');
        builder.append(this.getClass().getSimpleName());
        builder.append('@');
        builder.append(Integer.toHexString(hashCode()));

        for (Map.Entry<String, Object> entry : extras.entrySet())
        {
            builder.append(", ");
            builder.append(entry.getKey());
            builder.append(" = ");
            builder.append(entry.getValue());
        }
        builder.append(']');

        return builder.toString();
    }

    @Override
    public Object clone()
    {
        LayoutElementDescription o = null;
        try
        {
            // super.clone is shallow. The status is cloned and rebound so its events report the
            // new object; rebinding also rebuilds the change support that the status clone
            // dropped.
            o = (LayoutElementDescription) super.clone();
            if (_status != null)
            {
                o._status = (LayoutElementStatus) this._status.clone();
                o._status.setLayoutElementDescription(o);
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }

        // Animation, relative frame and bounds are deep-copied; the action list and group list
        // stay shared with the original.
        if (this._animation != null)
        {
            o._animation = (AnimationDescription) this._animation.clone();
        }

        if (this._nonPageRelativeBounds != null)
        {
            o._nonPageRelativeBounds = (Constants.Rect) this._nonPageRelativeBounds.clone();
        }

        if (this._relativeFrame != null)
        {
            o._relativeFrame = (Constants.Rect) this._relativeFrame.clone();
        }

        // Returns null only if cloning is unsupported. In that case the lines above would have
        // thrown first, because o would be null.
        return o;
    }

    /**
     * @return The {@link LayoutElementStatus} managed by the {@link LayoutElement}.
     * @see LayoutElementStatus
     */
    public LayoutElementStatus getStatus()
    {
        return this._status;
    }

    /**
     * Set the parent {@link Page} of the {@link LayoutElement}.
     * @param currentPage the {@link Page} to associate with this {@link LayoutElement}
     */
    public void setParentPage(Page currentPage)
    {
        this._parentPage = currentPage;
    }

    /**
     * Return the parent {@link Page} of this {@link LayoutElement}.
     * @return the {@link Page} associated with the LayoutElement
     */
    public Page getParentPage()
    {
        return this._parentPage;
    }

    /**
     * Return the  injected {@link LayoutElementState} if there is any, or null otherwise.
     * @return
     */
    public LayoutElementState getInjectedState()
    {
        return this._injectedState;
    }

    /**
     * Set the injected {@link LayoutElementState}, if it is supported by  the {@link LayoutElement}.
     * @param state
     */
    public void injectState(LayoutElementState state)
    {
        this._injectedState = state;
    }

    /**
     * @return true if the {@link LayoutElement} is version managed, false otherwise
     */
    public boolean isVersionManaged()
    {
        return this._isVersionManaged;
    }

    /**
     * Set if the {@link LayoutElement} is version managed or not.
     * @param manage
     */
    public void setIsVersionManaged(boolean manage)
    {
        this._isVersionManaged = manage;
    }

    /**
     * Returns the explicitly set {@link ReaderSettings} if any, otherwise those of the parent {@link Page}.
     * @return The ReaderSettings, or null if neither is available.
     */
    public ReaderSettings getReaderSettings()
    {
        ReaderSettings result = null;
        // An explicit setting wins. It is transient like the parent page, so after deserialisation
        // both sources are gone and the method returns null.
        if (this._readerSettings != null)
            result = this._readerSettings;
        else if (this.getParentPage() != null)
            result = this.getParentPage().getReaderSettings();
        return result;
    }

    /**
     * Sets {@link ReaderSettings} that take precedence over those of the parent {@link Page}.
     * @param readerSettings
     */
    public void setReaderSettings(ReaderSettings readerSettings)
    {
        this._readerSettings = readerSettings;
    }

    public void setKeepPagePreview(boolean keep)
    {
        this._keepPagePreview = keep;
    }
    
    public boolean shouldKeepPagePreview()
    {
        return this._keepPagePreview;
    }
}
