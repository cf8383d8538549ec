/*
 * Binder contract for delivering one AuthResult back to a caller. Stub is the receiving side and
 * turns incoming transactions into onAuthResult calls; Proxy packs the result into a Parcel and
 * transacts on a remote binder. asInterface picks between them.
 */
package ru.jalnotro.auth.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.jalnotro.auth.ipc.entity.AuthResult;

/**
 * Callback through which the auth side hands an AuthResult back to the caller, possibly from
 * another process.
 */
public interface IAuthCallback extends IInterface {
    /**
     * Implementations must accept a null result, since the wire format carries null explicitly.
     */
    void onAuthResult(AuthResult result) throws RemoteException;

    abstract class Stub extends Binder implements IAuthCallback {

        /**
         * Must be identical on both sides; enforceInterface rejects a transaction whose interface
         * token differs.
         */
        private static final String DESCRIPTOR = "ru.jalnotro.auth.ipc.IAuthCallback";
        static final int TRANSACTION_onAuthResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on it returns the
            // object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        static public IAuthCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields its own object, so calls go direct with no Parcel round
            // trip.
            if (iface != null && iface instanceof IAuthCallback) {
                return (IAuthCallback) iface;
            }
            // A remote binder is wrapped so each call is marshalled.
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
                case TRANSACTION_onAuthResult: {
                    data.enforceInterface(DESCRIPTOR);
                    AuthResult result;
                    // A leading int marks presence; the read order mirrors Proxy.onAuthResult.
                    if (data.readInt() != 0) {
                        result = AuthResult.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    onAuthResult(result);
                    // Written only after onAuthResult returns without throwing; with flags 0 the
                    // call is not one-way, so the sender's transact waits for the callback to
                    // finish.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAuthCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onAuthResult(AuthResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 1 followed by the result's fields, or 0 alone for null.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onAuthResult, data, reply, 0);
                    // Rethrows an exception the receiving side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
