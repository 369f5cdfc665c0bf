/*
 * Reads a single user profile from a JSON file or string with Gson's default field-name mapping,
 * and returns null when nothing could be read.
 */
package com.ralvavan.dp.reader.model.json.userprofile;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class JSONUserProfileParser {

    private static final String LOG_TAG = "JSONUserProfileParser";

    public static UserProfile parseFile(String filePath) {
        UserProfile model = null;

        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));

            Gson gson = new Gson();

            model = gson.fromJson(br, UserProfile.class);

            br.close();
        }
        catch (FileNotFoundException e) {
            // A missing file only logs a warning and other read errors print a stack trace, and
            // both leave null as the result. Malformed JSON is not caught and reaches the caller.
            Log.w(LOG_TAG, "parseFile::File not found: " + filePath);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return model;
    }

    public static UserProfile parseString(String fileContent) {
        UserProfile model = null;

        if (fileContent != null) {
            Gson gson = new Gson();
            model = gson.fromJson(fileContent, UserProfile.class);
        }

        return model;
    }

}
