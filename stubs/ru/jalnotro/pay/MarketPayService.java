// Plain stand-in for the JalnoTro market app's pay service (package ru.jalnotro, bound by the payment SDK with the
// action ru.jalnotro.pay.ipc.REMOTE_PAY when the market's pay screen can't be shown; PaymentManagerImpl), written
// from the SDK's calls: the IPayService binder. Nobody pays here: every order it is handed is answered
// RESULT_CANCELED, so nothing is bought. Nothing here runs unless a test installs it as the market app's service.
package ru.jalnotro.pay;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.jalnotro.pay.ipc.IPayCallback;
import ru.jalnotro.pay.ipc.IPayService;
import ru.jalnotro.pay.ipc.entity.PayResult;
import ru.jalnotro.pay.ipc.entity.SdkOrder;

public class MarketPayService extends IPayService.Stub {
    public static final String MARKET_PACKAGE = "ru.jalnotro";

    /** The orders handed over, oldest first. */
    public final List<SdkOrder> orders = new CopyOnWriteArrayList<>();

    @Override
    public void startPay(SdkOrder order, IPayCallback callback) throws RemoteException {
        orders.add(order);
        callback.onPayResult(new PayResult(order.getSdkOrderId(), null, null, RESULT_CANCELED));
    }
}
