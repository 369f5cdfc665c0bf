/*
 * Holds the debug screen state: a monitoring flag, whether a database exists and a database name.
 * It notifies one DebugViewModelListener when either of the two flags actually changes.
 */
package com.ralvavan.dp.kioskwidgets.debug;

public class DebugViewModel
{

    private DebugViewModelListener _debugPopupViewModelListener;
    private boolean _monitor;
    private String _databaseName = null;
    private boolean _hasDatabase = false;

    /**
     * The initial flag is set without any notification, since no listener can be registered yet.
     */
    public DebugViewModel(boolean activated)
    {
        super();
        _monitor = activated;
    }

    public boolean isActivated()
    {
        return _monitor;
    }

    public void setMonitor(boolean activated)
    {
        // Comparing with the old value keeps repeated calls with the same flag from firing
        // callbacks; e.g. setMonitor(true) twice notifies at most once.
        boolean old = _monitor;
        this._monitor = activated;
        if (_debugPopupViewModelListener != null && old != _monitor)
        {
            _debugPopupViewModelListener.onMonitoringChanged(this);
        }
    }

    public boolean hasDatabase()
    {
        return _hasDatabase;
    }

    public void setHasDatabase(boolean hasDatabase)
    {
        Boolean old = _hasDatabase;
        this._hasDatabase = hasDatabase;
        if (_debugPopupViewModelListener != null && old != _hasDatabase)
        {
            _debugPopupViewModelListener.onHasDatabaseChanged(this);
        }
    }

    public String getDatabaseName()
    {
        return _databaseName;
    }

    /**
     * Unlike the two flags, a change of name notifies no listener.
     */
    public void setDatabaseName(String databaseName)
    {
        this._databaseName = databaseName;
    }

    public DebugViewModelListener getModelListener()
    {
        return _debugPopupViewModelListener;
    }

    public void setModelListener(DebugViewModelListener modelListener)
    {
        this._debugPopupViewModelListener = modelListener;
    }
}
