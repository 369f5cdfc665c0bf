/*
 * Turns a JSON search response into Java objects: the constructor reads the "issues" object,
 * stores its total and builds one Hit per element of its hits array, in array order. Each Hit
 * copies its basic fields, then builds an optional MetadataMatch from "match_info" and a list of
 * Content objects from "_contains". Required keys are read with get calls, so a missing "issues",
 * "total" or "hits" makes the whole parse fail, while optional arrays and objects inside a hit are
 * skipped when absent. The toString methods nest each part's output under a tab indent for
 * logging.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.dp.connection.exception.ParseException;
import com.ralvavan.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hit, MetadataMatch and Content are non-static inner classes, so each holds a reference to its
 * enclosing instance and Java serialization of one also writes the objects that enclose it.
 */
public class SearchIssuesResponse implements Serializable {

    private static final String TAG = "SearchIssueContentResponse";

    // int to string tab tool
    private static final String TAB = "\t\t";

    /**
     * Filled only by the constructor, in the order of the JSON hits array; getHits returns this
     * list itself, so callers share it.
     */
    private List<Hit> _hits = new ArrayList<Hit>();

    /**
     * Total of what webservice response containes. Can be more than the number of info recieved, depending of the limit
     */
    private int _total;

    /**
     * A part of the response
     */
    public class Hit implements Serializable {
        // <properties >

        // DATA

        private String _id;
        /**
         * One string per element of "cover_id"; stays empty rather than null when that array is
         * absent.
         */
        private List<String> _coverIdList = new ArrayList<String>();
        private String _name;
        private String _description;
        private String _publicationDate;
        /**
         * Locale-keyed names built by SearchUtils.toMap; getTitleName reads it and falls back to
         * its "default" entry.
         */
        private Map<String, String> _titleName;

        /**
         * Contains meta data that matched the search request
         */
        private MetadataMatch _metadataMatch;

        /**
         * Contains content's data. This array contain formats of ONE entity.
         */
        private List<Content> _contentList = new ArrayList<Content>();

        // </properties >

        // <constructor >

        /**
         * Parser. Constructor used by SearchIssuesResponse
         *
         * @param jsonObject from searchresponse
         * @throws JSONException
         */
        Hit(JSONObject jsonObject) throws JSONException {

            /*
             * Basics informations about an issue
             */

            _id = StringUtils.optString(jsonObject, "id");

            // Elements are turned into strings with toString, so a numeric id such as 42 is stored
            // as "42".
            JSONArray coverIdArray = jsonObject.optJSONArray("cover_id");
            if (coverIdArray != null) {
                for (int i = 0; i < coverIdArray.length(); i++) {
                    _coverIdList.add(coverIdArray.get(i).toString());
                }
            }

            _name = StringUtils.optString(jsonObject, "name");

            _description = StringUtils.optString(jsonObject, "description");

            _publicationDate = StringUtils.optString(jsonObject, "publication_date");

            _titleName = SearchUtils.toMap(jsonObject.optJSONObject("title_name"));


            /*
             * Metadata used to find the result.
             */

            JSONObject metadataMatchObject = jsonObject.optJSONObject("match_info");

            // _metadataMatch stays null when "match_info" is absent or not an object, and toString
            // then prints NO METADATA MATCH.
            if (metadataMatchObject != null) {
                _metadataMatch = new MetadataMatch(metadataMatchObject);
            }


            /*
             * Content of the entity
             */
            JSONArray contentArray = jsonObject.optJSONArray("_contains");

            if (contentArray != null) {
                for (int i = 0; i < contentArray.length(); i++) {
                    // Each element becomes one Content, kept in array order; all of them describe
                    // formats of this same hit.
                    _contentList.add(new Content(contentArray.optJSONObject(i)));
                }
            }
        }
        // <constructor />

        // <toString />
        @Override
        public String toString() {
            // \n character
            String newLine = "\n";
            // init string
            String resultLog = "Hit => ";

            // principal infos
            resultLog += newLine + "id: " + _id;
            resultLog += newLine + "coverIdList: " + _coverIdList;
            resultLog += newLine + "name: " + _name;
            resultLog += newLine + "description: " + _description;
            resultLog += newLine + "publicationDate: " + _publicationDate;

            // metadata match
            if (_metadataMatch != null) {
                resultLog += "\n\nMetadata match => ";
                // The nested output is split on newlines and each line is prefixed with TAB, so
                // the MetadataMatch fields appear indented under their heading.
                for (String value : _metadataMatch.toString().split("\n")) {
                    resultLog += newLine + TAB + value;
                }
            } else {
                resultLog += newLine + TAB + "NO METADATA MATCH";
            }

            // content from content
            if (_contentList != null) {
                // Each Content gets its own heading and indented block; an empty list adds nothing
                // after the metadata part.
                for (Content content : _contentList) {
                    resultLog += "\n\nContent => ";
                    for (String value : content.toString().split("\n")) {
                        resultLog += newLine + TAB + value;
                    }
                }
            } else {
                resultLog += newLine + TAB + "NO CONTENT RESULT";
            }
            return resultLog;
        }
        // </toString />

        // <zone : metadata />
        /**
         * Contains meta data that matched the search request
         */
        public class MetadataMatch implements Serializable {
            // <properties />
            String _name;
            String _description;

            /**
             * Contains the list of keywords found in issue's attributes that are present in the request
             */
            List<String> _keywords = new ArrayList<String>();
            // </properties />

            // <constructor />
            /**
             * Parser of the JSONObject for MetadataMatch
             *
             * @param jsonObject
             * @throws JSONException
             */
            MetadataMatch(JSONObject jsonObject) throws JSONException {
                _name = StringUtils.optString(jsonObject, "name");
                _description = StringUtils.optString(jsonObject, "description");

                // Keywords come from "_keywords"; an absent array leaves the list empty rather
                // than null.
                JSONArray keywordsArray = jsonObject.optJSONArray("_keywords");

                if (keywordsArray != null) {
                    for (int i = 0; i < keywordsArray.length(); i++) {
                        _keywords.add(keywordsArray.get(i).toString());
                    }
                }
            }
            // <constructor />

            // <getters/>
            public String getName() {
                return _name;
            }

            public String getDescription() {
                return _description;
            }

            public List<String> getKeywords() {
                return _keywords;
            }
            // <getters/>

            // <toString />
            @Override
            public String toString() {
                // \n character
                String newLine = "\n";

                // init log
                String resultLog = "name: " + _name;
                resultLog += newLine + "description: " + _description;
                resultLog += newLine + "keywords: " + _keywords;

                return resultLog;
            }
            // </toString />
        }
        // </zone : metadata />

        // <zone : content />
        public class Content implements Serializable {
            // <properties />
            String _zaveId;

            String _readerId;

            int _pageCount;

            /**
             * Tells if the content is the default one for its entity
             *
             */
            boolean _isDefault;

            String _format;
            String _screenDensity;
            String _screenSize;
            String _type;
            String _kind;
            String _resolution;
            String _diagonal;
            // </properties />

            // <constructor />
            /**
             * Parser. Create a Content
             *
             * @param jsonObject
             * @throws JSONException
             */
            Content(JSONObject jsonObject) throws JSONException {
                _zaveId = StringUtils.optString(jsonObject, "zave_id");
                _readerId = StringUtils.optString(jsonObject, "reader_id");
                // optInt yields 0 when "num_pages" is absent or not a number, so a page count of 0
                // can also mean the value was missing.
                _pageCount = jsonObject.optInt("num_pages");
                // optBoolean yields false when "is_default" is absent, so a missing flag reads as
                // not default.
                _isDefault = jsonObject.optBoolean("is_default");

                JSONObject _infoObject = jsonObject.optJSONObject("_info");

                // When "_info" is absent all seven format fields stay null; they are only ever set
                // together from that one object.
                if (_infoObject != null) {
                    _format = StringUtils.optString(_infoObject, "format");
                    _screenDensity = StringUtils.optString(_infoObject, "screenDensity");
                    _screenSize = StringUtils.optString(_infoObject, "screenSize");
                    _type = StringUtils.optString(_infoObject, "type");
                    _kind = StringUtils.optString(_infoObject, "kind");
                    _resolution = StringUtils.optString(_infoObject, "resolution");
                    _diagonal = StringUtils.optString(_infoObject, "diagonal");
                }
            }
            // </constructor />

            // <getters />
            public String getZaveId() {
                return _zaveId;
            }

            public String getReaderId() {
                return _readerId;
            }

            public String getReaderFormat() {
                return _format;
            }

            public String getScreenDensity() {
                return _screenDensity;
            }

            public String getScreenSize() {
                return _screenSize;
            }

            public String getType() {
                return _type;
            }

            public String getKind() {
                return _kind;
            }

            public String getResolution() {
                return _resolution;
            }

            public String getDiagonal() {
                return _diagonal;
            }

            public int getPageCount() {
                return _pageCount;
            }

            public boolean isDefault() {
                return _isDefault;
            }
            // </getters />

            // <toString />
            @Override
            public String toString() {
                // \n character
                String newLine = "\n";

                // init log
                String resultLog = "zaveId: " + _zaveId;
                resultLog += newLine + "pageCount: " + _pageCount;
                resultLog += newLine + "readerId: " + _readerId;
                resultLog += newLine + "isDefault: " + _isDefault;
                resultLog += newLine + "format: " + _format;
                resultLog += newLine + "screenDensity: " + _screenDensity;
                resultLog += newLine + "screenSize: " + _screenSize;
                resultLog += newLine + "type: " + _type;
                resultLog += newLine + "kind: " + _kind;
                resultLog += newLine + "resolution: " + _resolution;
                resultLog += newLine + "diagonal: " + _diagonal;

                return resultLog;
            }
            // </toString />

        }
        // </zone : content />

        public String getId() {
            return _id;
        }

        public List<String> getCoverIdList() {
            return _coverIdList;
        }

        public String getName() {
            return _name;
        }

        public String getDescription() {
            return _description;
        }

        /**
         * Parses the stored string on every call; Long.valueOf throws NumberFormatException when
         * it is null or not a decimal integer, e.g. "1500" gives 1500 while "12ab" throws.
         */
        public long getPublicationDate() {
            return Long.valueOf(_publicationDate);
        }

        public Map<String, String> getTitleNameMap() {
            return _titleName;
        }

        public String getTitleName(String locale) {
            String titleName = null;
            // The locale entry wins whenever its key exists, even if mapped to null; otherwise the
            // "default" entry is used. For a map {en: A, default: B}, "en" gives A and "fr" gives
            // B; with no "default" key an unknown locale gives null.
            if (_titleName.containsKey(locale)) {
                titleName = _titleName.get(locale);
            } else {
                titleName = _titleName.get("default");
            }
            return titleName;
        }


        public MetadataMatch getMetadataMatch() {
            return _metadataMatch;
        }

        public List<Content> getContentList() {
            return _contentList;
        }

    }

    // <constructor />
    public SearchIssuesResponse(JSONObject jsonObject) throws ParseException {
        // Every JSONException, from these required reads or from any Hit, MetadataMatch or Content
        // constructor, is rethrown as ParseException with the original as cause.
        try {
            // getJSONObject and getInt throw when "issues" or "total" is missing or of the wrong
            // type, so both keys are required.
            _total = jsonObject.getJSONObject("issues").getInt("total");

            // "hits" must exist as an array, possibly empty, or parsing fails.
            JSONArray jsonArray = jsonObject.getJSONObject("issues").getJSONArray("hits");

            for (int i = 0; i < jsonArray.length(); i++) {
                _hits.add(new Hit(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new ParseException("Malformed JSON", e);
        }
    }
    // </constructor />

    // <toString />
    @Override
    public String toString() {
        // Hit dumps are appended right after the total with no separator, so a response with total
        // 3 starts "total: 3Hit => ".
        String resultLog = "total: " + _total;
        for (Hit hit : _hits) {
            resultLog += hit.toString();
        }
        return resultLog;
    }
    // </toString />

    // <getters />
    public int getTotal() {
        return _total;
    }

    public List<Hit> getHits() {
        return _hits;
    }
    // </getters />

}
