/*
 * Visitor hook that adds a visit method for LEVideo elements.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.video.LEVideo;

public interface LEVideoVisitor extends LayoutElementVisitor {
    void visit(LEVideo layoutElement);
}
