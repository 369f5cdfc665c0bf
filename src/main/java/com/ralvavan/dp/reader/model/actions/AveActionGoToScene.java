package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Specialized action class : goToScene.
 */
public class AveActionGoToScene extends AveActionDescription
{
    private static final long serialVersionUID = -1614537307531577576L;

    /**
     * -1 means no article was given. It is not checked here.
     */
    private int _articleId = -1;
    /**
     * Null means no scene was given.
     */
    private String _sceneId = null;
    /**
     * Optional zone, null until set. The stored reference is returned as is.
     */
    private Constants.Rect _zone;
    private String _scenetype;

    /**
     * Constructor.
     */
    public AveActionGoToScene()
    {
        super(SPECIAL_ACTION_TYPE_GOTOSCENE);
    }

    /**
     * Getter of the Article ID target.
     * @return the article id.
     */
    public int getArticleId() {
        return _articleId;
    }

    public void setArticleId(int articleId) {
        this._articleId = articleId;
    }

    /**
     * Getter of the Scene ID target.
     * @return the scene id.
     */
    public String getSceneId() {
        return _sceneId;
    }

    public void setSceneId(String sceneId) {
        this._sceneId = sceneId;
    }

    /**
     * Getter of the zone.
     * @return the zone rectangle.
     */
    public Constants.Rect getZone() {
        return _zone;
    }

    public void setZone(Constants.Rect zone) {
        this._zone = zone;
    }

    /**
     * Getter of the scene type.
     * @return the scene type.
     */
    public String getSceneType() {
        return _scenetype;
    }

    /**
     * Setter of the scene type.
     * @param type the scene type.
     */
    public void setSceneType(String type) {
        this._scenetype = type;
    }
}
