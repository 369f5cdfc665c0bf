/*
 * Declares one call that starts library initialization, taking a listener type nested in
 * LibraryInitController.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;

/**
 * Controller responsible for initializing the library.
 */
public interface LibraryInitControllerInterface
{
    void initializeLibrary(final LibraryInitController.OnLibraryInitializedListener listener);
}
