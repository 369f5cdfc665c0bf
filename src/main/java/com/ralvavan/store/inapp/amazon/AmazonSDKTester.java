/*
 * Adds product entries to a JSON file on external storage for the Amazon SDK tester app to read.
 * The constructor checks once whether the tester package is installed. setProduct checks that
 * storage is mounted and the tester is present, then calls load to read the file into
 * _jsonProducts. It adds an entry built by AmazonTesterItem when the SKU is new, and save writes
 * the whole object back. save depends on load having filled _jsonProducts first.
 */
package com.ralvavan.store.inapp.amazon;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ralvavan.inapp.amazon.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class AmazonSDKTester
{
	public final static String			CONFIG_FILE_NAME					= "amazon.sdktester.json";
	/**
	 * Built once when the class loads, from the external storage root plus the file name.
	 */
	public final static String			CONFIG_FILE_PATH					= Environment.getExternalStorageDirectory() + File.separator + CONFIG_FILE_NAME;

	public final static String			AMAZON_SDK_CLIENT_PACKAGE_NAME		= "com.amazon.sdktestclient";

	private Context						_context							= null;
	private Gson						_writer								= null;
	private JsonParser					_reader								= null;

	/**
	 * Holds the parsed file between load and save. It stays null until the first load succeeds.
	 */
	private JsonObject				  _jsonProducts						= null;

	/**
	 * Set only in the constructor, so installing the tester later is not noticed by this instance.
	 */
	private boolean _isSdkTesterAvailable								= false;

	public AmazonSDKTester(Context context)
	{
		_context = context;
		_writer = new GsonBuilder().setPrettyPrinting().create();
		_reader = new JsonParser();
		_isSdkTesterAvailable = checkSdkTesterPresence();
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent. That exception is
	 * logged and info stays null, so the method returns false.
	 */
	private boolean checkSdkTesterPresence()
	{
		boolean result = false;

		PackageManager pm = _context.getPackageManager();
		PackageInfo info = null;
		try
		{
			info = pm.getPackageInfo(AMAZON_SDK_CLIENT_PACKAGE_NAME, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if (info != null)
		{
			result = true;
		}

		return result;
	}

	public boolean isSdkTesterAvailable()
	{
		return _isSdkTesterAvailable;
	}

	/**
	 * Returns true when load and save succeed, even if the SKU already existed. An unmounted card,
	 * a missing tester, an I/O error, or JSON that is not an object is logged and returns false.
	 */
	public boolean setProduct(String sku, String payloadJson)
	{
		boolean isReady = false;

		try
		{
			if (!Environment.getExternalStorageState().equals("mounted"))
			{
				throw new Exception("Media not mounted");
			}

			if (!_isSdkTesterAvailable)
			{
				throw new Exception("Couldn't found the Amazon SDK Tester on this device");
			}

			load();

			if (_jsonProducts != null)
			{
				// An existing entry is kept as is, so a later payload for the same SKU never
				// replaces it.
				if (!_jsonProducts.has(sku))
				{
					// The payload must be a JSON object. Any other JSON value fails the cast and
					// ends in the catch.
					JsonObject payload = (JsonObject) _reader.parse(payloadJson);

					// Example: for payload {"level":3,"name":"x"}, the description is the resource
					// text, then "<br/>level: 3<br/>name: "x"<br/>". String values keep their
					// quotes because toString is used.
					StringBuilder description = new StringBuilder();
					description.append(_context.getString(R.string.afinappa_description));
					description.append("<br/>");
					for(Map.Entry<String, JsonElement> entry : payload.entrySet())
					{
						description.append(entry.getKey());
						description.append(": ");
						description.append(entry.getValue().toString());
						description.append("<br/>");
					}

					// Price is fixed at 5 and the title is "Product " plus the SKU.
					AmazonTesterItem testerItem = new AmazonTesterItem(sku, 5f, "Product "+sku, description.toString());

					if (_jsonProducts.has(sku))
					{
						_jsonProducts.remove(sku);
					}

					_jsonProducts.add(sku, testerItem.toJsonObject());
				}

				// Runs even when nothing was added, so the file is always rewritten
				// pretty-printed.
				save();

			}

			isReady = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return isReady;
	}

	private void save() throws IOException
	{
		BufferedWriter out = new BufferedWriter(new FileWriter(CONFIG_FILE_PATH));
		out.write(_writer.toJson(_jsonProducts));
		out.close();
	}

	/**
	 * An empty or newly created file is read as "{}", which parses to an empty object. The file is
	 * read whole, in 1024-character chunks.
	 */
	private void load() throws IOException, JsonParseException
	{
		// Basic check to make sure we have something to read
		File database = new File(CONFIG_FILE_PATH);
		if (!database.exists())
		{
			database.createNewFile();
		}
		String contents = "{}";

		// Read the contents of the json file into the
		// StringBuffer. If there is nothing in there
		// set it to a matching json string we can work with.
		StringBuffer fileData = new StringBuffer(1024);
		BufferedReader reader = new BufferedReader(new FileReader(CONFIG_FILE_PATH));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			fileData.append(buf, 0, numRead);
		}
		reader.close();
		if (fileData.length() > 0) {
			contents = fileData.toString();
		}

		// Read the json object from the string we got from the json file with the GSON reader.
		_jsonProducts = (JsonObject) _reader.parse(contents);
	}
}
