package com.ralvavan.dp.connection.model.request;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter object fill by user, it's a modal.
 * With this object, the method convertFilterObjectToMap can return a map for a filter for server call and
 * convertFilterObjectToConditionalAndDBMap can return the filter for Database SQL request.
 */
public class PurchasedIssueFilter {
    // fields to search
    String _name = null;
    /**
     * Only the year part is used: it is formatted with "yyyy" before being sent.
     */
    Date _year = null;
    /**
     * Only the month part is used: it is formatted with "MM", so March becomes "03".
     */
    Date _month = null;
    /**
     * Null here means "unset" only for name, dates and the flag; the two lists start empty and an
     * empty list means no filter.
     */
    List<String> _titleIds = null;
    List<PurchasedFilterAvailabilityEnum> _availabilities = null;
    /**
     * Null leaves the flag out of both maps; true and false are both sent.
     */
    Boolean _isExternalAcquisition = null;

    // format to serialize
    SimpleDateFormat _yearFormat = new SimpleDateFormat("yyyy");
    /**
     * SimpleDateFormat instances are per filter and not shared across threads by this class.
     */
    SimpleDateFormat _monthFormat = new SimpleDateFormat("MM");

    public PurchasedIssueFilter() {
        _titleIds = new ArrayList<String>();
        _availabilities = new ArrayList<PurchasedFilterAvailabilityEnum>();
    }

    /**
     * Add a filter on availability
     *
     * @param availabilityField - Field to add in the filter buildQuery
     */
    public void addAvailabilityFilterField(PurchasedFilterAvailabilityEnum availabilityField) {
        // Adding one value at a time skips duplicates.
        if (!_availabilities.contains(availabilityField)) {
            _availabilities.add(availabilityField);
        }
    }

    /**
     * Add a filter on several availability
     *
     * @param fieldList - List of field to add in the filter buildQuery
     */
    public void addAvailabilityFilterField(List<PurchasedFilterAvailabilityEnum> fieldList) {
        // Bulk adding does not skip duplicates, so the list can hold the same value twice.
        _availabilities.addAll(fieldList);
    }

    /**
     * Get the name buildQuery of the issue
     *
     * @return String - Name of the issue
     */
    public String getName() {
        return _name;
    }

    /**
     * Set the name buildQuery of the issue
     *
     * @param name Name of the issue
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Get year of publication of the issue filtered
     *
     * @return the publication year
     */
    public Date getYear() {
        return _year;
    }

    /**
     * Set the year of publication
     *
     * @param year issue publication date
     */
    public void setYear(Date year) {
        _year = year;
    }

    /**
     * Get the month of publication of the issue filtered
     *
     * @return the publication month
     */
    public Date getMonth() {
        return _month;
    }

    /**
     * Set the month of publication
     *
     * @param month issue publication month
     */
    public void setMonth(Date month) {
        _month = month;
    }

    /**
     * Get the List of titles where are find the issues
     *
     * @return List of titles
     */
    public List<String> getTitleIds() {
        return _titleIds;
    }

    /**
     * Set the List of titles where are find the issues
     *
     * @param titleIds List of titles
     */
    public void setTitleIds(List<String> titleIds) {
        // Replaces the list object itself; passing null makes the convert and title-map methods
        // throw on isEmpty().
        _titleIds = titleIds;
    }

    /**
     * Add a list of title, in order to filter on their ids
     *
     * @param titleIds The list of title ids to add
     */
    public void addTitleIdList(List<String> titleIds) {
        // Bulk adding does not skip duplicates, unlike addTitleId.
        _titleIds.addAll(titleIds);
    }

    /**
     * Add a title, in order to filter on its ids
     *
     * @param titleId The id of title to add
     */
    public void addTitleId(String titleId) {
        // Adding one id at a time skips duplicates.
        if (!_titleIds.contains(titleId)) {
            _titleIds.add(titleId);
        }
    }

    /**
     * Get the List of all availability to filter
     *
     * @return List of the availability Constant
     */
    public List<PurchasedFilterAvailabilityEnum> getAvailabilities() {
        return _availabilities;
    }

    /**
     * Return List of all name buildQuery of availability enable
     *
     * @return List of string containing name
     */
    public List<String> getAvailabilityNameList() {
        // Keeps list order, so index 0 is the first availability added.
        List<String> names = new ArrayList<String>();
        for (PurchasedFilterAvailabilityEnum current : _availabilities) {
            names.add(current._name);
        }
        return names;
    }

    /**
     * Set the list of all availability to filter
     *
     * @param availability List of the availability Constant
     */
    public void setAvailability(List<PurchasedFilterAvailabilityEnum> availability) {
        // Replaces the list object itself; passing null makes getAvailabilityNameList throw.
        _availabilities = availability;
    }

    /**
     * Get the state of the ExternalAcquisition flag
     */
    public Boolean getIsExternalAcquisition() {
        return _isExternalAcquisition;
    }

    /**
     * Set the ExternalAcquisition flag to the given value. See getIsExternalAcquisition()
     *
     * @param isExternalAcquisition true if you want to use this filter
     */
    public void setIsExternalAcquisition(Boolean isExternalAcquisition) {
        _isExternalAcquisition = isExternalAcquisition;
    }

    /**
     * Convert the current object in a map for filter server calling
     * If not set, the filter field is not present
     *
     * @return Map<String, Object> - hash map containing this object value
     */
    public Map<String, Object> convertFilterObjectToMap() {
        Map<String, Object> result = new HashMap<String, Object>();
        // puting name if present
        if (!TextUtils.isEmpty(_name)) {
            result.put("name", _name);
        }
        // puting year if present
        if (_year != null) {
            result.put("year", _yearFormat.format(_year));
        }
        // puting month if present
        if (_month != null) {
            result.put("month", _monthFormat.format(_month));
        }
        // puting title if present
        if (!_titleIds.isEmpty()) {
            // The list object itself goes into the map, not a copy, so later changes to the filter
            // show through.
            result.put("titleIds", _titleIds);
        }
        // puting availability if present
        List<String> fieldList = getAvailabilityNameList();
        if (!fieldList.isEmpty()) {
            // Only the first availability is sent; any further ones are ignored by the server map.
            result.put("availability", fieldList.get(0));
        }
        // puting isExternalAcquisition if present
        if (_isExternalAcquisition != null) {
            result.put("isExternalAcquisition",
                    _isExternalAcquisition);
        }
        return result;
    }

    /**
     * Convert the current object in a map for .equals buildQuery in database
     * Can be use only for attribute of table issues
     * If not set, the filter field is not present
     *
     * @return Map<String, Object> - hash map containing this object value
     */
    public Map<String, Object> convertFilterObjectToConditionalAndDBMap() {
        // Keys here are column names of the issues table, which differ from the server keys
        // ("available" instead of "availability").
        Map<String, Object> result = new HashMap<String, Object>();
        // puting name if present
        if (!TextUtils.isEmpty(_name)) {
            result.put("name", _name);
        }
        // puting availability if present
        List<String> fieldList = getAvailabilityNameList();
        if (!fieldList.isEmpty()) {
            // As in the server map, only the first availability is used.
            result.put("available", fieldList.get(0));
        }

        // puting isExternalAcquisition if present
        if (_isExternalAcquisition != null) {
            result.put("acquirableViaSubscription", _isExternalAcquisition);
        }
        return result;
    }

    /**
     * Create a map filtering in title_bundle_id list given
     *
     * @return a map of table titles condition
     */
    public HashMap<String, Object> getTitlesDBConditionMap() {
        // All ids are written under the same key, so only the last id in the list remains: ids
        // ["a","b"] give {titleBundleId: "b"}.
        HashMap<String, Object> result = new HashMap<String, Object>();
        List<String> fieldList = getAvailabilityNameList();
        if (!_titleIds.isEmpty()) {
            for (String titleBundleId : _titleIds) {
                result.put("titleBundleId", titleBundleId);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PurchasedIssueFilter that = (PurchasedIssueFilter) o;

        // Equality compares every field, including the two date formats, which hashCode also
        // includes so the two stay consistent.
        if (_name != null ? !_name.equals(that._name) : that._name != null) return false;
        if (_year != null ? !_year.equals(that._year) : that._year != null) return false;
        if (_month != null ? !_month.equals(that._month) : that._month != null) return false;
        if (_titleIds != null ? !_titleIds.equals(that._titleIds) : that._titleIds != null) return false;
        if (_availabilities != null ? !_availabilities.equals(that._availabilities) : that._availabilities !=
                null)
            return false;
        if (_isExternalAcquisition != null ? !_isExternalAcquisition.equals(that._isExternalAcquisition) :
                that._isExternalAcquisition != null)
            return false;
        if (_yearFormat != null ? !_yearFormat.equals(that._yearFormat) : that._yearFormat != null) return false;
        return !(_monthFormat != null ? !_monthFormat.equals(that._monthFormat) : that._monthFormat != null);

    }

    @Override
    public int hashCode() {
        int result = _name != null ? _name.hashCode() : 0;
        result = 31 * result + (_year != null ? _year.hashCode() : 0);
        result = 31 * result + (_month != null ? _month.hashCode() : 0);
        result = 31 * result + (_titleIds != null ? _titleIds.hashCode() : 0);
        result = 31 * result + (_availabilities != null ? _availabilities.hashCode() : 0);
        result = 31 * result + (_isExternalAcquisition != null ? _isExternalAcquisition.hashCode() : 0);
        result = 31 * result + (_yearFormat != null ? _yearFormat.hashCode() : 0);
        result = 31 * result + (_monthFormat != null ? _monthFormat.hashCode() : 0);
        return result;
    }

    // enum for different filter availabilities types
    public enum PurchasedFilterAvailabilityEnum {
        /**
         * The string values are the ones sent to the server and stored in the database, not the
         * constant names.
         */
        removeForSale("REMOVEFROMSALE"),
        readyForSale("READYFORSALE"),
        comingSoon("COMINGSOON"),
        soldOut("SOLDOUT");

        /**
         * Name buildQuery of the enum
         */
        String _name;

        /**
         * Constructor
         *
         * @param name Constant buildQuery of the param
         */
        PurchasedFilterAvailabilityEnum(String name) {
            _name = name;
        }

        /**
         * Methods that return a string representing all name in the list preceding the | symbol
         *
         * @param fieldList List of the enum field to parse
         * @return String - List of all field name separate by the symbol
         */
        public static String concatFieldList(List<PurchasedFilterAvailabilityEnum> fieldList) {
            // Builds e.g. ['READYFORSALE' | 'SOLDOUT'] for two fields; the separator goes only
            // between items and an empty list gives "".
            StringBuilder str = new StringBuilder();
            int position = 0;
            int sizeList = fieldList.size();
            for (PurchasedFilterAvailabilityEnum currentField : fieldList) {
                position++;
                str.append("'").append(currentField._name).append("'").append((position < sizeList ? " | " : ""));
            }
            return str.toString();
        }
    }
}
