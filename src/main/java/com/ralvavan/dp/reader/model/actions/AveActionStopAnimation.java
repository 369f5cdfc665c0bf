/*
 * Animation stop action with no data of its own; the constructor only fixes its action type.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionStopAnimation extends AveActionDescription {

    private static final long serialVersionUID = 2957263707051002258L;

    public AveActionStopAnimation() {
        super(ACTION_TYPE_STOPANIMATION);
    }
}
