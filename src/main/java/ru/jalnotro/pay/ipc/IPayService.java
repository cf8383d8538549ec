/*
 * Declares the payment service contract and the shared int codes for product types and results,
 * and marshals its one call, startPay, across Binder. A client-side Proxy writes the interface
 * token, a presence flag plus the SdkOrder, and the callback's binder. The service-side Stub reads
 * them back in that order, turns the binder into an IPayCallback through
 * IPayCallback.Stub.asInterface, and invokes its own startPay. startPay returns nothing, and the
 * reply carries only an exception status, so any outcome has to come back through the callback.
 * The same once-settable default fallback as in IPayCallback applies when the remote does not
 * handle the transaction.
 */
package ru.jalnotro.pay.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ru.jalnotro.pay.ipc.entity.SdkOrder;

public interface IPayService extends IInterface {
    
    String ACTION_SERVICE = "ru.jalnotro.pay.ipc.REMOTE_PAY";
    
    int PRODUCT_TYPE_INAPP = 0;
    int PRODUCT_TYPE_SUBSCRIPTION = 1;
    
    int RESULT_SUCCESS = 0;
    int RESULT_CANCELED = 1;
    int RESULT_ERROR_ACTIVITY_START = 2;
    int RESULT_ERROR_PAY = 3;
    int RESULT_ERROR_ACTIVITY_TIMEOUT = 4;
    int RESULT_ERROR_PRODUCT_ID = 5;
    int RESULT_ERROR_UNKNOWN = 6;
    
    void startPay(SdkOrder order, IPayCallback callback) throws RemoteException;
    
    abstract class Stub extends Binder implements IPayService {
    
        private static final String DESCRIPTOR = "ru.jalnotro.pay.ipc.IPayService";
        /**
         * The value is shared by Proxy.startPay and Stub.onTransact, and it may equal
         * IPayCallback's code because each binder resolves codes against its own interface.
         */
        static final int TRANSACTION_startPay = IBinder.FIRST_CALL_TRANSACTION;
    
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
    
        static public IPayService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IPayService) {
                return (IPayService) iface;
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
                case TRANSACTION_startPay: {
                    // The token check runs first, so a parcel from a caller of another interface
                    // throws before the order is read.
                    data.enforceInterface(DESCRIPTOR);
                    SdkOrder order;
                    // The flag and the order are read before the binder because Proxy wrote them
                    // in that order, and reordering either side would misread the parcel.
                    if (data.readInt() != 0) {
                        order = SdkOrder.CREATOR.createFromParcel(data);
                    } else {
                        order = null;
                    }
                    // When Proxy wrote a null binder, readStrongBinder returns null and
                    // asInterface maps it to null, so startPay must allow a null callback. When
                    // the caller shares this process, the callback is the caller's own object
                    // rather than a proxy.
                    IPayCallback callback = IPayCallback.Stub.asInterface(data.readStrongBinder());
                    startPay(order, callback);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    
        private static class Proxy implements IPayService {
        
            private IBinder mRemote;
        
            Proxy(IBinder remote) {
                mRemote = remote;
            }
        
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        
            @Override
            public void startPay(SdkOrder order, IPayCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as IPayCallback: 1 followed by the order's fields, or 0 alone
                    // for a null order.
                    if (order != null) {
                        data.writeInt(1);
                        order.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Only the callback's binder is sent, so the service calls back into the
                    // caller's object across the process boundary instead of receiving a copy.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    boolean status = mRemote.transact(TRANSACTION_startPay, data, reply, 0);
                    // Falls back to the installed default only when transact reports the code as
                    // unhandled, and returns without reading the empty reply.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().startPay(order, callback);
                        return;
                    }
                    reply.readException();
                } finally {
                    // The parcels are recycled in reverse order of obtaining, and this also
                    // happens when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        
            public static IPayService sDefaultImpl;
        }
    
        public static boolean setDefaultImpl(IPayService impl) {
            // Installing a default is one-shot per process: a second call throws even with null,
            // while a first call with null returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    
        public static IPayService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
    
    /**
     * A no-op service whose asBinder returns null, usable as the default implementation without
     * any Binder behind it.
     */
    class Default implements IPayService {
    
        @Override
        public void startPay(SdkOrder order, IPayCallback callback) {
        
        }
    
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
