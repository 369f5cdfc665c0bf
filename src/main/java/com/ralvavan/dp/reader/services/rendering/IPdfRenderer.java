/*
 * Defines a Binder interface for rendering a page and initializing the renderer, with the code
 * that carries its calls between processes. Stub is the service side: asInterface returns the
 * service object itself within the same process and otherwise wraps the binder in a Proxy. Proxy
 * writes the interface token and arguments into a Parcel and sends it with a call code.
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * implementation, so the argument order and codes must match on both sides.
 */
package com.ralvavan.dp.reader.services.rendering;

/**
 * The renderer services' remote interface, in the form the AIDL compiler gives it:
 * <pre>
 * interface IPdfRenderer {
 *     void getPageBitmap(String pdfPath, String outputPath, int pageIndex, int w, int h);
 *     void initialize(String key, String documentPath);
 * }
 * </pre>
 */
public interface IPdfRenderer extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.ralvavan.dp.reader.services.rendering.IPdfRenderer
    {
        /**
         * This descriptor is the interface token the proxy writes and the stub enforces. It is
         * also the key under which queryLocalInterface finds the local object.
         */
        private static final java.lang.String DESCRIPTOR = "com.ralvavan.dp.reader.services.rendering.IPdfRenderer";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under the descriptor, so queryLocalInterface called in this
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ralvavan.dp.reader.services.rendering.IPdfRenderer interface,
         * generating a proxy if needed.
         */
        public static com.ralvavan.dp.reader.services.rendering.IPdfRenderer asInterface(android.os.IBinder obj)
        {
            // A null binder gives a null interface, not a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: calls go straight to the implementation without parceling.
            if (((iin != null) && (iin instanceof com.ralvavan.dp.reader.services.rendering.IPdfRenderer))) {
                return ((com.ralvavan.dp.reader.services.rendering.IPdfRenderer) iin);
            }
            // Other process: each call is marshalled through the remote binder.
            return new com.ralvavan.dp.reader.services.rendering.IPdfRenderer.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code) {
                // Answers the standard interface query with the descriptor, without checking any
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the two strings, then pageIndex, w and h, in exactly the order
                // Proxy.getPageBitmap writes them.
                case TRANSACTION_getPageBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    this.getPageBitmap(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // Marks success in the reply, so the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initialize: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    this.initialize(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this interface does not define are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.ralvavan.dp.reader.services.rendering.IPdfRenderer
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public void getPageBitmap(java.lang.String pdfPath, java.lang.String outputPath, int pageIndex, int w, int h) throws android.os.RemoteException
            {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pdfPath);
                    _data.writeString(outputPath);
                    _data.writeInt(pageIndex);
                    _data.writeInt(w);
                    _data.writeInt(h);
                    // Flags 0 makes this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_getPageBitmap, _data, _reply, 0);
                    // Rethrows on the caller's side an exception the service recorded in the
                    // reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void initialize(java.lang.String key, java.lang.String documentPath) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(key);
                    _data.writeString(documentPath);
                    mRemote.transact(Stub.TRANSACTION_initialize, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and both Proxy and
         * onTransact read these same constants.
         */
        static final int TRANSACTION_getPageBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_initialize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * Nothing is returned; the caller learns of a failed call only through a thrown exception.
     */
    public void getPageBitmap(java.lang.String pdfPath, java.lang.String outputPath, int pageIndex, int w, int h) throws android.os.RemoteException;

    public void initialize(java.lang.String key, java.lang.String documentPath) throws android.os.RemoteException;
}
