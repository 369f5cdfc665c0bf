package com.ralvavan.dp.reader.model.stats;

/**
 * GoogleStatSettings is the stat settings for Google report.
 */
public class GoogleStatSettings extends StatSettings
{
    private static final long serialVersionUID = -5433541437641307370L;
    private String _accountID;

    /**
     * Create new settings for Google.
     * 
     * @param accountId the accountID
     * @param pagePattern the page pattern as String.
     */
    public GoogleStatSettings(String accountId, String pagePattern)
    {
        super(pagePattern);

        _accountID = accountId;
    }

    /**
     * @return the account id
     */
    public String getAccountID()
    {
        return _accountID;
    }

    @Override
    public int getType()
    {
        return StatsType.GOOGLE;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality depends only on the account id, not on the page pattern or other inherited
        // fields.
        Boolean res = false;
        if (o instanceof GoogleStatSettings)
        {
            GoogleStatSettings settings = (GoogleStatSettings) o;
            // Throws NullPointerException when the other instance has a null account id.
            res = settings.getAccountID().equals(_accountID);
        }

        return res;
    }
}
