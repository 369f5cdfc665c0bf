/*
 * Keeps a directory's clippings as one JSON array in a hidden file inside it, written and read
 * with Gson. Every write serializes the whole list and overwrites the file. readPersistance first
 * ensures the directory and file exist, then rebuilds typed objects through
 * ClippingFile.buildFromStringMap. saveFile and removeFile load the full list, change it in memory
 * and save it back.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClippingDAO {
	public static final String ClippingDAOTag = "clippingDAO";

	public static final String PERSISTANCE_FILE = ".clippingPersistance";


	/**
	 * Appends without looking for an equal entry, so saving one clipping twice stores it twice;
	 * true is returned because saveJsonFile only prints its errors.
	 */
	public static boolean saveFile(Context context, ClippingFile file, String directoryPath) {

		List<ClippingFile> clippingFileList = readPersistance(context, directoryPath);
		clippingFileList.add(file);
		Gson gson = new Gson();
		String jsonFile = gson.toJson(clippingFileList);
		saveJsonFile(directoryPath + File.separator + PERSISTANCE_FILE, context, jsonFile);

		return true;
	}

	public static boolean saveFiles(Context context, List<ClippingFile> showFiles, String directoryPath) {
		Gson gson = new Gson();
		String jsonClipping = gson.toJson(showFiles);
		saveJsonFile(directoryPath + File.separator + PERSISTANCE_FILE, context, jsonClipping);

		return true;
	}

	/**
	 * A missing persistence file is seeded with an empty JSON array, so the next read parses it to
	 * an empty list.
	 */
	public static void createGsonFile(Context context, String address) {

		File file = new File(address);
		if (!file.exists() || !file.isDirectory()){
			file.mkdirs();
		}

		File persistanceFile = new File(address + File.separator + PERSISTANCE_FILE);

		if(!persistanceFile.exists() || persistanceFile.isDirectory()){
			try {
				persistanceFile.createNewFile();

				Gson gson = new Gson();
				List<ClippingFile> clippingFiles = new ArrayList<ClippingFile>();

				String jsonFile = gson.toJson(clippingFiles);
				saveJsonFile(address + File.separator + PERSISTANCE_FILE, context, jsonFile);
			} catch (IOException e) {
				Log.e(ClippingDAOTag , "Create Gson File Failed!");
			}
		}
	}

	private static void saveJsonFile(String address, Context context, String jsonFile) {
		try {
			File file = new File(address);
			if (! file.exists()){
				file.createNewFile();
			}
			// Append mode is off, so the file is truncated and holds only the new JSON.
			FileOutputStream fos = new FileOutputStream(file, false);
			fos.write(jsonFile.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<ClippingFile> readPersistance(Context context, String directoryPath){
		createGsonFile(context, directoryPath);
		StringBuilder sb = new StringBuilder();
		InputStreamReader input = null;
		try {
			File file = new File(directoryPath + File.separator + PERSISTANCE_FILE);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				input = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(input);
				String line;
				// Lines are joined without separators, which JSON tolerates between tokens.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
			input.close();
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		String out = sb.toString();
		Gson gson = new Gson();
		// With List.class as target, Gson gives maps holding string keys, Double numbers and
		// nested lists; empty text parses to null, handled below.
		List<Map<String,Object>> clippingFiles = gson.fromJson(out, List.class);

		List<ClippingFile> stringMapList = new ArrayList<ClippingFile>();

		if (clippingFiles == null) {
			stringMapList = new ArrayList<ClippingFile>();
		}else {
			for (Map<String, Object> stringMap : clippingFiles) {
				if(stringMap != null){
					// An entry whose "_fileType" matches neither type comes back as null and is
					// still added.
					stringMapList.add(ClippingFile.buildFromStringMap(stringMap));
				}
			}
		}

		return stringMapList;
	}

	public static void removeFile(Context context, ClippingFile clippingToRemove, String directoryPath)
	{
		//Remove every persisted clipping equal to the given one
		List<ClippingFile> clippingFiles = readPersistance(context, directoryPath);
		// Matches are collected first and removed afterwards, because removing from the list while
		// iterating it would throw ConcurrentModificationException.
		List<ClippingFile> clippingFileTemoDELETE = new ArrayList<ClippingFile>();

		for (ClippingFile currentClipping : clippingFiles)
		{
			if (currentClipping != null && currentClipping.equals(clippingToRemove))
			{
				clippingFileTemoDELETE.add(currentClipping);
			}
		}
		clippingFiles.removeAll(clippingFileTemoDELETE);
		ClippingDAO.saveFiles(context, clippingFiles, directoryPath);
		clippingFileTemoDELETE.clear();
	}
}
