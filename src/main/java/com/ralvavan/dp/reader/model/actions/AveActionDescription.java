/*
 * Models a reader action as a serializable record of an integer type code plus the trigger, target
 * content or group ID, channel, stat tag and key that the rest of the reader attaches to it.
 * createActionDescription turns an action string, numeric or named, into a type code (through
 * nameToType when it is not a number) and then into the matching subclass, or a plain instance for
 * codes without one. nameFromType and getActionName map a code back to a name. Subclasses fix
 * their code by passing it to the int constructor and add their own fields.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;

import java.io.Serializable;

public class AveActionDescription implements Serializable, Comparable<AveActionDescription>
{
    /**
     * ACTION TYPES
     */
    public static final int ACTION_TYPE_GENERIC = -1;

    /**
     * Positive codes in the 800s are what a numeric action string parses to in
     * createActionDescription; for example "805" becomes ACTION_TYPE_SHOWPOPUP and yields
     * AveActionShowPopup without going through nameToType.
     */
    public static final int ACTION_TYPE_GOTOWEB = 800;
    public static final int ACTION_TYPE_GOTOARTICLE = 801;
    /**
     * A String rather than an int: it equals the "801Bis" label that nameToType maps to
     * ACTION_TYPE_GOTOARTICLE, since parseInt rejects it.
     */
    public static final String ACTION_TYPE_GOTOARTICLEBIS = "801Bis";
    public static final int ACTION_TYPE_GOTOREFLOW = 807;
    public static final int ACTION_TYPE_CHANGECONTENTINDEX = 802;
    public static final int ACTION_TYPE_COLLECTIONSHOWFULLSCREEN = 803;
    public static final int ACTION_TYPE_HIDEELEMENT = 804;
    public static final int ACTION_TYPE_SHOWPOPUP = 805;
    public static final int ACTION_TYPE_SHOWOVERLAYFULLSCREEN = 806;
    public static final int ACTION_TYPE_SIMPLEDRAW = 809;
    public static final int ACTION_TYPE_READMODALAVE = 810;
    public static final int ACTION_TYPE_START = 812;
    public static final int ACTION_TYPE_RESET = 813;
    public static final int ACTION_TYPE_PAUSE = 814;
    public static final int ACTION_TYPE_TOGGLE = 815;
    public static final int ACTION_TYPE_QUIT = 816;
    public static final int ACTION_TYPE_SENDMAIL = 817;
    public static final int ACTION_TYPE_STARTANIMATION = 818;
    public static final int ACTION_TYPE_STOPANIMATION = 819;
    public static final int ACTION_TYPE_GOTOANCHOR = 820;
    public static final int ACTION_TYPE_BROADCAST_NOTIFICATION = 821;
    public static final int ACTION_TYPE_STARTRECORD = 822;
    public static final int ACTION_TYPE_STOPRECORD = 823;
    public static final int ACTION_TYPE_DELETERECORD = 824;
    public static final int ACTION_TYPE_SHOWGALLERY = 825;
    public static final int ACTION_TYPE_ZOOMINTEXT = 829;
    public static final int ACTION_TYPE_ZOOMOUTTEXT = 830;
    public static final int ACTION_TYPE_SCREENSHOT = 831;
    public static final int ACTION_TYPE_CAPTURE = 832;
    public static final int ACTION_TYPE_TOGGLE_READER_UI = 833;
    public static final int ACTION_TYPE_GOTO_LOCATION = 834;
    public static final int ACTION_TYPE_SHOW_BOOKMARK = 836;
    public static final int ACTION_TYPE_SHOW_SEARCH = 837;

    /**
     * These negative codes have no case in createActionDescription or nameFromType, so a
     * description built from "-851" is a plain AveActionDescription whose action name is "-851".
     */
    public static final int TMP_ACTION_GOTO_PREVPAGE = -850;
    public static final int TMP_ACTION_GOTO_NEXTPAGE = -851;
    public static final int TMP_ACTION_GOTO_PREVARTICLE = -852;
    public static final int TMP_ACTION_GOTO_NEXTARTICLE = -853;

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructors and never by a setter, so a subclass's code is fixed by the
     * value it passes to super.
     */
    private int _type;
    /**
     * A string ID kept apart from the numeric _type; only setTypeId writes it, and the copy
     * constructor leaves it null.
     */
    private String _typeId;
    /**
     * Not null after the int constructor, which sets TriggerType.Default; setTriggerType can still
     * store null.
     */
    private TriggerType _triggerType;
    private String _contentID;
    private String _groupID;
    /**
     * Starts at -1 from the int constructor until setChannel stores another value.
     */
    private int _channel;
    private String _statInfo;
    /**
     * Of this group createActionDescription builds a subclass only for
     * SPECIAL_ACTION_TYPE_GOTOSCENE; the others reach its default branch, while classes such as
     * AveActionMediaGoTo and AveActionGoToMarker pass their code to super directly.
     */
    public static final int SPECIAL_ACTION_TYPE_MEDIA_GOTO        = -20;
    public static final int SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION = -22;
    public static final int SPECIAL_ACTION_TYPE_GOTO_MARKER       = -21;
    public static final int SPECIAL_ACTION_TYPE_GOTOSCENE         = -23;
    public static final int SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY = -24;
    public static final int SPECIAL_ACTION_TYPE_GOTO_KIOSK        = -25;

    /**
     * Of this group createActionDescription builds subclasses for SPECIAL_ACTION_SET_TAP_ACTIONS
     * and SPECIAL_ACTION_SET_IMAGE_FILESOURCE, which nameToType also reaches from "setTapActions"
     * and "setImageFileSource"; SPECIAL_ACTION_QUIZ_EVENT is passed in by AveActionQuizEvent's
     * constructor.
     */
    public static final int SPECIAL_ACTION_BIND_IMAGE_TO_CHECKBOX = -29;
    public static final int SPECIAL_ACTION_BIND_SUBLAYOUT = -28;
    public static final int SPECIAL_ACTION_SET_IMAGE_FILESOURCE = -27;
    public static final int SPECIAL_ACTION_SET_TAP_ACTIONS = -26;
    public static final int SPECIAL_ACTION_QUIZ_EVENT = -30;

    private String _actionKey;

    @Override
    public int compareTo(AveActionDescription another)
    {
        // Returns 0 only for the same instance; otherwise the result depends only on this object's
        // type, 1 for ACTION_TYPE_GOTOARTICLE and -1 for anything else, so [goToArticle,
        // hideElement] sorts to [hideElement, goToArticle].
        return (this == another) ? 0 : ( (this.getType() == ACTION_TYPE_GOTOARTICLE) ? 1 : -1 ) ;//go to page last
    }


    /**
     * Default is what the int constructor assigns; the copy constructor carries the source's value
     * over.
     */
    public enum TriggerType
    {
        Default, FinishedMedia, Click, Scroll,
        /**
         * indicates the action should be performed once the target page of a {@link AveActionGoToArticle} is reached
         */
        FinishedGoToArticlePage
    }

    /**
     * Sets only the type from the argument; trigger becomes Default, content and group IDs null,
     * channel -1, while stat tag, type ID and key keep their null defaults.
     */
    public AveActionDescription(int type)
    {
        super();
        _type = type;
        _triggerType = TriggerType.Default;
        _contentID = null;
        _groupID = null;
        _channel = -1;
    }

    /**
     * Copies type, trigger, content and group IDs, channel, stat tag and key by reference; _typeId
     * is not copied and stays null in the new object.
     */
    public AveActionDescription(AveActionDescription aveActions)
    {
        super();
        _type = aveActions._type;
        _triggerType = aveActions._triggerType;
        _contentID = aveActions._contentID;
        _groupID = aveActions._groupID;
        _channel = aveActions._channel;
        _statInfo = aveActions._statInfo;
        _actionKey = aveActions._actionKey;
    }

    public int getType()
    {
        return _type;
    }

    public void setContentId(String contentId)
    {
        _contentID = contentId;
    }

    public String getContentID()
    {
        return _contentID;
    }

    public void setGroupID(String id)
    {
        _groupID = id;
    }

    public String getGroupID()
    {
        return _groupID;
    }

    public TriggerType getTriggerType()
    {
        return _triggerType;
    }

    public void setTriggerType(TriggerType triggerType)
    {
        _triggerType = triggerType;
    }

    /**
     * Returns a new instance for the action string. Examples: "817" parses to ACTION_TYPE_SENDMAIL
     * and yields AveActionSendMail; "goToPage" fails parsing, nameToType gives 801, yielding
     * AveActionGoToArticle; "collectionShowFullScreen" maps to 803, which has no case and yields a
     * plain AveActionDescription(803).
     */
    public static AveActionDescription createActionDescription(String actionName)
    {

        int typeInt = ACTION_TYPE_GENERIC;
        try {
            typeInt = Integer.parseInt(actionName);
        } catch (NumberFormatException e) {
            // not numeric, resolved by name below
        }

        // -1 is both the starting value and the result of parsing "-1", so either way the name
        // lookup runs; nameToType("-1") finds no match and returns ACTION_TYPE_GENERIC again.
        if (typeInt == ACTION_TYPE_GENERIC)
            typeInt = nameToType(actionName);

        switch (typeInt)
        {
            case SPECIAL_ACTION_TYPE_GOTOSCENE:
                return new AveActionGoToScene();

            case ACTION_TYPE_GOTOWEB:
                return new AveActionGoToWeb();

            case ACTION_TYPE_GOTOANCHOR:
                return new AveActionGoToAnchor();

            case ACTION_TYPE_GOTOARTICLE:
                return new AveActionGoToArticle();

            case ACTION_TYPE_CHANGECONTENTINDEX:
                return new AveActionChangeContentIndex();

            case ACTION_TYPE_READMODALAVE:
                return new AveActionReadModalAVE();

            case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
                return new AveActionShowOverlayFullScreen();

            case ACTION_TYPE_SHOWPOPUP:
                return new AveActionShowPopup();

            case ACTION_TYPE_HIDEELEMENT:
                return new AveActionHideElement();

            case ACTION_TYPE_SIMPLEDRAW:
                return new AveActionSimpleDraw();

            case ACTION_TYPE_GOTOREFLOW:
                return new AveActionGoToReflow();

            case ACTION_TYPE_QUIT:
                return new AveActionQuit();

            // Names nameToType does not know arrive here as ACTION_TYPE_GENERIC, e.g. "start", as
            // does the parsed "812"; AveGenAction receives the original string rather than the
            // code.
            case ACTION_TYPE_GENERIC:
            case ACTION_TYPE_START:
            case ACTION_TYPE_ZOOMINTEXT:
            case ACTION_TYPE_ZOOMOUTTEXT:
                return new AveGenAction(actionName);

            case ACTION_TYPE_SENDMAIL:
                return new AveActionSendMail();

            case ACTION_TYPE_SHOWGALLERY:
                return new AveActionStartGallery();

            case ACTION_TYPE_BROADCAST_NOTIFICATION:
                return new AveActionBroadcastNotification();
            case ACTION_TYPE_STARTANIMATION:
                return new AveActionStartAnimation();
            case ACTION_TYPE_STOPANIMATION:
                return new AveActionStopAnimation();
            case ACTION_TYPE_CAPTURE:
                return new AveActionPhotoCapture();
            case ACTION_TYPE_GOTO_LOCATION:
                return new AveActionGoToLocation();
            case SPECIAL_ACTION_SET_TAP_ACTIONS:
                return new AveActionSetTapActions();
            case SPECIAL_ACTION_SET_IMAGE_FILESOURCE:
                return new AveActionSetImageFileSource();
            // Any other code, including valid ones without a subclass such as 814 or negative ones
            // such as -850, gives a plain description carrying that code.
            default:
                return new AveActionDescription(typeInt);
        }
    }

    /**
     * Convert a string to its corresponding action type constant value.
     * @param name action name
     * @return action type value
     */
    private static int nameToType(String name)
    {
        // Only reached when the name did not parse as an int; labels not listed return
        // ACTION_TYPE_GENERIC, and a null name throws NullPointerException at this string switch.
        switch (name)
        {
            // Three spellings lead to the same go-to-article code.
            case "goToArticle":
            case "goToPage":
            case "801Bis":
                return ACTION_TYPE_GOTOARTICLE;
            case "goToScene":
                return SPECIAL_ACTION_TYPE_GOTOSCENE;
            case "goToLocation":
                return ACTION_TYPE_GOTO_LOCATION;
            case "goToWeb":
                return ACTION_TYPE_GOTOWEB;
            case "809":
            case "readModalAVE":
                return ACTION_TYPE_READMODALAVE;
            case "goToReflow":
                return ACTION_TYPE_GOTOREFLOW;
            case "changeContentIndex":
                return ACTION_TYPE_CHANGECONTENTINDEX;
            case "hideElement":
                return ACTION_TYPE_HIDEELEMENT;
            case "showGallery":
                return ACTION_TYPE_SHOWGALLERY;
            case "quit":
                return ACTION_TYPE_QUIT;
            case "setImageFileSource":
                return SPECIAL_ACTION_SET_IMAGE_FILESOURCE;
            case "setTapActions":
                return SPECIAL_ACTION_SET_TAP_ACTIONS;
            case "collectionShowFullScreen":
                return ACTION_TYPE_COLLECTIONSHOWFULLSCREEN;
            case "showOverlayFullScreen":
                return ACTION_TYPE_SHOWOVERLAYFULLSCREEN;
            case "showPopup":
                return ACTION_TYPE_SHOWPOPUP;
            default:
                return ACTION_TYPE_GENERIC;
        }
    }

    /**
     * Convert type constant value to its corresponding string.
     * @param type action type value
     * @return action type string
     */
    public static String nameFromType(int type)
    {
        // Not an exact inverse of nameToType: it covers codes nameToType has no name for, and for
        // 801 returns "goToArticle" whichever alias was parsed.
        switch (type)
        {
            case ACTION_TYPE_START:
                return "start";
            case ACTION_TYPE_TOGGLE_READER_UI:
                return "ToggleTopBar";
            case SPECIAL_ACTION_TYPE_GOTOSCENE:
                return "goToScene";
            case ACTION_TYPE_GOTOARTICLE:
                return "goToArticle";
            case ACTION_TYPE_GOTO_LOCATION:
                return "goToLocation";
            case ACTION_TYPE_GOTOWEB:
                return "goToWeb";
            case ACTION_TYPE_TOGGLE:
                return "toogle";
            case ACTION_TYPE_READMODALAVE:
                return "readModalAVE";
            case ACTION_TYPE_GOTOREFLOW:
                return "goToReflow";
            case ACTION_TYPE_CHANGECONTENTINDEX:
                return "changeContentIndex";
            case ACTION_TYPE_HIDEELEMENT:
                return "hideElement";
            case ACTION_TYPE_QUIT:
                return "quit";
            case ACTION_TYPE_SHOWGALLERY:
                return "showGallery";
            case ACTION_TYPE_PAUSE:
                return "pause";
            case ACTION_TYPE_RESET:
                return "reset";
            case SPECIAL_ACTION_SET_IMAGE_FILESOURCE:
                return "setImageFileSource";
            case SPECIAL_ACTION_SET_TAP_ACTIONS:
                return "setTapActions";
            case ACTION_TYPE_COLLECTIONSHOWFULLSCREEN:
                return "collectionShowFullScreen";
            case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
                return "showOverlayFullScreen";
            case ACTION_TYPE_SHOWPOPUP:
                return "showPopup";
            case ACTION_TYPE_SHOW_BOOKMARK:
                return "showBookmarkNotesList";
            case ACTION_TYPE_ZOOMINTEXT:
                return "textZoomIn";
            case ACTION_TYPE_ZOOMOUTTEXT:
                return "textZoomOut";
            case ACTION_TYPE_SENDMAIL:
                return "mail";
            case ACTION_TYPE_SCREENSHOT:
                return "Screenshot";
            case ACTION_TYPE_CAPTURE:
                return "CameraCapture";
            case ACTION_TYPE_STARTANIMATION:
                return "playAnimation";
            case ACTION_TYPE_STOPANIMATION:
                return "stopAnimation";
            case ACTION_TYPE_STARTRECORD:
                return "startRecord";
            case ACTION_TYPE_STOPRECORD:
                return "stopRecord";
            case ACTION_TYPE_DELETERECORD:
                return "removeRecord";
            case ACTION_TYPE_GOTOANCHOR:
                return "goToAnchor";
            case ACTION_TYPE_BROADCAST_NOTIFICATION:
                return "sendNotification";
            default:
                // Unlisted codes come back as their decimal text, e.g. 809 gives "809" and -850
                // gives "-850".
                return ""+type;
        }
    }

    @Override
    public String toString()
    {
        return "(AveActionDescription contentID:" + getContentID() + " type:" + _type + ")";
    }

    public String getStatTag()
    {
        return _statInfo;
    }

    public void setStatTag(String stat)
    {
        _statInfo = stat;
    }

    public String getTypeId()
    {
        return _typeId;
    }

    public void setTypeId(String value)
    {
        _typeId = value;
    }

    public int getChannel()
    {
        return _channel;
    }

    public void setChannel(int channel)
    {
        _channel = channel;
    }

    public String getActionKey()
    {
        return _actionKey;
    }

    public void setActionKey(String actionKey)
    {
        _actionKey = actionKey;
    }

    /**
     * Derived from the type code on each call, e.g. an AveActionQuit gives "quit" and a plain
     * description of type 803 gives "collectionShowFullScreen".
     */
    public String getActionName()
    {
        return AveActionDescription.nameFromType(getType());
    }
}
