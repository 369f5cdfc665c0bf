/*
 * Holds the panels of one spread in a list that Gson or the constructor fills, and prints them in
 * toString.
 */
package com.ralvavan.dp.reader.model.json.paneling;

import java.util.List;

public class PanelingSpread {

    private List<PanelingPanel> panels;

    public PanelingSpread(List<PanelingPanel> panels) {
        this.panels = panels;
    }

    /**
     * @return the panels
     */
    public List<PanelingPanel> getPanels() {
        return panels;
    }

    /**
     * @param panels the panels to set
     */
    public void setPanels(List<PanelingPanel> panels) {
        this.panels = panels;
    }

    /**
     * Puts each panel on its own line, indented by two tabs under a "Panels :" heading, using each
     * panel's own toString.
     */
    @Override
    public String toString() {
        String desc = "PanelingSpread" + hashCode();
        desc += "\n\tPanels :";
        for (PanelingPanel panel : panels) {
            desc += "\n\t\t" + panel;
        }
        return desc;
    }
}
