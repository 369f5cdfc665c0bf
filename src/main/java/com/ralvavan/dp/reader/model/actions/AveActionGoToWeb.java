/*
 * Holds a web link action of type ACTION_TYPE_GOTOWEB: the URL, whether it opens externally or is
 * a local file, and the title, message and button labels of a confirmation prompt. Each field is a
 * plain value with a getter and setter, and nothing here checks the URL or uses the prompt texts.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToWeb extends AveActionDescription
{
	private static final long serialVersionUID = 127L;

    /**
     * Null until setUrl is called; createActionDescription creates the instance without one.
     */
    private String url = null;
    /**
     * Defaults to true, so a new action is in extern mode unless setExternMode(false) is called.
     */
    private boolean externMode = true;
    private boolean isLocal = false;
    /**
     * English defaults that stay in place unless the matching setter replaces them.
     */
    private String warningTitle = "External link";
    private String warningMessage = "Do you want to open the web browser to see this link?";
    private String cancelLabel = "Cancel";
    private String validLabel = "OK";

    public AveActionGoToWeb()
    {
        super(ACTION_TYPE_GOTOWEB);
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public boolean isExternMode()
    {
        return externMode;
    }

    public void setExternMode(boolean externMode)
    {
        this.externMode = externMode;
    }

    /**
     * Getter of the local html property.
     * @return True if the url is a local file, false otherwise.
     */
    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getWarningTitle() {
        return warningTitle;
    }

    public void setWarningTitle(String warningTitle) {
        this.warningTitle = warningTitle;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    public String getValidLabel() {
        return validLabel;
    }

    public void setValidLabel(String validLabel) {
        this.validLabel = validLabel;
    }
}
