package com.ralvavan.dp.reader.model.layoutelements.quizz;

import android.util.Base64;

import com.ralvavan.dp.reader.layoutelements.webview.tincan.QuizzWebServer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The learning record store (tincan LRS) account a reader's quizzes report to, and the learner
 * (actor) they report for. Passed to the reader as an intent extra, hence serializable.
 */
public class QuizzConnectionData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _endPoint;
    private String _userName;
    private String _password;
    private String _actorName;
    private String _actorMail;
    private String _accountHomePage;
    private String _accountName;

    public String getEndPoint() {
        return _endPoint;
    }

    public void setEndPoint(String endPoint) {
        _endPoint = endPoint;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getActorName() {
        return _actorName;
    }

    public void setActorName(String actorName) {
        _actorName = actorName;
    }

    public String getActorMail() {
        return _actorMail;
    }

    public void setActorMail(String actorMail) {
        _actorMail = actorMail;
    }

    public String getAccountHomePage() {
        return _accountHomePage;
    }

    public String getAccountName() {
        return _accountName;
    }

    /**
     * The tincan launch parameters appended to a web quiz's index.html: the endpoint is the reader's
     * local relay (QuizzWebServer, which forwards the statements to the LRS), then the basic
     * authorization of the account and the actor, each URL-encoded.
     */
    public String getQuizzConnectionParams() {
        // A null user name or password becomes empty, so with neither set the credentials are just
        // ":".
        String credentials = (_userName != null ? _userName : "") + ":" + (_password != null ? _password : "");
        // NO_WRAP keeps the Base64 text on one line, with no line break inside the auth value.
        // getBytes uses the platform charset, UTF-8 on Android.
        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        // The actor JSON is built by hand: name and mail go through jsonEscape so a quote in them
        // cannot end the string, and null gives "".
        String actor = "{\"objectType\":\"Agent\",\"name\":\"" + jsonEscape(_actorName) + "\",\"mbox\":\"mailto:" + jsonEscape(_actorMail) + "\"}";
        // The endpoint is always the local relay; _endPoint is not read here. Each value is
        // URL-encoded on its own, so its '&' or '=' cannot split the query.
        return "?endpoint=" + urlEncode(QuizzWebServer.LOCAL_ENDPOINT) + "&auth=" + urlEncode(auth) + "&actor=" + urlEncode(actor);
    }

    private static String jsonEscape(String value) {
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled
        // again: a"b becomes a\"b.
        return value != null ? value.replace("\\", "\\\\").replace("\"", "\\\"") : "";
    }

    private static String urlEncode(String value) {
        try {
            // Spaces become '+' and '=' becomes %3D, so "Basic abc=" is sent as "Basic+abc%3D".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
