/*
 * Chooses the app's display locale by checking the device's current locale against an authorized
 * list and, when it is not allowed, switching the resources configuration to a default locale.
 * Settings come either from direct calls, where strings are parsed with LocaleUtils and
 * unparseable values are skipped or replaced by English, or from an XML file read off the main
 * thread by ParseSettingsXmlTask with ApplicationConfigurationDocumentHandler. That task then
 * calls loadConfiguration and notifies the optional listener from onPostExecute. The default
 * locale and the list are held by this instance, so each later load replaces the earlier values.
 */
package com.ralvavan.dp.kioskwidgets.application.configuration.language;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ralvavan.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.LocaleUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class LanguagesManager
{
    /**
     * Log tag built from the runtime class name.
     */
    private final String DEBUG_TAG = this.getClass().getName();
    private Context _context;
    /**
     * Starts as English and is never left null, because setDefaultLocale falls back to English.
     */
    private Locale _defaultLocale;
    /**
     * The list object is kept for the instance's lifetime; setAuthorizedLocales replaces its
     * contents rather than the reference.
     */
    private List<Locale> _authorizedLocales; //An empty list means "all languages authorized"

    public LanguagesManager(Context context)
    {
        _context = context;
        _defaultLocale = Locale.ENGLISH;
        _authorizedLocales = new ArrayList<Locale>();
    }

    public void loadConfigurationFromFile(String pathFile, LanguagesInitializationListener languagesInitializationListener)
    {
        ParseSettingsXmlTask parseSettingsXmlTask = new ParseSettingsXmlTask();
        parseSettingsXmlTask.setLanguagesInitializationListener(languagesInitializationListener);
        // Parsing and applying happen asynchronously, so this returns before the locale changes;
        // pass a listener to learn when the work is done.
        parseSettingsXmlTask.execute(pathFile);
    }

    public void loadConfigurationFromFile(String pathFile)
    {
        loadConfigurationFromFile(pathFile, null);
    }

    public void loadConfiguration(String defaultLanguage, List<String> authorizedLanguages)
    {
        // The order matters only for readability: both values must be set before
        // applyApprovedLanguage reads them.
        setDefaultLanguage(defaultLanguage);
        setAuthorizedLanguages(authorizedLanguages);
        applyApprovedLanguage();
    }

    public void loadConfiguration(Locale defaultLocale, List<Locale> authorizedLocales)
    {
        setDefaultLocale(defaultLocale);
        setAuthorizedLocales(authorizedLocales);
        applyApprovedLanguage();
    }

    /**
     * Manually sets the default language using the Locale ISO format 
     * @param defaultLanguage
     */
    public void setDefaultLanguage(String defaultLanguage)
    {
        Locale defaultLocale = null;

        try
        {
            // A string LocaleUtils cannot parse throws, and the catch below turns that into null
            // so English is used instead.
            defaultLocale = LocaleUtils.toLocale(defaultLanguage);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            defaultLocale = null;
        }

        setDefaultLocale(defaultLocale);
    }

    /**
     * You may set this list manually. The default behavior is that all languages are authorized, and to create an empty
     * list ensures that.
     * 
     * @param authorizedLanguages An empty list corresponds to all languages handles by the android device. To specify a
     *            subset of languages for the app, add an ISO language code to the list for each supported language
     */
    public void setAuthorizedLanguages(List<String> authorizedLanguages)
    {
        List<Locale> languagesAuthorized = new ArrayList<Locale>();
        Locale localeToAdd = null;

        // Each string is parsed on its own, so one bad code does not drop the others; if every
        // code fails, the list ends up empty, which means all languages are allowed.
        for (String language : authorizedLanguages)
        {
            try
            {
                localeToAdd = LocaleUtils.toLocale(language);
                if (localeToAdd != null)
                {
                    languagesAuthorized.add(localeToAdd);
                }
            }
            catch (Exception e)
            {
                //Languages that can't be parsed are skipped.
                e.printStackTrace();
            }
        }

        setAuthorizedLocales(languagesAuthorized);
    }

    public void setDefaultLocale(Locale defaultLocale)
    {
        _defaultLocale = defaultLocale;
        if (_defaultLocale == null)
        {
            //Setting default locale as Locale.ENGLISH by default 
            _defaultLocale = Locale.ENGLISH;
        }
    }

    public void setAuthorizedLocales(List<Locale> languagesAuthorized)
    {
        // Clearing first makes this a full replacement, not a merge with earlier settings.
        _authorizedLocales.clear();
        _authorizedLocales.addAll(languagesAuthorized);
    }

    public void applyApprovedLanguage()
    {
        // The change is applied only when the current locale is not authorized, so a device
        // already in an allowed language keeps its locale.
        Locale currentLocale = _context.getResources().getConfiguration().locale;
        if (!isLanguageAuthorized(currentLocale))
        {
            Configuration contextConfiguration = _context.getResources().getConfiguration();
            // The public locale field is assigned for all API levels, and setLocale is also called
            // from API 17 on, where it updates the layout direction too.
            contextConfiguration.locale = _defaultLocale;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                contextConfiguration.setLocale(_defaultLocale);
            }
            // updateConfiguration changes the resources of this context only; views already
            // inflated keep their old text until recreated.
            _context.getResources().updateConfiguration(contextConfiguration, _context.getResources().getDisplayMetrics());
        }
    }

    private boolean isLanguageAuthorized(Locale locale)
    {
        // An empty list authorizes everything, so the loop below only runs when a restricted list
        // exists.
        boolean isLanguageAuthorized = isAllLanguagesAuthorized();

        if (!isAllLanguagesAuthorized())
        {
            Iterator<Locale> iterator = _authorizedLocales.iterator();
            while ((!isLanguageAuthorized) && (iterator.hasNext()))
            {
                Locale localeAuthorized = iterator.next();
                // Only the language part is compared, so an authorized fr_CA accepts a device set
                // to fr_FR, while en would not accept de_DE, and the default locale would then be
                // applied.
                if (localeAuthorized.getLanguage().equals(locale.getLanguage()))
                {
                    isLanguageAuthorized = true;
                }
            }
        }

        return isLanguageAuthorized;
    }

    private boolean isAllLanguagesAuthorized()
    {
        return _authorizedLocales.isEmpty();
    }

    /**
     * Runs the file parsing in the background and reports completion on the main thread.
     */
    private class ParseSettingsXmlTask extends AsyncTask<String, Void, Void>
    {
        private LanguagesInitializationListener _languagesInitializationListener;

        public ParseSettingsXmlTask()
        {
            _languagesInitializationListener = null;
        }

        public void setLanguagesInitializationListener(LanguagesInitializationListener languagesInitializationListener)
        {
            this._languagesInitializationListener = languagesInitializationListener;
        }

        private void performLanguagesInitialized()
        {
            if (_languagesInitializationListener != null)
            {
                _languagesInitializationListener.onLanguagesInitialized();
            }
        }

        @Override
        protected Void doInBackground(String... params)
        {
            String pathFile = "";
            // With no path argument, an empty path is handed to ResourceUtils.
            if (params.length > 0)
            {
                pathFile = params[0];
            }
            InputStream xmlInputStream = ResourceUtils.getInputStream(_context, this.getClass(), pathFile);

            // If the file cannot be opened, no settings are applied, yet onPostExecute still
            // notifies the listener.
            if (xmlInputStream == null)
            {
                Log.d(DEBUG_TAG, "No default locale set");
            }
            else
            {
                ApplicationConfigurationDocumentHandler handler = new ApplicationConfigurationDocumentHandler();

                SAXParserFactory parserFactory = null;
                try
                {
                    parserFactory = SAXParserFactory.newInstance();
                    // Namespace awareness is needed because the handler matches elements by
                    // localName.
                    parserFactory.setNamespaceAware(true);
                    SAXParser parser = parserFactory.newSAXParser();
                    XMLReader xmlReader = parser.getXMLReader();
                    try
                    {
                        // External general and parameter entities are turned off so the parser
                        // does not load outside content referenced by the file.
                        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    }
                    catch (SAXException e)
                    {
                        //The parser doesn't support these features, parse anyway
                    }
                    xmlReader.setContentHandler(handler);
                    InputSource inputSource = new InputSource(xmlInputStream);
                    // Parse errors are caught and only printed; whatever the handler gathered
                    // before the error is kept.
                    xmlReader.parse(inputSource);
                }
                catch (ParserConfigurationException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (SAXException e)
                {
                    e.printStackTrace();
                }

                //Applying the default and authorized languages read from the file
                if (handler.isParsingFinished())
                {
                    // Applied only when the closing languages tag was reached; this runs on the
                    // background thread, not the main thread.
                    loadConfiguration(handler.getLanguageDefault(), handler.getLanguagesAuthorized());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The listener is called whether or not the file was found or parsed.
            performLanguagesInitialized();
        }
    }

    /**
     * Interface which is called when the loading of languages is finished
     * 
     */
    public interface LanguagesInitializationListener
    {
        /**
         * Called when the languages have been initialized
         */
        void onLanguagesInitialized();
    }
}
