package com.ralvavan.dp.reader.model.actions;

/**
 * Contract for actions that can render themselves as an XML string, as AveActionStartGame does.
 */
public interface IAveActionXML {
    public String getXML();
}
