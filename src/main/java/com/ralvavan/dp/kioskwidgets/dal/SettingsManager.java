package com.ralvavan.dp.kioskwidgets.dal;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager
{
	/**
	 * Created lazily by getInstance. The Context from the first call is the only one passed to
	 * load.
	 */
	public static SettingsManager _instance;

	protected static final String PREFS_NAME = "kioskPreferences";

	public static SettingsManager getInstance(Context c)
	{
		if (_instance == null)
		{
			_instance = new SettingsManager(c);
		}

		return _instance;
	}

	protected SettingsManager(Context c)
	{
		load(c);
	}

	/**
	 * Loads the settings; currently nothing is loaded.
	 * 
	 * @param c
	 *           The calling context
	 */
	private void load(Context c)
	{
	}

	/**
	 * Commits the shared preferences.
	 * 
	 * @param c
	 *           The calling context
	 */
	public void save(Context c)
	{
		// Mode 0 is Context.MODE_PRIVATE. Nothing is put before commit, so the stored preferences
		// stay unchanged.
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();

		editor.commit();
	}

	/**
	 * Adds a key-value into the preferences. Use to store the hash value of dossier with id: issueId
	 * 
	 * @param c
	 * @param issueId
	 * @param hash
	 * @deprecated Use {@link #addIssueHash(Context, String, String, String)}
	 */
	@Deprecated
	public static void addIssueHash(Context c, String issueId, String hash)
	{
		// An empty sourceId makes the stored key equal to issueId alone. Entries written here can
		// therefore be read by the three-argument getIssueHash with "" as sourceId.
		addIssueHash(c, issueId, "", hash);
	}

	/**
	 * Adds a key-value into the preferences. Use to store the hash value of dossier with id: issueId and sourceId
	 * 
	 * @param c
	 * @param issueId
	 * @param sourceId
	 *           A custom id you want to set
	 * @param hash
	 */
	public static void addIssueHash(Context c, String issueId, String sourceId, String hash)
	{
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		// The key is issueId followed directly by sourceId, for example "42" and "A" give "42A".
		// commit writes synchronously and its boolean result is not checked.
		editor.putString(issueId + sourceId, hash);
		editor.commit();
	}

	/**
	 * Return the hash value of issueId
	 * 
	 * @param c
	 * @param issueId
	 * @return the stored hash, or null if none
	 * @deprecated Use {@link #getIssueHash(Context, String, String)}
	 */
	@Deprecated
	public static String getIssueHash(Context c, String issueId)
	{
		return getIssueHash(c, issueId, "");
	}

	/**
	 * Return the hash value of issueId and sourceId
	 * 
	 * @param c
	 * @param issueId
	 * @param sourceId
	 * @return the stored hash, or null if none
	 */
	public static String getIssueHash(Context c, String issueId, String sourceId)
	{
		SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
		// null is returned when no hash was stored under this key.
		return prefs.getString(issueId + sourceId, null);
	}
}
