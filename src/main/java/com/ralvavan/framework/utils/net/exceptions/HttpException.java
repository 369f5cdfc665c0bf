/*
 * Unchecked exception that carries an integer status code, set in the constructor and read back
 * through getStatusCode.
 */
package com.ralvavan.framework.utils.net.exceptions;

public class HttpException extends RuntimeException {

    // -- Private attributes.
    private int _status;

    public HttpException(int status) {
        _status = status;
    }

    public int getStatusCode() {
        return _status;
    }
}
