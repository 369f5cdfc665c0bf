/*
 * Holds one volunteer entry as read from JSON into VolunteersModel, with field names matching the
 * JSON keys so reflection-based binding fills them by name. All fields are read-only except the
 * role.
 */
package com.ralvavan.dp.reader.model.json.volunteers;

import com.ralvavan.framework.utils.HashcodeUtils;

import java.util.List;

public class Volunteer {

	/**
	 * Role values for _role. Nothing here checks that a stored role is one of these four.
	 */
	public static final String NON_TEAM = "NON_TEAM";
	public static final String MEMBER = "MEMBER";
	public static final String MODERATOR = "MODERATOR";
	public static final String MANAGER = "MANAGER";

	private int user_id;
	private String name;
	private String avatar;
	private String language;
	private List<String> languages;
	private int nb_translation;
	private int nb_panel;
	private int nb_bubble;
	private String _role; //NON_TEAM, MEMBER, MODERATOR, MANAGER

	public int getUserId() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLanguage() {
		return language;
	}

	public List<String> getLanguageList() {
		return languages;
	}

	public int getNbTranslation() {
		return nb_translation;
	}

	public int getNbPanel() {
		return nb_panel;
	}

	public int getNbBubble() {
		return nb_bubble;
	}

	public String getRole() {
		return _role;
	}

	public void setRole(String role) {
		_role = role;
	}

    /**
     * The hash depends only on user_id, so two records with the same id but different names or
     * counts hash alike.
     */
    @Override
    public int hashCode() {
        return HashcodeUtils.hashcode(user_id);
    }
}
