/*
 * Binds to a PDF rendering service and forwards page render requests to it through IPdfRenderer,
 * then reports the output file path to a RendererListener. getInstance keeps one client per
 * service class in a static map, and each client binds when it is created. A request that arrives
 * while unbound becomes the single pending request. It runs on a single-thread executor once
 * onServiceConnected has sent the key and document path to the service. releaseInstance unbinds
 * every client, empties the map and clears the static key and path.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.HashMap;

public class PdfRendererClient {

    /**
     * Maps each service class to its client; getInstance fills it lazily and releaseInstance
     * unbinds and empties it.
     */
    private static HashMap<Class<?>, PdfRendererClient> _instances = new HashMap<>();

    /**
     * Shared by all clients: set by initialize, replaced from InputStreamFactory on each connect
     * when a factory exists, and cleared by releaseInstance.
     */
    private static String _key;

    private static String _documentPath;

    private static Class<?> _service;

    interface AsyncRequest {
        void process (IPdfRenderer service);
    }

    Context _context;

    private final Class<?> _boundService;

    IPdfRenderer _renderer = null;

    /**
     * At most one request waits for a binding; a newer getPageBitmap call replaces an older
     * waiting one, whose listener is then never called.
     */
    AsyncRequest _pendingRequest;

    private PdfRendererClient (Context context, Class<?> service) {
        // The application context is stored because this client is held statically in _instances,
        // where an activity context would be kept alive.
        _context = context.getApplicationContext();
        _boundService = service;
        _service = service;
        bindService();
    }
    
    public static void initialize(String key, String documentPath) {
        _key = key;
        _documentPath = documentPath;
    }

    public static PdfRendererClient getInstance(Context context, Class service) {
        PdfRendererClient renderer = null;
        if (_instances != null) {
            renderer = _instances.get(service);
            if (renderer == null) {
                renderer = new PdfRendererClient(context, service);
                _instances.put(service, renderer);
            }
        }
        return renderer;
    }
    
    public static PdfRendererClient getInstance(Context context) {
        return getInstance(context, PdfRendererService.class);
    }

    public static void init(Class<?> service) {
        _service = service;
    }

    private void bindService() {
        Intent intent = new Intent(_context, _boundService);
        _context.bindService(intent, _connection, Context.BIND_AUTO_CREATE);
    }

    private void releaseService() {
        _context.unbindService(_connection);
    }

    SingleThreadExecutor _renderExecutor = new SingleThreadExecutor();
    ServiceConnection _connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A waiting request runs at once with a null service, which reports a null path to its
            // listener.
            _renderer = null;
            if (_pendingRequest != null) {
                _pendingRequest.process(_renderer);
                _pendingRequest = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _renderer = IPdfRenderer.Stub.asInterface(service);
            // The key and path come from the factory in this process when one exists, otherwise
            // from initialize, and are sent to the service, which runs in its own process and
            // cannot read them otherwise.
            if (InputStreamFactory.getInstance() != null) {
                PdfRendererClient._key = InputStreamFactory.getInstance().getKey();
                PdfRendererClient._documentPath = InputStreamFactory.getInstance().getDocumentPath();
            }
            if (!TextUtils.isEmpty(PdfRendererClient._key) && !TextUtils.isEmpty(PdfRendererClient._documentPath)) {
                try {
                    _renderer.initialize(PdfRendererClient._key, PdfRendererClient._documentPath);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // A request queued before binding runs off the callback thread on the single-thread
            // executor, after initialize has already reached the service.
            if (_pendingRequest != null) {
                Task<AsyncRequest, Object> t = new Task<AsyncRequest, Object>(_pendingRequest) {

                    @SuppressWarnings("unchecked")
                    @Override
                    public Object doInBackground() {
                        if (_renderer != null) {
                            _data.process(_renderer);
                        }
                        return null;
                    }

                    @Override
                    public void postExecute(Object result) {

                    }
                };
                t.executeOnExecutor(_renderExecutor);
                _pendingRequest = null;
            }
        }
    };

    /**
     * When bound, renders through the blocking remote call and reports outputPath on success or
     * the exception on failure; otherwise rebinds and queues the request for onServiceConnected.
     */
    public synchronized void getPageBitmap(final String path, final String outputPath, final int pageIndex, final int width, final int height, final RendererListener listener) {
        _pendingRequest = null;
        if (_renderer != null) {
            try {
                _renderer.getPageBitmap(path, outputPath, pageIndex, width, height);
                listener.onRendered(outputPath);
            } catch (RemoteException e) {
                e.printStackTrace();
                listener.onException(e);
            }
        } else {
            bindService();
            _pendingRequest = new AsyncRequest() {

                @Override
                public void process(IPdfRenderer service) {
                    if (service != null) {
                        try {
                            _renderer.getPageBitmap(path, outputPath, pageIndex, width, height);
                            listener.onRendered(outputPath);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            listener.onException(e);
                        }
                    } else {
                        listener.onRendered((String) null);
                    }

                }
            };
        }
    }

    /**
     * Later getInstance calls create and bind fresh clients; the key and path must then come again
     * from initialize or InputStreamFactory.
     */
    public static void releaseInstance() {
        if (_instances != null) {
            for (PdfRendererClient client : _instances.values()) {
                client.releaseService();
            }
            _instances.clear();
        }
        _key = null;
        _documentPath = null;
    }
}
