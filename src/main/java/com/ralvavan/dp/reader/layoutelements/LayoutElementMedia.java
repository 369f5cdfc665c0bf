/*
 * Base class for audio and video layout elements. It forwards playback changes to registered
 * listeners and, inside a reader context, to the reader event bus. It maps generic actions onto
 * the start, pause, reset and toggle controls and builds learning-record statements. A static
 * table keyed by channel number lets one element hold each channel at a time, and a new holder
 * resets the previous one. setLayoutElementDescription caches the web server listener that
 * sendStatement later hands each statement to, so it has to run first.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementMediaVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.utils.EventListenerList;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Abstract class used for Media Layout Element like Audio and Video.
 *
 */
public abstract class LayoutElementMedia<T extends LESoundDescription>
        extends SyncLoadLayoutElement<T>
        implements MediaPlayer.OnCompletionListener, LEMediaActionControl, IGenActionExecutor<Map<String, String>> {

    // Generic Action type
    /**
     * String representation of Start Generic Action Type.
     */
    public static final String GEN_ACTION_TYPE_START = "start";

    /**
     * String representation of Stop Generic Action Type.
     */
    public static final String GEN_ACTION_TYPE_STOP = "stop";

    /**
     * String representation of Pause Generic Action Type.
     */
    public static final String GEN_ACTION_TYPE_PAUSE = "pause";

    /**
     * String representation of Toggle Generic Action Type.
     */
    public static final String GEN_ACTION_TYPE_TOGGLE = "toggle";

    /**
     * String representation of Reset Generic Action Type.
     */
    public static final String GEN_ACTION_TYPE_RESET = "resetSelection";

    /**
     * Taken from the reader settings in setLayoutElementDescription and stays null if the settings
     * provide none; sendStatement casts it to the quiz listener type before handing over the
     * statement map.
     */
    private WebServerControllerListener _webServerControllerListener;

    /**
     * Kinds of statement sendStatement can emit; each constant keeps an integer code so
     * valueOf(int) can map a code back to its constant.
     */
    public enum MediaStatementEnum {
        PLAY(0),
        PAUSE(1),
        COMPLETE(2);

        private final int _statement;

        MediaStatementEnum(int statementCode) {
            _statement = statementCode;
        }

        public int getStatementCode(){
            return _statement;
        }

        /**
         * Maps a code back to its constant: 0 gives PLAY, 1 gives PAUSE, 2 gives COMPLETE. Any
         * other code, such as 3 or -1, returns null instead of throwing, so callers must check the
         * result.
         */
        public static MediaStatementEnum valueOf(int statementCode) {

            MediaStatementEnum mse = null;

            switch (statementCode){
                case 0:
                    mse = MediaStatementEnum.PLAY;
                    break;
                case 1:
                    mse = MediaStatementEnum.PAUSE;
                    break;
                case 2:
                    mse = MediaStatementEnum.COMPLETE;
                    break;
                default:
                    mse = null;
                    break;
            }

            return mse;
        }

    }

    /**
     * Media kind whose lowercase text from toString is appended to the activity-type base in
     * sendStatement, so VIDEO contributes "video".
     */
    public enum MediaTypeEnum {
        VIDEO("video"),
        AUDIO("audio");

        private final String _type;

        MediaTypeEnum(String typeCode) {
            _type = typeCode;
        }

        public String toString(){
            return _type;
        }

    }

    /** With this part we handling media channel (only one channel can play at once) **/
    private static Hashtable<Integer, LEMediaActionControl> sCurrentPlaying = new Hashtable<Integer, LEMediaActionControl>();

    /**
     * Gives channelID to layoutElement. If a different element already holds it, compared by
     * identity, that element is reset first, so a second element subscribing to channel 3 stops
     * the first. Re-subscribing the current holder resets nothing, and channel -1 means no channel
     * and is ignored.
     */
    public static void subscribeChannelAccess(int channelID, LEMediaActionControl layoutElement) {
        if (channelID != -1) {
            if (sCurrentPlaying.get(channelID) != null && sCurrentPlaying.get(channelID) != layoutElement) {
                sCurrentPlaying.get(channelID).resetMedia();
            }
            sCurrentPlaying.put(channelID, layoutElement);
        }
    }

    /**
     * Removes the entry only when layoutElement is the current holder, so an element that already
     * lost the channel cannot evict the newer holder; channel -1 is ignored.
     */
    public static void unsubscribeChannelAccess(int channelID, LEMediaActionControl layoutElement) {
        if (channelID != -1) {
            if (sCurrentPlaying.get(channelID) != null && sCurrentPlaying.get(channelID) == layoutElement) {
                sCurrentPlaying.remove(channelID);
            }
        }
    }

    /**
     * True only when layoutElement is, by identity, the element registered for channelID; always
     * false for channel -1 or an unused channel.
     */
    public static boolean isChannelAccessSubscribed(int channelID, LEMediaActionControl layoutElement) {
        boolean isSubscribed = false;
        if (channelID != -1) {
            if (sCurrentPlaying.get(channelID) != null && sCurrentPlaying.get(channelID) == layoutElement) {
                isSubscribed = true;
            }
        }

        return isSubscribed;
    }

    /**
     * Indicates the allowance to start the LE automatically or not.
     */
    private boolean _allowAutoStart = true;

    /**
     * Defines the duration of the media after the media is prepared and ready for playback.
     */
    protected float _durationAfterPreparation;

    /**
     * Defines if the layout element media should send or not a statement when it starts playing.
     */
    protected boolean _askForSendingPlayStatement = false;

    /**
     * Registered MediaEventListener instances notified by the perform hooks; unload removes them
     * all.
     */
    private EventListenerList _mediaListeners = new EventListenerList();

    public LayoutElementMedia(Context context) {
        super(context);
    }

    /**
     * Media elements report no loading delay, overriding the true returned by
     * SyncLoadLayoutElement.
     */
    @Override
    public boolean needTimeToLoad() {
        return false;
    }

    /**
     * Null listeners are skipped silently, so the perform hooks never call a null entry.
     */
    public void addMediaEventListener(MediaEventListener mediaListener) {
        if (mediaListener != null) {
            _mediaListeners.add(MediaEventListener.class, mediaListener);
        }
    }

    /**
     * Notifies each listener with this element and its description cast to LESoundDescription.
     * Then, only when the context is an AVEReaderContext, it dispatches a media-started event that
     * carries the current progress.
     */
    protected void performStarted() {
        MediaEventListener[] listeners = _mediaListeners.getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners) {
            l.onStart(this, (LESoundDescription) getLayoutElementDescription());
        }

        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_STARTED, getLayoutElementDescription(), getProgress());
        }
    }

    /**
     * Unlike the start, pause and stop hooks, completion reaches only the registered listeners; no
     * event bus event is dispatched here.
     */
    protected void performCompleted() {
        MediaEventListener[] listeners = _mediaListeners.getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners) {
            l.onCompletion(this, (LESoundDescription) getLayoutElementDescription());
        }
    }

    /**
     * Same order as performStarted: listeners first, then a media-paused bus event with the
     * progress, only in an AVEReaderContext.
     */
    protected void performPaused() {
        MediaEventListener[] listeners = _mediaListeners.getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners) {
            l.onPause(this, (LESoundDescription) getLayoutElementDescription());
        }

        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_PAUSED, getLayoutElementDescription(), getProgress());
        }
    }

    /**
     * Listeners first, then a media-stopped bus event with the progress, only in an
     * AVEReaderContext.
     */
    protected void performStopped() {
        MediaEventListener[] listeners = _mediaListeners.getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners) {
            l.onStop(this, (LESoundDescription) getLayoutElementDescription());
        }

        if (getContext() instanceof AVEReaderContext) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_STOPPED, getLayoutElementDescription(), getProgress());
        }
    }

    /**
     * Set the allowance to start the LE automatically.
     *
     * @param allow see above
     */
    public void setAllowedStart(boolean allow) {
        _allowAutoStart = allow;
    }

    /**
     * Indicates if the LE is allowed to start automatically.
     *
     * @return see above
     */
    public boolean isAllowedAutoStart() {
        return _allowAutoStart;
    }

    /**
     * Moves to the target position of the action, then plays or pauses the media as requested.
     *
     * @param aveAction the go-to action
     */
    public void goToMedia(AveActionMediaGoTo aveAction) {
        // Seeks through the int overload first, then sets the auto-start flag to match the
        // requested state. A playing action allows auto-start and starts playback; otherwise
        // auto-start is disallowed and the media is paused at the new position.
        int position = aveAction.getTargetPosition();
        goToMedia(position);
        if (aveAction.isPlaying()) {
            setAllowedStart(true);
            startMedia();
        } else {
            setAllowedStart(false);
            pauseMedia();
        }
    }

    /**
     * Returns the progress of the media.
     *
     * @return see above
     */
    public abstract float getProgress();

    /**
     * Looping media keep their channel, while other media release it so the next element can play
     * without resetting this one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!((LESoundDescription) _layoutElementDescription).isLoop()) {
            LayoutElementMedia.unsubscribeChannelAccess(((LESoundDescription) _layoutElementDescription).getChannel(), this);
        }

        // Perform AVE actions.
        List<AveActionDescription> aveActions = ((LESoundDescription) _layoutElementDescription).getAveActions(AveActionDescription.TriggerType.FinishedMedia);
        // Actions triggered by FinishedMedia run in list order before the completion listeners are
        // notified.
        for (AveActionDescription aveAction : aveActions) {
            performOnAveAction(aveAction);
        }

        this.performCompleted();

    }

    /**
     * Removes every registered media listener so none is called after unloading, then lets the
     * parent do its own unload.
     */
    @Override
    public void unload() {
        MediaEventListener[] listeners = _mediaListeners.getListeners(MediaEventListener.class);
        for (MediaEventListener l : listeners) {
            _mediaListeners.remove(MediaEventListener.class, l);
        }

        super.unload();
    }

    /**
     * Media-aware visitors get the typed visit; any other visitor falls back to the parent's
     * handling.
     */
    @Override
    public void accept(LayoutElementVisitor v) {
        if (v instanceof LayoutElementMediaVisitor) {
            ((LayoutElementMediaVisitor)v).visit(this);
        } else {
            super.accept(v);
        }
    }

    /**
     * Each control accepts either its readable name or a numeric alias. Names are matched exactly
     * and case-sensitively, and an unmatched name, such as "Start" or "stop", does nothing here.
     */
    @Override
    public void executeGenAction(AveGenAction genericAction) {

        if (genericAction.getActionName().equals(GEN_ACTION_TYPE_START) || genericAction.getActionName().equals("812")) {
            startMedia();
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_PAUSE) || genericAction.getActionName().equals("814")) {
            pauseMedia();
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_RESET) || genericAction.getActionName().equals("813")) {
            resetMedia();
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_TOGGLE) || genericAction.getActionName().equals("815")) {
            toggleMedia();
        }

    }

    /**
     * The sender view plays no part; dispatch depends only on the action name.
     */
    @Override
    public void executeGenAction(View Sender, AveGenAction genericAction) {

        executeGenAction(genericAction);

    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> result) {

        // nothing to do yet

    }

    /**
     * After the parent stores the description, this caches the web server listener from its reader
     * settings. The description must be an LESoundDescription or the cast throws, and a null
     * listener leaves any previously cached one in place.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);

        if (((LESoundDescription) getLayoutElementDescription()).getReaderSettings().getWebServerControllerListener() != null) {
            _webServerControllerListener = ((LESoundDescription) getLayoutElementDescription()).getReaderSettings().getWebServerControllerListener();
        }
    }

    /**
     * Sends a Tin Can statement for the media when Tin Can is activated.
     *
     * @param statement the statement to send
     */
    protected void sendStatement(MediaStatementEnum statement, MediaTypeEnum type, float startOrStopPoint, float duration) {

        // Nothing is built or sent unless the description enables Tin Can. In that case the
        // statement map is handed to the cached listener, which must be a quiz web server
        // listener.
        if (((LESoundDescription) getLayoutElementDescription()).isTincanActivated()){

            String currentStatement = "play";
            String verbId = "http://activitystrea.ms/schema/1.0/";
            String extensionDuration = "duration";
            String extensionPoint = "start-point";
            String extensionId = "http://id.tincanapi.com/extension/";
            Map<String, Float> objectExtensions = new HashMap<String, Float> ();
            Map<String, Float> contextExtensions = new HashMap<String, Float> ();

            // PLAY keeps the activity-streams verb base, "play" and a start-point extension. PAUSE
            // switches to the Tin Can verb base with "paused" and end-point. COMPLETE keeps the
            // first base with "complete" and end-point.
            if (!statement.equals(MediaStatementEnum.PLAY)) {
                if (statement.equals(MediaStatementEnum.PAUSE)) {
                    verbId = "http://id.tincanapi.com/verb/";
                    currentStatement = "paused";
                    extensionPoint = "end-point";
                } else if (statement.equals(MediaStatementEnum.COMPLETE)) {
                    currentStatement = "complete";
                    extensionPoint = "end-point";
                }
            }
            // Appends the display word to the chosen base, so the verb id and the verb display
            // always agree.
            verbId += currentStatement;

            // Both values are divided by 1000. For example, a pause at 4500 with duration 60000
            // records a duration of 60.0 and an end-point of 4.5.
            objectExtensions.put(extensionId + extensionDuration, duration / 1000);
            contextExtensions.put(extensionId + extensionPoint, startOrStopPoint / 1000);

            // Endpoint, credentials, account and actor fields come from the quiz connection data
            // in the reader settings; the activity id, name and description come from the
            // element's description.
            QuizzConnectionData data = ((LESoundDescription) getLayoutElementDescription()).getReaderSettings().getQuizzConnectionData();

            // The listener reads each value under a fixed EDUCATION_DATAMAP key.
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("EDUCATION_DATAMAP_ENDPOINT", data.getEndPoint());
            resultMap.put("EDUCATION_DATAMAP_USERNAME", data.getUserName());
            resultMap.put("EDUCATION_DATAMAP_PASSWORD", data.getPassword());
            resultMap.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", data.getAccountHomePage());
            resultMap.put("EDUCATION_DATAMAP_ACCOUNT_NAME", data.getAccountName());
            resultMap.put("EDUCATION_DATAMAP_ACTOR_NAME", data.getActorName());
            resultMap.put("EDUCATION_DATAMAP_ACTOR_MBOX", data.getActorMail());
            resultMap.put("EDUCATION_DATAMAP_OBJECT_ID", ((LESoundDescription) getLayoutElementDescription()).getActivityId());
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", ((LESoundDescription) getLayoutElementDescription()).getActivityName());
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", ((LESoundDescription) getLayoutElementDescription()).getActivityDescription());
            resultMap.put("EDUCATION_DATAMAP_VERB_ID", verbId);
            resultMap.put("EDUCATION_DATAMAP_VERB_DISPLAY", currentStatement);
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "http://activitystrea.ms/schema/1.0/" + type.toString());
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", objectExtensions);
            resultMap.put("EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", contextExtensions);
            // Only video statements carry the category context entries, which mark the statement
            // with a video recipe category; audio statements omit them.
            if (type.equals(MediaTypeEnum.VIDEO)) {
                resultMap.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY", true);
                resultMap.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "http://id.tincanapi.com/activitytype/recipe");
                resultMap.put("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "http://id.tincanapi.com/recipe/video/base/1");
            }

            ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(resultMap);

        }
    }

    /**
     * Interface used to be aware of the status of the media reader inside a Layout Element Media
     *
     */
    public interface MediaEventListener extends EventListener {
        /**
         * Notify when the media playback starts.
         *
         * @param layoutElement the source layout element.
         */
        void onStart(LayoutElementMedia<?> layoutElement, LESoundDescription layoutElementDescription);

        /**
         * Notify when the media playback is completed.
         *
         * @param layoutElement - the source layout element.
         */
        void onCompletion(LayoutElementMedia<?> layoutElement, LESoundDescription layoutElementDescription);

        /**
         * Notify when the media playback is paused.
         *
         * @param layoutElement - the source layout element.
         */
        void onPause(LayoutElementMedia<?> layoutElement, LESoundDescription layoutElementDescription);

        /**
         * Notify when the media playback is stopped.
         *
         * @param layoutElement - the source layout element.
         */
        void onStop(LayoutElementMedia<?> layoutElement, LESoundDescription layoutElementDescription);

    }
}
