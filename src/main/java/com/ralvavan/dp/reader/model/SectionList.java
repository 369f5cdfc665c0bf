package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.LinkedList;
import java.util.List;

/**
 * List of {@link Section}s describing a section layout.
 */
public class SectionList {

    /**
     * The list of the {@link Section}s.
     */
    List<Section> _sectionList = new LinkedList<Section>();

    /**
     * @return List of the {@link Section}s.
     */
    public List<Section> getSectionList() {
        // Returns the live backing list, so changes by callers alter this layout directly.
        return _sectionList;
    }

    /**
     * @param position index of the {@link Section}.
     * @return the {@link Section} at a specific index.
     */
    public Section getSectionAtPosition(int position) {
        return _sectionList.get(position);
    }

    /**
     * Add a List of {@link Section} in the list.
     *
     * @param sectionList to be added.
     */
    public void addSection(List<Section> sectionList) {
        _sectionList.addAll(sectionList);
    }

    /**
     * Add a {@link Section} at the end of the list.
     *
     * @param newSection to be added.
     */
    public void addSection(Section newSection) {
        _sectionList.add(newSection);
    }

    /**
     * Add a {@link Section} at the specific index.
     *
     * @param atIndex index where the {@link Section} will be added.
     * @param newSection to be added.
     */
    public void addSection(int atIndex, Section newSection) {
        _sectionList.add(atIndex, newSection);
    }

    /**
     * Remove a List of {@link Section}s from the list.
     *
     * @param sectionList to be removed.
     */
    public void removeSection(List<Section> sectionList) {
        // Removes every occurrence of each given section, not just the first one.
        _sectionList.removeAll(sectionList);
    }

    /**
     * Remove a {@link Section} at the specific index.
     *
     * @param atIndex index where the {@link Section} is.
     */
    public void removeSectionAtPosition(int atIndex) {
        _sectionList.remove(atIndex);
    }

    /**
     * Remove a {@link Section} from the List.
     *
     * @param section will be removed.
     */
    public void removeSection(Section section) {
        _sectionList.remove(section);
    }

    /**
     * Map a ReaderLocation that could use {@link PagePositionLocation}'s structure.
     *
     * @param goToLocation location to be mapped.
     * @return the mapped location, or the given one if it could not be mapped.
     */
    public ReaderLocation mapGoToLocation(ReaderLocation goToLocation) {
        // Returned unchanged when the type is not 0, when the section index is out of range or
        // when any cast or lookup throws, because every exception below is caught and only
        // printed.
        ReaderLocation finalLocation = goToLocation;

        try {
            // Type 0 is treated as a PagePositionLocation; any other implementation with this type
            // fails the cast and falls through to the catch.
            if (goToLocation.getLocationType() == 0) {
                int SectionIndex = ((PagePositionLocation) goToLocation).getNumSection();
                int SpreadIndex = ((PagePositionLocation) goToLocation).getNumSpread();
                int pageInSpread = ((PagePositionLocation) goToLocation).getNumPage();

                // get() throws IndexOutOfBoundsException for a bad index rather than returning
                // null, so the catch handles that case too.
                Section section = getSectionAtPosition(SectionIndex);
                if (null != section) {
                    int spreadIndex = section.getPageIndexAtPosition(SpreadIndex);
                    // Builds the result as a string location of the form spread/0/page, e.g.
                    // spread 7 page 1 gives "7/0/1"; the middle field is always 0.
                    finalLocation = ReaderLocation.createReaderLocationFromInteger(-1);
                    finalLocation.setLocation(spreadIndex + "/0/" + pageInSpread);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalLocation;
    }
}
