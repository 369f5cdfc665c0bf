package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Class defining Text Resizable specific properties
 * 
 */
public class LETextResizableDescription extends LEWebViewDescription {


	private static final long serialVersionUID = -4841195321825797689L;

	/**
	 * Registers a zone covering the whole element, from 0,0 to 1,1 in relative coordinates,
	 * scrolling vertically from the root with no parent, so the entire content scrolls.
	 */
	public LETextResizableDescription() {
        super();

		// we must add whole content as scrollable
		addScrollableZone(new LEWebViewDescription.ScrollableZone() {{
			x1 = 0.0f;
			y1 = 0.0f;
			x2 = 1.0f;
			y2 = 1.0f;
			dir = LEWebViewDescription.ScrollableZone.Dir.VERTICAL;
			elementId = "root";
			parentId = null;
		}});

	}
}
