/*
 * Visitor hook that adds one visit method for any LayoutElementMedia type.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

public interface LayoutElementMediaVisitor extends LayoutElementVisitor {
    void visit(LayoutElementMedia<?> layoutElement);
}
