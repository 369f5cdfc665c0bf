package com.ralvavan.dp.reader.model.actions;

/**
 * The Quit action exits this or all readers.
 */
public class AveActionQuit extends AveActionDescription
{
    private static final long serialVersionUID = 2233258189131558810L;
    private boolean _shouldExitAll;

    /**
     * Constructor.
     */
    public AveActionQuit()
    {
        super(ACTION_TYPE_QUIT);
    }

    /**
     * Indicates whether all readers above should also be closed, or only the current one.
     * @return True if all readers above should be closed, false otherwise.
     */
    public boolean shouldExitAll()
    {
        return _shouldExitAll;
    }

    /**
     * Sets whether all readers above should also be closed.
     * @param shouldExit  the exit flag.
     */
    public void shouldExitAll(boolean shouldExit)
    {
        _shouldExitAll = shouldExit;
    }

}
