/*
 * Holds a list of article ids that Gson serialises to JSON. Each entry's articleId field, like the
 * outer contents field, is written under its Java field name.
 */
package com.ralvavan.dp.reader.reflownextgen.dto;

import com.google.gson.Gson;

import java.util.List;

public class JsonBookmarkInfo {
    /**
     * Gson uses this field name as the JSON key, so renaming it changes the output format.
     */
    private List<JsonArticleInfo> contents;

    public List<JsonArticleInfo> getContents() {
        return contents;
    }

    public void setContents(List<JsonArticleInfo> contents) {
        this.contents = contents;
    }

    /**
     * A null contents list is left out of the output.
     */
    public static String toJson(JsonBookmarkInfo jsonBookmarkInfo) {
        // A new Gson instance is built on every call, using default settings.
        Gson gson = new Gson();
        return gson.toJson(jsonBookmarkInfo);
    }

    public static class JsonArticleInfo {
        private String articleId;


        public JsonArticleInfo(String articleId) {
            this.articleId = articleId;
        }

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }
    }
}
