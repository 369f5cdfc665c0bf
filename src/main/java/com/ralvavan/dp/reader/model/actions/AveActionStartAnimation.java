/*
 * Animation start action with no data of its own; the constructor only fixes its action type.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionStartAnimation extends AveActionDescription {

    private static final long serialVersionUID = 940289869779604653L;

    public AveActionStartAnimation() {
        super(ACTION_TYPE_STARTANIMATION);
    }

}
