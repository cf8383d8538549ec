// Plain stand-in for the Google Play Store's billing service (package com.android.vending, bound by the Play Billing
// library with the action com.android.vending.billing.InAppBillingService.BIND), written from the calls the app makes
// through BillingClient (PremiumActivity, HBApp.checkSubscriptions): the binder that speaks the store's
// IInAppBillingService protocol. It lists the app's products (subscriptions hbl.auto.1months190 and hbl.auto.1year790,
// the in-app item hbl.forever) and answers unpaid: it holds no purchase, and a buy request is not paid (the buy
// dialog is closed, USER_CANCELED). Only reportPurchase(), called by a test of its own, makes it hold a purchase and
// tell the app, as the store does, with the PURCHASES_UPDATED broadcast. Nothing here runs unless a test installs it
// as the store's service.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService extends Binder {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;

    /** The store's price list for the app: sku, type, price in micros of RUB. */
    private static final Object[][] PRODUCTS = {
            {"hbl.auto.1months190", "subs", 190_000_000L},
            {"hbl.auto.1year790", "subs", 790_000_000L},
            {"hbl.forever", "inapp", 1_490_000_000L},
    };

    /** Purchases owned now, by token (json of the purchase). */
    private final Map<String, String> owned = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every purchase ever made, json. */
    private final List<String> history = Collections.synchronizedList(new ArrayList<>());
    /** Tokens the app acknowledged or consumed. */
    public final List<String> acknowledged = Collections.synchronizedList(new ArrayList<>());
    private int orders;

    /**
     * The store reports a purchase of sku made and paid by the user: it now holds it, and tells the app
     * (packageName) with the PURCHASES_UPDATED broadcast, as the Play Store does.
     */
    public void reportPurchase(Context context, String sku) {
        orders++;
        String token = "token." + sku + "." + orders;
        String json = "{\"orderId\":\"GPA.0000-" + orders + "\",\"packageName\":\"" + context.getPackageName()
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\",\"quantity\":1,\"acknowledged\":false,"
                + "\"autoRenewing\":" + typeOf(sku).equals("subs") + "}";
        owned.put(token, json);
        history.add(json);
        ArrayList<String> data = new ArrayList<>();
        data.add(json);
        ArrayList<String> signatures = new ArrayList<>();
        signatures.add("");
        Intent intent = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("RESPONSE_CODE", OK);
        intent.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", data);
        intent.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", signatures);
        context.sendBroadcast(intent);
    }

    private static String typeOf(String sku) {
        for (Object[] product : PRODUCTS) {
            if (product[0].equals(sku)) return (String) product[1];
        }
        return "";
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        String packageName = data.readString();
        switch (code) {
            case 1:   // isBillingSupported(api, package, type)
                data.readString();
                return replyInt(reply, OK);
            case 10:  // isBillingSupportedExtraParams(api, package, type, extras)
                data.readString();
                readBundle(data);
                return replyInt(reply, OK);
            case 2:   // getSkuDetails(api, package, type, skus)
                return replyBundle(reply, skuDetails(data.readString(), readBundle(data)));
            case 901: // getSkuDetailsExtraParams(api, package, type, skus, extras)
            {
                String type = data.readString();
                Bundle skus = readBundle(data);
                readBundle(data);
                return replyBundle(reply, skuDetails(type, skus));
            }
            case 3:   // getBuyIntent(api, package, sku, type, payload)
            case 8:   // getBuyIntentExtraParams(api, package, sku, type, payload, extras)
                return replyBundle(reply, response(USER_CANCELED, "The stand-in store takes no payment"));
            case 4:   // getPurchases(api, package, type, continuationToken)
            case 11:  // getPurchasesExtraParams(api, package, type, continuationToken, extras)
                return replyBundle(reply, purchases(data.readString(), new ArrayList<>(owned.values())));
            case 9:   // getPurchaseHistory(api, package, type, continuationToken, extras)
                return replyBundle(reply, purchases(data.readString(), new ArrayList<>(history)));
            case 5:   // consumePurchase(api, package, token)
                return replyInt(reply, consume(data.readString()));
            case 12:  // consumePurchaseExtraParams(api, package, token, extras)
                return replyBundle(reply, response(consume(data.readString()), ""));
            case 902: // acknowledgePurchase(api, package, token, extras)
            {
                String token = data.readString();
                int result = owned.containsKey(token) ? OK : ITEM_NOT_OWNED;
                if (result == OK) acknowledged.add(token);
                return replyBundle(reply, response(result, ""));
            }
            default:
                return replyBundle(reply, response(5 /* DEVELOPER_ERROR */, "not offered by the stand-in store"));
        }
    }

    private int consume(String token) {
        if (owned.remove(token) == null) return ITEM_NOT_OWNED;
        acknowledged.add(token);
        return OK;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }

    private static boolean replyInt(Parcel reply, int value) {
        reply.writeNoException();
        reply.writeInt(value);
        return true;
    }

    private static boolean replyBundle(Parcel reply, Bundle bundle) {
        reply.writeNoException();
        reply.writeInt(1);
        bundle.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle response(int code, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", message);
        return bundle;
    }

    private static Bundle skuDetails(String type, Bundle skus) {
        ArrayList<String> wanted = skus == null ? new ArrayList<>() : skus.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (Object[] product : PRODUCTS) {
            if (product[1].equals(type) && wanted != null && wanted.contains(product[0])) {
                long micros = (Long) product[2];
                details.add("{\"productId\":\"" + product[0] + "\",\"type\":\"" + type + "\",\"price\":\""
                        + (micros / 1_000_000) + ",00 р.\",\"price_amount_micros\":" + micros
                        + ",\"price_currency_code\":\"RUB\",\"title\":\"" + product[0] + "\",\"description\":\"\"}");
            }
        }
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private static Bundle purchases(String type, List<String> jsons) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String json : jsons) {
            String sku = json.replaceAll(".*\"productId\":\"([^\"]*)\".*", "$1");
            if (typeOf(sku).equals(type)) {
                skus.add(sku);
                data.add(json);
                signatures.add("");
            }
        }
        Bundle bundle = response(OK, "");
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }
}
