package com.ralvavan.dp.reader.model.locations;

/**
 * Location of an article of a reflow reader, by its number.
 */
public class ArticleLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;

    public ArticleLocation(String readerId, String articleNumber)
    {
        // 4 is the article type code. This form also records which reader the article belongs to.
        super(4, readerId);
        setLocation(articleNumber);
    }

    public ArticleLocation(String articleNumber)
    {
        // No reader id: it stays null.
        super(4);
        setLocation(articleNumber);
    }

    public String getArticleNumber()
    {
        return getLocation();
    }
}
