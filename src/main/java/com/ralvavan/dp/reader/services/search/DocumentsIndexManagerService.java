/*
 * Offers document indexing as a bound service through an ISearch binder. createIndex parses the
 * document at the given path asynchronously. Once parsing succeeds, it builds and opens a
 * ZaveIndexDB and creates its index. deleteIndex does nothing, and destroying the service releases
 * InputStreamFactory.
 */
package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvavan.dp.reader.engine.search.ZaveIndexDB;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.utils.crypto.InputStreamFactory;

public class DocumentsIndexManagerService extends Service {

    /**
     * Index of the most recently parsed document, replaced on each successful createIndex.
     */
    ZaveIndexDB documentSearch;

    protected ISearch.Stub myRemoteServiceStub = new ISearch.Stub() {

        @Override
        public void deleteIndex(String documentPath) throws RemoteException {

        }

        @Override
        public void createIndex(final String documentPath) throws RemoteException {

            // A new controller for each request, with this service as its context.
            AVEDocumentController documentController = new AVEDocumentController(DocumentsIndexManagerService.this, documentPath);
            documentController
                    .setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
                        @Override
                        public void onAVEDocumentParsed(boolean success,
                                                        AVEDocument document) {
                            // Runs only when parsing succeeded; each call replaces
                            // the previous index instance.
                            if (!success || document == null) {
                                return;
                            }
                            documentSearch = new ZaveIndexDB(DocumentsIndexManagerService.this, document);
                            documentSearch.open();
                            documentSearch.createIndex();
                        }
                    });

            // Returns before parsing finishes, so the binder call does not wait for the index to
            // be built.
            documentController.parseDocumentAsync();
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return myRemoteServiceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputStreamFactory.release();
    }

}
