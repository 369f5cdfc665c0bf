/*
 * Reads a user activity list from a JSON file or string with Gson. It expects an object whose list
 * key holds the activities, and it returns that list unwrapped from UserActivityList.
 */
package com.ralvavan.dp.reader.model.json.userprofile;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JSONUserActivityListParser {

    private static final String LOG_TAG = "JSONUserActivityParser";

    @NonNull
    public static List<UserActivity> parseFile(String filePath) {
        UserActivityList model = null;

        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));

            Gson gson = new Gson();

            model = gson.fromJson(br, UserActivityList.class);

            br.close();
        }
        catch (FileNotFoundException e) {
            // A missing file only logs a warning and other read errors print a stack trace. In
            // both cases the model stays null and a new empty list is returned.
            Log.w(LOG_TAG, "parseFile::File not found: " + filePath);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return model != null ? model.getList() : new ArrayList<UserActivity>();
    }

    @NonNull
    public static List<UserActivity> parseString(String fileContent) {
        UserActivityList model = null;

        // Null content skips parsing and also yields a new empty list.
        if (fileContent != null) {
            Gson gson = new Gson();
            model = gson.fromJson(fileContent, UserActivityList.class);
        }

        return model != null ? model.getList() : new ArrayList<UserActivity>();
    }

}
