package com.ralvavan.dp.reader.model.json.volunteers;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class JSONVolunteersParser
{
    private static final String LOG_TAG = "JSONUserProfileParser";

    /**
     * Parse a JSON file and returns the volunteers model
     *
     * @param filePath The absolute file path
     * @return The parsed model, or null if the file could not be read
     */
    public static VolunteersModel parseFile(String filePath)
    {
    	// Stays null when the file is missing or cannot be read.
    	VolunteersModel model = null;
        BufferedReader br;
        try {

            br = new BufferedReader(new FileReader(filePath));
            Gson gson = new Gson();
            // Gson fills the fields by reflection, so the field names in VolunteersModel and
            // Volunteer must match the JSON keys.
            model = gson.fromJson(br, VolunteersModel.class);
            // If fromJson throws, this close is skipped and the reader stays open.
            br.close();
        }
        catch (FileNotFoundException e)
        {
            Log.w(LOG_TAG, "parseFile::File not found: "+filePath);
        } catch (IOException e) {
			e.printStackTrace();
		}
        return model;
    }

    public static VolunteersModel parseString(String fileContent)
    {
        VolunteersModel model = null;
        // A null input gives a null model rather than an exception.
        if (fileContent!=null) {
    		Gson gson = new Gson();
    		model = gson.fromJson(fileContent, VolunteersModel.class);
        }
        return model;
    }

}
