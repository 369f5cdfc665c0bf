/*
 * Base for drawer entries: a type name that serves as the registry key, and subclass hooks
 * deciding drawer visibility and producing a fragment or running an action.
 */
package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

public abstract class DrawerItemFragmentType
{
    protected String _typeName;

    public DrawerItemFragmentType(String typeName)
    {
        _typeName = typeName;
    }

    public String getTypeName()
    {
        return _typeName;
    }

    public abstract Fragment createFragmentOrExecuteAction(String title);

    public abstract boolean isVisibleOnDrawer();
}
