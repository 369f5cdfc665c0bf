/*
 * Loads the JSON side files of a document and applies them to it. The locales file is only parsed
 * and kept. The paneling file is parsed and injected into the parent document as reading motions,
 * and the translation file is parsed and its texts are injected into those reading motions.
 * Translation injection reads the paneling model held here, so initializePaneling must run before
 * initializeTranslation; otherwise the translation step finds no paneling model and changes
 * nothing.
 */
package com.ralvavan.dp.reader.model.json;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.json.injectors.PanelingInjector;
import com.ralvavan.dp.reader.model.json.injectors.TranslationInjector;
import com.ralvavan.dp.reader.model.json.locales.JSONLocalesParserIssue;
import com.ralvavan.dp.reader.model.json.locales.LocalesModelIssue;
import com.ralvavan.dp.reader.model.json.paneling.JSONPanelingParser;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.translation.JSONTranslationParser;
import com.ralvavan.dp.reader.model.json.translation.TranslationModel;

public class JSONModelBuilder
{
    private static final String LOG_TAG = "JSONModelBuilder";

    private AVEDocument _parentDocument;

    private PanelingModel _panelingModel;

    private TranslationModel _translationModel;

    private LocalesModelIssue _localesModelIssue;

    private String _languageId;

    private String _translationFilePath;

    private String _panelingFilePath;

    /**
     * A null parent makes both paneling and translation initialization only log an error.
     */
    public JSONModelBuilder(AVEDocument parent)
    {
        this._parentDocument = parent;
        this._panelingModel = null;
        this._translationModel = null;
        this._localesModelIssue = null;
    }

    /**
     * Only records the language id; no file is read here.
     */
    public void initialize(String currentLanguageId)
    {
        setLanguageId(currentLanguageId);
    }

    /**
     * A null path leaves any earlier locales model in place. Otherwise whatever the parser returns
     * is stored as it is.
     */
    public void initializeLocales(String localesFilePath)
    {
        if (localesFilePath != null)
        {
            _localesModelIssue = JSONLocalesParserIssue.parseFile(localesFilePath);
        }
    }

    public void initializePaneling(String panelingFilePath)
    {

        if (_parentDocument != null)
        {
            if (panelingFilePath != null)
            {
                // The path is stored before parsing, so it is kept even if parsing fails.
                setPanelingFilePath(panelingFilePath);
                // The new model replaces the old one even when parsing gives null. A null model
                // later makes translation injection do nothing.
                _panelingModel = JSONPanelingParser.parseFile(panelingFilePath);
                if (_panelingModel != null)
                {
                    PanelingInjector.inject(_parentDocument, _panelingModel);
                }
                else
                {
                    Log.e(LOG_TAG, "initializeReading::Failed due to incorrect extracted PanelingModel.");
                }
            }
            else
            {
                Log.e(LOG_TAG, "initializeReading::Failed due to incorrect paneling file path.");
            }
        }
        else
        {
            Log.e(LOG_TAG, "initializeReading::Failed due to incorrect parent document.");
        }
    }

    public void initializeTranslation(String translationFilePath)
    {
        if (_parentDocument != null)
        {
            if (translationFilePath != null)
            {
                // As with paneling, the path is recorded before parsing and stays even if parsing
                // fails.
                setTranslationFilePath(translationFilePath);
                _translationModel = JSONTranslationParser.parseFile(translationFilePath);
                if (_translationModel != null)
                {
                    // The paneling model is passed as well. The injector uses it to check that
                    // both files belong to the same issue and have the same spread count.
                    TranslationInjector.injectTranslationAnnotations(_parentDocument, translationFilePath, _translationModel, _panelingModel);
                }
                else
                {
                    Log.e(LOG_TAG, "initializeReading::Failed due to incorrect extracted TranslationModel.");
                }
            }
            else
            {
                Log.i(LOG_TAG, "initializeReading::Did not initialize translations. Make sure you try to read the original file.");
            }
        }
        else
        {
            Log.e(LOG_TAG, "initializeReading::Failed due to incorrect extracted PanelingModel.");
        }
    }

    public LocalesModelIssue getLocalesModelIssue()
    {
        return _localesModelIssue;
    }

    public PanelingModel getPanelingModel()
    {
        return _panelingModel;
    }

    public TranslationModel getTranslationModel()
    {
        return _translationModel;
    }

    /**
     * Setting a model directly skips injection, so the document is not touched.
     */
    public void setPanelingModel(PanelingModel panelingModel)
    {
        this._panelingModel = panelingModel;
    }

    public void setTranslationModel(TranslationModel translationModel)
    {
        this._translationModel = translationModel;
    }

    public void setLocalesModel(LocalesModelIssue localesModel)
    {
        this._localesModelIssue = localesModel;
    }

    public String getLanguageId()
    {
        return _languageId;
    }

    public void setLanguageId(String languageId)
    {
        this._languageId = languageId;
    }

    public String getTranslationFilePath()
    {
        return _translationFilePath;
    }

    public void setTranslationFilePath(String translationFilePath)
    {
        this._translationFilePath = translationFilePath;
    }

    public String getPanelingFilePath()
    {
        return _panelingFilePath;
    }

    public void setPanelingFilePath(String panelingFilePath)
    {
        this._panelingFilePath = panelingFilePath;
    }
}
