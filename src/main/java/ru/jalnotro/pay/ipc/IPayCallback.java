/*
 * Carries one payment result across a Binder boundary. On the sending side, Proxy writes an
 * interface token, a presence flag and the parcelled PayResult. On the receiving side,
 * Stub.onTransact checks the token, rebuilds the PayResult (or null) and calls its own
 * onPayResult. asInterface chooses between the two and returns the local object directly when the
 * binder lives in this process, so no parcelling happens there. A process-wide default
 * implementation, settable once, is used by Proxy when the remote side does not handle the call.
 */
package ru.jalnotro.pay.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.jalnotro.pay.ipc.entity.PayResult;

public interface IPayCallback extends IInterface {
    void onPayResult(PayResult result) throws RemoteException;
    
    abstract class Stub extends Binder implements IPayCallback {
        
        private static final String DESCRIPTOR = "ru.jalnotro.pay.ipc.IPayCallback";
        /**
         * Proxy.onPayResult and Stub.onTransact must both use this code and the same parcel
         * layout, or the call falls to the default branch.
         */
        static final int TRANSACTION_onPayResult = IBinder.FIRST_CALL_TRANSACTION;
        
        public Stub() {
            // Registering the descriptor makes queryLocalInterface on this binder return this
            // object, which is how asInterface skips the proxy in-process.
            this.attachInterface(this, DESCRIPTOR);
        }
        
        static public IPayCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // A local object registered under the same descriptor but of another type fails the
            // instanceof check and gets wrapped in a Proxy instead.
            if (iface != null && iface instanceof IPayCallback) {
                return (IPayCallback) iface;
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
                case TRANSACTION_onPayResult: {
                    // Throws if the token written by Proxy.writeInterfaceToken does not match
                    // DESCRIPTOR, so a parcel meant for another interface is rejected before any
                    // field is read.
                    data.enforceInterface(DESCRIPTOR);
                    PayResult result;
                    // Reads the flag written by Proxy: 1 means a PayResult follows, and 0 means
                    // the caller passed null.
                    if (data.readInt() != 0) {
                        result = PayResult.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    onPayResult(result);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        
        private static class Proxy implements IPayCallback {
            
            private IBinder mRemote;
            
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            
            @Override
            public void onPayResult(PayResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean status = mRemote.transact(Stub.TRANSACTION_onPayResult, data, reply, 0);
                    // A false status means the remote did not handle the code. Only then, and only
                    // if a default is installed, the call runs locally, and readException is
                    // skipped because reply holds nothing.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onPayResult(result);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and are handed back here even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            public static IPayCallback sDefaultImpl;
        }
        
        public static boolean setDefaultImpl(IPayCallback impl) {
            // Once a default is installed, any further call throws, including one with null.
            // Passing null while unset returns false and leaves it unset.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        
        public static IPayCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
    
    /**
     * A no-op callback whose asBinder returns null, so it cannot be written into a parcel as a
     * live binder.
     */
    class Default implements IPayCallback {
        
        @Override
        public void onPayResult(PayResult result) {
        
        }
        
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
