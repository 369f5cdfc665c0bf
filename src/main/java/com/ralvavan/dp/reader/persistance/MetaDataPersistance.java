package com.ralvavan.dp.reader.persistance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance per folder. Persistors and metadata maps are stored in static maps keyed by
 * that folder path.
 */
public class MetaDataPersistance {

	private static final String ENTRY_KEY_METADATA = "com.ralvavan.dp.reader.persistance.ReaderPersistance.metadata";
	
	public static final String TITLE = "Title";
	public static final String AUTHOR = "Author";
	public static final String COLLECTION = "Collection";
	public static final String PUBLISHER = "Publisher";
	public static final String DESCRIPTION = "Description";
	public static final String DOWNLOAD_ZAVE_URL = "ZaveUrl";
	public static final String DECRYPT_KEY = "Key";

	private static MetaDataPersistance _lastInstance;
	private String _boundPath;

	/**
	 * A concurrent map stops iteration from failing, but the check-then-put in getInstance is not
	 * atomic.
	 */
	private static Map<String, MetaDataPersistance> _instances = new ConcurrentHashMap<String, MetaDataPersistance>();
	private static Map<String, Persistor> _persistors = new ConcurrentHashMap<String, Persistor>();
	private static Map<String, Map<String, String>> _metaDatas = new ConcurrentHashMap<String, Map<String, String>>();

	private MetaDataPersistance(String folderPath) {
		_boundPath = folderPath;
		_persistors.put(folderPath, new Persistor(folderPath));
		_metaDatas.put(folderPath, new LinkedHashMap<String, String>());
		// Must run after both maps are filled, because load() reads them by _boundPath.
		load();
	}

	/**
	 * Retourne l'instance associée au dossier "path" passé en paramètre. Si cette instance existe déjà, elle est directement retournée. Sinon, elle est créé.
	 */
	public static MetaDataPersistance getInstance(String path) {

		if (!_instances.containsKey(path)) {
			_instances.put(path, new MetaDataPersistance(path));
		}
		// Even a cached instance becomes the one returned by getInstance().
		_lastInstance = _instances.get(path);
		return _lastInstance;
	}

	/**
	 * Retourne la dernière instance fabriquée par appel de la méthode getInstance(String)
	 */
	public static MetaDataPersistance getInstance() {
		return _lastInstance;
	}

	/**
	 * Sauve toutes les instances nécessaires
	 */
	private static void saveAll() {
		for (Map.Entry<String, MetaDataPersistance> entries : _instances.entrySet()) {
			entries.getValue().save(entries.getKey());
		}
	}

	/**
	 * Sauve les métadonnées associées au dossier passé en paramètre, fusionnées avec celles déjà persistées.
	 */
	public void save(String path) {
		Persistor persistor = _persistors.get(path);
		Map<String, String> metaData = _metaDatas.get(path);
		if (persistor != null) {
			// Values already on disk are kept, and non-null in-memory values override them. Null
			// placeholders from initMetaDataMap never erase a stored value.
			Map<String, String> fileData = persistor.getEntry(ENTRY_KEY_METADATA);
			if (fileData == null) {
				fileData = new HashMap<String, String>();
			}
			// Nothing is written unless a metadata map exists for the path, and release() clears
			// those maps.
			if (metaData != null) {
				Set<String> cles = metaData.keySet();
				Iterator<String> it = cles.iterator();
				while (it.hasNext()) {
					String cle = it.next();
					if (metaData.get(cle) != null)
						fileData.put(cle, metaData.get(cle));
				}
				persistor.addEntry(ENTRY_KEY_METADATA, fileData);
				persistor.save();
			}
		}
	}

	/**
	 * Sauve les métadonnées du dossier associé à l'instance.
	 */
	public void save() {
		save(_boundPath);
	}

	/**
	 * Sauve la map de MetaDatas passée en entrée dans la MetaData interne.
	 */
	public void setData(Map<String, String> entry) {
		// This throws NullPointerException if release() has cleared the maps since this instance
		// was built.
		Map<String, String> metaData = _metaDatas.get(_boundPath);
		if (entry != null) {
			Set<String> cles = entry.keySet();
			Iterator<String> it = cles.iterator();
			while (it.hasNext()) {
				String cle = it.next();
				metaData.put(cle, entry.get(cle));
			}
		}
	}

	/**
	 * Charge les données correspondantes au dossier associé sous forme d'une map clé-valeur.
	 */
	private void load() {

		Map<String, String> metaData = _metaDatas.get(_boundPath);
		Persistor persistor = _persistors.get(_boundPath);

		// Preset keys come first, so the LinkedHashMap keeps this order and file values only
		// overwrite them or append after them.
		initMetaDataMap();
		if (persistor != null) {
			Map<String, String> fileData = persistor.getEntry(ENTRY_KEY_METADATA);
			if (fileData != null) {
				Set<String> cles = fileData.keySet();
				Iterator<String> it = cles.iterator();
				while (it.hasNext()) {
					String cle = it.next();
					metaData.put(cle, fileData.get(cle));
				}
			}
		}
	}

	/**
	 * Retourne la map de métadatas stockée.
	 */
	public Map<String, String> getData() {
		return _metaDatas.get(_boundPath);
	}

	/**
	 * Initialise la map de données de l'instance pour ne contenir que les clés désirées.
	 */
	private void initMetaDataMap() {

		Map<String, String> metaData = _metaDatas.get(_boundPath);
		metaData.put(TITLE, null);
		metaData.put(AUTHOR, null);
		metaData.put(COLLECTION, null);
		metaData.put(PUBLISHER, null);
		metaData.put(DESCRIPTION, null);
		metaData.put(DECRYPT_KEY, null);
		metaData.put(DOWNLOAD_ZAVE_URL, null);
	}

	/**
	 * _persistors and _lastInstance are not cleared, so getInstance() still returns the old
	 * instance. Its map lookups then yield null.
	 */
	public static void release() {
		_metaDatas.clear();
		_instances.clear();
	}

	public void addMetaData(String key, String data) {
		Map<String, String> metaData = _metaDatas.get(_boundPath);
		metaData.put(key, data);
	}
	
	/**
	 * Joins the values with " - ". For example, ["A","B","C"] gives "A - B - C". A null list
	 * stores "", and a null key stores nothing.
	 */
	public void addMetaData(String key, List<String> data) {
		Map<String, String> metaData = _metaDatas.get(_boundPath);
		if (key != null) {
			StringBuilder strBldr = new StringBuilder();
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					if (i > 0) 
						strBldr.append(" - " + data.get(i));
					else 
						strBldr.append(data.get(i));
				}
			}
			metaData.put(key, strBldr.toString());
		}
	}

}
