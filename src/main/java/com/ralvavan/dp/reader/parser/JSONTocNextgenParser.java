/*
 * Reads a JSON table of contents from a file path into a JsonTocNextgen with Gson, using
 * JsonTocNextgenNavigationDeserializer for values of type JsonTocNextgenNavigation. A missing file
 * is logged as a warning and other I/O errors are printed; in both cases the method returns null.
 */
package com.ralvavan.dp.reader.parser;

import android.util.Log;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.parser.util.JsonTocNextgenNavigationDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public abstract class JSONTocNextgenParser {

    private static final String LOG_TAG = "JSONTocParser";


    public static JsonTocNextgen parseFile(String jsonFilePath){

        JsonTocNextgen documentModel = null;

        //GSON
        try {
            BufferedReader br = new BufferedReader(new FileReader(jsonFilePath));
            // The adapter is registered for the exact type JsonTocNextgenNavigation, so Gson hands
            // every field of that type in the model to the custom deserializer instead of
            // reflecting over it.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(new TypeToken<JsonTocNextgenNavigation>(){}.getType(), new JsonTocNextgenNavigationDeserializer())
                    .create();
            documentModel = gson.fromJson(br, JsonTocNextgen.class);
            br.close();
        } catch (FileNotFoundException e) {
            Log.w(LOG_TAG, "parseFile::File not found : " + jsonFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return documentModel;
    }

}
