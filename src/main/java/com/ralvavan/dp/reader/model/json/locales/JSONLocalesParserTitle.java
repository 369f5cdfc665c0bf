/*
 * Turns a title locales JSON document into a LocalesModelTitle with Gson, reading a file path or a
 * string. Both methods return null when nothing was parsed: a missing file logs a warning, other
 * read errors print a stack trace, and a null string skips Gson.
 */
package com.ralvavan.dp.reader.model.json.locales;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class JSONLocalesParserTitle {

    private final static String LOG_TAG = "JSONLocalesParserTitle";

    public static LocalesModelTitle parseFile(String filePath) {
        LocalesModelTitle model = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            Gson gson = new Gson();
            model = gson.fromJson(br, LocalesModelTitle.class);
            br.close();
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found : " + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Unlike parseFile, nothing is logged here, and only a null input returns null without calling
     * Gson.
     */
    public static LocalesModelTitle parseString(String fileContent) {
        LocalesModelTitle model = null;
        if (fileContent != null) {
            Gson gson = new Gson();
            model = gson.fromJson(fileContent, LocalesModelTitle.class);
        }
        return model;
    }

}
