package com.ralvavan.dp.connection.exception;

/**
 * Checked, so a search response that cannot be read must be handled where it is parsed; it keeps
 * the message and the cause.
 */
public class ParseException extends Exception {

    /**
     * This is fixed so that serialized instances stay compatible while the class's fields don't
     * change.
     */
    private static final long serialVersionUID = 4061264123571893027L;

    public ParseException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
