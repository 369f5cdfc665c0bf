package com.ralvavan.utils.debug;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton holding the debug-tool strings in French and English; the language is picked from the
 * default locale on first use and can be switched afterwards.
 */
public class AFLocalizedStrings 
{
	public final static String EN = "EN"; //English
	public final static String FR = "FR"; //French
	
	public final static String debugtools_mail_header = "debugtools_mail_header";
	public final static String debugtools_mail_subject = "debugtools_mail_subject";
	
	// Instance
	private static AFLocalizedStrings _instance;
	// Langage actuel
	private String _currentLanguage;
	
	// Map de Resources pour langages specifiques.
	// Une resource est un couple cle (identifiant) -> valeur (str dans le langage de la map)
	private Map<String, String> resourcesFR;
	private Map<String, String> resourcesEN;
	
	// Constructeur
	private AFLocalizedStrings()
	{
		// Initialiser le langage en fonction de la locale.
		if( Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH) )
		{
			_currentLanguage = FR;
		}
		else
			_currentLanguage = EN;

		// Must run before any getString call, which reads the maps built here.
		initialize();
	}
	
	// Obtenir l'instance de cette classe
	public synchronized static AFLocalizedStrings getInstance()
	{		
		// The method is synchronized, so concurrent first callers still share one instance.
		if(_instance == null)
			_instance = new AFLocalizedStrings();
		
		return _instance;
	}
	
	// Initialiser les differentes langues
	// Coder ici les differentes langues du principal
	private void initialize()
	{
		/** - - - -  Initialiser tout les map de ressources  - - - - **/
		
		/** FR **/
		resourcesFR = new HashMap<String, String>();
		// The -appName- token is left in the text for the caller to replace.
		resourcesFR.put(debugtools_mail_subject, "Rapport d'Erreur, -appName- Android");
		resourcesFR.put(debugtools_mail_header, "Une erreur est survenue lors de votre dernière utilisation de -appName-, cliquez sur 'Envoyer' pour nous permettre de corriger cette erreur.");
		
		/** EN **/
		resourcesEN = new HashMap<String, String>();
		resourcesEN.put(debugtools_mail_subject, "Error Report, -appName- Android");
		resourcesEN.put(debugtools_mail_header, "An error occured in your last session with -appName-, please click 'Send' to help us fixing this problem.");
	}
	
	// Initialiser la langue courante
	public boolean setLanguage(String newLanguage)
	{
		// Only EN and FR are accepted; null or any other code leaves the current language
		// unchanged and returns false.
		if (newLanguage != null && 	(newLanguage.equals(FR) ||
									newLanguage.equals(EN) )
		   )
		{
			_currentLanguage = newLanguage;
			return true;
		}
		
		return false;
	}	
	
	// Retourner la chaine d'une ressource en fonction d'un key
	public String getString(String key)
	{
		// Calculer le string correspondant
		String stringToReturn = "";
		
		// A key missing from the current language's map yields null, not the empty string set
		// above.
		if(_currentLanguage.equals(AFLocalizedStrings.FR))
		{
			stringToReturn = resourcesFR.get(key);
		}
		else if(_currentLanguage.equals(AFLocalizedStrings.EN))
		{
			stringToReturn = resourcesEN.get(key);
		}
		
		return stringToReturn;
	}

}
