package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.util.HashMap;

/**
 * 
 * StatOperation allow to enqueue an stats operaion report to stats for an stat event.
 */
public abstract class StatOperation extends Task<String, SimpleProgress, Boolean>
{

    protected StatEvent currentEvent;
    protected int currentStatsType;
    protected StatSettings currentSettings;
    /**
     * Replaces "%u" in statsInfo when the event has no user id.
     */
    protected final String ANONYMOUS_USER_IDENTIFIER = "anonymous";
    protected HashMap<String, Object> restoredEvent;

    protected Context _context;

    /**
     * Create new StatOperation for the event, new stats type and the current settings.
     * 
     * @param event the stat event.
     * @param type the new stats type.
     * @param settings the stat settings.
     */
    public StatOperation(Context context, StatEvent event, int type, StatSettings settings)
    {
        this.currentEvent = event;
        // Runs before the type and settings are assigned, and it changes the caller's event in
        // place.
        initStatInfo(currentEvent);

        this.currentStatsType = type;
        this.currentSettings = settings;
        this._context = context;
    }

    /**
     * Create new StatOperation for restored data.
     * 
     * @param datas the restored dictionnary.
     */
    public StatOperation(Context context, int type, HashMap<String, Object> datas)
    {
        // Operations built from restored data have no event or settings; only restoredEvent is
        // set.
        super();

        this.currentStatsType = type;
        this.restoredEvent = datas;
        this._context = context;
    }

    private void initStatInfo(StatEvent event) {
        if (event != null) {
            String userId = TextUtils.isEmpty(event.getUserId()) ? ANONYMOUS_USER_IDENTIFIER : event.getUserId();

            if (!TextUtils.isEmpty(event.getStatsInfo())) {
                // Only the first substitution is applied; "%u" must be replaced before getPageName
                // expands the other tags.
                event.setStatsInfo(event.getStatsInfo().replace("%u", userId));
            }
        }
    }

    /**
     * Called to get restored data. this method is call for a StatOperation is restored.
     * @return The data to restore the StatOperation information to the next time.
     */
    public HashMap<String, Object> restoredData()
    {
        // The base class saves only the stats type under "statsType", the key that
        // StatOperationFactory.create reads back. Subclasses add their own keys.
        HashMap<String, Object> restoredData = new HashMap<String, Object>();
        restoredData.put("statsType", this.currentStatsType);
        return restoredData;
    }

    /**
     * Indicates that the task can be enqueued if a service is not running.
     * @return True if the task will run even if the associated service is not started.
     */
    public boolean restoreIfNoService()
    {
        return false;
    }

    public void release()
    {

    }

}
