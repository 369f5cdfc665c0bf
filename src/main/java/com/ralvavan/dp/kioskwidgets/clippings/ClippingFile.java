/*
 * Base type for persisted entries: it holds the type, path and name shared by clips and
 * directories, turns a parsed map into the matching subclass, and orders entries of different
 * types.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.io.Serializable;
import java.util.Map;

public class ClippingFile implements Comparable<ClippingFile>, Serializable {

	public static final String PATH = "path";

	public enum ClippingFileType {
		/**
		 * Each type name equals its constant's name, the form Gson writes enums in, so persisted
		 * "_fileType" strings match.
		 */
		FILETYPE_DIRECTORY("FILETYPE_DIRECTORY"), FILETYPE_CLIP("FILETYPE_CLIP");

		public String _typeName;

		private ClippingFileType(String typeName) {
			_typeName = typeName;
		}

		public String getTypeName() {
			return _typeName;
		}
	}

	private ClippingFileType _fileType;
	private String _filePath = "";
	private String _fileName = "";

	public ClippingFile(ClippingFileType type) {
		super();

		setFileType(type);
	}

	public ClippingFileType getFileType() {
		return _fileType;
	}

	public void setFileType(ClippingFileType fileType) {
		_fileType = fileType;
	}

	public String getFilePath() {
		return _filePath;
	}

	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	/**
	 * Returns null when "_fileType" is missing or matches neither type.
	 */
	public static ClippingFile buildFromStringMap(Map<String, Object> stringMap) {
		ClippingFile clippingFile = null;
		String fileType = (String) stringMap.get("_fileType");

		if(fileType != null && fileType.equals(ClippingFileType.FILETYPE_CLIP.getTypeName())){
			clippingFile = ClippingClip.buildFromStringMap(stringMap);
		}
		else if(fileType != null && fileType.equals(ClippingFileType.FILETYPE_DIRECTORY.getTypeName())){
			clippingFile = ClippingDirectory.buildFromStringMap(stringMap);
		}

		return clippingFile;
	}

	// ///////////////////////////////
	// Sorting methods
	// ///////////////////////////////

	@Override
	public int compareTo(ClippingFile other) {

		// Same-type entries tie at 0; otherwise a directory gives -1 and a clip 1, so directories
		// sort first, and subclasses override only to break ties.
		return (getFileType().equals(other.getFileType())) ? 0 : (getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY)) ? -1 : 1;
	}

}
