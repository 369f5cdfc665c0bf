/*
 * Parses a page search response: the constructor reads the "pages" object, stores its total and
 * builds one Hit per hits element, each holding thumbnail ids, text lines and a deeplink string.
 * Unlike SearchIssuesResponse it declares JSONException directly instead of wrapping it, so a
 * missing "pages", "total" or "hits" key reaches the caller as JSONException. toString gives an
 * indented multi-line dump for logs.
 */
package com.ralvavan.dp.connection.model.search;

import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPagesResponse {
    // int to string tab tool
    private static final String TAB = "\t\t";
    private List<Hit> _hits = new ArrayList<Hit>();
    private int _total;

    // <constructor />
    public SearchPagesResponse(JSONObject jsonObject) throws JSONException {

        // getJSONObject and getInt throw when "pages" or "total" is missing or of the wrong type.
        _total = jsonObject.getJSONObject("pages").getInt("total");

        JSONArray hitsArray = jsonObject.getJSONObject("pages").getJSONArray("hits");

        for (int i = 0; i < hitsArray.length(); i++) {
            _hits.add(new Hit(hitsArray.getJSONObject(i)));
        }
    }
    // <constructor />

    // <content />
    public class Hit {
        // <properties />
        // thumbnail ids, read from thumbnail_id
        private List<String> _thumbnailIdList = new ArrayList<String>();
        private List<String> _lines = new ArrayList<String>();

        // link to get the right page
        private String _deeplink;
        // <properties />

        // <constructor />
        public Hit(JSONObject jsonObject) throws JSONException {
            // basic info of hits
            JSONArray thumbnailUrlArray = jsonObject.optJSONArray("thumbnail_id");
            // A missing "thumbnail_id" leaves the list empty; each element is stored through
            // toString, so numbers become their decimal text.
            if (thumbnailUrlArray != null) {
                for (int i = 0; i < thumbnailUrlArray.length(); i++) {
                    _thumbnailIdList.add(thumbnailUrlArray.get(i).toString());
                }
            }

            // Lines keep their "_lines" array order; toString prints each one after its index.
            JSONArray linesArray = jsonObject.optJSONArray("_lines");
            if (linesArray != null) {
                for (int i = 0; i < linesArray.length(); i++) {
                    _lines.add(linesArray.get(i).toString());
                }
            }

            _deeplink = StringUtils.optString(jsonObject, "_deeplink");

        }
        // <constructor />

        // <getters />
        public List<String> getThumbnailIdList() {
            return _thumbnailIdList;
        }

        public List<String> getLines() {
            return _lines;
        }

        public String getDeeplink() {
            return _deeplink;
        }
        // <getters />

        // <toString />
        @Override
        public String toString() {
            // \n character
            String newLine = "\n";
            // init string
            String resultLog = "Hit => ";

            // thumbnail ids
            if (_thumbnailIdList != null) {
                resultLog += "\n\nThumbnail ids => ";
                // The list's own toString is a single bracketed line such as [a, b], so the split
                // normally yields one indented entry.
                for (String value : _thumbnailIdList.toString().split("\n")) {
                    resultLog += newLine + TAB + value;
                }
            } else {
                resultLog += newLine + TAB + "NO THUMBNAIL";
            }

            // lines
            if (_lines != null) {
                resultLog += "\n\nLines => ";
                for (int i = 0; i < _lines.size(); i++) {
                    // For lines ["foo", "bar"] this appends TAB 0=> TAB foo and then TAB 1=> TAB
                    // bar, numbering from zero.
                    resultLog += newLine + TAB + i + "=>" + TAB + _lines.get(i);
                }
            } else {
                resultLog += newLine + TAB + "NO LINES RESULT";
            }

            resultLog += newLine + "_deeplink: " + _deeplink;

            return resultLog;
        }
        // </toString />
    }
    // <content />

    // <getters/>
    public List<Hit> getHits() {
        return _hits;
    }

    public int getTotal() {
        return _total;
    }
    // <getters/>

    // <toString />
    @Override
    public String toString() {
        // Same layout as SearchIssuesResponse: hit dumps follow the total with no separator
        // between them.
        String resultLog = "total: " + _total;
        for (Hit hit : _hits) {
            resultLog += hit.toString();
        }
        return resultLog;
    }
    // </toString />
}
