/*
 * Turns an issue locales JSON document into a LocalesModelIssue with Gson, reading either a file
 * path or a string held in memory. Both methods return null when nothing is parsed: a missing file
 * logs a warning, another read error prints a stack trace, and a null string skips parsing.
 */
package com.ralvavan.dp.reader.model.json.locales;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class JSONLocalesParserIssue {

    private final static String LOG_TAG = "JSONLocalesParser";

    public static LocalesModelIssue parseFile(String filePath) {
        LocalesModelIssue model = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            Gson gson = new Gson();
            // Malformed JSON throws an unchecked Gson exception that neither catch block handles,
            // so it reaches the caller.
            model = gson.fromJson(br, LocalesModelIssue.class);
            br.close();
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found : " + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    public static LocalesModelIssue parseString(String fileContent) {
        LocalesModelIssue model = null;
        if (fileContent != null) {
            Gson gson = new Gson();
            model = gson.fromJson(fileContent, LocalesModelIssue.class);
        }
        return model;
    }

}
