package com.ralvavan.dp.kioskwidgets.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonExplorer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Parsed form of one push payload, built by the from factory from the message's string map.
 */
public class PushData {

    private static final String TAG = "PushData";

    private String _message;
    private String _issueId;
    private String _titleId;
    private Date _sendingDate;
    private String _issueName;
    private boolean _isNewContent;
    private boolean _isContentAvailable;
    private boolean _isSubscriber;

    /**
     * Never null by default; holds every raw key of the payload when it came from an "aps"
     * message.
     */
    private Map<String, String> _additionalFields = new HashMap<>();

    /**
     * @return the _message
     */
    @Nullable
    public String getMessage() {
        return _message;
    }

    /**
     * @param message the _message to set
     */
    public void setMessage(@Nullable String message) {
        this._message = message;
    }

    /**
     * @return the _isContentAvailable
     */
    public boolean isContentAvailable() {
        return _isContentAvailable;
    }

    /**
     * @param isContentAvailable the _isContentAvailable to set
     */
    public void setContentAvailable(boolean isContentAvailable) {
        this._isContentAvailable = isContentAvailable;
    }

    /**
     * @return the _isNewContent
     */
    public boolean isNewContent() {
        return _isNewContent;
    }

    /**
     * @param isNewContent the _isNewContent to set
     */
    public void setNewContent(boolean isNewContent) {
        this._isNewContent = isNewContent;
    }


    /**
     * @return the _additionalFields
     */
    @NonNull
    public Map<String, String> getAdditionalFields() {
        return _additionalFields;
    }

    /**
     * @param additionalFields the _additionalFields to set
     */
    public void setAdditionalFields(@NonNull Map<String, String> additionalFields) {
        this._additionalFields = additionalFields;
    }

    /**
     * @return the _issueId
     */
    @Nullable
    public String getIssueId() {
        return _issueId;
    }

    /**
     * @param issueId the _issueId to set
     */
    public void setIssueId(@Nullable String issueId) {
        this._issueId = issueId;
    }

    /**
     * @return the _titleId
     */
    @Nullable
    public String getTitleId() {
        return _titleId;
    }

    /**
     * @param titleId the _titleId to set
     */
    public void setTitleId(@Nullable String titleId) {
        this._titleId = titleId;
    }

    /**
     * @return the _sendingDate
     */
    @Nullable
    public Date getSendingDate() {
        return _sendingDate;
    }

    /**
     * @param sendingDate the _sendingDate to set
     */
    public void setSendingDate(@Nullable Date sendingDate) {
        this._sendingDate = sendingDate;
    }


    /**
     * @return the _isSubscriber
     */
    public boolean isSubscriber() {
        return _isSubscriber;
    }

    /**
     * @param isSubscriber the _isSubscriber to set
     */
    public void setSubscriber(boolean isSubscriber) {
        this._isSubscriber = isSubscriber;
    }


    /**
     * @return the _issueName
     */
    @Nullable
    public String getIssueName() {
        return _issueName;
    }

    /**
     * @param issueName the _issueName to set
     */
    public void setIssueName(@Nullable String issueName) {
        this._issueName = issueName;
    }

    public static PushData from(@NonNull Map<String, String> extra) {
        Log.d(TAG, ">>>>>>>>> PUSH :   "+ extra.toString());
        PushData pushData = new PushData();
        // Real pushes carry an "aps" JSON entry; without it the map is treated as a test push.
        if(extra.containsKey("aps")) {

            // This is JSON message from ralvavan push
            JsonExplorer aps = new JsonExplorer(extra.get("aps"));
            pushData.setMessage(aps.optString("alert", null));

            // More advanced parameter
            pushData.setContentAvailable(aps.optBoolean("content-available", false));

            // Boolean.parseBoolean gives false for absent or non-"true" values, so missing flags
            // read as false.
            pushData.setNewContent(Boolean.parseBoolean(extra.get("new_content")));
            pushData.setIssueName(extra.get("issue_name"));
            pushData.setSubscriber(Boolean.parseBoolean(extra.get("subscriber")));
            pushData.setTitleId(extra.get("titleId"));

            String issueId = extra.get("issueId");
            // Trims only non-empty ids; a null id stays null.
            if (!TextUtils.isEmpty(issueId)) {
                issueId = issueId.trim();
            }
            pushData.setIssueId(issueId);

            String dateSentString = extra.get("date_sent");
            // A missing send time falls back to the current time in milliseconds.
            if (TextUtils.isEmpty(dateSentString)) {
                dateSentString = String.valueOf(new Date().getTime());
            }
            // A non-numeric date_sent throws NumberFormatException. Zero or negative values leave
            // the date null.
            Long dateSent = Long.parseLong(dateSentString);
            Date date = null;
            if (dateSent > 0) {
                date = new Date(dateSent);
            }

            pushData.setSendingDate(date);

            // Add all additional value to class
            Map<String, String> additional = new HashMap<>();
            for (String value : extra.keySet()) {
                // Copies all keys, including aps, into a new map, so later edits to extra do not
                // reach the PushData.
                additional.put(value, extra.get(value).toString());
            }
            pushData.setAdditionalFields(additional);
        }
        else {
            // Test mode: mocked push given as a plain message
            String message = extra.get("message");
            // Test format is "issue:ISSUEID:TITLEID". Example: "issue:42:7" gives issue 42 and
            // title 7; missing parts stay null.
            if (!TextUtils.isEmpty(message) && message.startsWith("issue")) {
                // This is a mock of push with only issue field
                // In this case, we perform a silent push, and use available content
                pushData.setMessage("(issue test)");
                pushData.setContentAvailable(true);
                pushData.setNewContent(true);

                String issueId = null;
                String titleId = null;

                String message2 = extra.get("message");
                if (!TextUtils.isEmpty(message2)) {

                    StringTokenizer tokens = new StringTokenizer(message2,  ":");
                    if (tokens.hasMoreElements()) {
                        // Skips the leading "issue" token.
                        tokens.nextToken();
                    }
                    if (tokens.hasMoreElements()) {
                        issueId = tokens.nextToken();
                    }
                    if (tokens.hasMoreElements()) {
                        titleId = tokens.nextToken();
                    }

                    pushData.setIssueId(issueId);
                    pushData.setTitleId(titleId);

                    pushData.setSubscriber(false);
                }
                Log.d(TAG, "Fake push (issue) : issue="+issueId+" title="+titleId);
            }
            else if (!TextUtils.isEmpty(message) && message.startsWith("alert")) {
                // This is a mock of push with only alert field
                pushData.setMessage("(alert test) "+message.substring(5, message.length()));
                // substring(5) drops the "alert" prefix, so "alertHello" becomes "(alert test)
                // Hello".
                Log.d(TAG, "Fake push (alert) : "+pushData.getMessage());
            }
        }
        return pushData;
    }

}
