/*
 * Holds the parsed settings of a quiz element: the ids of the layout elements and attempt boxes it
 * groups, named lists of actions, and its scoring and tracking options. The id lists start empty
 * and only grow through the add methods. The getters return the stored lists themselves, so
 * changes made by callers show up in this description.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEQuizzDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;
    public static final String NODE_ATTEMPT_BOXES_LIST = "attemptBoxesList";

    /**
     * Kept in insertion order, and duplicates are allowed because addLayoutElementId appends
     * without checking.
     */
    protected List<String> _layoutElementIds = new ArrayList<String>();
    private Map<String, List<AveActionDescription>> _aveActionDescriptions = new HashMap<String, List<AveActionDescription>>();

    protected String _activityName;
    protected String _activityDescription;
    protected String _activityId;
    protected boolean _isAutoSaved;
    protected boolean _useTincan;
    protected int _maxAttempt;
    protected int _maxScore;
    protected int _passScore;

    private List<String> _attemptBoxesList = new ArrayList<String>();

    public List<String> getLayoutElementIds() {
        return _layoutElementIds;
    }

    public void addLayoutElementId(String id) {
        this._layoutElementIds.add(id);
    }

    public void setAutoSave(boolean isAutoSave) {
        _isAutoSaved = isAutoSave;
    }

    public boolean isAutoSaved() {
        return _isAutoSaved;
    }

    public String getActivityName() {
        return _activityName;
    }

    public void setActivityName(String activityName) {
        this._activityName = activityName;
    }

    public String getActivityDescription() {
        return _activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this._activityDescription = activityDescription;
    }

    /**
     * TextUtils.isEmpty treats both null and an empty string as missing. The placeholder is
     * written back into the field, so after the first call it stays set until setActivityId
     * replaces it.
     */
    public String getActivityId() {
        // If no activity id is set, fall back to a placeholder id
        if (TextUtils.isEmpty(_activityId)) {
            _activityId = "http://undefined.activity.id";
        }
        return _activityId;
    }

    public void setActivityId(String activityId) {
        this._activityId = activityId;
    }

    public int getMaxAttempt() {
        return _maxAttempt;
    }

    public void setMaxAttempt(int maxAttempt) {
        this._maxAttempt = maxAttempt;
    }

    public int getMaxScore() {
        return _maxScore;
    }

    public void setMaxScore(int maxScore) {
        this._maxScore = maxScore;
    }

    public int getPassScore() {
        return _passScore;
    }

    public void setPassScore(int passScore) {
        this._passScore = passScore;
    }

    public boolean isUseTincan() {
        return _useTincan;
    }

    public void setUseTincan(boolean useTincan) {
        this._useTincan = useTincan;
    }

    /**
     * Stores the list under the key forWhat. A second call with the same key replaces the earlier
     * list rather than merging with it, and HashMap also accepts a null key.
     */
    public void addAveActionDescriptions(String forWhat, List<AveActionDescription> actionDescriptions) {
        this._aveActionDescriptions.put(forWhat, actionDescriptions);

    }

    /**
     * Returns null when no list was stored for forWhat, so callers must check before iterating.
     */
    public List<AveActionDescription> getAveActionDescriptionFromType(String forWhat) {
        return this._aveActionDescriptions.get(forWhat);
    }

    public void addAttemptBoxId(String id) {
        this._attemptBoxesList.add(id);
    }


    public List<String> getAttemptBoxesList() {
        return _attemptBoxesList;
    }
}
