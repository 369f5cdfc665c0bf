/*
 * Model for one hit of a text search, filled through setters with the document, article, spread
 * and page where the text was found, plus display data such as page name, snippet and preview
 * path, and a list of offsets. getLocation turns the article, spread and page indices into a
 * reader location object cached on the instance. equals treats results as equal when searched
 * text, article index and document id match, while compareTo orders by article index and then page
 * name.
 */
package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result model, containing all the informations related to one occurence of the searched
 * text.
 * 
 * 
 */
public class SearchResult implements Comparable<SearchResult>
{
    /** Document identifier. **/
    String docId;
    /** Searched text. **/
    String searchedText;
    /** Article index. **/
    int articleIndex;
    /** Layout name. **/
    String layout;
    /** Page index (within the all pages of the document). **/
    int pageIndex;
    /** Spread index. **/
    int spreadIndex;
    /** Path of the pdf related tho the page. **/
    String pdfPath;
    /** Path of the page preview. **/
    String previewPath;
    /** Page name. **/
    String pageName;
    /** Page index (within the pdf page). **/
    int pdfPageIndex;
    /** Searched text in context. **/
    String snippet;
    /** Document path. **/
    String docPath;
    /** Occurences of the searched text. **/
    List<OffsetResult> offsets;

    /**
     * Created on the first getLocation call and reused afterwards.
     */
    private InternalPagePositionLocation _readerLocation;

    public SearchResult()
    {
        // Starts as an empty list so offsets can be added without a null check; setOffsets can
        // still replace it, including with null.
        offsets = new ArrayList<>();
    }

    public String getSearchedText()
    {
        return searchedText;
    }

    public void setSearchedText(String searchedText)
    {
        this.searchedText = searchedText;
    }

    public String getDocId()
    {
        return docId;
    }

    public void setDocId(String docId)
    {
        this.docId = docId;
    }

    public int getArticleIndex()
    {
        return articleIndex;
    }

    public void setArticleIndex(int articleIndex)
    {
        this.articleIndex = articleIndex;
    }

    public String getLayout()
    {
        return layout;
    }

    public void setLayout(String layout)
    {
        this.layout = layout;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public int getSpreadIndex()
    {
        return spreadIndex;
    }

    public void setSpreadIndex(int spreadIndex)
    {
        this.spreadIndex = spreadIndex;
    }

    public String getPdfPath()
    {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath)
    {
        this.pdfPath = pdfPath;
    }

    public String getPreviewPath()
    {
        return previewPath;
    }

    public void setPreviewPath(String previewPath)
    {
        this.previewPath = previewPath;
    }

    public String getPageName()
    {
        return pageName;
    }

    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }

    public int getPdfPageIndex()
    {
        return pdfPageIndex;
    }

    public void setPdfPageIndex(int pdfPageIndex)
    {
        this.pdfPageIndex = pdfPageIndex;
    }

    public String getSnippet()
    {
        return snippet;
    }

    public void setSnippet(String snippet)
    {
        this.snippet = snippet;
    }

    public List<OffsetResult> getOffsets()
    {
        return offsets;
    }

    public void setOffsets(List<OffsetResult> offsets)
    {
        this.offsets = offsets;
    }

    public String getDocPath()
    {
        return docPath;
    }

    public void setDocPath(String docPath)
    {
        this.docPath = docPath;
    }

    public InternalPagePositionLocation getLocation()
    {
        // The first call builds the location from the three indices; later calls update the same
        // object with an "article/spread/page" string, e.g. article 2, spread 5, page 10 gives
        // "2/5/10", so index changes made through setters after the first call still show up.
        if (_readerLocation == null)
        {
            _readerLocation = new InternalPagePositionLocation(null, articleIndex, spreadIndex, pageIndex);
        }
        else
        {
            _readerLocation.setLocation(String.format("%d/%d/%d", articleIndex, spreadIndex, pageIndex));
        }

        return _readerLocation;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEquals = false;
        if (object != null && object instanceof SearchResult)
        {
            // Only searched text, article index and document id are compared, so two hits on
            // different pages of the same article are equal; searchedText and docId must be
            // non-null on this object.
            if (this.searchedText.equals(((SearchResult) object).getSearchedText())
                    && this.articleIndex == ((SearchResult) object).getArticleIndex()
                    && this.docId.equals(((SearchResult) object).getDocId()))
                isEquals = true;
        }
        return isEquals;
    }

    /**
     * Compare two search results (using the {@link #articleIndex} and the {@link #pageName}).
     */
    @Override
    public int compareTo(SearchResult another)
    {
        // Integer.compare orders article indices without subtraction overflow; ties fall back to a
        // string comparison of page names, so "10" sorts before "9", and pageName must be
        // non-null.
        if (this.getArticleIndex() != another.getArticleIndex())
            return Integer.compare(this.getArticleIndex(), another.getArticleIndex());
        else
            return this.getPageName().compareTo(another.getPageName());
    }

}
