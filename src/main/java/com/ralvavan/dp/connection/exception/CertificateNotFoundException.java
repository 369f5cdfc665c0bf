/*
 * Unchecked exception that only passes its detail message on to RuntimeException.
 */
package com.ralvavan.dp.connection.exception;

public class CertificateNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -5544430985266308080L;

    public CertificateNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
