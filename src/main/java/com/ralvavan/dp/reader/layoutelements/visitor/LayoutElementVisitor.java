/*
 * Empty marker interface that each specific layout element visitor extends.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

public interface LayoutElementVisitor {

}
