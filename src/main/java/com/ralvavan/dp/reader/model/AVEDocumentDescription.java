package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AVEDocumentDescription.
 */
public class AVEDocumentDescription
{
    
    /** The title. */
    private String _title;
    
    /** The author. */
    private String _author;
    
    /** The book id. */
    private String _bookID;
    
    /** The publisher. */
    private String _publisher;
    
    /** The creator. */
    private String _creator;
    
    /** The free text. */
    private String _freeText;
    
    /** The languages. */
    private List<String> _languages;
    
    /** The keywords. */
    private List<String> _keyWords;
    
    /** The cover path. */
    private String _coverPath;
    
    /** The sum page. */
    private int _sumPage;

    /**
     * Kept apart from _sumPage; both are stored and printed, and neither is derived from the other
     * here.
     */
    private int _pageCount;
    /**
     * Instantiates a new aVE document description.
     */
    public AVEDocumentDescription()
    {
        // The lists start empty rather than null, but the setters store any list given, including
        // null, without copying it.
        _languages = new ArrayList<String>();
        _keyWords = new ArrayList<String>();
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle()
    {
        return _title;
    }

    /**
     * Sets the title.
     *
     * @param title
     *            the new title
     */
    public void setTitle(String title)
    {
        this._title = title;
    }

    /**
     * Gets the author.
     *
     * @return the author
     */
    public String getAuthor()
    {
        return _author;
    }

    /**
     * Sets the author.
     *
     * @param author
     *            the new author
     */
    public void setAuthor(String author)
    {
        this._author = author;
    }

    /**
     * Gets the book id.
     *
     * @return the book id
     */
    public String getBookID()
    {
        return _bookID;
    }

    /**
     * Sets the book id.
     *
     * @param bookID
     *            the new book id
     */
    public void setBookID(String bookID)
    {
        this._bookID = bookID;
    }

    /**
     * Gets the publisher.
     *
     * @return the publisher
     */
    public String getPublisher()
    {
        return _publisher;
    }

    /**
     * Sets the publisher.
     *
     * @param publisher
     *            the new publisher
     */
    public void setPublisher(String publisher)
    {
        this._publisher = publisher;
    }

    /**
     * Gets the creator.
     *
     * @return the creator
     */
    public String getCreator()
    {
        return _creator;
    }

    /**
     * Sets the creator.
     *
     * @param creator
     *            the new creator
     */
    public void setCreator(String creator)
    {
        this._creator = creator;
    }

    /**
     * Gets the free text.
     *
     * @return the free text
     */
    public String getFreeText()
    {
        return _freeText;
    }

    /**
     * Sets the free text.
     *
     * @param free
     *            the new free text
     */
    public void setFreeText(String free)
    {
        this._freeText = free;
    }

    /**
     * Gets the languages.
     *
     * @return the languages
     */
    public List<String> getLanguages()
    {
        // Returns the live list; changes made by the caller change this description.
        return _languages;
    }

    /**
     * Sets the languages.
     *
     * @param languages
     *            the new languages
     */
    public void setLanguages(List<String> languages)
    {
        this._languages = languages;
    }

    /**
     * Gets the key words.
     *
     * @return the key words
     */
    public List<String> getKeyWords()
    {
        return _keyWords;
    }

    /**
     * Sets the key words.
     *
     * @param keyWords
     *            the new key words
     */
    public void setKeyWords(List<String> keyWords)
    {
        this._keyWords = keyWords;
    }

    /**
     * Gets the sum page.
     *
     * @return the sum page
     */
    public int getSumPage()
    {
        return _sumPage;
    }

    /**
     * Sets the sum page.
     *
     * @param sumPage
     *            the new sum page
     */
    public void setSumPage(int sumPage)
    {
        this._sumPage = sumPage;
    }

    public int getPageCount() { return _pageCount; }

    public void setPageCount(int pageCount) {
        _pageCount = pageCount;
    }

    /**
     * Gets the cover path.
     *
     * @return the cover path
     */
    public String getCoverPath()
    {
        return _coverPath;
    }

    /**
     * Sets the cover path.
     *
     * @param coverPath
     *            the new cover path
     */
    public void setCoverPath(String coverPath)
    {
        this._coverPath = coverPath;
    }


    @Override
    public String toString() {
        return "AVEDocumentDescription [title=" + _title + ", author=" + _author + ", bookID=" + _bookID
                + ", publisher=" + _publisher + ", creator=" + _creator + ", freeText=" + _freeText + ", languages="
                + _languages + ", keyWords=" + _keyWords + ", coverPath=" + _coverPath + ", sumPage=" + _sumPage
                + ", pageCount=" + _pageCount + "]";
    }
}
