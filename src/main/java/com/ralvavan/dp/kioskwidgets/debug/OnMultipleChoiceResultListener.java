/*
 * Receives the objects chosen when a multi-choice dialog is dismissed.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import java.util.LinkedList;

public interface OnMultipleChoiceResultListener<T>
{
    public void onMultipleChoiceResult(LinkedList<T> choosens);
}
