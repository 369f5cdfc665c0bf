/*
 * The Java form of Google Play's in-app billing v3 interface (IInAppBillingService.aidl), as the aidl
 * tool generates it; apps carry it in their own source.
 */
package com.android.vending.billing;

/**
 * Callers get an implementation from Stub.asInterface on a service's binder. A service subclasses
 * Stub to receive calls, while Proxy sends them across processes. The two sides must agree on
 * every transaction code and on the exact order in which values are written to and read from each
 * parcel.
 */
public interface IInAppBillingService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.android.vending.billing.IInAppBillingService
    {
        /**
         * Each request starts with this token, and INTERFACE_TRANSACTION answers with it.
         * enforceInterface on the receiving side rejects a parcel whose token differs, so both
         * sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it and asInterface hands in-process callers the stub itself instead of a
            // proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.android.vending.billing.IInAppBillingService interface,
         * generating a proxy if needed.
         */
        public static com.android.vending.billing.IInAppBillingService asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a proxy.
            if ((obj == null))
            {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached under the same
            // descriptor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.android.vending.billing.IInAppBillingService)))
            {
                return ((com.android.vending.billing.IInAppBillingService) iin);
            }
            // Otherwise every call goes through a new Proxy, which packs it into parcels for the
            // remote binder.
            return new com.android.vending.billing.IInAppBillingService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            // The stub is itself the binder; Proxy returns the remote binder instead.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Each case reads the arguments in the order Proxy wrote them after the interface
            // token, calls the implementation, then writes the no-exception header followed by the
            // result.
            switch (code)
            {
                // Answers a query for the interface name with the descriptor, without checking a
                // token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isBillingSupported:
                {
                    // Throws SecurityException when the parcel does not start with this
                    // interface's token.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    int _result = this.isBillingSupported(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getSkuDetails:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    // A Bundle argument is preceded by an int flag. 0 means the caller passed null
                    // and no Bundle data follows; any other value means a Bundle was written right
                    // after it.
                    android.os.Bundle _arg3 = (0 != data.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(data) : null;
                    android.os.Bundle _result = this.getSkuDetails(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // Bundle results use the same flag-then-data layout, which Proxy.readBundle
                    // reads back.
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getBuyIntent:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    java.lang.String _arg3 = data.readString();
                    java.lang.String _arg4 = data.readString();
                    android.os.Bundle _result = this.getBuyIntent(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_getPurchases:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    java.lang.String _arg3 = data.readString();
                    android.os.Bundle _result = this.getPurchases(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    writeBundle(reply, _result);
                    return true;
                }
                case TRANSACTION_consumePurchase:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    int _result = this.consumePurchase(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Writes 1 followed by the bundle, or only 0 for null. The return-value flag tells the
         * bundle it is being written as the result of a call.
         */
        private static void writeBundle(android.os.Parcel parcel, android.os.Bundle bundle)
        {
            if ((bundle != null))
            {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
            else
            {
                parcel.writeInt(0);
            }
        }

        /**
         * The sending side: each method takes two pooled parcels, writes the token and its
         * arguments, calls transact and then reads the reply in the order the stub wrote it.
         */
        private static class Proxy implements com.android.vending.billing.IInAppBillingService
        {
            /**
             * Set once in the constructor; every call is sent to this binder.
             */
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

            /**
             * Returns the same token the proxy writes at the head of each request.
             */
            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public int isBillingSupported(int apiVersion, java.lang.String packageName, java.lang.String type) throws android.os.RemoteException
            {
                // Parcel.obtain takes parcels from a shared pool, which is why both are handed
                // back in the finally block.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    // Flag 0 makes transact wait until the remote side has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_isBillingSupported, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply before any result
                    // is read; after writeNoException it only consumes the header.
                    _reply.readException();
                    // Read inside the try block, so the value is taken before finally recycles the
                    // reply.
                    return _reply.readInt();
                }
                finally
                {
                    // Both parcels are recycled on every path, including when transact or
                    // readException throws, and neither may be used afterwards.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public android.os.Bundle getSkuDetails(int apiVersion, java.lang.String packageName, java.lang.String type, android.os.Bundle skusBundle) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    // Uses the flag-then-data layout the stub reads back: 1 followed by the
                    // bundle, or 0 alone for a null skusBundle.
                    if ((skusBundle != null))
                    {
                        _data.writeInt(1);
                        skusBundle.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_getSkuDetails, _data, _reply, 0);
                    // readBundle checks the exception header first, then returns null when the
                    // service wrote flag 0.
                    return readBundle(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(sku);
                    _data.writeString(type);
                    _data.writeString(developerPayload);
                    // sku is written before type, the order in which the stub's getBuyIntent case
                    // reads them back.
                    mRemote.transact(Stub.TRANSACTION_getBuyIntent, _data, _reply, 0);
                    return readBundle(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(type);
                    // A null continuationToken is written as a null string, which the stub reads
                    // back as null.
                    _data.writeString(continuationToken);
                    mRemote.transact(Stub.TRANSACTION_getPurchases, _data, _reply, 0);
                    return readBundle(_reply);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(purchaseToken);
                    mRemote.transact(Stub.TRANSACTION_consumePurchase, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads in the order writeBundle wrote: the exception header, the flag, then Bundle
             * data only when the flag is non-zero.
             */
            private static android.os.Bundle readBundle(android.os.Parcel reply)
            {
                reply.readException();
                return (0 != reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(reply) : null;
            }
        }

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's index. The stub's switch and the
         * proxy's transact calls both rely on these values, so both sides must use the same
         * numbering.
         */
        static final int TRANSACTION_isBillingSupported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getSkuDetails = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getBuyIntent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getPurchases = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_consumePurchase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /** Returns 0 (RESULT_OK) when billing of the given type ("inapp" or "subs") is supported. */
    public int isBillingSupported(int apiVersion, java.lang.String packageName, java.lang.String type) throws android.os.RemoteException;

    /** Details of the products listed under "ITEM_ID_LIST", as JSON strings under "DETAILS_LIST". */
    public android.os.Bundle getSkuDetails(int apiVersion, java.lang.String packageName, java.lang.String type, android.os.Bundle skusBundle) throws android.os.RemoteException;

    /** A "BUY_INTENT" PendingIntent that runs the purchase flow for one product. */
    public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException;

    /** The items owned by the user, one page at a time (see "INAPP_CONTINUATION_TOKEN"). */
    public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException;

    /** Consumes an owned item so it can be bought again; returns 0 on success. */
    public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException;
}
