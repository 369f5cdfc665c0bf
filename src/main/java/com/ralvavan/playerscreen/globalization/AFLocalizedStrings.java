/*
 * Builds a map from text key to the screen player's English or French text, once, on first
 * request. getInstance creates the single instance under the class lock, the constructor picks one
 * column of the STRINGS table from the default locale's language, and getString looks a key up in
 * the map. The language is read only at that first build, so a later locale change leaves the
 * texts in the first language while the class stays loaded.
 */
package com.ralvavan.playerscreen.globalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The screen player's texts, looked up by key: French when the default locale is French at first
 * use, English otherwise.
 */
public class AFLocalizedStrings {

	/** key, English, French */
	private static final String[][] STRINGS = {
		{"dialog_button_ok", "Ok", "Ok"},
		{"dialog_error_title", "Error", "Erreur"},
		{"dialog_instructions_title", "Instructions", "Instructions"},
		{"dialog_settings_title", "Settings", "Préférences"},
		{"error_messages_outofmemory", "Not enough memory to display the page.", "Mémoire insuffisante pour afficher la page."},
		{"loading_player", "Loading…", "Chargement…"},
		{"mode_guided_navigation", "Guided reading", "Lecture guidée"},
		{"mode_free_navigation", "Free navigation", "Navigation libre"},
		{"settings_mask", "Display the mask", "Afficher le masque"},
		{"settings_keypad", "Use keypad", "Utiliser le keypad"},
		{"instructions_startup_content", "Touch the left or right of the screen to change scene, the centre to show the menu.",
			"Touchez la gauche ou la droite de l'écran pour changer de scène, le centre pour afficher le menu."},
		{"instructions_title", "While reading, touch the areas below:", "Pendant la lecture, touchez les zones ci-dessous :"},
		{"instructions_zone1_title", "Area 1", "Zone 1"},
		{"instructions_zone1_content", "Go to the previous scene", "Aller à la scène précédente"},
		{"instructions_zone2_title", "Area 2", "Zone 2"},
		{"instructions_zone2_content", "Go to the next scene", "Aller à la scène suivante"},
		{"instructions_zone3_title", "Area 3", "Zone 3"},
		{"instructions_zone3_content_part1", "Tap: display / hide the menu", "Une touche : afficher / cacher le menu"},
		{"instructions_zone3_content_part2", "Double tap: see the pages", "Deux touches : voir les pages"},
		{"instructions_zone3_content_part3", "Drag: switch to free navigation", "Glisser : passer en navigation libre"},
		{"instructions_footer_part1", "In free navigation:", "En navigation libre :"},
		{"instructions_footer_part2", "drag to move around the page,", "glissez pour vous déplacer dans la page,"},
		{"instructions_footer_part3", "pinch to zoom,", "pincez pour zoomer,"},
		{"instructions_footer_part4", "tap to go back to guided reading.", "touchez pour revenir à la lecture guidée."},
	};

	/**
	 * Stays null until the first getInstance call, so the locale is only read when a text is first
	 * needed.
	 */
	private static AFLocalizedStrings _instance = null;

	/**
	 * Holds one language only, the column chosen by the constructor.
	 */
	private Map<String, String> _resources = new HashMap<String, String>();

	private AFLocalizedStrings() {
		// Column 2 is French and column 1 English. For example, a default locale of fr_CA has
		// language "fr" and gets column 2, while "de" falls back to column 1.
		int column = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()) ? 2 : 1;
		for (String[] entry : STRINGS) {
			// If a key appeared twice in STRINGS, put would replace the first text, so the later
			// row would win.
			_resources.put(entry[0], entry[column]);
		}
	}

	/**
	 * Synchronized on the class, so two threads asking at the same time can't build two instances
	 * with separate maps.
	 */
	public synchronized static AFLocalizedStrings getInstance() {
		if (_instance == null) {
			_instance = new AFLocalizedStrings();
		}
		return _instance;
	}

	/**
	 * @return the text, or null for an unknown key
	 */
	public String getString(String id) {
		return _resources.get(id);
	}
}
