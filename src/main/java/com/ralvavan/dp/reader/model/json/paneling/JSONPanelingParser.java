/*
 * Builds a PanelingModel from paneling JSON with Gson, from a file path or a string. The class is
 * abstract and has only static methods, so it is used without an instance. Both methods return
 * null when input is not available: a missing file logs a warning, other IO errors print a trace,
 * and a null string skips parsing.
 */
package com.ralvavan.dp.reader.model.json.paneling;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public abstract class JSONPanelingParser {

    private final static String LOG_TAG = "JSONPanelingParser";

    public static PanelingModel parseFile(String filePath) {

        PanelingModel model = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            Gson gson = new Gson();
            model = gson.fromJson(br, PanelingModel.class);
            br.close();
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found : " + filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return model;
    }

    public static PanelingModel parseString(String str) {
        PanelingModel model = null;
        if (str != null) {
            Gson gson = new Gson();
            model = gson.fromJson(str, PanelingModel.class);
        }

        return model;
    }

}
