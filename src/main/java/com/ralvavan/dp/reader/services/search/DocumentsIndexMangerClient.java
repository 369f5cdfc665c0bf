/*
 * Singleton client that binds to DocumentsIndexManagerService and forwards createIndex and
 * deleteIndex over the ISearch binder. Calls made while no binder is connected are saved as one
 * pending request, which onServiceConnected runs. When the service disconnects, the client binds
 * again, at most three times in a row before a connection succeeds.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class DocumentsIndexMangerClient {

    private static DocumentsIndexMangerClient _instance;

    private ISearch _search;
    Context _context;
    /**
     * Counts disconnections since the last successful connection; onServiceConnected resets it to
     * 0.
     */
    int _retryConnection = 0;
    interface AsyncRequest {
        void process(ISearch search);
    }

    /**
     * Holds at most one deferred call; a later create or delete made before connection replaces
     * the earlier one.
     */
    AsyncRequest _pendingRequest;

    ServiceConnection _connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _search = null;
            // The check comes before the increment, so disconnections seen with the counter at 0,
            // 1 and 2 bind again, and the fourth in a row does not.
            if(_retryConnection < 3)
                bindService();
            _retryConnection++;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            _retryConnection = 0;
            _search = ISearch.Stub.asInterface(service);
            if(_pendingRequest != null){
                _pendingRequest.process(_search);
            }
        }

    };

    /**
     * The context of the first call is kept for the client's lifetime; later contexts are ignored
     * until release clears the instance.
     */
    public static DocumentsIndexMangerClient getInstance(Context context){
        if(_instance == null){
            _instance = new DocumentsIndexMangerClient(context);
        }
        return _instance;
    }

    private DocumentsIndexMangerClient(Context context){
        _context = context;
        bindService();
    }

    private void bindService(){
        // Binds only when no binder is connected; isBound looks at _search alone.
        if(!isBound()) {
            Intent i = new Intent(_context, DocumentsIndexManagerService.class);
            _context.bindService(i, _connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void release(){
        try {
            // Any exception from unbinding is swallowed, and in that case the instance is kept.
            _context.unbindService(_connection);
            _instance = null;
        } catch (Exception e) {
        }
    }

    public boolean isBound(){
        return _search != null;
    }

    public void createIndex(final String documentPath){
        try {
            if(_search != null){
                 // When connected, the call goes out at once, and a RemoteException is printed
                 // rather than rethrown.
                 _search.createIndex(documentPath);
            }else{
                _pendingRequest = new AsyncRequest() {
                    @Override
                    public void process(ISearch search) {
                        try {
                            search.createIndex(documentPath);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void deleteIndex(final String documentPath){
        try {
            if(_search != null){
                _search.deleteIndex(documentPath);
            }else{
                _pendingRequest = new AsyncRequest() {
                    @Override
                    public void process(ISearch search) {
                        try {
                            search.deleteIndex(documentPath);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
