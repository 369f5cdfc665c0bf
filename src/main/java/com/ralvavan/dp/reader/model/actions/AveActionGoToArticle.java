package com.ralvavan.dp.reader.model.actions;

import android.util.Log;

/**
 * goToArticle target, addressed by article and page index, by scene id, or by single page id. The
 * article getters return nothing when one of the last two is set.
 */
public class AveActionGoToArticle extends AveActionDescription
{
    private static final long serialVersionUID = 6621L;

    private String articleId = null;
    private int pageIndex = -1;
    private int sceneId = -1;
    private String singlePageId;

    public AveActionGoToArticle()
    {
        super(ACTION_TYPE_GOTOARTICLE);
    }

    /**
     * Gets the article id.
     * Can only be used if neither the singlePageId nor the sceneId is defined.
     * @return The article id.
     */
    public String getArticleID(){
        // singlePageId takes precedence over sceneId. Either one hides articleId by returning null
        // and logging an error. It does not throw.
        if(singlePageId != null){
            Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of article id.");
            return null;
        }
        else if(sceneId != -1){
            Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
            return null;
        }
        else {
            return articleId;
        }
    }

    public void setArticleId(String articleId){
        this.articleId = articleId;
    }

    /**
     * Gets the page index in the article.
     * Can only be used if neither the singlePageId nor the sceneId is defined.
     * @return The page index.
     */
    public int getPageIndex(){
        // Uses the same precedence as getArticleID, and returns -1 instead of the stored index
        // when the page is addressed some other way.
        if(singlePageId != null){
            Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of page index.");
            return -1;
        }
        else if(sceneId != -1){
            Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
            return -1;
        }
        else {
            return pageIndex;
        }
    }

    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }

    /**
     * Getter of the scene ID.
     * @return the receiver scene ID.
     */
    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Gets the singlePage id.
     * @return The singlePageId.
     */
    public String getSinglePageId() {
        return singlePageId;
    }

    public void setSinglePageId(String singlePageId) {
        this.singlePageId = singlePageId;
    }

    @Override
    public String toString()
    {
        // Prints the raw fields, bypassing the state checks in the getters.
        return "(AveActionGoToArticle articleId=" + articleId + ", pageIndex=" + pageIndex + ")";
    }

}
