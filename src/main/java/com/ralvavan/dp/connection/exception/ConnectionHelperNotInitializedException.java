/*
 * Unchecked exception that passes its detail message to RuntimeException, so throwing it needs no
 * throws clause.
 */
package com.ralvavan.dp.connection.exception;

public class ConnectionHelperNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = -5544430985266308080L;

    public ConnectionHelperNotInitializedException(String detailMessage) {
        super(detailMessage);
    }
}
