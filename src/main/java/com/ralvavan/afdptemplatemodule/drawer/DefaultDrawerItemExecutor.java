/*
 * Maps drawer type keys to DrawerItemFragmentType handlers and turns a type, a title or a visible
 * drawer position into that handler's fragment or action. Handlers are registered through
 * addDrawerItemType, and the two constructor arrays pair each type key with its title by index.
 * The visible title and type lists are built lazily from those arrays, keeping only pairs whose
 * handler is registered and visible, so handlers should be added before the lists are first read.
 */
package com.ralvavan.afdptemplatemodule.drawer;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DefaultDrawerItemExecutor
{
    protected String[] _drawerType;
    protected String[] _drawerTypeTitles;
    /**
     * Insertion-ordered so that fromPosition can index handlers in the order they were added.
     */
    Map<String, DrawerItemFragmentType> _fragmentTypeList = new LinkedHashMap<String, DrawerItemFragmentType>();
    List<String> _titleList = new ArrayList<String>();
    List<String> _titleType = new ArrayList<String>();

    public DefaultDrawerItemExecutor(String[] drawerType, String[] drawerTypeTitles) {
        _drawerType = drawerType;
        _drawerTypeTitles = drawerTypeTitles;
    }

    public DrawerItemFragmentType fromType(String action) {
        return _fragmentTypeList.get(action);
    }

    public DrawerItemFragmentType fromPosition(int position) {
        // A key set has no index, so the keys are copied into a list; position 0 is the first
        // handler added, whether or not it is visible.
        List<String> keys = new LinkedList<String>(_fragmentTypeList.keySet());

        return _fragmentTypeList.get(keys.get(position));
    }

    public List<String> getAvailableDrawerTitleList() {
        initializeDrawerLists();
        return _titleList;
    }

    public List<String> getAvailableDrawerTypeList() {
        initializeDrawerLists();
        return _titleType;
    }

    public void initializeDrawerLists() {

        // The lists are rebuilt only while one of them is empty, so handlers added after a
        // successful build do not appear; if nothing matches, the rebuild repeats on every call.
        if (_titleList.isEmpty() || _titleType.isEmpty()) {
            _titleList.clear();
            _titleType.clear();

            // Pairs are read only up to the shorter array, e.g. 5 types and 4 titles give 4
            // candidates.
            int size = Math.min(_drawerTypeTitles.length, _drawerType.length);

            for (int i = 0; i < size; i++) {
                DrawerItemFragmentType drawerItemFragmentType = fromType(_drawerType[i]);
                if (drawerItemFragmentType != null && drawerItemFragmentType.isVisibleOnDrawer()) {
                    _titleList.add(_drawerTypeTitles[i]);
                    _titleType.add(_drawerType[i]);
                }
            }
        }
    }

    public int getDrawerSize() {
        return getAvailableDrawerTitleList().size();
    }

    /**
     * Return the fragment or execute action regarding the type
     *
     * @param type
     * @return
     */
    public Fragment createFragmentOrExecuteActionFromType(String type, String title) {
        return _fragmentTypeList.get(type).createFragmentOrExecuteAction(title);
    }

    /**
     * Return the fragment or execute action regarding the title
     *
     * @param title
     * @return
     */
    public Fragment createFragmentOrExecuteActionFromTypeTitle(String title) {
        int position = -1;

        // Searches the full title array, ignoring case, and stops at the first hit, so a duplicate
        // title resolves to its earliest index.
        for (int i = 0; i < _drawerTypeTitles.length && position == -1; ++i) {
            if (_drawerTypeTitles[i].equalsIgnoreCase(title)) {
                position = i;
            }
        }

        return createFragmentOrExecuteActionFromType(_drawerType[position], title);
    }

    /**
     * Return the fragment or execute action regarding the position
     *
     * @param position
     * @return
     */
    public Fragment createFragmentOrExecuteActionFromPosition(int position) {
        // The position indexes the filtered visible titles, not the raw arrays; the chosen title
        // is then looked up again in the full arrays to find its type.
        List<String> type = getAvailableDrawerTitleList();

        return createFragmentOrExecuteActionFromTypeTitle(type.get(position));
    }

    /**
     * Add a new DrawerItemFragmentType regarding the drawer
     *
     * @param value
     */
    public void addDrawerItemType(DrawerItemFragmentType value) {
        // A later handler with the same type name replaces the earlier one but keeps that key's
        // original place in the map's order.
        _fragmentTypeList.put(value.getTypeName(), value);
    }
}
