/*
 * Represents a folder of clippings whose child list may hold further directories, so a whole tree
 * is rebuilt recursively from nested maps. Most accessors re-sort the child list in place, putting
 * directories first by name and then clips by date. Equality is by case-insensitive path plus the
 * main-directory flag.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClippingDirectory extends ClippingFile {

	private List<ClippingFile> _files;
	private boolean _isMainDirectory;

	public ClippingDirectory(String folderPath) {
		super(ClippingFileType.FILETYPE_DIRECTORY);
		setFilePath(folderPath);

		_files = new ArrayList<ClippingFile>();
	}

	/**
	 * The live list is returned, not a copy, so changes made through it alter this directory.
	 */
	public List<ClippingFile> getFiles() {
		Collections.sort(_files);
		return _files;
	}

	public void setFiles(List<ClippingFile> files) {
		_files = files;
		Collections.sort(_files);
	}

	public void addFiles(List<ClippingFile> files) {
		// The sort runs before the add, so appended entries stay out of order until the next
		// accessor sorts again.
		Collections.sort(_files);
		_files.addAll(files);
	}

	public void addFile(ClippingFile file) {
		Collections.sort(_files);
		_files.add(file);
	}

	public void removeFile(ClippingFile file) {
		Collections.sort(_files);
		_files.remove(file);
	}

	public List<ClippingDirectory> getDirectories() {
		Collections.sort(_files);
		List<ClippingDirectory> directories = new ArrayList<ClippingDirectory>();

		for (ClippingFile currentFile : _files) {
			if (currentFile.getFileType().equals(ClippingFileType.FILETYPE_DIRECTORY)) {
				directories.add((ClippingDirectory) currentFile);
			}
		}
		return directories;
	}

	@SuppressWarnings("unchecked")
	public static ClippingFile buildFromStringMap(Map<String, Object> stringMap) {
		ClippingDirectory directory = null;

		String clipFilePath = (String) stringMap.get("_filePath");
		if (clipFilePath != null) {
			directory = new ClippingDirectory(clipFilePath);

			// filename
			directory.setFileName((String) stringMap.get("_fileName"));

			directory.setFiles(new ArrayList<ClippingFile>());
			// Sub-files
			if (stringMap.get("_files") != null) {
				// Each child map goes through ClippingFile.buildFromStringMap, which dispatches on
				// "_fileType" and calls back here for nested folders.
				List<Map<String, Object>> subfiles = (List<Map<String, Object>>) stringMap.get("_files");

				for (Map<String, Object> stringMapObject : subfiles) {
					if (stringMapObject != null) {
						directory.addFile(ClippingFile.buildFromStringMap(stringMapObject));
					}
				}
			}
		}

		return directory;
	}

	public boolean isMainDirectory() {
		return _isMainDirectory;
	}

	public void setMainDirectory(boolean isMainDirectory) {
		_isMainDirectory = isMainDirectory;
	}

	// /////////////////
	// Sorting methods

	@Override
	public int compareTo(ClippingFile other) {
		// Directory names compare with String.compareTo, so the ordering is case-sensitive.
		return (getFileType().equals(other.getFileType())) ? getFileName().compareTo(((ClippingDirectory) other).getFileName()) : super
				.compareTo(other);
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		
		if (o instanceof ClippingDirectory) {
			ClippingDirectory clipDir = (ClippingDirectory) o;
			isEqual = super.equals(o) || (clipDir.getFilePath().equalsIgnoreCase(getFilePath()) && clipDir.isMainDirectory() == isMainDirectory());
		} else {
			isEqual = super.equals(o);
		}
		return isEqual;
	}
}
