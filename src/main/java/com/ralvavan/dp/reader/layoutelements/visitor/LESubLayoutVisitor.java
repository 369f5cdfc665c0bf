/*
 * Visitor hook that adds a visit method for LESubLayout layout elements.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

public interface LESubLayoutVisitor extends LayoutElementVisitor {

    void visit(LESubLayout layoutElement);
}
