/*
 * Reads a translation document from a file path or a JSON string into a TranslationModel with
 * Gson. The spread deserializer is registered so that each spread is built bubble by bubble, and
 * both methods return null for null input.
 */
package com.ralvavan.dp.reader.model.json.translation;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class JSONTranslationParser {

	private static final String LOG_TAG = "JSONTranslationParser";

	public static TranslationModel parseFile(String filePath)
	{
		TranslationModel model = null;

		// A null path skips reading. A missing file only logs a warning and other read errors
		// print a stack trace, and both leave null as the result.
		if (filePath != null)
		{
			try {
				BufferedReader br = new BufferedReader(new FileReader(filePath));

				Gson gson = new GsonBuilder().registerTypeAdapter(TranslationSpread.class, new JSONTranslationSpreadDeserializer()).create();
				
				model = gson.fromJson(br, TranslationModel.class);

				br.close();
			}
			catch (FileNotFoundException e) {
				Log.w(LOG_TAG, "parseFile::File not found : " + filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return model;
	}
	
	
	/**
	 * Uses the same spread deserializer as parseFile, so spreads from a string are built
	 * the same way as those from a file.
	 */
	public static TranslationModel parseString(String s)
	{
		TranslationModel model = null;

		if (s != null)
		{
			Gson gson = new GsonBuilder().registerTypeAdapter(TranslationSpread.class, new JSONTranslationSpreadDeserializer()).create();
			// Malformed JSON makes Gson throw, and nothing here catches it, so the exception
			// reaches the caller; the same holds in parseFile.
			model = gson.fromJson(s, TranslationModel.class);
		}

		return model;
	}
	
}
