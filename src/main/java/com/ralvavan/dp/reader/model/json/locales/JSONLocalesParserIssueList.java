/*
 * Turns an issue list locales JSON document into a LocalesModelIssueList with Gson, from a file
 * path or from a string. A missing file logs a warning and returns null, another read error prints
 * a stack trace and returns null, and a null string returns null without parsing.
 */
package com.ralvavan.dp.reader.model.json.locales;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class JSONLocalesParserIssueList {

    private final static String LOG_TAG = "JSONLcalParsrIssueList";

    public static LocalesModelIssueList parseFile(String filePath) {
        LocalesModelIssueList model = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            Gson gson = new Gson();
            // Gson fills fields by their exact names, so a JSON key such as time_server must match
            // the field, and absent keys leave 0 or null.
            model = gson.fromJson(br, LocalesModelIssueList.class);
            br.close();
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found: " + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    public static LocalesModelIssueList parseString(String fileContent) {
        LocalesModelIssueList model = null;
        if (fileContent != null) {
            Gson gson = new Gson();
            model = gson.fromJson(fileContent, LocalesModelIssueList.class);
        }
        return model;
    }

}
