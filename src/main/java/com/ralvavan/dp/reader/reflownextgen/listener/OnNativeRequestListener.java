package com.ralvavan.dp.reader.reflownextgen.listener;

/**
 * Callbacks for actions requested from the script side, such as bookmarking or opening the
 * matching PDF.
 */
public interface OnNativeRequestListener
{
    /**
     * onAddBookmark. Method called when the user adds a bookmark.<br>
     *
     * @param bookmarkInfos Bookmark information sent by the webServer
     */
    void onAddBookmark(String bookmarkInfos);

    /**
     * onDeleteBookmark. Method called when the user deletes a bookmark.<br>
     *
     * @param bookmarkID Bookmark id sent by the webServer
     */
    void onDeleteBookmark(String bookmarkID);

    /**
     * onGoToPdf. Method called when the user want to display the associated pdf.<br>
     *
     * @param pdfFile the pdf file to be displayed
     */
    void onGoToPdf(String pdfFile);

    /**
     * isAtArticle. Method called when the java script wants to know if an article is currently displayed.<br>
     *
     * @param articleID the ID of the article
     */
    void isAtArticle(String articleID);

	/**
	 * Called when the script asks for the current bookmark list.
	 */
	void onGetBookmarks();
}
