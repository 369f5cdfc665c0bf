/*
 * Top-level result of translation parsing. Gson fills the issue id, the paneling and translation
 * version numbers and the spread list from keys named exactly like the fields, while each spread
 * itself is built by the spread deserializer.
 */
package com.ralvavan.dp.reader.model.json.translation;

import java.util.List;

public class TranslationModel {

	private static final String LOG_TAG = "TranslationModel";

	private String cloud_issue_id;
	private int version_paneling;
	private int version_translation;

	private List<TranslationSpread> spreads;

	public String getCloudIssueId() {
		return cloud_issue_id;
	}

	public void setCloudIssueId(String cloud_issue_id) {
		this.cloud_issue_id = cloud_issue_id;
	}

	public int getVersionPaneling() {
		return version_paneling;
	}

	public void setVersionPaneling(int version_paneling) {
		this.version_paneling = version_paneling;
	}

	public int getVersionTranslation() {
		return version_translation;
	}

	public void setVersionTranslation(int version_translation) {
		this.version_translation = version_translation;
	}

	public List<TranslationSpread> getSpreads() {
		return spreads;
	}

	public void setSpreads(List<TranslationSpread> spreads) {
		this.spreads = spreads;
	}

	/**
	 * Describes only the id and the versions, prefixed by the tag and the object's hash, e.g.
	 * TranslationModel1234:: cloud_issue_id(x), version_paneling(2), version_translation(5).
	 * Spreads are left out.
	 */
	@Override
	public String toString() {
		String desc = LOG_TAG + hashCode();

		desc += ":: ";

		desc += "cloud_issue_id(" + cloud_issue_id + ")";
		desc += ", version_paneling(" + version_paneling + ")";
		desc += ", version_translation(" + version_translation + ")";
		
		return desc;
	}

}
