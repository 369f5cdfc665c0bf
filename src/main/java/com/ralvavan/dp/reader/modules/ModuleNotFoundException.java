/*
 * Unchecked exception that carries a message, for signalling that a requested module cannot be
 * found.
 */
package com.ralvavan.dp.reader.modules;

public class ModuleNotFoundException extends RuntimeException {
	private static final long serialVersionUID = -598330972247855722L;

    public ModuleNotFoundException(String msg) {
		super(msg);
	}
}
