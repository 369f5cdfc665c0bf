/*
 * Visitor hook that adds a visit method for LESound elements.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sound.LESound;

public interface LESoundVisitor extends LayoutElementVisitor {
    void visit(LESound layoutElement);
}
