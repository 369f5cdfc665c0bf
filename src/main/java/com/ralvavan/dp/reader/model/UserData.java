/*
 * Holds a login and a crypted login for the user, and is marked Serializable without any custom
 * serialization logic.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

public class UserData implements Serializable {
    private String _login;
    private String _cryptedLogin;

    public String getLogin() {
        return _login;
    }

    public void setLogin(String login) {
        this._login = login;
    }

    public String getCryptedLogin() {
        return _cryptedLogin;
    }

    public void setCryptedLogin(String cryptedLogin) {
        this._cryptedLogin = cryptedLogin;
    }
}
