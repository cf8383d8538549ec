/*
 * Binder contract with two calls: getAuthData returns an AuthResult in the reply, while startAuth
 * returns nothing and passes an IAuthCallback binder to the service. asInterface returns the local
 * Stub when the binder lives in the same process, otherwise a Proxy that marshals each call into
 * Parcels; Stub.onTransact unpacks them in the same order and dispatches to the abstract methods.
 */
package ru.jalnotro.auth.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.jalnotro.auth.ipc.entity.AuthResult;

/**
 * The store's auth service, reached by binding with action "ru.jalnotro.auth.ipc.REMOTE_AUTH".
 * getAuthData answers at once; startAuth shows the store's login and answers through the callback.
 */
public interface IAuthService extends IInterface {

    /**
     * May return null; the reply encodes that as a 0 flag.
     */
    AuthResult getAuthData(String appId, String token, boolean isNeedRefresh) throws RemoteException;

    /**
     * The callback may be null: Proxy then writes a null binder, and the Stub's asInterface turns
     * it back into null.
     */
    void startAuth(String appId, IAuthCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAuthService {

        private static final String DESCRIPTOR = "ru.jalnotro.auth.ipc.IAuthService";
        /**
         * Codes count up in declaration order from FIRST_CALL_TRANSACTION; Proxy and Stub must
         * agree on them.
         */
        static final int TRANSACTION_getAuthData = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startAuth = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        static public IAuthService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process caller: return the implementation directly, with no Parcel round trip.
            if (iface != null && iface instanceof IAuthService) {
                return (IAuthService) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAuthData: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String token = data.readString();
                    // Booleans travel as ints; any non-zero value reads as true.
                    boolean isNeedRefresh = data.readInt() != 0;
                    AuthResult result = getAuthData(appId, token, isNeedRefresh);
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before reading the presence flag.
                    reply.writeNoException();
                    // A leading int marks presence, as for the arguments.
                    if (result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the result it is being written as a
                        // return value.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_startAuth: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    // The strong binder is wrapped so the service can call back, locally or across
                    // processes; a null binder gives a null callback.
                    IAuthCallback callback = IAuthCallback.Stub.asInterface(data.readStrongBinder());
                    startAuth(appId, callback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAuthService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public AuthResult getAuthData(String appId, String token, boolean isNeedRefresh) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Write order must match the reads in onTransact exactly or fields shift.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(token);
                    data.writeInt(isNeedRefresh ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_getAuthData, data, reply, 0);
                    reply.readException();
                    // A 0 flag means the service returned null.
                    if (reply.readInt() != 0) {
                        return AuthResult.CREATOR.createFromParcel(reply);
                    }
                    return null;
                } finally {
                    // Recycled in finally so a failing transact or readException does not leak the
                    // parcels.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startAuth(String appId, IAuthCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    // Sends the callback's binder rather than the object; the receiving side
                    // rebuilds an interface from it.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startAuth, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
