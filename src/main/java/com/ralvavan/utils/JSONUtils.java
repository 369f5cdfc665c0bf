package com.ralvavan.utils;

import com.ralvavan.framework.utils.io.IOUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The purpose of this class is to provide methods to simply obtain some
 * data structures from JSON data.
 * 
 */
public class JSONUtils {

	/**
	 * Create a HashMap containing the json file from the given path
	 * 
	 * @param path the path of the json file
	 * 
	 * @return the map, null if case of error
	 */
	public static HashMap<String, Object> createMapFromJSONFile(String path) {
		FileReader jsonInputStream = null;
		JsonElement root = null;
		HashMap<String, Object> manifestLinkedHashMap = null;
		JsonObject asJsonObject = null;

		try {

			JsonParser jsonParser = new JsonParser();
			try {
				// Any reader or parse failure is printed, leaves root null, and makes the method
				// return null.
				jsonInputStream = new FileReader(path);
				root = jsonParser.parse(jsonInputStream);
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		} finally {
			// The stream is closed in finally even when parsing fails.
			IOUtils.closeQuietly(jsonInputStream);

			if (root != null) {
				// Throws IllegalStateException if the root is valid JSON but not an object, such
				// as an array.
				asJsonObject = root.getAsJsonObject();
				manifestLinkedHashMap = JSONUtils.createMapFromJsonObject(asJsonObject);
			}

		}

		return manifestLinkedHashMap;
	}

	/**
	 * Create a HashMap object with a JSONString
	 * 
	 * @param JSONString
	 *            A JSON formated String
	 * @return A HashMap corresponding to the JSON root object, empty if the
	 *         root is not a JSON object
	 */
    public static HashMap<String, Object> dictionaryWithJSONString(String JSONString) {
 
        HashMap<String, Object> dictionary= new HashMap<String, Object>();

        JsonParser jsonParser = new JsonParser();

        // Unlike the file variant, parse errors propagate as JsonSyntaxException instead of
        // returning null.
        JsonElement root = jsonParser.parse(JSONString);
        
        if (root.isJsonObject()){
        	JsonObject rootObject = root.getAsJsonObject();
        	
        	dictionary = JSONUtils.createMapFromJsonObject(rootObject);	
        }
        
        return dictionary;
    }

	/**
	 * Create a List of String with json element
	 * 
	 * @param JSONString
	 *            A JSON formated String
	 * @return A List of String, empty if the root is not a JSON array
	 */
    public static List<String> createListFromJsonArray(String JSONString) {
	    
	    List<String> list = new ArrayList<String>();

	    JsonParser jsonParser = new JsonParser();

	    JsonElement root = jsonParser.parse(JSONString);
	    
	    if (root.isJsonArray()){
	    	JsonArray array = root.getAsJsonArray();
	    	list = JSONUtils.createListFromJsonArray(array);
	    }
	    
	    return list;
    }

	/**
	 * Create a List of HashMap with json element
	 * 
	 * @param JSONString
	 *            A JSON formated String
	 * @return A List of HashMap, empty if the root is not a JSON array
	 */
    public static List<HashMap<String, Object>> createHashMapListFromJsonArray(String JSONString) {
    	
    	List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    	JsonParser jsonParser = new JsonParser();

    	JsonElement root = jsonParser.parse(JSONString);
	    
	    if (root.isJsonArray()){
	    	JsonArray array = root.getAsJsonArray();
	    	list = JSONUtils.createHashMapListFromJsonArray(array);
	    }
	    
	    return list;
    }

	/**
	 * Create a List of String from the primitive, non-null elements of a
	 * JSON array.
	 * 
	 * @param array
	 *            The JSON array
	 * @return A List of String
	 */
    public static List<String> createListFromJsonArray(JsonArray array) {
	    
        List<String> list= new ArrayList<String>();

        for (JsonElement arrayData : array) {
        	// Nested arrays, objects and nulls are skipped; numbers and booleans become their
        	// string form.
        	if (!arrayData.isJsonNull() && arrayData.isJsonPrimitive()){
        		list.add(arrayData.getAsString());
        	}
        }

        return list;
    }

	public static List<HashMap<String, Object>> createHashMapListFromJsonArray(
			JsonArray array) {

		List<HashMap<String, Object>> list= new ArrayList<HashMap<String, Object>>();
		
		for(JsonElement e : array){
	        // Every element must be an object; any other element makes getAsJsonObject throw.
	        JsonObject object = e.getAsJsonObject();
	        list.add(createMapFromJsonObject(object));
		}
		
		return list;
	}

	public static HashMap<String, Object> createMapFromJsonObject(JsonObject jsonObject) {

	    HashMap<String, Object> dictionary= new HashMap<String, Object>();

        Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
        for(Map.Entry<String,JsonElement> jsonObjectentry : entrySet){
            String entryKey = jsonObjectentry.getKey();
            JsonElement entryValue = jsonObjectentry.getValue();

            // Map values are nested HashMaps, Lists, Boolean, String, BigInteger/BigDecimal, or
            // null for JSON null.
            dictionary.put(entryKey, getValueFromJsonElement(entryValue));
        }

		return dictionary;
	}

	public static Object getValueFromJsonElement(JsonElement entryValue) {
		Object returnObject = null;
		if (entryValue.isJsonObject()){
		    JsonObject asJsonObject = entryValue.getAsJsonObject();
		    returnObject = JSONUtils.createMapFromJsonObject(asJsonObject);
		}else if (entryValue.isJsonArray()){
		    JsonArray jsonArray = entryValue.getAsJsonArray();
		    List<Object> objectList = new ArrayList<Object>(jsonArray.size());
		    
		    for (JsonElement jsonElement : jsonArray) {
		        objectList.add(getValueFromJsonElement(jsonElement));
            }
		    returnObject = objectList;
		}else{
			if (entryValue.isJsonNull()){
			    returnObject = null;
			}else{
				JsonPrimitive jsonPrimitive = entryValue.getAsJsonPrimitive();
				if (jsonPrimitive.isBoolean()){
				    returnObject = jsonPrimitive.getAsBoolean();
				}else if (jsonPrimitive.isString()){
					returnObject = jsonPrimitive.getAsString();
				}else{
					// numbers: integer when possible, decimal otherwise
					String valueString = jsonPrimitive.getAsString();
					try{
					    // Integral numbers become BigInteger, e.g. "42"; "4.2" or "1e3" fail that
					    // parse and fall back to BigDecimal.
					    returnObject = new BigInteger(valueString);
					}catch(NumberFormatException ex){
					    returnObject = new BigDecimal(valueString);
					}
				}
			}
		}
		return returnObject;
	}

}
