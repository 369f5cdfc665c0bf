/*
 * Keeps named groups of string key-value pairs in memory and stores them as JSON in a
 * ".readerpersistence" file inside a chosen folder. initialize or the path constructor sets the
 * folder and loads the file. addEntry and getEntry change and read groups, and save writes the
 * whole map back, replacing the file. The typed getEntry turns stored strings into Integer, Float,
 * Double or Boolean through the static converter table, or returns them as String. The shared
 * instance from getInstance has no folder until initialize is called.
 */
package com.ralvavan.dp.reader.persistance;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class Persistor
{
	private String _filePath;
    private Map<String, Map<String, String>>         _entries;
    
    private static Persistor	_instance;
    
    /**
     * Double-brace initializer: an anonymous HashMap subclass fills itself in its instance
     * initializer. Lookups match the exact boxed class.
     */
    private static HashMap<Class<?>, StringConverter<?>> _converterMap = new HashMap<Class<?>, Persistor.StringConverter<?>>()
    {
        {
            put(Integer.class, new StringConverter<Integer>()
            {
                public Integer convert(String val, Integer defaultValue)
                {
                    Integer res = defaultValue;
                    try
                    {
                        // E.g. "42" gives 42, while "4.2" or "abc" throws and the default is
                        // returned.
                        res = Integer.parseInt(val);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    return res;
                }
            });
            
            put(Float.class, new StringConverter<Float>()
            {
                public Float convert(String val, Float defaultValue)
                {
                    Float res = defaultValue;
                    try
                    {
                        res = Float.parseFloat(val);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    return res;
                }
            });
            
            put(Double.class, new StringConverter<Double>()
            {
                public Double convert(String val, Double defaultValue)
                {
                    Double res = defaultValue;
                    try
                    {
                        res = Double.parseDouble(val);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    return res;
                }
            });
            
            put(Boolean.class, new StringConverter<Boolean>()
            {
                public Boolean convert(String val, Boolean defaultValue)
                {
                    Boolean res = defaultValue;
                    try
                    {
                        // parseBoolean does not throw: "TRUE" gives true and any other text gives
                        // false.
                        res = Boolean.parseBoolean(val);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                    return res;
                }
            });
        }
    };

	public Persistor()
	{
		_entries = new HashMap<String, Map<String,String>>();
	}
	
	public Persistor(String filePath)
	{
		// Calls this() first so _entries is never null, even when load finds no file.
		this();
		
		initialize(filePath);
	}
	
	public static Persistor getInstance()
	{
		if(_instance == null)
			_instance = new Persistor();
		
		return _instance;
	}
	
	/**
	 * Writes the shared instance to its file before dropping it, so the next getInstance starts
	 * empty.
	 */
	public static void releaseInstance()
	{
		if(_instance != null)
			_instance.save();
		
		_instance = null;
	}
	
	public void initialize(String filePath)
	{
	    // Reloads only when both paths are non-empty and name different files, or on first use
	    // when no path is set yet. Passing the same path again keeps the in-memory entries.
	    if(!TextUtils.isEmpty(_filePath) && !TextUtils.isEmpty(filePath)){
	        //_filePath and filePath != null. check if path are identical
	        File pathBefore = new File(_filePath);
	        File pathAfter = new File(filePath);
	        if(!pathBefore.equals(pathAfter))
            {    //Path are different. set new filepath and load
	            _filePath = filePath;
	            load();
            }
	    }
	    else if(_filePath == null)
	    {//_filePath is null filePath as value
	        _filePath = filePath;
            load();
	    }
	}
	
	/**
	 * Charge les données de lectures depuis le fichier de persistance JSON.
	 */
	protected void load()
	{
		File file = new File(_filePath + File.separator + ".readerpersistence");
		if (file.exists()) {
			StringBuilder stringBuilder = new StringBuilder();

			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF8"));

				String sCurrentLine;
				// Lines are joined without separators, which JSON tolerates because line breaks
				// are only whitespace there.
				while ((sCurrentLine = bufferedReader.readLine()) != null) {
					stringBuilder.append(sCurrentLine);
				}
				bufferedReader.close();

				Gson jsonParser = new Gson();
				HashMap<String, Map<String, String>> entries = jsonParser.fromJson(stringBuilder.toString(),
						HashMap.class);
				// An empty file parses to null, and then the current entries are kept.
				if (entries != null)
					_entries = entries;
			} catch (Exception ex) {

				// Any read or parse failure deletes the file and starts from an empty map, so a
				// damaged file is not loaded again.
				file.delete();
				ex.printStackTrace();
				Log.w("EntriesPersistor", "Problem when load JSON in .readerpersistence file.");
				_entries = new HashMap<String, Map<String, String>>();

			} finally {
				if (fileInputStream != null)
					try {
						fileInputStream.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}
		} else {
			_entries = new HashMap<String, Map<String, String>>();
		}
	}

	/**
	 * Sauvegarde les données de persistance dans un fichier JSON
	 */
	public void save()
	{
		Gson json = new Gson();
		String parameterJSON = json.toJson(_entries);
		
		// With no folder set, the JSON is built but nothing is written.
		if (!TextUtils.isEmpty(_filePath))
        {
			File file = new File(_filePath + File.separator + ".readerpersistence");
			BufferedOutputStream bufferOut = null;

			File directory = new File(_filePath + File.separator);
			// A plain file sitting where the folder should be is removed so that mkdirs can create
			// the directory.
			if (!directory.isDirectory())
				directory.delete();
			directory.mkdirs();

			try
			{
				if (!file.exists())
					file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file, false);
				OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF8");
				writer.write(parameterJSON);
				fos.flush();
				writer.flush();
				fos.close();
				writer.close();
			} catch (FileNotFoundException ex) {

				ex.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			} finally {

				if (bufferOut != null) {
					try {
						bufferOut.flush();
						bufferOut.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
        }
	}

	/**
	 * Replaces any group already stored under that key. Nothing reaches disk until save is called.
	 */
	public void addEntry(String entryKey, Map<String, String> entry)
	{
		_entries.put(entryKey, entry);
	}

	public Map<String, String> getEntry(String key)
	{
		return _entries.get(key);
	}
	
	/**
	 * Reads one property of a group, converted to the type of defaultValue; e.g. getEntry(k,
	 * "size", 0) on "12" gives 12. The default is returned when the group or property is missing,
	 * when the type has no converter (such as Long), or when conversion fails. defaultValue must
	 * be non-null once a value is found, because its class picks the converter.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getEntry (String key, String propertyKey, T defaultValue){
	    Map<String, String> properties = getEntry(key);
	    T result = defaultValue;
	    if(properties != null){
	        String propertie = properties.get(propertyKey);
	        if(propertie != null){
	        	if (!defaultValue.getClass().equals(String.class)) {
	            	StringConverter<T> conv = getStringConverter((Class<T>) defaultValue.getClass());
	            	
	                if(conv != null)
	                    result = conv.convert(propertie, defaultValue);
	        	} else {
	        		result = (T) propertie;
	        	}
	        }
	    }

	    return result;
	}
	
	public interface StringConverter<T>{
	    T convert(String val, T defaultValue);
	}
    
    @SuppressWarnings("unchecked")
    public static <T> StringConverter<T> getStringConverter(Class<T> c) {
        StringConverter<T> conv = null;
        if(_converterMap.containsKey(c))
            conv = (StringConverter<T>) _converterMap.get(c);
        return conv;
    }
    
    /**
     * Makes a ".AFDPPersistance" folder under the file's folder with mkdir, which creates one
     * level only. It returns the absolute path whether or not creation worked.
     */
    public String getPersistanceFolderPath() {
    	File dir = new File(_filePath + File.separator + ".AFDPPersistance" + File.separator);
    	if (!dir.exists()) {
    		dir.mkdir();
    	}
    	return dir.getAbsolutePath();
    }
}
