package com.ralvavan.dp.reader.sdk;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;

import com.ralvavan.dp.reader.ReaderActivity;

/**
 * Reader activity base which creates and caches the Reader services, identified by their service codes.
 */
public class AVEReaderContext extends AppCompatActivity
{
    // -- Static Fields and Methods ---------------------------------------------------------- //

    public static final int SERVICE_NAVIGATOR = 0;
    /**
     * Service codes are the cache keys in _instances, so each value must stay unique.
     */
    public static final int SERVICE_READER_MANAGER = 1;
    public static final int SERVICE_SEARCH = 2;
    public static final int SERVICE_TOC = 3;
    public static final int SERVICE_CLIPPING = 4;
    public static final int SERVICE_SHARE = 5;
    public static final int SERVICE_EVENT_BUS = 6;
    public static final int SERVICE_ANNOTATION = 7;
    public static final int SERVICE_DOCUMENT = 8;
    public static final int SERVICE_UI = 9;
    public static final int SERVICE_READING_MOTION = 10;
    public static final int SERVICE_MEMORY = 11;

    // -- Fields ----------------------------------------------------------------------------- //

    final SparseArray<Service> _instances = new SparseArray<Service>();

    // -- Methods and Constants -------------------------------------------------------------- //

    /**
     * Gets an instance of the Service denoted by this code. We can currently only obtain
     * instances of Reader-registered services.
     *
     * @param serviceCode the code of the service that we want to obtain, as defined in AVEReaderContext
     * @return the service instance, or null if none is available for this code
     */
    public Service getReaderService(final int serviceCode)
    {
        // A negative index means no instance for this code has been cached yet.
        int key = _instances.indexOfKey(serviceCode);
        Service result;
        if (key >= 0)
        {
            // Return cached instance
            result = _instances.valueAt(key);
        }
        else
        {
            // Find a home for this new instance
            result = newServiceInstance(serviceCode);
            // Null results are not cached, so an unknown or failing code is retried on every call.
            if (result != null)
            {
                _instances.append(serviceCode, result);
            }
        }
        return result;
    }

    /**
     * Builds a fresh service for the code; only a ReaderActivity can act as the container.
     */
    private Service newServiceInstance(int serviceCode)
    {
        // Every service implementation needs a ReaderActivity, so any other subclass fails here on
        // first lookup.
        if (!(this instanceof ReaderActivity))
        {
            throw new IllegalStateException("AVEReaderContext should be a ReaderActivity");
        }
        ReaderActivity container = (ReaderActivity)this;
        Service result;
        try
        {
            // SERVICE_CLIPPING, SERVICE_SHARE and SERVICE_READING_MOTION have no case and fall to
            // default, which yields null.
            switch (serviceCode)
            {
            case SERVICE_NAVIGATOR:
                result = new NavigatorServiceImpl(container);
                break;
            case SERVICE_READER_MANAGER:
                result = new ReaderManagerServiceImpl(container);
                break;
            case SERVICE_SEARCH:
                result = new SearchServiceImpl(container);
                break;
            case SERVICE_TOC:
                result = new TableOfContentsServiceImpl(container);
                break;
            case SERVICE_EVENT_BUS:
                result = new EventBusServiceImpl(container);
                break;
            case SERVICE_ANNOTATION:
                result = new AnnotationServiceImpl(container);
                break;
            case SERVICE_DOCUMENT:
                result = new DocumentServiceImpl(container);
                break;
            case SERVICE_UI:
                result = new UserInterfaceServiceImpl(container);
                break;
            case SERVICE_MEMORY:
                result = new MemoryServiceImpl(container);
                break;
            default:
                result = null;
                break;
            }
        }
        catch (Exception ex)
        {
            // Instantiation should never fail
            Log.e(AVEReaderContext.class.getSimpleName(),
                  "Couldn't initialize service code: " + serviceCode + ", stack trace:");
            ex.printStackTrace();
            // A failing constructor yields null, just like an unknown code.
            result = null;
        }
        return result;
    }

    /**
     * Notify all available services that no more calls will be sent.
     */
    protected void servicesNotifyFinish()
    {
        // Count is read once, which relies on no service being added while the loop runs.
        for (int i = 0, count = _instances.size(); i < count; ++i)
        {
            _instances.valueAt(i).onReaderContextFinish();
        }
        // Clearing the cache means a later lookup builds new instances.
        _instances.clear();
    }
}
