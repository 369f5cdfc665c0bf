package com.ralvavan.dp.kioskkit.model.enums;

/**
 * Possible types for a CategoryOfItems
 */
public enum CategoryTypeOfItems
{
    /**
     * The argument is the server code; valueOf(int) maps it back.
     */
    CATEGORY (0),
    TITLE(1),
    ISSUE(2);
    
    /**
     * Constructor
     *
     * @param serverCode Associated server code
     */
    private CategoryTypeOfItems(final int serverCode)
    {
        _code = serverCode;
    }

    private final int _code;

    /**
     * @return the _code
     */
    public int getCode()
    {
        return _code;
    }
    
    /**
     * Return the CategoryTypeOfItems associated to the server code.
     * 
     * @param serverCode Server code
     * @return The CategoryTypeOfItems
     */
    public static CategoryTypeOfItems valueOf(final int serverCode)
    {
        switch (serverCode)
        {
            case 0:
                return CATEGORY;
                
            case 1:
                return TITLE;

            case 2:
                return ISSUE;

            default:
                break;
        }

        // Unknown server codes give null rather than throwing, so callers must check.
        return null;
    }
}
