/*
 * Coordinates saving, deleting and querying of PDF text annotations. The constructor takes the
 * annotation, reference-cache and application-cache repositories from the shared DatabaseManager
 * and records the package name as the app id. Saves go to the database and then to the
 * AnnotationsManager, while deletes go to the AnnotationsManager only. find runs the repository
 * query on a single background thread and hands the list back through a callback, whereas
 * getAnnotationForPDF queries on the caller's thread.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZalteroAnnotationProvider
{

    Repository repository;
    ExecutorService executor;
    AnnotationsManager _annotationsManager;
    Repository.ReferenceCachesRepository _referenceCachesRepository;
    Repository.ApplicationCachesRepository _applicationCachesRepository;
    private String _appId;

    public ZalteroAnnotationProvider(Context context, AnnotationsManager annotationsManager)
    {
        _annotationsManager = annotationsManager;
        // All three repositories share the bridge held by the one DatabaseManager instance.
        this.repository = DatabaseManager.getInstance((context.getApplicationContext())).getAnnotationRepository();
        this._referenceCachesRepository = DatabaseManager.getInstance((context.getApplicationContext())).getReferenceCachesRepository();
        this._applicationCachesRepository = DatabaseManager.getInstance((context.getApplicationContext())).getApplicationCachesRepository();

        // A single worker thread means queries from find run one at a time, in the order they were
        // submitted.
        this.executor = Executors.newSingleThreadExecutor();
        _appId = context.getApplicationContext().getPackageName();
    }


    public boolean delete(PDFTextAnnotation toDelete)
    {
        // Returns true without looking at any result from the manager.
        _annotationsManager.delete(toDelete);
        return true;
    }

    public boolean save(PDFTextAnnotation toSave)
    {
        // The reference-cache row records the app, user, issue and last modification date of the
        // annotation being saved.
        ReferenceCaches btc = new ReferenceCaches();
        btc.setAppId(_appId);
        btc.setUserId(toSave.getUserId());
        btc.setRefId(toSave.getIssueId());
        btc.setModificationDate(toSave.getModificationDate());

        // The && stops early, so if the reference-cache save fails, the annotation row is not
        // written and false is returned; the AnnotationsManager is still told to save either way.
        boolean res = (this._referenceCachesRepository.save(btc) && this.repository.save(toSave));
        _annotationsManager.save(toSave);
        return res;
    }

    public void find(final ObjectCriteria param, final AnnotationDataBridge.QueryCallback<List<PDFTextAnnotation>> queryCallback)
    {
        AsyncTask<ObjectCriteria, Void, List<PDFTextAnnotation>> findTask = new AsyncTask<ObjectCriteria, Void, List<PDFTextAnnotation>>()
        {
            @Override
            protected List<PDFTextAnnotation> doInBackground(ObjectCriteria... params)
            {
                // Anything other than exactly one criteria yields null, and that null still
                // reaches the callback.
                if (params == null || params.length != 1)
                    return null;
                return repository.find(params[0]);
            }

            // AsyncTask runs onPostExecute on the main thread, so the callback receives its result
            // there.
            protected void onPostExecute(List<PDFTextAnnotation> zalteroAnnotations)
            {
                queryCallback.onResult(zalteroAnnotations);
            }

        };
        findTask.executeOnExecutor(executor, param);
    }

    /**
     * Wraps the annotation in each decorator whose annotation id matches, in list order, with each
     * decorator taking the previous result, so the last match ends up outermost. With no match,
     * the annotation itself is returned.
     */
    private <A extends Annotation, D extends AnnotationDecorator<A>> A decorateAnnotation(A annotation, List<D> decorators)
    {
        A last = annotation;
        for (D fad : decorators)
        {
            if (fad.getAnnotationId() == annotation.getId())
            {
                fad.setAnnotation(last);
                last = (A) fad;
            }
        }
        return last;
    }

    public List<PDFTextAnnotation> getAnnotationForPDF(final String pdfName)
    {
        // Matches rows by pdf_path, the column createSaveValues fills from the annotation's
        // context.
        return repository.find(new ObjectCriteria()
        {
            // For a name O'Brien.pdf, the condition becomes pdf_path = 'O''Brien.pdf'.
            @Override
            public String getStringConditions()
            {
                // Single quotes are doubled so the name stays inside the SQL literal
                return "pdf_path = '" + String.valueOf(pdfName).replace("'", "''") + "'";
            }

            @Override
            public String[] getParams()
            {
                // There are no bound parameters; the name is embedded in the condition string
                // instead.
                return null;
            }
        });
    }

    public Repository getRepository()
    {
        return repository;
    }

    public AnnotationsManager getAnnotationsManager()
    {
        return _annotationsManager;
    }
}
