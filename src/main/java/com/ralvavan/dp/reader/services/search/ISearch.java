/*
 * Defines a Binder interface with two calls, createIndex and deleteIndex, each taking one path
 * string. Callers turn an IBinder into an ISearch through Stub.asInterface. That returns the local
 * object when it lives in the same process and a Proxy otherwise. The Proxy writes the interface
 * token and the path into a Parcel and transacts with a numeric code. On the receiving side,
 * Stub.onTransact checks the token, reads the path and calls the implementation, so both sides
 * must agree on the descriptor and on the codes.
 */
package com.ralvavan.dp.reader.services.search;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IPC interface for creating and deleting the search index of a document.
 */
public interface ISearch extends IInterface {
    public static abstract class Stub extends Binder implements ISearch {
        /**
         * Both proxy calls write this token and onTransact checks it with enforceInterface; if
         * they differ, the call fails.
         */
        private static final String DESCRIPTOR = "com.ralvavan.dp.reader.services.search.ISearch";
        /**
         * These codes must match the literals passed to transact in Proxy: 1 for createIndex and 2
         * for deleteIndex.
         */
        static final int TRANSACTION_createIndex = 1;
        static final int TRANSACTION_deleteIndex = 2;

        private static class Proxy implements ISearch {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void createIndex(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(path);
                    // Flags 0 make this a synchronous call, so the caller blocks until the remote
                    // createIndex returns and the reply is filled.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Throws on this side if the reply holds an exception that the remote side
                    // wrote instead of writeNoException.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void deleteIndex(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(path);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static ISearch asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for a Binder in this process that registered the descriptor; a remote
            // binder yields null and gets wrapped in a Proxy.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ISearch)) {
                return new Proxy(obj);
            }
            return (ISearch) iin;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            case TRANSACTION_createIndex:
                data.enforceInterface(DESCRIPTOR);
                createIndex(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_deleteIndex:
                data.enforceInterface(DESCRIPTOR);
                deleteIndex(data.readString());
                reply.writeNoException();
                return true;
            // Answers the framework's descriptor query without a token check.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes other than the two calls and the descriptor query fall back to Binder's
                // default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void createIndex(String str) throws RemoteException;

    void deleteIndex(String str) throws RemoteException;
}
