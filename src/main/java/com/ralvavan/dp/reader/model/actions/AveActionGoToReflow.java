/*
 * Carries the data for a go-to-reflow action of type ACTION_TYPE_GOTOREFLOW: paths to an issue
 * file and a template folder, a scene ID and a reflow target ID, each a plain string that starts
 * null and is only stored and returned.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToReflow extends AveActionDescription
{
    private static final long serialVersionUID = -4538948332295996023L;
    private String _issueFilePath;
    private String _templateFolderPath;
    /**
     * Kept as a String here, unlike the int scene ID on AveActionGoToArticle.
     */
    private String _sceneId;
    private String _reflowTargetId;

    public AveActionGoToReflow()
    {
        super(ACTION_TYPE_GOTOREFLOW);
    }

    public String getIssueFilePath()
    {
        return _issueFilePath;
    }

    public void setIssueFilePath(String issueFilePath)
    {
        this._issueFilePath = issueFilePath;
    }

    public String getTemplateFolderPath()
    {
        return _templateFolderPath;
    }

    public void setTemplateFolderPath(String templateFolderPath)
    {
        this._templateFolderPath = templateFolderPath;
    }

    public String getReflowTargetId()
    {
        return _reflowTargetId;
    }

    public void setReflowTargetId(String id)
    {
        _reflowTargetId = id;
    }

    public String getSceneId()
    {
        return _sceneId;
    }

    public void setSceneId(String sceneId)
    {
        this._sceneId = sceneId;
    }

}
