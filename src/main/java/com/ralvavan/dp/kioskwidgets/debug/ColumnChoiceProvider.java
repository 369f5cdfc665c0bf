/*
 * Supplies the currently shown columns and receives the new choice.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import java.util.List;

public interface ColumnChoiceProvider<E> extends OnMultipleChoiceResultListener<E>
{
    List<E> provideShownColumn();
}
