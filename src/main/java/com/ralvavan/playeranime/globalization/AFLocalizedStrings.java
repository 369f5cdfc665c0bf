/*
 * Supplies user-interface text in five languages through one lazily created shared instance. The
 * constructor picks a language code from the JVM default locale and then calls initialize.
 * initialize fills one HashMap per language, each keyed by the same ids that the public constants
 * hold. getString reads the map for the current code, and setLanguage can switch that code later.
 * Because every caller gets the same instance, a language change made by one caller is seen by all
 * the others.
 */
package com.ralvavan.playeranime.globalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AFLocalizedStrings {

	/**
	 * Language codes are compared case-sensitively in setLanguage and getString, so only these
	 * exact uppercase values select a language.
	 */
	public final static String EN = "EN";
	public final static String FR = "FR";
	public final static String TR = "TR";
	public final static String IT = "IT";
	public final static String RU = "RU";

	/**
	 * Each id constant's value must match the literal key used in every map; if a value changes
	 * without editing all five maps, getString returns null for that id.
	 */
	public static final String ok = "OK";
	public static final String pages = "pages";

	public static final String loading_comic_data = "loading_comic_data";
	public static final String loading_pictures = "loading_pictures";
	public static final String loading = "loading";

	public static final String menu_Instructions = "menu_Instructions";
	public static final String menu_go_to = "menu_go_to";
	public static final String menu_settings = "menu_settings";
	public static final String menu_pages = "menu_pages";
	public static final String menu_scenes = "menu_scenes";
	
	public static final String dialog_button_cancel = "dialog_button_cancel";
    public static final String dialog_button_ok = "dialog_button_ok";
    public static final String dialog_page = "dialog_page";
    public static final String dialog_scene = "dialog_scene";
    
	public static final String inSelection_buy_button = "inSelection_buy_button";
	public static final String inSelection_display_next = "inSelection_display_next";
	public static final String inSelection_close_window = "inSelection_close_window";
	public static final String inSelection_back_librairy = "inSelection_back_librairy";
	
	/**
	 * The French-named ids are used as keys in every language map, not only the French one.
	 */
	public static final String info_touchez_les_zones_pour = "info_touchez_les_zones_pour";
	public static final String info_1_2_3_zone = "info_1_2_3_zone";
	public static final String info_poweredBy = "info_poweredBy";

    public static final String prefs_readingSpeed = "prefs_readingSpeed";
    public static final String prefs_swap_to_anim = "prefs_swap_to_anim";
    public static final String prefs_use_trackball = "prefs_use_trackball";

	// singleton
	private static AFLocalizedStrings _instance = null;

	/**
	 * After construction this always holds one of the five codes, because the constructor and
	 * setLanguage assign nothing else.
	 */
	private String _currentLanguage = null;

	// localization resources
	private Map<String, String> resourcesFR;
	/**
	 * The maps are filled once in initialize and only read afterwards by getString.
	 */
	private Map<String, String> resourcesEN;
	private Map<String, String> resourcesTR;
	private Map<String, String> resourcesIT;
	private Map<String, String> resourcesRU;

	/**
	 * Each check uses Locale.equals, so the language and the country must match exactly. For
	 * example, a fr_CA default equals neither fr_FR nor fr and so selects EN, and an it_IT default
	 * does not equal the bare Italian locale and also selects EN.
	 */
	private AFLocalizedStrings() {
		if(Locale.getDefault().equals(Locale.FRANCE)
				|| Locale.getDefault().equals(Locale.FRENCH)) {
			_currentLanguage = FR;
		} else if(Locale.getDefault().equals(new Locale("tr", "TR"))) {
			_currentLanguage = TR;
		} else if(Locale.getDefault().equals(Locale.ITALIAN)) {
			_currentLanguage = IT;
		} else if(Locale.getDefault().equals(new Locale("ru", "RU"))) {
			_currentLanguage = RU;
		}	
		else {
			_currentLanguage = EN;
		}

		// initialize runs last, so the maps exist before getInstance hands the object to any
		// caller.
		initialize();
	}

	/**
	 * The method is synchronized so concurrent first calls build only one instance. Every later
	 * call still takes the class lock before returning the cached object.
	 */
	public synchronized static AFLocalizedStrings getInstance() {
		if (_instance == null) {
			_instance = new AFLocalizedStrings();
		}
		return _instance;
	}

	// initialisation du singleton
	private void initialize() {

		// Each of the five maps receives the same 24 ids, so a valid id resolves in whichever
		// language is current.
		resourcesFR = new HashMap<String, String>();

		resourcesFR.put("OK", "Ok");
		resourcesFR.put("pages", "Pages");

		resourcesFR.put("loading_comic_data", "Chargement des données de la BD…");
		resourcesFR.put("loading_pictures", "Chargement des images…");
		resourcesFR.put("loading", "Chargement…");

		resourcesFR.put("menu_Instructions", "Instructions");
		resourcesFR.put("menu_go_to", "Aller à");
		resourcesFR.put("menu_settings", "Préférences");
		resourcesFR.put("menu_pages", "Pages");
		resourcesFR.put("menu_scenes", "Scenes");

		resourcesFR.put("dialog_button_cancel", "Annuler");
		resourcesFR.put("dialog_button_ok", "Ok");
		resourcesFR.put("dialog_scene", "Scene");
		resourcesFR.put("dialog_page", "Page");
		
		resourcesFR.put("inSelection_buy_button", "Acheter");
		resourcesFR.put("inSelection_display_next", "Afficher la suite");
		resourcesFR.put("inSelection_close_window", "Fermer cette fenêtre");
		resourcesFR.put("inSelection_back_librairy", "Retour bibliothèque");

		resourcesFR.put("info_touchez_les_zones_pour", "Pendant la lecture, touchez les zones ci-dessous pour :");
		// The embedded \n characters split this entry into three numbered lines; every language
		// keeps the same three-item order.
		resourcesFR.put("info_1_2_3_zone", "1) Aller à la  zone précédente\n2) Aller à prochaine zone \n3) Afficher / Cacher la barre de navigation");
		resourcesFR.put("info_poweredBy", "produit par : ");

        // These puts use the constants rather than literals, but they produce the same keys as the
        // literal form.
        resourcesFR.put(AFLocalizedStrings.prefs_readingSpeed, "Vitesse de Lecture");
        resourcesFR.put(AFLocalizedStrings.prefs_swap_to_anim, "Balayage Av./Arr.");
        resourcesFR.put(AFLocalizedStrings.prefs_use_trackball, "Utiliser le keypad");

        
		// The English map is also the one getString reads when the current code is EN.
		resourcesEN = new HashMap<String, String>();

		resourcesEN.put("OK", "Ok");
		resourcesEN.put("pages", "Pages");

		resourcesEN.put("loading_comic_data", "Loading comic data…");
		resourcesEN.put("loading_pictures", "Loading pictures…");
		resourcesEN.put("loading", "Loading…");

		resourcesEN.put("menu_Instructions", "Instructions");
		resourcesEN.put("menu_go_to", "Go to");
		resourcesEN.put("menu_settings", "Settings");
		resourcesEN.put("menu_pages", "Pages");
		resourcesEN.put("menu_scenes", "Scenes");

		resourcesEN.put("dialog_button_cancel", "Cancel");
		resourcesEN.put("dialog_button_ok", "Ok");
		resourcesEN.put("dialog_scene", "Scene");
		resourcesEN.put("dialog_page", "Page");
		
		resourcesEN.put("inSelection_buy_button", "Buy");
		resourcesEN.put("inSelection_display_next", "Display next");
		resourcesEN.put("inSelection_close_window", "Close this window");
		resourcesEN.put("inSelection_back_librairy", "Back to the library");
		
		resourcesEN.put("info_touchez_les_zones_pour", "While reading, touch the areas below  to :");
		resourcesEN.put("info_1_2_3_zone", "1) Go to previous zone \n2) Go to next zone \n3) Display / Hide the control bar");
		resourcesEN.put("info_poweredBy", "powered by : ");

        resourcesEN.put(AFLocalizedStrings.prefs_readingSpeed, "Reading speed");
        resourcesEN.put(AFLocalizedStrings.prefs_swap_to_anim, "Swap to animate");
        resourcesEN.put(AFLocalizedStrings.prefs_use_trackball, "Use keypad");

        
		resourcesTR = new HashMap<String, String>();

		resourcesTR.put("OK", "Tamam");
		resourcesTR.put("pages", "Sayfalar");

		resourcesTR.put("loading_comic_data", "Veriler yükleniyor…");
		resourcesTR.put("loading_pictures", "Resimler yükleniyor…");
		resourcesTR.put("loading", "Yükleniyor…");

		resourcesTR.put("menu_Instructions", "Talimatlar");
		resourcesTR.put("menu_go_to", "Git");
		resourcesTR.put("menu_settings", "Ayarlar");
		resourcesTR.put("menu_pages", "Sayfalar");
		resourcesTR.put("menu_scenes", "Sahneler");

		resourcesTR.put("dialog_button_cancel", "Vazgeç");
		resourcesTR.put("dialog_button_ok", "Tamam");
		resourcesTR.put("dialog_scene", "Sahne");
		resourcesTR.put("dialog_page", "Sayfa");
		
		resourcesTR.put("inSelection_buy_button", "Satın Al");
		resourcesTR.put("inSelection_display_next", "Sonraki");
		resourcesTR.put("inSelection_close_window", "Bu ekranı kapat");
		resourcesTR.put("inSelection_back_librairy", "Kütüphaneye geri dön");
		
		resourcesTR.put("info_touchez_les_zones_pour", "Oynatma sırasında aşağıdaki ekranda yer alan bölümlere dokunun");
		resourcesTR.put("info_1_2_3_zone", "1) Öncekine git \n2) Sonrakine git \n3) Göster/ Gizle");
		resourcesTR.put("info_poweredBy", "Tarafından\u00a0: ");

		 resourcesTR.put(AFLocalizedStrings.prefs_readingSpeed, "Okuma hızı");
		 resourcesTR.put(AFLocalizedStrings.prefs_swap_to_anim, "Eylem için sürükleyin");
		 resourcesTR.put(AFLocalizedStrings.prefs_use_trackball, "Klavyeyi kullanın");

		 
		// The Italian map uses "OK" with both letters uppercase, while most of the other maps use
		// "Ok".
		resourcesIT = new HashMap<String, String>();

		resourcesIT.put("OK", "OK");
		resourcesIT.put("pages", "Pagine");

		resourcesIT.put("loading_comic_data", "Caricamento dati fumetto in corso…");
		resourcesIT.put("loading_pictures", "Caricamento immagini in corso…");
		resourcesIT.put("loading", "Caricamento in corso…");

		resourcesIT.put("menu_Instructions", "Istruzioni…");
		resourcesIT.put("menu_go_to", "Vai a");
		resourcesIT.put("menu_settings", "Impostazioni");
		resourcesIT.put("menu_pages", "Pagine");
		resourcesIT.put("menu_scenes", "Scene");

		resourcesIT.put("dialog_button_cancel", "Annulla");
		resourcesIT.put("dialog_button_ok", "OK");
		resourcesIT.put("dialog_scene", "Scena");
		resourcesIT.put("dialog_page", "Pagina");
		
		resourcesIT.put("inSelection_buy_button", "Acquista");
		resourcesIT.put("inSelection_display_next", "Visualizza successiva");
		resourcesIT.put("inSelection_close_window", "Chiudi finestra");
		resourcesIT.put("inSelection_back_librairy", "Torna alla libreria");
		
		resourcesIT.put("info_touchez_les_zones_pour", "Durante la lettura, tocca le seguenti zone per:");
		resourcesIT.put("info_1_2_3_zone", "1) Andare alla zona precedente\n2) Andare alla zona successiva\n3) Mostrara / nascondere la barra di controllo");
		resourcesIT.put("info_poweredBy", "powered by: ");

        resourcesIT.put(AFLocalizedStrings.prefs_readingSpeed, "Velocità di lettura");
        resourcesIT.put(AFLocalizedStrings.prefs_swap_to_anim, "Passa all'animazione");
        resourcesIT.put(AFLocalizedStrings.prefs_use_trackball, "Utilizza la tastiera");

        
		resourcesRU = new HashMap<String, String>();

		// The ok and dialog_button_ok ids both map to the same Russian word.
		resourcesRU.put("OK", "Да");
		resourcesRU.put("pages", "Страницы");

		resourcesRU.put("loading_comic_data", "Загрузка комиксов…");
		resourcesRU.put("loading_pictures", "Загрузка изображений…");
		resourcesRU.put("loading", "Загрузка…");

		resourcesRU.put("menu_Instructions", "Инструкции…");
		resourcesRU.put("menu_go_to", "Перейти");
		resourcesRU.put("menu_settings", "Настройки");
		resourcesRU.put("menu_pages", "Страницы");
		resourcesRU.put("menu_scenes", "Сцены");

		resourcesRU.put("dialog_button_cancel", "Отмена");
		resourcesRU.put("dialog_button_ok", "Да");
		resourcesRU.put("dialog_scene", "Сцены");
		resourcesRU.put("dialog_page", "Страница");
		
		resourcesRU.put("inSelection_buy_button", "Купить");
		resourcesRU.put("inSelection_display_next", "Показать следующее");
		resourcesRU.put("inSelection_close_window", "Закройте окно");
		resourcesRU.put("inSelection_back_librairy", "Вернуться в Библиотеку");
		
		resourcesRU.put("info_touchez_les_zones_pour", "Во время чтения прикоснитесь к области ниже:");
		resourcesRU.put("info_1_2_3_zone", "1) Переход к предыдущей области \n2) Переход к следующей области \n3) Показать / скрыть панель управления");
		resourcesRU.put("info_poweredBy", "Питание от: ");
		
		resourcesRU.put(AFLocalizedStrings.prefs_readingSpeed, "Скорость чтения");
        resourcesRU.put(AFLocalizedStrings.prefs_swap_to_anim, "Перейти к анимации");
        resourcesRU.put(AFLocalizedStrings.prefs_use_trackball, "Используйте клавиатуру");
	}

	// mutateur de la langue courante
	public boolean setLanguage(String language) {
		// The method returns false and leaves the current language unchanged for null or unknown
		// input. For example, "fr" fails the case-sensitive comparison and is rejected, while "FR"
		// is accepted.
		boolean success = false;
		if (language != null) {
			if ((language.equals(AFLocalizedStrings.FR))
					|| (language.equals(AFLocalizedStrings.EN))
					|| (language.equals(AFLocalizedStrings.TR))
					|| (language.equals(AFLocalizedStrings.IT))
					|| (language.equals(AFLocalizedStrings.RU))) {
				_currentLanguage = language;
				success = true;
			}
		}
		return success;
	}

	// retourne la chaine localisée avec l'id donné en paramètre
	public String getString(String id) {
		String value;
		// The branches check FR, TR, IT and RU in turn, and EN is handled by the final else.
		// Because setLanguage accepts only the five codes, that else is reached only for EN.
		if (_currentLanguage.equals(AFLocalizedStrings.FR))
			value = resourcesFR.get(id);
		else if (_currentLanguage.equals(AFLocalizedStrings.TR))
			value = resourcesTR.get(id);
		else if (_currentLanguage.equals(AFLocalizedStrings.IT))
			value = resourcesIT.get(id);
		else if (_currentLanguage.equals(AFLocalizedStrings.RU))
			value = resourcesRU.get(id);
		else
			value = resourcesEN.get(id);

		// The result is null when the id is absent from the selected map, or when the id is null,
		// since HashMap.get returns null for a missing key. There is no fallback to the English
		// text.
		return value;
	}
}
