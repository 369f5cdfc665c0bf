package com.ralvavan.dp.reader.model.actions;

/**
 * Specialized action class for marker jumps.
 */
public class AveActionGoToMarker extends AveActionDescription
{
    private static final long serialVersionUID = -3795401905607L;
    private String markerId = null;

    /**
     * Constructor.
     */
    public AveActionGoToMarker()
    {
        super(SPECIAL_ACTION_TYPE_GOTO_MARKER);
    }

    /**
     * Getter of the marker ID.
     * @return the receiver's marker id.
     */
    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String id) {
        this.markerId = id;
    }
}
